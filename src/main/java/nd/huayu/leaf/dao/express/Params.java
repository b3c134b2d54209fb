package nd.huayu.leaf.dao.express;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * SQL arguments.
 * <p>
 * <br/>
 * {@link ArrayList} wrapper, just allows SQL types.
 * <ul>
 * <li>java.lang.Boolean</li>
 * <li>java.lang.Character</li>
 * <li>java.lang.Number</li>
 * <li>java.lang.CharSequence</li>
 * <li>java.sql.Timestamp</li>
 * <li>java.sql.Date</li>
 * <li>java.sql.Time</li>
 * <li>byte[]</li>
 * </ul>
 */
public final class Params {

    final List<Object> list = new ArrayList<>();

    /**
     * Created only through set or Cnd.build.
     */
    Params() {
    }

    /**
     * Add a argument first.
     *
     * @param o Argument.
     * @return It self.
     */
    public static Params set(Object o) {
        return new Params().add(o);
    }

    /**
     * Add a argument.
     *
     * @param o Argument.
     * @return It self.
     */
    public Params add(Object o) {
        // Only the listed types are accepted; null matches no instanceof test and is rejected as
        // well.
        if (o instanceof Boolean // NULL safe
                || o instanceof Character // NULL safe
                || o instanceof Number // NULL safe
                || o instanceof CharSequence // NULL safe
                || o instanceof Timestamp // NULL safe
                || o instanceof Date // NULL safe
                || o instanceof Time // NULL safe
                || o instanceof byte[]) { // NULL safe
            list.add(o);
        } else
            throw new IllegalArgumentException("Params type error.");

        return this;
    }

    /**
     * @return List size.
     */
    public int size() {
        return list.size();
    }

    /**
     * Get one argument.
     *
     * @param index The index.
     * @return The argument.
     */
    public Object get(int index) {
        return list.get(index);
    }

    /**
     * @return Array.
     */
    public Object[] toArray() {
        return list.toArray();
    }

    StringBuilder build(StringBuilder sb) {
        sb.append('[');

        boolean first = true;
        for (Object o : list) {
            if (first) first = false;
            else sb.append(',').append(' ');

            if (o == null) {
                sb.append("NULL");
            } else if (o instanceof Boolean || o instanceof Number) {
                sb.append(o);
            } else if (o instanceof Timestamp || o instanceof Date || o instanceof Time) {
                String s = o.toString();
                // Cuts the text at the first dot, e.g. 2000-01-01 12:00:00.5 becomes 2000-01-01
                // 12:00:00; text with no dot is kept whole.
                sb.append(s.substring(0, s.indexOf('.') > 0 ? s.indexOf('.') : s.length()));
            } else if (o instanceof byte[]) { // byte array
                byte[] bs = (byte[]) o;
                sb.append('[');
                for (int i = 0; i < bs.length; i++) {
                    if (i != 0) sb.append(',');
                    // Masking with 0xff maps a byte to 0..255, and adding 0x100 then dropping the
                    // first digit pads it to two hex digits, e.g. 10 gives 10a, then 0A, and -1
                    // gives 1ff, then FF.
                    sb.append(Integer.toHexString((bs[i] & 0xff) + 0x100).substring(1).toUpperCase());
                }
                sb.append(']');
            } else {
                sb.append('\'').append(o).append('\'');
            }
        }

        sb.append(']');
        return sb;
    }

    /**
     * For display purpose.
     *
     * @return String.
     */
    @Override
    public String toString() {
        return build(new StringBuilder()).toString();
    }

}
