/*
 * Describes SetOfObject to the ClassInfo registry: it creates blank instances and resolves the
 * class once.
 */
package COM.zenvenix.odmg.pro;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

/////////////////////////////
// class SetOfObjectClassInfo
/////////////////////////////
public class SetOfObjectClassInfo extends ClassInfo
{
  /**
   * Cache for the class object, filled on the first getClassDescriptor call.
   */
  static Class setOfObjectClass;
  
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // A missing class surfaces as NoClassDefFoundError, which is an unchecked error.
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }
  
  public IPersistent create()
  {
    // The new set has allowDuplicates false and no vector until initializeContents runs.
    return new SetOfObject();
  }

  public Class getClassDescriptor()
    throws ClassNotFoundException
  {
    if (setOfObjectClass != null)
    {
      return setOfObjectClass;
    }
    else
      return setOfObjectClass = loadClass("COM.zenvenix.odmg." +
        "pro.SetOfObject");
  }

  public Field[] getFields()
  {
    // there are no explicit persistent fields to return
    // since they are already defined for the super-class
    return null;
  }
}
