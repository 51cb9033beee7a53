package COM.zenvenix;

import COM.zenvenix.odmg.TransactionAbortedException;

/**
 * An exception which is thrown when a transaction abort has been requested.
 * All such exceptions are instances of this class; this is
 * usually derived from some exception that occurred deep in the ObjectStore
 * implementation and was trapped to perform an abort.  The user can recover
 * from this exception to perform additional activities such as reinitialize
 * a cache.
 *
 * @see COM.zenvenix.Transaction
 * @see COM.zenvenix.ObjectStoreException
 */
public class AbortException extends TransactionAbortedException {

  private Exception originalException;

  /**
   * Create an AbortException due to errMsg.  If a transaction is in progress,
   * it is aborted.  The user is allowed to catch AbortException after this
   * constructor is called.
   */
  public AbortException(String errMsg) {
    super(errMsg);
    // Constructing this exception aborts the current transaction, even if the exception is never
    // thrown.
    if (Transaction.inTransaction()) {
      try {
        Transaction.current().abort();
      } catch (Exception e) {
        // If the abort fails, this exception is replaced by a FatalInternalException; only the
        // message of the failure is kept.
        throw new FatalInternalException (
          errMsg + "\nGot the following exception while attempting to abort:\n" +
          e.getMessage() );
      }
    }
  }

  /**
   * Create an AbortException due to errMsg, remembering the exception that
   * caused it.  If a transaction is in progress, it is aborted.
   */
  public AbortException(String errMsg, Exception originalException) {
    // The abort runs before the cause is stored, so when the abort fails the cause is never
    // recorded.
    this(errMsg);
    this.originalException = originalException;
  }

  /**
   * @return the exception that caused this abort, or null if none was given.
   */
  public Exception getOriginalException() {
    return originalException;
  }
}
