/*
 * Describes CollectionImpl to the ClassInfo registry, including the persistent field table that
 * CollectionImpl's flush and initialize methods address by position.
 */
package COM.zenvenix.odmg.pro;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

/////////////////////////////////
// class CollectionImplClassInfo
/////////////////////////////////
public class CollectionImplClassInfo extends ClassInfo
{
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
  
  public IPersistent create()
  {
    return new CollectionImpl();
  }

  public Class getClassDescriptor()
    throws ClassNotFoundException
  {
    // Resolved once and then cached in collectionImplClass.
    if (collectionImplClass != null)
    {
      return collectionImplClass;
    }
    else
      return collectionImplClass = loadClass("COM.zenvenix." +
        "odmg.pro.CollectionImpl");
  }

  public Field[] getFields()
  {
    return fields;
  }
  
  /**
   * The order fixes the field numbers: theHashCode is 1, vect is 2 and allowDuplicates is 3, as
   * used by flushContents and initializeContents, so reordering the entries breaks both.
   */
  private static Field[] fields = {
    /*01*/ Field.createInt("theHashCode"),
    /*02*/ Field.createClass("vect","COM.zenvenix.util.OSVector"),
    /*03*/ Field.createBoolean("allowDuplicates")
  };
  
  static Class collectionImplClass;
}
