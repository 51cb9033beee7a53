package COM.zenvenix.util.query;

import java.util.Hashtable;

/**
 * The free variables of a query: names that may be used in the query
 * expression, each with its type. Their values are given for each run
 * with a {@link FreeVariableBindings}.
 */

public class FreeVariables {

  private Hashtable types = new Hashtable();

  /**
   * Declare a free variable.
   * @param name the name used in the query expression.
   * @param type the type of its values (a primitive class for a primitive value).
   */

  public void put (String name, Class type) {
    types.put(name, type);
  }

  /**
   * Returns the type of a free variable, or <code>null</code> if there is none by that name.
   */

  public Class get (String name) {
    return (Class)types.get(name);
  }
}
