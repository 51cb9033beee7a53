package COM.zenvenix.util.query;

/**
 * Reports an invalid {@code matching} pattern, with the position in the
 * pattern where the fault was found.
 */

public class InvalidPatternException extends QueryException {

  private int position;

  public InvalidPatternException (String message, int position) {
    super(message + " (at position " + position + ")");
    this.position = position;
  }

  /**
   * Returns the position in the pattern where the fault was found.
   */

  public int getPosition () {
    return position;
  }
}
