/*
 * Static helpers that turn annotated POJO classes into the names and keys the DAO layer needs.
 * Table and column names come from @Aliases or fall back to Java names, and the single @UUID
 * String field identifies a row. The table name is built into per-object and per-table cache keys.
 * Join trees are flattened into a list with each parent before its children, and field names are
 * checked against the POJO's fields before use.
 */
package nd.huayu.leaf.dao.impl;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

import javax.lang.model.SourceVersion;

import nd.huayu.leaf.dao.annotation.Aliases;
import nd.huayu.leaf.dao.annotation.Cache;
import nd.huayu.leaf.dao.annotation.CacheMode;
import nd.huayu.leaf.dao.annotation.UUID;
import nd.huayu.leaf.dao.express.Cnd;
import nd.huayu.leaf.dao.express.Join;
import nd.huayu.leaf.dao.express.Order;
import nd.huayu.leaf.dao.express.Pager;
import nd.huayu.leaf.db.DBException;
import nd.huayu.leaf.util.PojoKit;
import nd.huayu.leaf.util.ReflectUtil;
import nd.huayu.leaf.util.StringUtil;

class DaoHelper {
	
	static final CacheNone CACHE_NONE = new CacheNone();
	
	static final int DEFAULT_EXPIRE = 2592000; //仅30天内更新过的缓存对象才会被替换
	
	/**
	 * The private constructor stops other classes from creating instances, so the shared
	 * CACHE_NONE value can be tested by identity.
	 */
	static class CacheNone implements Serializable {
		private static final long serialVersionUID = -6817587033209366937L;
		private CacheNone(){}
	}
	
	/**
	 * QueryType.LIST 查询列表, QueryType.FETCH 只查询单个对象, QueryType.COUNT 统计数量
	 */
	static enum QueryType {
		LIST, FETCH, COUNT;
	}
	
	static Field getUUID(Field[] fields) {
		Field field = null;
		for(Field f : fields) {
			if (f.getAnnotation(UUID.class) == null)
				continue;
			if (field != null)
				throw new DBException("UUID not valid.");
			else
				field = f;
		}
		
		if (field != null && field.getType() != String.class)
			throw new DBException("UUID not valid.");
		return field;
	}
	
	static String getUUID(Object po) {
		Field f = getUUID(PojoKit.of(po.getClass()).getFields());
		return (String) ReflectUtil.get(po, f);
	}
	
	static String getColumnName(Field field) {
		Aliases aliases = field.getAnnotation(Aliases.class);
		return aliases == null ? field.getName() : aliases.value();
	}
	
	static String getTableName(Class<?> clazz) {
		if (PojoKit.notPOJO(clazz))
			throw new IllegalArgumentException(String.format("Class %s is not POJO.", clazz.getName()));
		Aliases aliases = clazz.getAnnotation(Aliases.class);
		return aliases == null ? clazz.getSimpleName() : aliases.value();
	}
	
	static String getPOCacheKey(Class<?> c, String uuid) {
		return "LEAF:DAO:PO:"+getTableName(c)+":UUID:" + uuid;
	}
	
	static String getQueryCacheKey(Class<?> c) {
		return "LEAF:DAO:QUERY:"+getTableName(c);
	}
	
	/**
	 * Builds a text key from the query kind, the condition text, the ordering and the page. The
	 * page becomes a row offset, so index 2 with size 10 appends "LIMIT 20, 10".
	 */
	static String getQueryCacheField(QueryType qtype, Cnd condition, Order order, Pager pager) {
		StringBuilder sb = new StringBuilder();
		switch (qtype) {
			case FETCH :
				sb.append("FETCH");
				break;
			case COUNT :
				sb.append("COUNT");
				break;
			default :
				sb.append("LIST");
		}
		if (condition != null)
			sb.append(' ').append(condition.toString());
		if (order != null)
			order.build(sb);
		if (pager != null) {
			sb.append(' ');
			int size = pager.size();
			int index = pager.index();
			sb.append("LIMIT ").append(index*size).append(", ").append(size);
		}
		return sb.toString();
	}
	
	/**
	 * One node of a flattened join: the alias of the node it hangs from (null for the root), the
	 * field on that parent holding this node's uuid, the joined class and its own alias.
	 */
	static class JoinInfo {
		String parent;
		String field;
		Class<?> clazz;
		String aliases;
		JoinInfo(String parent, String field, Class<?> clazz, String aliases) {
			this.parent = parent;
			this.field = field;
			this.clazz = clazz;
			this.aliases = aliases;
		}
	}
	
	/**
	 * Reads Join's fields by reflection and adds the node before recursing into its children, so
	 * the root is first and every parent comes before its children. A blank alias defaults to the
	 * table name, and a repeated alias throws.
	 */
	static List<JoinInfo> addJoinList(List<JoinInfo> list, Join join, String parent) {
		String field = (String) ReflectUtil.get(join, "field");
		Class<?> clazz = (Class<?>) ReflectUtil.get(join, "clazz");
		String aliases = (String) ReflectUtil.get(join, "aliases");
		List<Join> joins = (List<Join>) ReflectUtil.get(join, "joins");
		
		if (StringUtil.isBlank(aliases))
			aliases = getTableName(clazz);
		
		for (JoinInfo info : list) {
			if (aliases.equals(info.aliases))
				throw new IllegalArgumentException("Duplicate aliases in join.");
		}
		list.add(new JoinInfo(parent, field, clazz, aliases));
		
		for (Join child : joins)
			addJoinList(list, child, aliases);
		
		return list;
	}
	
	static Field getField(Class<?> clazz, String field) {
		// Rejecting anything that is not a Java identifier means text such as "a;b" is never
		// looked up as a field name.
		if (!SourceVersion.isIdentifier(field))
			throw new IllegalArgumentException("Invalid field "+field);
		
		if (PojoKit.notPOJO(clazz))
			throw new IllegalArgumentException(String.format("Class %s is not POJO.", clazz.getName()));
		
		Field[] fs = PojoKit.of(clazz).getFields();
		Field f = null;
		for(int i=0;i<fs.length;i++) {
			if (field.equals(fs[i].getName())) {
				f=fs[i];
				break;
			}
		}
		
		if(f == null)
			throw new IllegalArgumentException(field + " is not " + clazz.getName()+" field.");
		
		return f;
	}
	
	static CacheMode getCacheMode(Class<?> clazz) {
		if (PojoKit.notPOJO(clazz))
			throw new IllegalArgumentException(String.format("Class %s is not POJO.", clazz.getName()));
		// A class without @Cache yields null, which callers treat as not cached.
		Cache c = clazz.getAnnotation(Cache.class);
		if (c == null)
			return null;
		return c.value();
	}
}
