/*
 * Spring component that forwards every cache call to a RedisCache built on first use from an
 * optional CacheSource. Until a source exists, reads return null and writes, removes, existence
 * checks and expiry return false, so callers work without a cache configured.
 */
package nd.huayu.leaf.cache.impl;

import nd.huayu.leaf.cache.Cache;
import nd.huayu.leaf.cache.CacheSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class CacheImpl implements Cache {

    /**
     * Not required, so the application still starts without a CacheSource bean; the field then
     * stays null.
     */
    @Autowired(required = false)
    CacheSource source;
    RedisCache redis;

    /**
     * Synchronized so that concurrent first calls create only one RedisCache. It returns false
     * while source is null, which turns each method below into a no-op.
     */
    synchronized boolean inited() {
        if (source != null && redis == null) {
            redis = new RedisCache(source);
        }
        return redis != null;
    }

    @Override
    public Object get(String key) {
        return inited() ? redis.get(key) : null;
    }

    @Override
    public boolean put(String key, Object value) {
        return inited() && redis.put(key, value);
    }

    @Override
    public Object hget(String key, String field) {
        return inited() ? redis.hget(key, field) : null;
    }

    @Override
    public boolean hput(String key, String field, Object value) {
        return inited() && redis.hput(key, field, value);
    }

    @Override
    public boolean remove(String key) {
        return inited() && redis.remove(key);
    }

    @Override
    public boolean exist(String key) {
        return inited() && redis.exist(key);
    }

    @Override
    public boolean expire(String key, int seconds) {
        return inited() && redis.expire(key, seconds);
    }

}
