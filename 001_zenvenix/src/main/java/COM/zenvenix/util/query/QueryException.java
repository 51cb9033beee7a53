package COM.zenvenix.util.query;

import COM.zenvenix.ObjectStoreException;

/**
 * Reports a query expression or index path that cannot be parsed or
 * type-checked, or a query that cannot be run.
 */

public class QueryException extends ObjectStoreException {

  public QueryException (String message) {
    super(message);
  }
}
