package nd.huayu.leaf.dao.express;

/**
 * {@code A or B or C ...}
 * <br/>
 * Usage:
 * <pre>{@code
 * Cnd.or(
 *     Cnd.of("id", "=", 1),
 *     Cnd.of("id", "=", 2))
 * }
 * <br/>
 * <b>SQL: <code>id = 1 OR id = 2</code></b>
 * </pre>
 */
public final class Or extends Cnd {

    /**
     * The signature demands two operands, so an Or never holds fewer than two conditions.
     */
    Or(And a1, And a2, And... ands) {
        conditions.add(a1);
        conditions.add(a2);
        for (And a : ands) {
            conditions.add(a);
        }
    }

}
