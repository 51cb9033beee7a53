/*
 * Describes BagOfObject to the ClassInfo registry: it creates blank instances and resolves the
 * Class object once.
 */
package COM.zenvenix.odmg.pro;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

/////////////////////////////
// class BagOfObjectClassInfo
/////////////////////////////
public class BagOfObjectClassInfo extends ClassInfo
{
  /**
   * Cached after the first lookup, so Class.forName runs only once while the field stays set.
   */
  static Class bagOfObjectClass;
  
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // A missing class becomes an unchecked NoClassDefFoundError, so callers see no checked
      // exception from here.
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }
  
  public IPersistent create()
  {
    // Uses the no-argument constructor, which leaves vect unset.
    return new BagOfObject();
  }

  public Class getClassDescriptor()
    throws ClassNotFoundException
  {
    if (bagOfObjectClass != null)
    {
      return bagOfObjectClass;
    }
    else
      return bagOfObjectClass = loadClass("COM.zenvenix.odmg.pro." +
        "BagOfObject");
  }

  public Field[] getFields()
  {
    // there are no explicit persistent fields to return
    // since they are already defined for the super-class
    return null;
  }
}
