package COM.zenvenix;

/**
 * Thrown when an object that is not persistent is used where a persistent one is required.
 */
public class ObjectNotPersistentException extends ObjectException {

  /**
   * @param message text that describes this exception
   */
  public ObjectNotPersistentException(String message) {
    super(message);
  }

  /**
   * @param obj the object that is not persistent
   */
  public ObjectNotPersistentException(Object obj) {
    super("The object " + obj + " is not persistent.");
  }
}
