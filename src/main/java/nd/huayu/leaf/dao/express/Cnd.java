package nd.huayu.leaf.dao.express;

import java.util.ArrayList;
import java.util.List;

/**
 * Where clause, just like {@code WHERE id = 257 AND ...}
 * <br/>
 */
public abstract class Cnd {

    /**
     * Holds Clause objects and nested Cnd expressions, in the order they were added.
     */
    List<Object> conditions = new ArrayList<>();

    /**
     * Just like {@code WHERE id = 257}.
     *
     * @param name Column name.
     * @param op   Operation.
     * @param data Constant data.
     * @return {@link And}.
     */
    public static And of(String name, String op, String data) {
        return new And().and(name, op, data);
    }

    /**
     * Just like {@code WHERE id = 257}.
     *
     * @param name Column name.
     * @param op   Operation.
     * @param data Constant data.
     * @return {@link And}.
     */
    public static And of(String name, String op, Number data) {
        return new And().and(name, op, data);
    }

    /**
     * Just like {@code WHERE id IN (...)}.
     *
     * @param name Column name.
     * @param data Constant data.
     * @return {@link And}.
     */
    public static And in(String name, String[] data) {
        return new And().and(name, data);
    }

    /**
     * Add a precedence clause.
     *
     * @param a1   (Eg. A)
     * @param a2   (Eg. B)
     * @param ands (Eg. C...)
     * @return {@link Or}.
     */
    public static Or or(And a1, And a2, And... ands) {
        return new Or(a1, a2, ands);
    }

    Cnd() {
    }

    /**
     * With ps present, values become ? placeholders added to ps in the same order; with ps null,
     * values are written inline for display.
     */
    void build(StringBuilder sb, Params ps) {
        boolean first = true;

        for (Object o : conditions) {
            if (first)
                first = false;
            else {
                // The separator follows this expression's own type, not the type of the child.
                if (this instanceof And) sb.append(" AND ");
                else if (this instanceof Or) sb.append(" OR ");
            }

            if (o instanceof Clause) {
                Clause c = (Clause) o;
                sb.append(c.name).append(' ').append(c.op).append(' ');


                if (ps != null) {
                    // One placeholder per element, e.g. three values give (?, ?, ?); an empty
                    // array gives (NULL), which matches no row.
                    if (c.value instanceof String[]) {
                        sb.append('(');
                        String[] vs = (String[]) c.value;
                        if (vs.length == 0) sb.append("NULL");
                        boolean fst = true;
                        for (String v : vs) {
                            if (fst) fst = false;
                            else sb.append(',').append(' ');
                            sb.append('?');
                            ps.add(v);
                        }
                        sb.append(')');
                    } else {
                        sb.append('?');
                        ps.add(c.value);
                    }
                } else {
                    if (c.value instanceof String[]) {
                        sb.append('(');
                        String[] vs = (String[]) c.value;
                        boolean fst = true;
                        for (String v : vs) {
                            if (fst) fst = false;
                            else sb.append(',').append(' ');
                            sb.append("'").append(v).append("'");
                        }
                        sb.append(')');
                    } else if (c.value instanceof Number) {
                        // Numbers are written bare, while strings and IN elements are quoted.
                        sb.append(c.value);
                    } else {
                        sb.append("'").append(c.value).append("'");
                    }
                }
            } else if (o instanceof Cnd) {
                Cnd c = (Cnd) o;

                // A single-condition child is inlined, e.g. and(Cnd.of("a", "=", 1)) gives a = ?
                // rather than (a = ?).
                if (c.conditions.size() == 1)
                    c.build(sb, ps);
                else {
                    sb.append('(');
                    c.build(sb, ps);
                    sb.append(')');
                }
            }
        }
    }

    /**
     * For SQL statement.
     *
     * @param sb SQL sequence.
     * @return {@link Params}.
     */
    public Params build(StringBuilder sb) {
        // The order of Params matches the order of ? in sb, which is how positional arguments
        // bind.
        Params p = new Params();
        build(sb, p);
        return p;
    }

    /**
     * For display purpose.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // A null Params selects inline mode.
        build(sb, null);
        return sb.toString();
    }

}
