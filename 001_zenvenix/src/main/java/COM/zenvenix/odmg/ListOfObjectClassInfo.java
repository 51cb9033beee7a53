package COM.zenvenix.odmg;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

/**
 The ODI ClassInfo descriptor for the ListOfObject class.
 */
public class ListOfObjectClassInfo extends ClassInfo
{
  /**
   Creates a ListOfObject instance. This method is used for
   ODI persistence-by-reachability.
   @return A ListOfObject instance.
   */
  public IPersistent create()
  {
    // Uses the package-private no-argument constructor; the fields come later from
    // initializeContents.
    return new ListOfObject();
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
   Returns the ListOfObject class, loading it on first use.
   @return the ListOfObject class
   */
  public Class getClassDescriptor()
  {
    if (cachedListOfObjectClass != null)
    {
      return cachedListOfObjectClass;
    }
    else
    {
      // The first call loads and caches the class. Concurrent first calls may both load it, but
      // each gets the same class from forName.
      return cachedListOfObjectClass = loadClass("COM.zenvenix.odmg.ListOfObject");
    }
  }

  /**
   * Cached class returned by getClassDescriptor.
   */
  static Class cachedListOfObjectClass = null;

  /**
   * Returns the name of the described class.
   */
  public String getName()
  {
    // Must match the class name that getClassDescriptor loads.
    return "COM.zenvenix.odmg.ListOfObject";
  }

  /**
   ListOfObject has no persistent fields of its own.
   */
  public Field[] getFields()
  {
    return null;
  }
}
