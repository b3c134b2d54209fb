package nd.huayu.leaf.dao.express;

/**
 * Pagination attribute.
 * <p>
 * <br/>
 * Pagination value object.
 *
 */
public final class Pager {

    final int size;
    final int index;
    final boolean count;
    /**
     * -1 means no total has been set; count records whether one was asked for.
     */
    int total = -1;

    /**
     * Construct Pager without query total count.
     *
     * @param size  Page size.
     * @param index Page index.
     */
    public Pager(int size, int index) {
        this(size, index, false);
    }

    /**
     * Construct Pager.
     *
     * @param size  Page size.
     * @param index Page index.
     * @param count Whether query the total count.
     */
    public Pager(int size, int index, boolean count) {
        // A size below 1 or a negative index is rejected here, so every instance holds in-range
        // values.
        if (size < 1)
            throw new IllegalArgumentException("Page size is not valid.");
        if (index < 0)
            throw new IllegalArgumentException("Page index is not valid.");

        this.size = size;
        this.index = index;
        this.count = count;
    }

    /**
     * @return Page size.
     */
    public int size() {
        return size;
    }

    /**
     * @return Page index.
     */
    public int index() {
        return index;
    }

    /**
     * @return Total count.
     */
    public int total() {
        return total;
    }

}
