package COM.zenvenix;

/**
 * Thrown when an object refers to an unexported object in another segment.
 */
public class ObjectNotExportedException extends ObjectException {

  /**
   * @param message text that describes this exception
   * @param referredByObject the object that was referred to
   */
  public ObjectNotExportedException(String message, Object referredByObject) {
    super(message);
  }

}
