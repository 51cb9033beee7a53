package COM.zenvenix;

/**
 * Thrown when a root is created under a name that the database already has.
 */
public class DatabaseRootAlreadyExistsException extends DatabaseException {

  /**
   * @param message text that describes this exception
   */
  public DatabaseRootAlreadyExistsException(String message) {
    super(message);
  }
}
