package COM.zenvenix;

/**
 * The base class of the exceptions thrown by ObjectStore. It is unchecked, so operations
 * need not declare it.
 */
public class ObjectStoreException extends RuntimeException {

  /**
   * @param message text that describes this exception
   */
  public ObjectStoreException(String message) {
    super(message);
  }
}
