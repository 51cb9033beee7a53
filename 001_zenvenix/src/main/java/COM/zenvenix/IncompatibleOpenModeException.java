package COM.zenvenix;

/**
 * Thrown when a database is opened in a mode that does not agree with the mode it is open in.
 */
public class IncompatibleOpenModeException extends DatabaseException {

  /**
   * @param message text that describes this exception
   */
  public IncompatibleOpenModeException(String message) {
    super(message);
  }
}
