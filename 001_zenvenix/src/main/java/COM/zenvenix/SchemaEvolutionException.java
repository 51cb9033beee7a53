package COM.zenvenix;

/**
 * Thrown when the schema of a database cannot be changed as asked.
 */
public class SchemaEvolutionException extends SchemaException {

  /**
   * @param message text that describes this exception
   */
  public SchemaEvolutionException(String message) {
    super(message);
  }
}
