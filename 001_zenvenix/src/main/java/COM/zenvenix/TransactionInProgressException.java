package COM.zenvenix;

/**
 * Thrown when an operation needs no transaction and one is in progress.
 */
public class TransactionInProgressException extends ObjectStoreException {

  /**
   * @param message text that describes this exception
   */
  public TransactionInProgressException(String message) {
    super(message);
  }

  /**
   * @param tx the transaction in progress
   */
  public TransactionInProgressException(Transaction tx) {
    super("A transaction is already in progress.");
  }
}
