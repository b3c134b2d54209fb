package nd.huayu.leaf.dao;

import java.util.List;
import java.util.Map;

import nd.huayu.leaf.dao.express.Cnd;
import nd.huayu.leaf.dao.express.Join;
import nd.huayu.leaf.dao.express.Order;
import nd.huayu.leaf.dao.express.Pager;
import nd.huayu.leaf.dao.express.Pair;
import nd.huayu.leaf.dao.express.Union;

/**
 * Data Abstraction Object.
 *
 */
public interface UDao {

    /**
     * Insert an entity into database. If the entity's identifier is UUID mode, it will be auto generated and attach to the entity.
     *
     * @param entity Instance to be create.
     * @return Succeed or not.
     */
    boolean insert(Object entity);

    /**
     * Modify an entity. The {@code entity} parameter is an instance, which will be used as new value and condition at the same time.
     *
     * @param entity New values and conditions.
     * @return Succeed or not.
     */
    boolean update(Object entity);

    /**
     * Delete an entity with identifier.
     *
     * @param clazz Entity class.
     * @param id    Identifier value.
     * @return Succeed or not.
     */
    boolean delete(Class<?> clazz, String id);

    /**
     * Query an entity by identifier value.
     *
     * @param clazz Entity class.
     * @param id    Identifier value.
     * @return Instance, or {@code null} if not exist.
     */
    <T> T query(Class<T> clazz, String id);

    /**
     * Filter an entity by specific conditions.
     *
     * @param clazz Entity class.
     * @param cnd   Filter conditions.
     * @return Instance, or {@code null} if not exist.
     */
    <T> T query(Class<T> clazz, Cnd cnd);

    /**
     * Filter entities by specific conditions.
     *
     * @param clazz Entity class.
     * @param cnd   Filter conditions.
     * @param order Orders.
     * @param pager Pager.
     * @return Result entities.
     */
    <T> List<T> query(Class<T> clazz, Cnd cnd, Order order, Pager pager);

    /**
     * Summary entities count.
     *
     * @param clazz Entity class.
     * @param cnd   Filter conditions, or {@code null} if no need.
     * @return The count.
     */
    int count(Class<?> clazz, Cnd cnd);

    /**
     * Multi-table query.
     *
     * @param union  Union tables.
     * @param filter Filter conditions.
     * @param order  Orders.
     * @param pager  Pager.
     * @return Result entities.
     */
    <T, V> List<Pair<T, V>> query(Union<T, V> union, Cnd filter, Order order, Pager pager);

    /**
     * Multi-table query.
     *
     * @param join   Common entity joins.
     * @param filter Filter conditions.
     * @param order  Orders.
     * @param pager  Pager.
     * @return Result entities.
     */
    List<Map<String, Object>> query(Join join, Cnd filter, Order order, Pager pager);

}
