package COM.zenvenix;

/**
 * Thrown when a stored class does not agree with the class of the same name in the session.
 */
public class IncompatibleClassException extends SchemaException {

  /**
   * @param message text that describes this exception
   */
  public IncompatibleClassException(String message) {
    super(message);
  }
}
