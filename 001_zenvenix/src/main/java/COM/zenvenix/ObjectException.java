package COM.zenvenix;

/**
 * The base class of exceptions about one persistent object.
 */
public class ObjectException extends ObjectStoreException {

  /**
   * @param message text that describes this exception
   */
  public ObjectException(String message) {
    super(message);
  }
}
