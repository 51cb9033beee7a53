package COM.zenvenix;

/**
 * Thrown when a database has no root of the given name.
 */
public class DatabaseRootNotFoundException extends DatabaseException {

  /**
   * @param message text that describes this exception
   */
  public DatabaseRootNotFoundException(String message) {
    super(message);
  }
}
