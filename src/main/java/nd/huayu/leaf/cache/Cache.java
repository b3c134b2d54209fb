package nd.huayu.leaf.cache;

/**
 * Cache interface.
 *
 */
public interface Cache {

    /**
     * Get cache instance by specific key.
     *
     * @param key Cache key.
     * @return Instance associate with key, or {@code null} if not exist.
     */
    Object get(String key);

    /**
     * Put a cache instance to pool.
     *
     * @param key   Cache key.
     * @param value Instance.
     * @return Succeed or not.
     */
    boolean put(String key, Object value);

    /**
     * Get field value from Hash by specific key and field.
     *
     * @param key   Cache key.
     * @param field Hash field name.
     * @return Hash field associate with key and field, or {@code null} if not exist.
     */
    Object hget(String key, String field);

    /**
     * Put a field value to Hash.
     *
     * @param key   Cache key.
     * @param field Hash field name.
     * @param value Field value.
     * @return Succeed or not.
     */
    boolean hput(String key, String field, Object value);

    /**
     * Remove a cache instance or Hash from pool by specific key.
     *
     * @param key Cache key.
     * @return Succeed or not.
     */
    boolean remove(String key);

    /**
     * Check key existence.
     *
     * @param key Cache key.
     */
    boolean exist(String key);

    /**
     * Set expire time.
     *
     * @param key     Cache key.
     * @param seconds Seconds duration.
     * @return Succeed of not.
     */
    boolean expire(String key, int seconds);

}
