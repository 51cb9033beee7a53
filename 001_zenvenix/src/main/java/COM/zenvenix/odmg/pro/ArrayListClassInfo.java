package COM.zenvenix.odmg.pro;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

////////////////////////////
// class ArrayListClassInfo
////////////////////////////
public class ArrayListClassInfo extends ClassInfo
{
  static Class arrayListClass;
  
  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
   * need not handle it.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }
  
  /**
   * Returns null, so this class info never builds an ArrayList instance.
   */
  public IPersistent create()
  {
    // ArrayList instances are not created through this class info
    return null;
  }

  public Class getClassDescriptor()
    throws ClassNotFoundException
  {
    // The class is loaded on the first call and kept in the static field.
    if (arrayListClass != null)
    {
      return arrayListClass;
    }
    else
      return arrayListClass = loadClass("COM.zenvenix.odmg.pro.ArrayList");
  }

  public Field[] getFields()
  {
    // there are no explicit persistent fields to return
    // since they are already defined for the super-class
    return null;
  }
}
