package COM.zenvenix;

/**
 * Thrown when ObjectStore finds an internal inconsistency. Creating it ends the current
 * session.
 */
public class FatalInternalException extends FatalException {

  /**
   * @param message text that describes this exception
   */
  public FatalInternalException(String message) {
    super(message);
  }
}
