/*
 * Puts an optional cache in front of the DB. Writes go to the database first, and the cache
 * changes only when the write succeeds. For a class that has a cache mode, each object is cached
 * under a key made from its class and uuid. In QUERY mode, results of condition queries are also
 * cached under one key per class, and every write drops that key. Reads try the cache, fall back
 * to DB and then fill both kinds of entry. Union and Join queries load the root rows, then resolve
 * the rows they reference, either one uuid at a time or with one IN query per related class.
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
import nd.huayu.leaf.dao.DaoException;
import nd.huayu.leaf.dao.UDao;
import nd.huayu.leaf.dao.annotation.CacheMode;
import nd.huayu.leaf.dao.express.Cnd;
import nd.huayu.leaf.dao.express.Join;
import nd.huayu.leaf.dao.express.Order;
import nd.huayu.leaf.dao.express.Pager;
import nd.huayu.leaf.dao.express.Pair;
import nd.huayu.leaf.dao.express.Union;
import nd.huayu.leaf.db.DB;
import nd.huayu.leaf.util.PojoKit;
import nd.huayu.leaf.util.ReflectUtil;
import nd.huayu.leaf.util.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class UDaoImpl implements UDao {

	@Autowired
	DB db;

	/**
	 * Not required: when no Cache bean exists this stays null, and every insert, update, delete,
	 * query and count method passes straight through to db.
	 */
	@Autowired(required = false)
	Cache cache;

	@Override
	public boolean insert(Object po) {
		// The database write comes first, so a failed write leaves the cache untouched.
		if (!db.insert(po)) return false;

		if (cache == null) return true;

		CacheMode cm = DaoHelper.getCacheMode(po.getClass());
		// A class without a cache mode is never cached.
		if (cm == null) return true;

		// A new row can change any cached list, count or fetch result for the class, so all of the
		// class's query entries are dropped together.
		if (cm == CacheMode.QUERY) cache.remove(DaoHelper.getQueryCacheKey(po.getClass()));

		// Caches the object as written, so the next query(clazz, uuid) for it is served from the
		// cache.
		String key = DaoHelper.getPOCacheKey(po.getClass(), DaoHelper.getUUID(po));
		cache.put(key, po);
		cache.expire(key, DaoHelper.DEFAULT_EXPIRE);
		return true;
	}

	@Override
	public boolean update(Object po) {
		if (!db.update(po)) return false;

		if (cache == null) return true;

		CacheMode cm = DaoHelper.getCacheMode(po.getClass());
		if (cm == null) return true;

		// Same invalidation and refresh as insert, because an update can also change query
		// results.
		if (cm == CacheMode.QUERY) cache.remove(DaoHelper.getQueryCacheKey(po.getClass()));

		String key = DaoHelper.getPOCacheKey(po.getClass(), DaoHelper.getUUID(po));
		cache.put(key, po);
		cache.expire(key, DaoHelper.DEFAULT_EXPIRE);
		return true;
	}

	@Override
	public boolean delete(Class<?> clazz, String uuid) {
		if (!db.delete(clazz, uuid)) return false;

		if (cache == null) return true;

		CacheMode cm = DaoHelper.getCacheMode(clazz);
		if (cm == null) return true;

		if (cm == CacheMode.QUERY) cache.remove(DaoHelper.getQueryCacheKey(clazz));
		// The entity entry is removed rather than replaced with CACHE_NONE, so the next lookup of
		// this uuid goes to db again.
		cache.remove(DaoHelper.getPOCacheKey(clazz, uuid));
		return true;
	}

	@Override
	public <T> T query(Class<T> clazz, String uuid) {
		if (cache == null) return db.query(clazz, uuid);

		CacheMode cm = DaoHelper.getCacheMode(clazz);
		if (cm == null) return db.query(clazz, uuid);

		String key = DaoHelper.getPOCacheKey(clazz, uuid);
		Object o = cache.get(key);
		if (o == null) {
			T po = db.query(clazz, uuid);
			// A missing row is stored as the CACHE_NONE marker, because a null from cache.get
			// means a miss; repeated lookups of an absent uuid then return null without hitting db
			// until the key expires.
			cache.put(key, (po == null) ? DaoHelper.CACHE_NONE : po);
			cache.expire(key, DaoHelper.DEFAULT_EXPIRE);
			return po;
		}
		if (o instanceof DaoHelper.CacheNone) return null;
		// Guards against an object of another class under the same key, failing with DaoException
		// instead of a later ClassCastException.
		if (!clazz.isInstance(o)) throw new DaoException("Cache object class not valid.");
		@SuppressWarnings("unchecked")
		T po = (T) o;
		return po;
	}

	@Override
	public <T> T query(Class<T> clazz, Cnd condition) {
		if (cache == null) return db.query(clazz, condition);

		CacheMode cm = DaoHelper.getCacheMode(clazz);
		if (cm == null) return db.query(clazz, condition);

		// Only QUERY mode caches condition results; in any other mode this method always reads db,
		// though it still caches the row it finds.
		if (cm == CacheMode.QUERY) {
			Object o = cache.hget(DaoHelper.getQueryCacheKey(clazz), DaoHelper.getQueryCacheField(DaoHelper.QueryType.FETCH, condition, null, null));
			if (o != null) {
				if (o instanceof DaoHelper.CacheNone) return null;

				if (!clazz.isInstance(o)) throw new DaoException("Cache object class not valid.");
				@SuppressWarnings("unchecked")
				T po = (T) o;
				return po;
			}
		}
		T po = db.query(clazz, condition);
		if (po != null) {
			// The fetched row is also cached by its uuid, so a later query by uuid hits the cache.
			String key = DaoHelper.getPOCacheKey(clazz, DaoHelper.getUUID(po));
			cache.put(key, po);
			cache.expire(key, DaoHelper.DEFAULT_EXPIRE);
		}

		if (cm == CacheMode.QUERY) {
			cache.hput(DaoHelper.getQueryCacheKey(clazz), DaoHelper.getQueryCacheField(DaoHelper.QueryType.FETCH, condition, null, null), (po == null) ? DaoHelper.CACHE_NONE : po);
			cache.expire(DaoHelper.getQueryCacheKey(clazz), DaoHelper.DEFAULT_EXPIRE);
		}
		return po;
	}

	@Override
	public <T> List<T> query(Class<T> clazz, Cnd condition, Order order, Pager pager) {
		// Set before the cache field is built from the pager, so db and the cache key see the same
		// flag on every path.
		if (pager != null) ReflectUtil.set(pager, "count", false);

		if (cache == null) return db.query(clazz, condition, order, pager);

		CacheMode cm = DaoHelper.getCacheMode(clazz);
		if (cm == null) return db.query(clazz, condition, order, pager);

		if (cm == CacheMode.QUERY) {
			// The field includes order and pager, so each sort and page is cached separately. A
			// hit is returned without the class check the single-object paths make.
			Object o = cache.hget(DaoHelper.getQueryCacheKey(clazz), DaoHelper.getQueryCacheField(DaoHelper.QueryType.LIST, condition, order, pager));
			if (o != null) {
				@SuppressWarnings("unchecked")
				List<T> l = (List<T>) o;
				return l;
			}
		}
		List<T> list = db.query(clazz, condition, order, pager);
		// Each row is cached by uuid as well. An empty list is cached as-is, since it is not null
		// and so counts as a hit.
		for (T po : list) {
			String key = DaoHelper.getPOCacheKey(clazz, DaoHelper.getUUID(po));
			cache.put(key, po);
			cache.expire(key, DaoHelper.DEFAULT_EXPIRE);
		}

		if (cm == CacheMode.QUERY) {
			cache.hput(DaoHelper.getQueryCacheKey(clazz), DaoHelper.getQueryCacheField(DaoHelper.QueryType.LIST, condition, order, pager), list);
			cache.expire(DaoHelper.getQueryCacheKey(clazz), DaoHelper.DEFAULT_EXPIRE);
		}
		return list;
	}

	@Override
	public int count(Class<?> clazz, Cnd condition) {
		if (cache == null) return db.count(clazz, condition);

		CacheMode cm = DaoHelper.getCacheMode(clazz);
		if (cm == null) return db.count(clazz, condition);

		if (cm == CacheMode.QUERY) {
			Object o = cache.hget(DaoHelper.getQueryCacheKey(clazz), DaoHelper.getQueryCacheField(DaoHelper.QueryType.COUNT, condition, null, null));
			// Counts are stored as Integer, so a count of 0 is still a hit.
			if (o != null) return (Integer) o;
		}
		int count = db.count(clazz, condition);

		if (cm == CacheMode.QUERY) {
			cache.hput(DaoHelper.getQueryCacheKey(clazz), DaoHelper.getQueryCacheField(DaoHelper.QueryType.COUNT, condition, null, null), count);
			cache.expire(DaoHelper.getQueryCacheKey(clazz), DaoHelper.DEFAULT_EXPIRE);
		}
		return count;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T, V> List<Pair<T, V>> query(Union<T, V> union, Cnd condition, Order order, Pager pager) {
		// Reads the name of the left-side field that holds the right row's uuid, plus the left and
		// right classes, by reflection.
		String f = (String) ReflectUtil.get(union, "field");
		Class<T> ct = (Class<T>) ReflectUtil.get(union, "left");
		Class<V> cv = (Class<V>) ReflectUtil.get(union, "right");

		// Order and pager apply only to the left rows; right rows are looked up per reference.
		List<T> lt = query(ct, condition, order, pager);
		List<Pair<T, V>> ret = new ArrayList<>(lt.size());
		if (lt.size() == 0) return ret;

		// In ENTITY mode each distinct uuid is fetched once through the cached query(cv, uuid).
		// containsKey also reuses null results. Example: left rows referencing "a", "a", "b" make
		// two lookups.
		if (cache != null && DaoHelper.getCacheMode(cv) == CacheMode.ENTITY) {
			Map<String, V> map = new HashMap<>();
			for (T t : lt) {
				String uuid = (String) ReflectUtil.get(t, f);
				if (StringUtil.isEmpty(uuid)) {
					ret.add(new Pair<T, V>(t, null));
					continue;
				}
				if (map.containsKey(uuid)) {
					ret.add(new Pair<T, V>(t, map.get(uuid)));
					continue;
				}
				V v = query(cv, uuid);
				map.put(uuid, v);
				ret.add(new Pair<T, V>(t, v));
			}
			return ret;
		}
		// Otherwise the distinct non-empty references are loaded with one IN query on the right
		// class's uuid column. Each left row then scans that list, and a reference with no match
		// pairs with null.
		Set<String> set = new HashSet<>();
		for (T t : lt) {
			String uuid = (String) ReflectUtil.get(t, f);
			if (!StringUtil.isEmpty(uuid)) set.add(uuid);
		}
		Field field = DaoHelper.getUUID(PojoKit.of(cv).getFields());
		List<V> lv = query(cv, Cnd.in(DaoHelper.getColumnName(field), set.toArray(new String[set.size()])), null, null);
		for (T t : lt) {
			String ref = (String) ReflectUtil.get(t, f);
			if (StringUtil.isEmpty(ref)) {
				ret.add(new Pair<T, V>(t, null));
				continue;
			}
			V right = null;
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
		// The join tree is flattened with the root first; later entries name a parent alias, the
		// field on it holding the uuid, and their own alias.
		List<DaoHelper.JoinInfo> joins = DaoHelper.addJoinList(new ArrayList<DaoHelper.JoinInfo>(), join, null);
		DaoHelper.JoinInfo root = joins.get(0);
		List<?> list = query(root.clazz, condition, order, pager);
		List<Map<String, Object>> ret = new ArrayList<>();
		if (list.size() == 0) return ret;

		// Each result row is a map from alias to object, seeded with the root object.
		for (Object o : list) {
			Map<String, Object> map = new HashMap<>();
			map.put(root.aliases, o);
			ret.add(map);
		}
		if (joins.size() == 1) return ret;

		// Children read their parent from the row map, so a parent must come earlier in joins than
		// its children; otherwise p is null and the child is set to null.
		for (int i = 1; i < joins.size(); i++) {
			DaoHelper.JoinInfo child = joins.get(i);
			// Same two strategies as the union query: memoized per-uuid lookups in ENTITY mode,
			// otherwise one IN query and a linear match.
			if (cache != null && DaoHelper.getCacheMode(child.clazz) == CacheMode.ENTITY) {
				Map<String, Object> map = new HashMap<>();
				for (Map<String, Object> m : ret) {
					Object p = m.get(child.parent);
					String uuid = null;
					if (p != null) uuid = (String) ReflectUtil.get(p, child.field);
					if (StringUtil.isEmpty(uuid)) {
						m.put(child.aliases, null);
						continue;
					}
					if (map.containsKey(uuid)) {
						m.put(child.aliases, map.get(uuid));
						continue;
					}
					Object o = query(child.clazz, uuid);
					m.put(child.aliases, o);
					map.put(uuid, o);
				}
			} else {
				Set<String> set = new HashSet<>();
				for (Map<String, Object> map : ret) {
					Object p = map.get(child.parent);
					String uuid = null;
					if (p != null) uuid = (String) ReflectUtil.get(p, child.field);
					if (!StringUtil.isEmpty(uuid)) set.add(uuid);
				}
				Field field = DaoHelper.getUUID(PojoKit.of(child.clazz).getFields());
				List<?> clist = query(child.clazz, Cnd.in(DaoHelper.getColumnName(field), set.toArray(new String[set.size()])), null, null);
				for (Map<String, Object> m : ret) {
					Object p = m.get(child.parent);
					String ref = null;
					// A null parent, such as an unmatched earlier join, makes this child null too,
					// so missing links carry down the chain.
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
		}
		return ret;
	}
}
