package COM.zenvenix.odmg;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

/**
 * The ODI ClassInfo descriptor for the CollectionImpl class.
 */

public class CollectionImplClassInfo extends ClassInfo
{
  /**
   * The array order defines the field numbers used by flushContents and initializeContents:
   * theHashCode is 1 and coll is 2. Reordering the array changes which field each number refers
   * to.
   */
  private static Field[] fields = { Field.createInt("theHashCode"), Field.createClass("coll", "COM.zenvenix.odmg.Collection") };

  /**
   Creates a CollectionImpl instance. This method is used for
   ODI persistence-by-reachability.
   @return A CollectionImpl instance.
   */
  public IPersistent create()
  {
    // Returns an empty instance whose fields are set later by initializeContents.
    return new CollectionImpl();
  }

  /**
   Loads the named class.
   @return The named class.
   @param name The fully qualified name of the class to be loaded.
   @exception NoClassDefFoundError The named class could not be loaded.
   */
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException cnfe)
    {
      // Rethrows as an Error so that callers need not declare a checked exception.
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }

  /**
   Returns the CollectionImpl class, loading it on first use.
   @return The Class corresponding to this ClassInfo.
   */
  public Class getClassDescriptor()
  {
    if (cachedCollectionImplClass != null)
    {
      return cachedCollectionImplClass;
    }
    else
    {
      // Loaded on the first call and cached in the static field afterwards.
      return cachedCollectionImplClass = loadClass("COM.zenvenix.odmg.CollectionImpl");
    }
  }

  /**
   * Cached class returned by getClassDescriptor.
   */
  static Class cachedCollectionImplClass = null;

  /**
   Each field in a ClassInfo instance describes one persistent field of an
   object. Returns one Field object for each persistent field in the class.
   @return An Field[] array.
   */
  public Field[] getFields()
  {
    return fields;
  }

  /**
   * Returns the name of the described class.
   */
  public String getName()
  {
    // Must match the class name that getClassDescriptor loads.
    return "COM.zenvenix.odmg.CollectionImpl";
  }
}
