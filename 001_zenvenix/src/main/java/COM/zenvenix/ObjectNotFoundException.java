package COM.zenvenix;

/**
 * Thrown when a referenced persistent object does not exist, for example because it was
 * destroyed.
 */
public class ObjectNotFoundException extends ObjectException {

  /**
   * @param message text that describes this exception
   */
  public ObjectNotFoundException(String message) {
    super(message);
  }
}
