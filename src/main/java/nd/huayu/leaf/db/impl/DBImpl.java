/*
 * Spring-managed implementation of DB that runs statements through JdbcTemplate. Object operations
 * get SQL and an argument array from SQLHelper and treat exactly one affected row as success. Row
 * results become objects through PORowMapper. Paged queries first run an optional count, then call
 * MySQLDialect to append LIMIT. The database type is read from the DataSource once and cached in
 * dbtype, and the paged switches accept only MySQL.
 */
package nd.huayu.leaf.db.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nd.huayu.leaf.dao.express.Cnd;
import nd.huayu.leaf.dao.express.Order;
import nd.huayu.leaf.dao.express.Pager;
import nd.huayu.leaf.dao.express.Params;
import nd.huayu.leaf.db.DB;
import nd.huayu.leaf.db.DBConfig;
import nd.huayu.leaf.db.DBException;
import nd.huayu.leaf.util.ReflectUtil;
import nd.huayu.leaf.util.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
class DBImpl implements DB {
	@Autowired JdbcTemplate jt;
	@Autowired(required = false) DBConfig config;
	DBType dbtype;

	/**
	 * Field injection runs after the constructor, so config is still null here and the non-debug
	 * default is installed. A DBConfig bean, if one exists, replaces it when fields are injected.
	 */
	DBImpl() {
		if(config == null) config = new DBConfig() {
			@Override
			public boolean isDebug() {
				return false;
			}
		};
	}

	/**
	 * 得到当前的数据库类型
	 */
	DBType getDBType() {
		// The first call opens a connection to read the product name; later calls reuse the cached
		// value.
		if(dbtype == null) dbtype = DBType.getDBType(jt.getDataSource());
		return dbtype;
	}

	@Override
	public boolean insert(Object po) {
		StringBuilder sql = new StringBuilder();
		Object[] params = SQLHelper.insert(po, sql);
		if(config.isDebug()) DBHelper.debug(sql, params);
		// Returns true only when exactly one row is affected; zero rows or several rows give
		// false.
		return jt.update(sql.toString(), params) == 1;
	}

	@Override
	public boolean update(Object po) {
		StringBuilder sql = new StringBuilder();
		Object[] params = SQLHelper.update(po, sql);
		if(config.isDebug()) DBHelper.debug(sql, params);
		return jt.update(sql.toString(), params) == 1;
	}

	@Override
	public boolean delete(Class<?> clazz, String uuid) {
		StringBuilder sql = new StringBuilder();
		Object[] params = SQLHelper.delete(clazz, uuid, sql);
		if(config.isDebug()) DBHelper.debug(sql, params);
		return jt.update(sql.toString(), params) == 1;
	}

	@Override
	public <T> T query(Class<T> clazz, String uuid) {
		StringBuilder sql = new StringBuilder();
		Object[] params = SQLHelper.query(clazz, uuid, sql);
		if(config.isDebug()) DBHelper.debug(sql, params);
		try {
			// No row returns null. More than one row makes queryForObject throw rather than pick
			// one.
			return jt.queryForObject(sql.toString(), new PORowMapper<>(clazz), params);
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}

	@Override
	public <T> T query(Class<T> clazz, Cnd condition) {
		StringBuilder sql = new StringBuilder();
		Object[] params = SQLHelper.query(clazz, condition, sql);
		if(config.isDebug()) DBHelper.debug(sql, params);
		try {
			return jt.queryForObject(sql.toString(), new PORowMapper<>(clazz), params);
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}

	@Override
	public <T> List<T> query(Class<T> clazz, Cnd condition, Order order, Pager pager) {
		StringBuilder sql = new StringBuilder();
		// Conditions and order produce the base SQL and its values, without paging yet.
		Params params = SQLHelper.query(clazz, condition, order, sql);
		// Counting must run before paging, because page() appends LIMIT to sql.
		if(pager != null && (Boolean) ReflectUtil.get(pager, "count")) {
			String count = SQLHelper.count(sql.toString());
			Integer total = select(Integer.class, count, params);
			if(total != null) {
				// A count query that yields no row leaves the pager's total unchanged.
				ReflectUtil.set(pager, "total", total.intValue());
			}
		}
		// The other DBType values are recognised but throw here.
		switch (getDBType()) {
		case MySQL:
			params = MySQLDialect.page(sql, params, pager);
			if(config.isDebug()) DBHelper.debug(sql, params);
			try {
				// With a null pager no LIMIT is added and the original values are used as they
				// are.
				return jt.query(sql.toString(), new PORowMapper<>(clazz), params == null ? null : params.toArray());
			} catch (EmptyResultDataAccessException e) {
				return new ArrayList<T>();
			}
		default: throw new DBException("DB type is not support.");
		}
	}

	@Override
	public int count(Class<?> clazz, Cnd condition) {
		StringBuilder sql = new StringBuilder();
		Params params = SQLHelper.query(clazz, condition, null, sql);
		String count = SQLHelper.count(sql.toString());
		// Reuses the list query's SQL wrapped by SQLHelper.count, so the same condition values
		// bind.
		return select(Integer.class, count, params).intValue();
	}

	@Override
	public int excute(String sql, Params params) {
		if(StringUtil.isBlank(sql)) throw new NullPointerException("SQL is blank.");
		if(!DBHelper.isValidPreparedSQL(sql, params)) throw new DBException("Prepared sql character ? number not match params number.");
		if(config.isDebug()) DBHelper.debug(sql, params);
		// Without Params the SQL runs unbound, so any '?' in it would be left unfilled.
		if(params == null) return jt.update(sql);
		else return jt.update(sql, params.toArray());
	}

	@Override
	public <T> T select(Class<T> valueType, String sql, Params params) {
		// Checks run in a fixed order: value type, blank SQL, SELECT...FROM shape, placeholder
		// count.
		if(!DBHelper.isValidValueType(valueType)) throw new DBException("Class is not valid value type.");
		if(StringUtil.isBlank(sql)) throw new NullPointerException("SQL is blank.");
		if(!DBHelper.isValidQuerySQL(sql)) throw new DBException("Query sql is not valid.");
		if(!DBHelper.isValidPreparedSQL(sql, params)) throw new DBException("Prepared sql character ? number not match params number.");
		if(config.isDebug()) DBHelper.debug(sql, params);
		try {
			// No row yields null, which callers unboxing the result must expect.
			if(params == null || params.size() == 0) return jt.queryForObject(sql, valueType);
			else return jt.queryForObject(sql, valueType, params.toArray());
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}

	@Override
	public List<Map<String,Object>> select(String sql, Params params, Pager pager) {
		if(StringUtil.isBlank(sql)) throw new NullPointerException("SQL is blank.");
		if(!DBHelper.isValidQuerySQL(sql)) throw new DBException("Query sql is not valid.");
		if(!DBHelper.isValidPreparedSQL(sql, params)) throw new DBException("Prepared sql character ? number not match params number.");

		StringBuilder sb = new StringBuilder(sql);
		Params p = params;
		if(pager != null && (Boolean) ReflectUtil.get(pager, "count")) {
			// The count wraps the caller's SQL before any LIMIT is appended to sb.
			String count = SQLHelper.count(sql);
			Integer total = select(Integer.class, count, params);
			if(total != null) {
				ReflectUtil.set(pager, "total", total.intValue());
			}
		}
		switch (getDBType()) {
		case MySQL:
			// page() appends to sb and returns the values with the two paging values after them; the
			// caller's Params object stays as it was.
			p = MySQLDialect.page(sb, params, pager);
			if(config.isDebug()) DBHelper.debug(sb, p);
			// No values and no pager means the query runs without bound arguments.
			if(p == null || p.size() == 0) return jt.queryForList(sb.toString());
			else {
				try {
					return jt.queryForList(sb.toString(), p.toArray());
				} catch (EmptyResultDataAccessException e) {
					return new ArrayList<Map<String,Object>>();
				}
			}
		default: throw new DBException("DB type is not support.");
		}
	}
}
