package COM.zenvenix;

/**
 * Thrown when a database cannot be opened because another session or process holds its lock.
 */
public class DatabaseLockedException extends DatabaseException {

  /**
   * @param message text that describes this exception
   */
  public DatabaseLockedException(String message) {
    super(message);
  }

  /**
   * @param dbBaseName the database name without its extension
   * @param exclusive true if the lock is the exclusive lock of an upgrade
   */
  public DatabaseLockedException(String dbBaseName, boolean exclusive) {
    super("The database " + dbBaseName + " is locked" +
          (exclusive ? " exclusively by another process." : "."));
  }
}
