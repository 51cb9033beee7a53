package COM.zenvenix.odmg;

/**
 * Thrown when a transaction has been aborted.
 */
public class TransactionAbortedException extends ODMGException {

  /**
   * @param message text that describes this exception
   */
  public TransactionAbortedException(String message) {
    super(message);
  }
}
