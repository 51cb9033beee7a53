package COM.zenvenix;

/**
 * Thrown when a database to be opened does not exist.
 */
public class DatabaseNotFoundException extends DatabaseException {

  /**
   * @param message text that describes this exception
   */
  public DatabaseNotFoundException(String message) {
    super(message);
  }
}
