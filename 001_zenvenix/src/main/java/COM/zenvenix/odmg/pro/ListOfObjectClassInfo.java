/*
 * Describes ListOfObject to the ClassInfo registry: it creates blank instances and resolves the
 * class once.
 */
package COM.zenvenix.odmg.pro;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

///////////////////////////////
// class ListOfObjectClassInfo
///////////////////////////////
public class ListOfObjectClassInfo extends ClassInfo
{
  /**
   * Null until getClassDescriptor first loads the class.
   */
  static Class listOfObjectClass;
  
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // Turns ClassNotFoundException into an unchecked NoClassDefFoundError carrying the same
      // message.
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }
  
  public IPersistent create()
  {
    // The instance has no vector until initializeContents sets one.
    return new ListOfObject();
  }

  public Class getClassDescriptor()
    throws ClassNotFoundException
  {
    if (listOfObjectClass != null)
    {
      return listOfObjectClass;
    }
    else
      return listOfObjectClass = loadClass("COM.zenvenix.odmg."
        + "pro.ListOfObject");
  }

  public Field[] getFields()
  {
    // there are no explicit persistent fields to return
    // since they are already defined for the super-class
    return null;
  }
}
