package nd.huayu.leaf.dao;

import nd.huayu.leaf.LeafException;

/**
 * Data access object exception.
 *
 */
public class DaoException extends LeafException {

    private static final long serialVersionUID = -3380614385727408913L;

    /**
     * Construct the exception.
     *
     * @param message Exception message.
     */
    public DaoException(String message) {
        super(message);
    }

}
