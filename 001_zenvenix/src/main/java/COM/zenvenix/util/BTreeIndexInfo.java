/*
 * Persistence descriptor for BTreeIndex. It creates blank instances through the ClassInfo
 * constructor, lists the four stored fields, and caches the Class on first lookup.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

public class BTreeIndexInfo extends ClassInfo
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
    return new BTreeIndex(this);
  }

  public Class getClassDescriptor()
  {
    return fieldClass != null
             ? fieldClass
             : (fieldClass = classForName("COM.zenvenix.util.BTreeIndex"));
  }

  public Field[] getFields()
  {
    return fields;
  }

  /**
   * Order matters: BTreeIndex.flushContents and initializeContents address these as fields 1 to 4,
   * so tree is 1 and hasDuplicates is 4.
   */
  private static Field[] fields
    = new Field[]{
	Field.createClass("tree",           "COM.zenvenix.util.BTree"),
	Field.createClass("path",           "COM.zenvenix.util.Path"),
	Field.createBoolean("isOrdered"),
	Field.createBoolean("hasDuplicates")
      };

  private static Class fieldClass;
}
