/*
 * SQL comparison operators, each holding the token that toString writes into built SQL text.
 */
package nd.huayu.leaf.dao.express;

enum Op {

    EQ("="),
    GT(">"),
    LT("<"),
    GTE(">="),
    LTE("<="),
    NEQ("<>"),
    LIKE("LIKE"),
    IN("IN");

    final String value;

    static Op of(String op) {
        // The input is trimmed and upper-cased, so " like " matches LIKE; a token such as "!="
        // matches nothing and throws.
        String s = op.trim().toUpperCase();
        for (Op o : values()) {
            if (o.value.equals(s))
                return o;
        }

        throw new IllegalArgumentException("Illegal operator.");
    }

    Op(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

}
