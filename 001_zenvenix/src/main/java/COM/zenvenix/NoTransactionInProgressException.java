package COM.zenvenix;

import COM.zenvenix.odmg.TransactionNotInProgressException;

/**
 * Thrown when the application is performing transactional operations, but there is no transaction 
 * on the thread from which the operation was called.
 *
 */
public final class NoTransactionInProgressException extends TransactionNotInProgressException {
    private final static String msg = "There is no transaction associated with this thread.";

    public NoTransactionInProgressException() {
        super(msg);
    }

    public NoTransactionInProgressException(Transaction t) {
        // A non-null transaction means one existed but was closed. Null falls back to the message
        // about no transaction on this thread.
        super(t != null ? "The transaction has been closed." : msg);
    }

    /**
     * @param msg Text that describes this exception.
     */    
    public NoTransactionInProgressException(String msg) {
        super(msg);
    }

}
