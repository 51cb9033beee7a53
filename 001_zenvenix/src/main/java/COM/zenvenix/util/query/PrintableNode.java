package COM.zenvenix.util.query;

import java.io.PrintWriter;

/**
 * Abstract superclass for objects in the query parse tree that are
 * capable of printing themselves.
 *
 */

abstract class PrintableNode {
  /**
   * Per-indentation-level whitespace.
   */
  private static final String INDENT_STRING = "                                                                                ";

  /**
   * Indent size.  Should be a divisor of <code>INDENT_MAX</code>.
   */
  private static final int INDENT_SIZE = 2;

  /**
   * Max indentation for print routines.
   */
  protected static final int INDENT_MAX = 80;

  /**
   * Return an indented string version of the specified string.
   */

  protected String indentedString (int indentLevel, String string) {
    // The prefix is indentLevel * INDENT_SIZE characters of INDENT_STRING, e.g. level 3 gives 6
    // spaces. A negative level, or a width beyond INDENT_STRING's length, makes substring throw.
    return new StringBuffer(INDENT_STRING.substring(0, indentLevel * INDENT_SIZE)).append(string).toString();
  }

  /**
   * Print object to PrintWriter.
   */

  abstract void print (PrintWriter w, int indentLevel);

  /**
   * Returns string representation.
   */

  abstract String toPrintString ();
}
