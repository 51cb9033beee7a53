package COM.zenvenix;

/**
 * The base class of exceptions about a database.
 */
public class DatabaseException extends ObjectStoreException {

  /**
   * @param message text that describes this exception
   */
  public DatabaseException(String message) {
    super(message);
  }
}
