package nd.huayu.leaf.db;

import nd.huayu.leaf.LeafException;

/**
 * Database access exception.
 */
public class DBException extends LeafException {

	private static final long serialVersionUID = 4817352146253066411L;

	/**
	 * Construct the exception.
	 *
	 * @param message Exception message.
	 */
	public DBException(String message) {
		super(message);
	}

	/**
	 * Construct the exception.
	 *
	 * @param message Exception message.
	 * @param cause   Throwable cause.
	 */
	public DBException(String message, Throwable cause) {
		super(message, cause);
	}

}
