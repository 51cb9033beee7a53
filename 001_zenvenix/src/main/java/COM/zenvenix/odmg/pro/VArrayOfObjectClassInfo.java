/*
 * Describes VArrayOfObject to the ClassInfo registry: it creates blank instances and resolves the
 * class once.
 */
package COM.zenvenix.odmg.pro;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

///////////////////////////////
// class VArrayOfObjectClassInfo
///////////////////////////////
public class VArrayOfObjectClassInfo extends ClassInfo
{
  static Class vArrayOfObjectClass;
  
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // Wrapping the failure in NoClassDefFoundError is what lets getClassDescriptor omit a throws
      // clause.
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }
  
  public IPersistent create()
  {
    // Returns an instance built by the no-argument constructor, with vect unset.
    return new VArrayOfObject();
  }

  public Class getClassDescriptor()
  {
    // The class is loaded on the first call and reused afterwards.
    if (vArrayOfObjectClass != null)
    {
      return vArrayOfObjectClass;
    }
    else
      return vArrayOfObjectClass = loadClass("COM.zenvenix.odmg." +
        "pro.VArrayOfObject");
  }

  public Field[] getFields()
  {
    // there are no explicit persistent fields to return
    // since they are already defined for the super-class
    return null;
  }
}
