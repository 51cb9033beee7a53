package COM.zenvenix;

/**
 * Thrown when a database has no segment of the given number.
 */
public class SegmentNotFoundException extends SegmentException {

  /**
   * @param message text that describes this exception
   */
  public SegmentNotFoundException(String message) {
    super(message);
  }

  /**
   * @param db the database
   * @param segmentId the segment number that was not found
   */
  public SegmentNotFoundException(Database db, int segmentId) {
    super("Segment " + segmentId + " was not found in the database " + db.getPath() + ".");
  }
}
