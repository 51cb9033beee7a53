package COM.zenvenix.odmg;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

/**
The ODI ClassInfo descriptor for the SetOfObject class.
*/
public class SetOfObjectClassInfo extends ClassInfo
{
  /**
   Creates a SetOfObject instance. This method is used for
   ODI persistence-by-reachability.
   @return A SetOfObject instance.
   */
  public IPersistent create()
  {
    // Uses the package-private no-argument constructor; the fields come later from
    // initializeContents.
    return new SetOfObject();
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
   Returns the SetOfObject class, loading it on first use.
   @return The Class corresponding to this ClassInfo.
   */
  public Class getClassDescriptor()
  {
    if (cachedSetOfObjectClass != null)
    {
      return cachedSetOfObjectClass;
    }
    else
    {
      // The first call loads and caches the class. Concurrent first calls may both load it, but
      // each gets the same class from forName.
      return cachedSetOfObjectClass = loadClass("COM.zenvenix.odmg.SetOfObject");
    }
  }

  /**
   * Cached class returned by getClassDescriptor.
   */
  static Class cachedSetOfObjectClass = null;

  /**
   * SetOfObject has no persistent fields of its own.
   */
  public Field[] getFields()
  {
    return null;
  }
}
