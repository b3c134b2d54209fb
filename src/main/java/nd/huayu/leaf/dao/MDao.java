package nd.huayu.leaf.dao;

import java.util.List;
import java.util.Map;

import nd.huayu.leaf.dao.express.Cnd;
import nd.huayu.leaf.dao.express.Join;
import nd.huayu.leaf.dao.express.Order;
import nd.huayu.leaf.dao.express.Pager;
import nd.huayu.leaf.dao.express.Pair;
import nd.huayu.leaf.dao.express.Params;
import nd.huayu.leaf.dao.express.Union;

/*
 * Data access interface.
 *
 */
public interface MDao {

    /**
     * Insert an entity into database. If the entity's identifier is UUID mode, it will be auto generated and attach to the entity.
     *
     * @param entity to be create.
     * @return Succeed or not.
     */
    boolean insert(Object entity);

    /**
     * Modify an entity.
     *
     * @param entity to be modify.
     * @return Succeed or not.
     */
    boolean update(Object entity);

    /**
     * Update fields on conditions.
     *
     * @param clazz entity class.
     * @param cnd   conditions.
     * @param field column name.
     * @param value new value.
     * @return succeed or not.
     */
    boolean update(Class<?> clazz, Cnd cnd, String field, Object value);

    /**
     * Delete an entity with identifier.
     *
     * @param clazz entity class.
     * @param id    identifier value.
     * @return succeed or not.
     */
    boolean delete(Class<?> clazz, String id);

    /**
     * Delete entities by conditions.
     *
     * @param clazz entity class.
     * @param cnd   conditions.
     * @return succeed or not.
     */
    boolean delete(Class<?> clazz, Cnd cnd);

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
     * Multi-table query.
     *
     * @param union Union tables.
     * @param cnd   Filter conditions.
     * @param order Orders.
     * @param pager Pager.
     * @return Result entities.
     */
    <T, V> List<Pair<T, V>> query(Union<T, V> union, Cnd cnd, Order order, Pager pager);

    /**
     * Multi-table query.
     *
     * @param join  Common entity joins.
     * @param cnd   Filter conditions.
     * @param order Orders.
     * @param pager Pager.
     * @return Result entities.
     */
    List<Map<String, Object>> query(Join join, Cnd cnd, Order order, Pager pager);

    /**
     * Query mapping with a SQL selection.
     *
     * @param clazz  Custom mapping type.
     * @param sql    Select SQL statement, and use question mark as arguments place holder.
     * @param params Arguments value.
     * @return Select result, or {@code null} if not exist.
     */
    <T> T select(Class<T> clazz, String sql, Params params);

    /**
     * Execute a SQL selection.
     *
     * @param sql    Select SQL statement, and use question mark as arguments place holder.
     * @param params Arguments value.
     * @param pager  Pager.
     * @return Result.
     */
    List<Map<String, Object>> select(String sql, Params params, Pager pager);

}
