package COM.zenvenix;

/**
 * Thrown on an attempt to change something that is open or fetched for reading only.
 */
public class UpdateReadOnlyException extends ObjectStoreException {

  /**
   * @param message text that describes this exception
   */
  public UpdateReadOnlyException(String message) {
    super(message);
  }
}
