package COM.zenvenix;

/**
 * The base class of exceptions about the schema: the persistent classes of a database.
 */
public class SchemaException extends ObjectStoreException {

  /**
   * @param message text that describes this exception
   */
  public SchemaException(String message) {
    super(message);
  }
}
