package nd.huayu.leaf.dao.express;

/**
 * A left entity and its right partner, as a {@link Union} query pairs them.
 *
 */
public final class Pair<T, V> {

    final T left;
    final V right;

    /**
     * Construct a pair.
     *
     * @param left  Left entity.
     * @param right Right entity, or {@code null} if there is none.
     */
    public Pair(T left, V right) {
        this.left = left;
        this.right = right;
    }

    /**
     * @return Left entity.
     */
    public T left() {
        return left;
    }

    /**
     * @return Right entity, or {@code null} if there is none.
     */
    public V right() {
        return right;
    }

}
