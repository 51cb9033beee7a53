package COM.zenvenix;

/**
 * Thrown when a database must be open for an operation and is not.
 */
public class DatabaseNotOpenException extends DatabaseException {

  /**
   * @param message text that describes this exception
   */
  public DatabaseNotOpenException(String message) {
    super(message);
  }

  /**
   * @param db the database that is not open
   */
  public DatabaseNotOpenException(Database db) {
    super("The database " + db.getPath() + " is not open.");
  }
}
