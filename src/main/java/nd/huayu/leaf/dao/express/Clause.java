/*
 * One condition of a where clause: a column name, an operator parsed by Op.of, and either one
 * string or number value, or a string array for IN.
 */
package nd.huayu.leaf.dao.express;

class Clause {

    String name;
    Op op;
    Object value;

    Clause(String name, String op, String value) {
        this.name = name;
        this.op = Op.of(op);
        this.value = value;

        // Only the array constructor may set IN, so an array value and the IN operator always go
        // together.
        if (this.op == Op.IN) {
            throw new IllegalArgumentException("Cannot use IN operator with a single value.");
        }
    }

    Clause(String name, String op, Number value) {
        this.name = name;
        this.op = Op.of(op);
        this.value = value;

        if (this.op == Op.IN) {
            throw new IllegalArgumentException("Cannot use IN operator with a single value.");
        }
    }

    Clause(String name, String[] values) {
        this.name = name;
        this.op = Op.IN;
        this.value = values;
    }

}
