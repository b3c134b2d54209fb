package nd.huayu.leaf.db.impl;

import java.lang.reflect.Field;

import nd.huayu.leaf.dao.express.Cnd;
import nd.huayu.leaf.dao.express.Order;
import nd.huayu.leaf.dao.express.Params;
import nd.huayu.leaf.db.DBException;
import nd.huayu.leaf.util.PojoKit;
import nd.huayu.leaf.util.ReflectUtil;

class SQLHelper {

	/**
	 * 得到 UUID 字段, 没有则抛出异常
	 */
	static Field needUUID(Class<?> clazz, Field[] fields) {
		Field uuid = DBHelper.getUUID(fields);
		if(uuid == null) throw new DBException("Class " + clazz.getName() + " has no UUID.");
		return uuid;
	}

	/**
	 * SELECT 列 FROM 表. A column with another name than its field is selected AS the field's
	 * name, since take() reads every column by its field's name.
	 */
	static void select(Class<?> clazz, Field[] fields, StringBuilder sql) {
		sql.append("SELECT ");
		for(int i = 0; i < fields.length; i++) {
			if(i > 0) sql.append(", ");
			String column = DBHelper.getColumnName(fields[i]);
			sql.append(column);
			if(!column.equals(fields[i].getName())) sql.append(" AS ").append(fields[i].getName());
		}
		sql.append(" FROM ").append(DBHelper.getSchemeAndTableName(clazz));
	}

	/**
	 * 插入. The @UUID field gets a new identifier, set on the entity itself.
	 */
	static Object[] insert(Object po, StringBuilder sql) {
		Field[] fields = PojoKit.of(po.getClass()).getFields();
		Field uuid = DBHelper.getUUID(fields);
		if(uuid != null) ReflectUtil.set(po, uuid, DBHelper.genUUID());
		if(DBHelper.invalid(po, fields)) throw new DBException("Entity check failed.");

		Object[] params = new Object[fields.length];
		sql.append("INSERT INTO ").append(DBHelper.getSchemeAndTableName(po.getClass())).append(" (");
		for(int i = 0; i < fields.length; i++) {
			if(i > 0) sql.append(", ");
			sql.append(DBHelper.getColumnName(fields[i]));
			params[i] = ReflectUtil.get(po, fields[i]);
		}
		sql.append(") VALUES (");
		for(int i = 0; i < fields.length; i++) sql.append(i > 0 ? ", ?" : "?");
		sql.append(')');
		return params;
	}

	/**
	 * 更新. The identifier's value is the last parameter.
	 */
	static Object[] update(Object po, StringBuilder sql) {
		Field[] fields = PojoKit.of(po.getClass()).getFields();
		Field uuid = needUUID(po.getClass(), fields);
		if(DBHelper.invalid(po, fields)) throw new DBException("Entity check failed.");

		Object[] params = new Object[fields.length];
		int n = 0;
		sql.append("UPDATE ").append(DBHelper.getSchemeAndTableName(po.getClass())).append(" SET ");
		for(Field f : fields) {
			if(f.equals(uuid)) continue;
			if(n > 0) sql.append(", ");
			sql.append(DBHelper.getColumnName(f)).append(" = ?");
			params[n++] = ReflectUtil.get(po, f);
		}
		sql.append(" WHERE ").append(DBHelper.getColumnName(uuid)).append(" = ?");
		params[n] = ReflectUtil.get(po, uuid);
		return params;
	}

	/**
	 * 按 UUID 删除
	 */
	static Object[] delete(Class<?> clazz, String uuid, StringBuilder sql) {
		Field field = needUUID(clazz, PojoKit.of(clazz).getFields());
		sql.append("DELETE FROM ").append(DBHelper.getSchemeAndTableName(clazz));
		sql.append(" WHERE ").append(DBHelper.getColumnName(field)).append(" = ?");
		return new Object[]{uuid};
	}

	/**
	 * 按 UUID 查询
	 */
	static Object[] query(Class<?> clazz, String uuid, StringBuilder sql) {
		Field[] fields = PojoKit.of(clazz).getFields();
		Field field = needUUID(clazz, fields);
		select(clazz, fields, sql);
		sql.append(" WHERE ").append(DBHelper.getColumnName(field)).append(" = ?");
		return new Object[]{uuid};
	}

	/**
	 * 按条件查询
	 */
	static Object[] query(Class<?> clazz, Cnd condition, StringBuilder sql) {
		Params params = query(clazz, condition, null, sql);
		return params == null ? new Object[0] : params.toArray();
	}

	/**
	 * 按条件查询并排序. Without a condition the params are null.
	 */
	static Params query(Class<?> clazz, Cnd condition, Order order, StringBuilder sql) {
		select(clazz, PojoKit.of(clazz).getFields(), sql);
		Params params = null;
		if(condition != null) {
			sql.append(" WHERE ");
			params = condition.build(sql);
		}
		if(order != null) order.build(sql);
		return params;
	}

	/**
	 * 统计: the same statement with its leading SELECT ... FROM replaced by SELECT COUNT(*) FROM.
	 */
	static String count(String sql) {
		return sql.replaceFirst(DBHelper.REGEX_QUERYSQL_REPLACE, "SELECT COUNT(*) FROM ");
	}

}
