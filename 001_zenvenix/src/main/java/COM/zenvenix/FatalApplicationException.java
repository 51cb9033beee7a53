package COM.zenvenix;

/**
 * Thrown when the application uses ObjectStore in a way it cannot recover from. Creating it
 * ends the current session.
 */
public class FatalApplicationException extends FatalException {

  /**
   * @param message text that describes this exception
   */
  public FatalApplicationException(String message) {
    super(message);
  }
}
