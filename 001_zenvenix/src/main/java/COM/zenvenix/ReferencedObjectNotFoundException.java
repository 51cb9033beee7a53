package COM.zenvenix;

/**
 * Thrown when an object that a persistent collection refers to was not found.
 */
public class ReferencedObjectNotFoundException extends ObjectNotFoundException {

  /**
   * @param message text that describes this exception
   */
  public ReferencedObjectNotFoundException(String message) {
    super(message);
  }
}
