package COM.zenvenix.odmg;

/**
 * Thrown when an operation needs a transaction and none is in progress.
 */
public class TransactionNotInProgressException extends ODMGException {

  /**
   * @param message text that describes this exception
   */
  public TransactionNotInProgressException(String message) {
    super(message);
  }
}
