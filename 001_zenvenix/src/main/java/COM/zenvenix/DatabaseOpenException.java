package COM.zenvenix;

/**
 * Thrown when a database must be closed for an operation and is open.
 */
public class DatabaseOpenException extends DatabaseException {

  /**
   * @param db the database that is open
   */
  public DatabaseOpenException(Database db) {
    super("The database " + db.getPath() + " is open.");
  }
}
