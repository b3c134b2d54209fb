package nd.huayu.leaf.dao.express;

/**
 * {@code A and B and C ...}
 * <br/>
 * There are four scenarios :
 * <br/>
 * <ul>
 * <li><h1>one-and</h1>
 * Usage: just a single sql condition clause.
 * <br/>
 * For examples:
 * <pre>
 * {@code
 * Cnd.of("id", "<>", 5)
 * }
 * <br/>
 * <b>SQL: <code>id &lt;&gt; 5</code></b>
 * </pre></li>
 * <li><h1>multi-and</h1>
 * Usage: the use usual multi conditions by {@code and(expr)}.
 * <br/>
 * For examples:
 * <pre>
 * {@code
 * Cnd.of("name", "like", "%ab%")
 * .and("sex", "=", 1)
 * .and("birthday", ">=", "2000-01-01")
 * }
 * <br/>
 * <b>SQL: <code>name LIKE '%ab%' AND sex = 1 AND birthday &gt;= '2000-01-01'</code></b>
 * </pre></li>
 * <li><h1>multi-or</h1>
 * Usage: modify the parentheses precedence by {@code and(it)}.
 * <br/>
 * For examples:
 * <pre>
 * {@code
 * Cnd.of("name", "=", "AB")
 * .and(Cnd.or(Cnd.of("id", "=", 1), Cnd.of("id", "=", 2)))
 * }
 * <br/>
 * <b>SQL: <code>name = 'AB' AND (id = 1 OR id = 2)</code></b>
 * </pre></li>
 * <li><h1>Metamorphic</h1>
 * Usage: some prefix optimization clauses.
 * <br/>
 * For examples:
 * <pre>
 * {@code
 * Cnd.in("id", new String[]{ "C", "D", "E" })
 * }
 * <br/>
 * <b>SQL: <code>id IN ('C', 'D', 'E')</code></b>
 * </pre></li>
 * </ul>
 */
public final class And extends Cnd {

    /**
     * Add a conditional clause.
     *
     * @param name Column name.
     * @param op   Operation.
     * @param data Constant data as {@link String}.
     * @return It self.
     */
    public And and(String name, String op, String data) {
        // Each and call appends in call order, and build joins the entries with AND in that same
        // order.
        conditions.add(new Clause(name, op, data));
        return this;
    }

    /**
     * Add a conditional clause.
     *
     * @param name Column name.
     * @param op   Operation.
     * @param data Constant data as {@link Number}.
     * @return It self.
     */
    public And and(String name, String op, Number data) {
        conditions.add(new Clause(name, op, data));
        return this;
    }

    /**
     * Add a conditional clause.
     *
     * @param name Column name.
     * @param data Constant data.
     * @return It self.
     */
    And and(String name, String[] data) {
        // Package-private, so IN clauses enter only through Cnd.in.
        conditions.add(new Clause(name, data));
        return this;
    }

    /**
     * Add a precedence clause.
     *
     * @param expr Or expression.
     * @return It self.
     */
    public And and(Or expr) {
        // A nested Or always has at least two conditions, so build always wraps it in parentheses.
        conditions.add(expr);
        return this;
    }

    /**
     * Add a precedence clause.
     *
     * @param expr And expression.
     * @return It self.
     */
    public And and(And expr) {
        // A nested And with several conditions is parenthesized; one with a single condition is
        // written inline.
        conditions.add(expr);
        return this;
    }

}
