package COM.zenvenix.util.query;

/**
 * Reports that a query optimized for some indexes was run on a
 * collection that lacks them.
 */

public class QueryIndexMismatchException extends QueryException {

  public QueryIndexMismatchException (String message) {
    super(message);
  }
}
