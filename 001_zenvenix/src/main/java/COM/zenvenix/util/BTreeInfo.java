/*
 * Registered by BTree's static initializer to describe the abstract BTree type, which has no
 * persistent fields of its own.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

public class BTreeInfo extends ClassInfo
{
  static Class classForName(String name)
  {
    try {
        return Class.forName(name);
    } catch (ClassNotFoundException cnf) {
	throw new NoClassDefFoundError(cnf.getMessage());
    }
  }

  public IPersistent create()
  {
    // BTree is abstract, so there is no instance to create; concrete trees come from
    // BTreeImplInfo.
    return null;
  }

  public Class getClassDescriptor()
  {
    return implClass != null
             ? implClass
             : (implClass = classForName("COM.zenvenix.util.BTree"));
  }

  public Field[] getFields()
  {
    return fields;
  }

  private static Field[] fields	= new Field[]{
    // class BTree
    //     No fields.
  };

  private static Class implClass;
}
