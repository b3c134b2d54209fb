package nd.huayu.leaf.cache.impl;

import java.util.HashSet;
import java.util.Set;

import nd.huayu.leaf.cache.Cache;
import nd.huayu.leaf.cache.CacheSource;
import nd.huayu.leaf.util.SerialUtil;

import redis.clients.jedis.BinaryJedisCluster;
import redis.clients.jedis.HostAndPort;

class RedisCache implements Cache {

    BinaryJedisCluster jedis;

    /**
     * Each configured host and port becomes a seed node for the cluster client.
     */
    RedisCache(CacheSource source) {
        Set<HostAndPort> nodes = new HashSet<>();
        for (CacheSource.CacheBase base : source.cluster()) {
            nodes.add(new HostAndPort(base.getHost(), base.getPort()));
        }
        jedis = new BinaryJedisCluster(nodes);
    }

    @Override
    public Object get(String key) {
        // Keys are turned into bytes with the platform default charset, so every reader and writer
        // must share it.
        return SerialUtil.decode(jedis.get(key.getBytes()));
    }

    @Override
    public boolean put(String key, Object value) {
        // Null values are refused rather than stored; use remove to clear a key.
        if (value == null) {
            throw new NullPointerException("Cache value is null.");
        }

        String reply = jedis.set(key.getBytes(), SerialUtil.encode(value));
        // Redis answers OK to a successful SET, so any other reply counts as failure.
        return "OK".equals(reply);
    }

    @Override
    public Object hget(String key, String field) {
        return SerialUtil.decode(jedis.hget(key.getBytes(), field.getBytes()));
    }

    @Override
    public boolean hput(String key, String field, Object value) {
        if (value == null) {
            throw new NullPointerException("Cache value is null.");
        }

        // The value return is a long integer representing the number of fields that were added to the hash,
        // not including the specified but already existing ones from this operation.
        // So if the field is existing (update operation) the result would be 0, otherwise it was 1, for create operation;
        // both are a successful write.
        return 0 <= jedis.hset(key.getBytes(), field.getBytes(), SerialUtil.encode(value));
    }

    @Override
    public boolean remove(String key) {
        // True only when exactly one key was deleted; a missing key gives false.
        return 1 == jedis.del(key.getBytes());
    }

    @Override
    public boolean exist(String key) {
        return jedis.exists(key.getBytes());
    }

    @Override
    public boolean expire(String key, int seconds) {
        // EXPIRE answers 1 when the timeout was set and 0 when the key does not exist.
        return 1 == jedis.expire(key.getBytes(), seconds);
    }

}
