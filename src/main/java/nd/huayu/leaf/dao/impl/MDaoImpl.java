/*
 * Spring-managed MDao that sends every read and write to the injected DB and keeps an optional
 * cache consistent after successful writes. Writes touch the cache only when a cache bean exists
 * and the class carries @Cache. In QUERY mode they drop the table's query key; updates refresh a
 * cached object only if it is already present, and deletes remove it. Bulk update and delete load
 * the matching rows and go through the single-object methods, so each row gets the same cache
 * handling. Union and join reads fetch related rows with one IN query per relation and match them
 * in memory.
 */
package nd.huayu.leaf.dao.impl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nd.huayu.leaf.cache.Cache;
import nd.huayu.leaf.dao.MDao;
import nd.huayu.leaf.dao.annotation.CacheMode;
import nd.huayu.leaf.dao.express.Cnd;
import nd.huayu.leaf.dao.express.Join;
import nd.huayu.leaf.dao.express.Order;
import nd.huayu.leaf.dao.express.Pager;
import nd.huayu.leaf.dao.express.Pair;
import nd.huayu.leaf.dao.express.Params;
import nd.huayu.leaf.dao.express.Union;
import nd.huayu.leaf.db.DB;
import nd.huayu.leaf.util.PojoKit;
import nd.huayu.leaf.util.ReflectUtil;
import nd.huayu.leaf.util.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class MDaoImpl implements MDao {
	
	@Autowired
	DB db;
	
	/**
	 * Optional; when no cache bean is present, every write skips the cache work.
	 */
	@Autowired(required=false)
	Cache cache;
	
	@Override
	public boolean insert(Object po) {
		if (!db.insert(po))
			return false;
		if (cache == null)
			return true;
		CacheMode cm = DaoHelper.getCacheMode(po.getClass());
		if (cm == null)
			return true;
		// A new row only changes query results, so no object key is written here.
		if (cm == CacheMode.QUERY)
			cache.remove(DaoHelper.getQueryCacheKey(po.getClass()));
		return true;
	}

	@Override
	public boolean update(Object po) {
		if (!db.update(po))
			return false;
		if (cache == null)
			return true;
		CacheMode cm = DaoHelper.getCacheMode(po.getClass());
		
		if (cm == null)
			return true;
		if (cm == CacheMode.QUERY)
			cache.remove(DaoHelper.getQueryCacheKey(po.getClass()));
		
		// Runs for every non-null cache mode. The object is refreshed only when it is already
		// cached, so updates never add new entries, and its expiry restarts at DEFAULT_EXPIRE.
		String key = DaoHelper.getPOCacheKey(po.getClass(), DaoHelper.getUUID(po));
		if (cache.get(key) == null)
			return true;
		cache.put(key, po);
		cache.expire(key, DaoHelper.DEFAULT_EXPIRE);
		return true;
	}

	@Override
	public boolean update(Class<?> clazz, Cnd condition, String field, Object value) {
		// The field is checked before any query, so an unknown name fails without touching data.
		// All matching rows are loaded without paging, and each per-row update result is ignored,
		// so true is returned even if some rows fail.
		Field f = DaoHelper.getField(clazz, field);
		List<?> list = query(clazz, condition, null, null);
		for(Object o : list) {
			ReflectUtil.set(o, f, value);
			update(o);
		}
				
		return true;
	}
	
	@Override
	public boolean delete(Class<?> clazz, String uuid) {
		if (!db.delete(clazz, uuid))
			return false;
		if (cache == null)
			return true;
		CacheMode cm = DaoHelper.getCacheMode(clazz);
		if (cm == null)
			return true;
		if (cm == CacheMode.QUERY)
			cache.remove(DaoHelper.getQueryCacheKey(clazz));
		// The object key is removed for every non-null mode, not just QUERY.
		cache.remove(DaoHelper.getPOCacheKey(clazz, uuid));
		return true;
	}

	@Override
	public boolean delete(Class<?> clazz, Cnd condition) {
		List<?> list = query(clazz, condition, null, null);
		for(Object o : list)
			delete(clazz, DaoHelper.getUUID(o));
		return true;
	}

	@Override
	public <T> T query(Class<T> clazz, String uuid) {
		return db.query(clazz, uuid);
	}

	@Override
	public <T> T query(Class<T> clazz, Cnd condition) {
		return db.query(clazz, condition);
	}
	
	@Override
	public <T> List<T> query(Class<T> clazz, Cnd condition, Order order, Pager pager) {
		return db.query(clazz, condition, order, pager);
	}

	@Override
	public <T, V> List<Pair<T, V>> query(Union<T, V> union, Cnd condition, Order order, Pager pager) {
		// f is the field on each left object that holds the uuid of its right object.
		String f = (String) ReflectUtil.get(union, "field");
		Class<T> ct = (Class<T>) ReflectUtil.get(union, "left");
		Class<V> cv = (Class<V>) ReflectUtil.get(union, "right");
		
		List<T> lt = query(ct, condition, order, pager);
		List<Pair<T, V>> ret = new ArrayList<Pair<T, V>>(lt.size());
		if (lt.size() == 0)
			return ret;
		
		// The set removes duplicates and skips empty references, so refs "a", "a", "" lead to a
		// single IN value "a".
		Set<String> set = new HashSet<String>();
		for(T t : lt) {
			String uuid = (String) ReflectUtil.get(t, f);
			if (!StringUtil.isEmpty(uuid))
				set.add(uuid);
		}
		
		Field field = DaoHelper.getUUID(PojoKit.of(cv).getFields());
		List<V> lv = query(cv, Cnd.in(DaoHelper.getColumnName(field), set.toArray(new String[set.size()])), null, null);
		// Result order follows the left list. A left row is paired with null when its reference is
		// empty or when no right row with that uuid came back, so refs "a", "a", "" give (t1, va),
		// (t2, va), (t3, null).
		for(T t : lt) {
			String ref = (String) ReflectUtil.get(t, f);
			if (StringUtil.isEmpty(ref)) {
				ret.add(new Pair<T, V>(t, null));
				continue;
			}
			
			V right = null;
			// A linear scan for each left row, so matching costs the left size times the right
			// size.
			for (V v : lv) {
				String uuid = (String) ReflectUtil.get(v, field);
				if (ref.equals(uuid)) {
					right = v;
					break;
				}
			}
			ret.add(new Pair<T, V>(t, right));
		}
		
		return ret;
	}
	
	@Override
	public List<Map<String, Object>> query(Join join, Cnd condition, Order order, Pager pager) {
		List<DaoHelper.JoinInfo> joins = DaoHelper.addJoinList(new ArrayList<DaoHelper.JoinInfo>(), join, null);
		// addJoinList puts the root first and every parent before its children, which is why each
		// child below can read its parent's object from a row map that is already filled.
		DaoHelper.JoinInfo root = joins.get(0);
		List<?> list = query(root.clazz, condition, order, pager);
		List<Map<String, Object>> ret = new ArrayList<Map<String,Object>>();
		if (list.size() == 0)
			return ret;
		
		for(Object o : list) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(root.aliases, o);
			ret.add(map);
		}
		
		if (joins.size() == 1)
			return ret;
		
		for (int i=1;i<joins.size();i++) {
			DaoHelper.JoinInfo child = joins.get(i);
			Set<String> set = new HashSet<String>();
			
			for (Map<String, Object> map : ret) {
				Object p = map.get(child.parent);
				String uuid = null;
				if (p != null)
					uuid = (String) ReflectUtil.get(p, child.field);
				if (!StringUtil.isEmpty(uuid))
					set.add(uuid);
			}
			Field field = DaoHelper.getUUID(PojoKit.of(child.clazz).getFields());
			List<?> clist = query(child.clazz, Cnd.in(DaoHelper.getColumnName(field), set.toArray(new String[set.size()])), null, null);
			
			for (Map<String, Object> m : ret) {
				Object p = m.get(child.parent);
				String ref = null;
				// A missing parent or an empty reference stores null under the child's alias, so
				// the null carries down to every descendant of that node.
				if (p == null) {
					m.put(child.aliases, null);
					continue;
				}
				ref = (String) ReflectUtil.get(p, child.field);
				if (StringUtil.isEmpty(ref)) {
					m.put(child.aliases, null);
					continue;
				}
				
				Object c = null;
				
				for (Object o : clist) {
					String uuid = (String) ReflectUtil.get(o, field);
					if (ref.equals(uuid)) {
						c = o;
						break;
					}
				}
				
				m.put(child.aliases, c);
				
			}
			
		}
		
		return ret;
	}

	@Override
	public <T> T select(Class<T> valueType, String sql, Params params) {
		return db.select(valueType, sql, params);
	}

	@Override
	public List<Map<String, Object>> select(String sql, Params params, Pager pager) {
		return db.select(sql, params, pager);
	}
}
