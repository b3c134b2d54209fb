/*
 * Database operations the DAO layer delegates to: entity insert, update, delete and lookup by
 * class and uuid, condition queries with order and pager, counts, and raw SQL with params.
 */
package nd.huayu.leaf.db;

import java.util.List;
import java.util.Map;

import nd.huayu.leaf.dao.express.Cnd;
import nd.huayu.leaf.dao.express.Order;
import nd.huayu.leaf.dao.express.Pager;
import nd.huayu.leaf.dao.express.Params;

public interface DB {

	/**
	 * A false result makes UDaoImpl skip every cache update.
	 */
	boolean insert(Object po);

	boolean update(Object po);

	boolean delete(Class<?> clazz, String uuid);

	<T> T query(Class<T> clazz, String uuid);

	<T> T query(Class<T> clazz, Cnd condition);

	<T> List<T> query(Class<T> clazz, Cnd condition, Order order, Pager pager);

	int count(Class<?> clazz, Cnd condition);

	int excute(String sql, Params params);

	<T> T select(Class<T> clazz, String sql, Params params);

	List<Map<String, Object>> select(String sql, Params params, Pager pager);
}
