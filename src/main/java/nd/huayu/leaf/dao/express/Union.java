package nd.huayu.leaf.dao.express;

/**
 * Union two table clause.
 *
 */
public final class Union<T, V> {

    /**
     * Left and right entity classes linked through field; all final, so a Union is fixed once
     * built.
     */
    final Class<T> left;
    final String field;
    final Class<V> right;

    Union(Class<T> left, String field, Class<V> right) {
        this.left = left;
        this.field = field;
        this.right = right;
    }

    /**
     * Take a sample instance.
     *
     * @param left  Left table.
     * @param field Field as identify column.
     * @param right Right table.
     * @return A sample instance.
     */
    public static <T, V> Union<T, V> of(Class<T> left, String field, Class<V> right) {
        return new Union<>(left, field, right);
    }

}
