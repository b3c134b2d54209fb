package nd.huayu.leaf;

/**
 * Leaf internal exception.
 *
 */
public class LeafException extends RuntimeException {

    /**
     * Fixed serial version, so serialized instances stay readable while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = -1264722189844484868L;

    /**
     * Construct the exception.
     *
     * @param message Exception message.
     */
    public LeafException(String message) {
        super(message);
    }

    /**
     * Construct the exception.
     *
     * @param message Exception message.
     * @param cause   Throwable cause.
     */
    public LeafException(String message, Throwable cause) {
        super(message, cause);
    }

}
