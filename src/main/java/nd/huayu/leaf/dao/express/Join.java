package nd.huayu.leaf.dao.express;

import java.util.ArrayList;
import java.util.List;

/**
 * Join table expression.
 *
 */
public final class Join {

    String field;
    Class<?> clazz;
    String aliases;

    /**
     * Child joins, in the order added; each child may hold its own children.
     */
    List<Join> joins = new ArrayList<>();

    Join(String field, Class<?> clazz, String aliases) {
        this.field = field;
        this.clazz = clazz;
        this.aliases = aliases;
    }

    /**
     * Take a sample instance.
     *
     * @param field   Field field as identify column.
     * @param clazz   Join table.
     * @param aliases Aliases.
     * @return A sample instance.
     */
    public static Join of(String field, Class<?> clazz, String aliases) {
        return new Join(field, clazz, aliases);
    }

    /**
     * Take a sample instance.
     *
     * @param field   Field field as identify column.
     * @param clazz Join table.
     * @return A sample instance.
     */
    public static Join of(String field, Class<?> clazz) {
        // A null alias means no alias was given.
        return of(field, clazz, null);
    }

    /**
     * Join table.
     *
     * @param field   Field field as identify column.
     * @param table   Join table class.
     * @param aliases Join name.
     * @return Join expression.
     */
    public Join join(String field, Class<?> table, String aliases) {
        // Returns this, not the new child, so chained join calls all attach at this level.
        joins.add(new Join(field, table, aliases));
        return this;
    }

    /**
     * Join table.
     *
     * @param field Field field as identify column.
     * @param table Join table class.
     * @return Join expression.
     */
    public Join join(String field, Class<?> table) {
        return join(field, table, null);
    }

    /**
     * Add another joined table recursively.
     *
     * @param join Join expression.
     * @return It self.
     */
    public Join join(Join join) {
        // Attaches a prebuilt join together with its children, which is how deeper levels are
        // nested.
        joins.add(join);
        return this;
    }

}
