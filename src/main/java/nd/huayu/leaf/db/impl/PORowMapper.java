/*
 * Spring RowMapper that builds one object per result row. It creates an instance by reflection,
 * then lets DBHelper.take fill each field from the column named like it.
 */
package nd.huayu.leaf.db.impl;

import java.sql.ResultSet;
import java.sql.SQLException;

import nd.huayu.leaf.db.DBException;
import nd.huayu.leaf.util.PojoKit;

import org.springframework.jdbc.core.RowMapper;

class PORowMapper<T> implements RowMapper<T> {
	Class<T> clazz;

	PORowMapper(Class<T> clazz) {
		this.clazz = clazz;
	}

	@Override
	public T mapRow(ResultSet rs, int rowNum) throws SQLException {
		try {
			// The class needs an accessible no-argument constructor; otherwise this fails with
			// DBException.
			T t = clazz.newInstance();
			DBHelper.take(t, PojoKit.of(clazz).getFields(), rs);
			return t;
    } catch (InstantiationException | IllegalAccessException e) {
    	throw new DBException("DB query error.", e);
    }
	}
}
