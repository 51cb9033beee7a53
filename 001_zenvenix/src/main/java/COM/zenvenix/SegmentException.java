package COM.zenvenix;

/**
 * The base class of exceptions about a segment.
 */
public class SegmentException extends ObjectStoreException {

  /**
   * @param message text that describes this exception
   */
  public SegmentException(String message) {
    super(message);
  }
}
