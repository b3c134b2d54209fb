package nd.huayu.leaf.dao.annotation;

/**
 * Entity cache modes.
 * <p>
 * The default mode is {@link #ENTITY}, if you use ORM mapping class,
 * in that case, my advice is don't do any complex operations,
 * keep a simple structure will be a wise, and it will make the cache efficient.
 * <p>
 * On the other way is custom mapping class, it is always used to do multi-table queries,
 * but caching is not recommend.
 *
 * @see Cache
 */
public enum CacheMode {

    /**
     * If want to cache any entity operations, you can use this mode.
     * For example, get a user entity, or create an order, and so on.
     * In these cases, entity will be stored with key pattern: [BaseName]:[UUID].
     * <p>
     * {@code Note}: Caching only for mapping class.
     */
    ENTITY,

    /**
     * When a query with complex operations, or you want to speed up query processing,
     * you can use this mode to cache the whole query instances.
     * <p>
     * In this case, instances will be stored with key pattern: [BaseName](.[Field])+
     * <p>
     * And in next time, same query will be fast get instances from cache, avoid to query from disk repeatedly,
     * about there are equal conditions, will be gather into one node.
     * <p>
     * <br/>
     * For example:
     * <pre>{@code
     * @DBSource
     * @Cache(CacheMode.QUERY)
     * @Table
     * public class Order{   // queryKey(prefix): Order
     *     @Column
     *     private String fromId;   // queryKey(prefix): Order.fromId
     *     private String paidTime; // queryKey(prefix): Order.paidTime
     *     private String execId;   // queryKey(prefix): Order.execId
     *     private Integer status;  // queryKey(prefix): Order.status
     *     ...
     * }
     * }</pre>
     * <br/>
     * So if do query by fromId, then the queryKey will be:
     * <pre>{@code Order.fromId -> [execId ...]}</pre>
     * <br/>
     * If do query by paidTime, then the queryKey will be:
     * <pre>{@code Order.paidTime -> [execId ...]}</pre>
     * <br/>
     * And if do query by fromId and paidTime, the queryKey will be:
     * <pre>{@code Order.paidTime.fromId -> [execId ...]}</pre>
     * <br/>
     * Here is a important point whatever the key field numbers is large,
     * key composition are international, so each equal key fields combination will be mapping to the same node.
     * <p>
     * So, the queries above are same node.
     * <p>
     * And if create/modify some fields of the entity, the cache nodes which contain this instance will be remove
     * or over-write with the new instance(or part of instance).
     */
    QUERY

}
