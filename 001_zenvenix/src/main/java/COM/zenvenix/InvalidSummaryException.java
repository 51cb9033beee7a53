package COM.zenvenix;

/**
 * Thrown when a persistent type summary named by a class cannot be loaded or made.
 */
public class InvalidSummaryException extends SchemaException {

  /**
   * @param summaryClassName the name of the summary class
   * @param message why it could not be used
   */
  public InvalidSummaryException(String summaryClassName, String message) {
    super("The persistent type summary " + summaryClassName + " is not valid: " + message);
  }

}
