package COM.zenvenix.util.query;

import java.util.Hashtable;

/**
 * The values of the free variables of a query for one run.
 */

public class FreeVariableBindings {

  /**
   * Stands for a null value, which a Hashtable cannot hold.
   */
  private static final Object NULL = new Object();

  private Hashtable values = new Hashtable();

  /**
   * Bind a free variable to a value (a wrapper object for a primitive value).
   */

  public void put (String name, Object value) {
    values.put(name, value == null ? NULL : value);
  }

  /**
   * Returns the value bound to a free variable, or <code>null</code>.
   */

  public Object get (String name) {
    Object value = values.get(name);
    return value == NULL ? null : value;
  }

  /**
   * Returns true if the free variable has a value.
   */

  public boolean isBound (String name) {
    return values.containsKey(name);
  }
}
