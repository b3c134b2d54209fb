package nd.huayu.leaf.dao.express;

import java.util.ArrayList;
import java.util.List;

/**
 * Order clause.
 *
 */
public final class Order {

    /**
     * Each entry is {column, direction}, kept in call order.
     */
    List<String[]> orderby = new ArrayList<>();

    /**
     * Only byAsc and byDesc create instances, so an Order always starts with one column.
     */
    Order() {
    }

    /**
     * The take a instance and associate the column name with ascending.
     *
     * @param column Column name.
     * @return It self.
     */
    public static Order byAsc(String column) {
        return new Order().asc(column);
    }

    /**
     * The take a instance and associate the column name with descending.
     *
     * @param column Column name.
     * @return It self.
     */
    public static Order byDesc(String column) {
        return new Order().desc(column);
    }

    /**
     * Ascending with column name.
     *
     * @param column Column name.
     * @return It self.
     */
    public Order asc(String column) {
        orderby.add(new String[]{column, "ASC"});
        return this;
    }

    /**
     * Descending with column name.
     *
     * @param column Column name.
     * @return It self.
     */
    public Order desc(String column) {
        orderby.add(new String[]{column, "DESC"});
        return this;
    }

    /**
     * For SQL statement.
     *
     * @param sb SQL sequence.
     * @return The same SQL sequence.
     */
    public StringBuilder build(StringBuilder sb) {
        // A space separates it from earlier SQL; an empty builder gets no leading space.
        if (sb.length() > 0) sb.append(' ');
        sb.append("ORDER BY ");

        boolean first = true;
        // e.g. byAsc("a").desc("b") gives ORDER BY a ASC, b DESC.
        for (String[] os : orderby) {
            if (first)
                first = false;
            else
                sb.append(", ");

            sb.append(os[0]).append(' ').append(os[1]);
        }

        return sb;
    }

    /**
     * For display purpose.
     *
     * @return String like SQL clause.
     */
    @Override
    public String toString() {
        return build(new StringBuilder()).toString();
    }

}
