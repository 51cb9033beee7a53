/*
 * Describes how BTreeImpl objects are stored: it can supply a blank instance, the Class object and
 * the list of persistent fields with their stored types. The Class is looked up by name on first
 * use and cached in implClass, so later calls skip the lookup.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

public class BTreeImplInfo extends ClassInfo
{
  /**
   * A missing class is rethrown as the unchecked NoClassDefFoundError, so getClassDescriptor needs
   * no throws clause.
   */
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
    // Passing this info object selects the BTreeImpl constructor that takes a ClassInfo.
    return new BTreeImpl(this);
  }

  public Class getClassDescriptor()
  {
    return implClass != null
             ? implClass
             : (implClass = classForName("COM.zenvenix.util.BTreeImpl"));
  }

  public Field[] getFields()
  {
    return fields;
  }

  /**
   * Each entry names one persistent BTreeImpl field and gives its stored type: int, short, byte,
   * boolean or a class reference.
   */
  private static Field[] fields = {
    // Fields belonging to the BTreeImpl class
    Field.createInt("size"),
    Field.createInt("modifications"),
    Field.createClass("top", "COM.zenvenix.util.BTreeNode"),
    Field.createClass("freeNode", "COM.zenvenix.util.BTreeNode"),
    Field.createShort("pageSize"),
    Field.createShort("maxNodeEntries"),
    Field.createByte("keySize"),
    Field.createBoolean("fixedSizeKeys"),
    Field.createBoolean("duplicateKeys"),
    Field.createByte("extraByte"),
    Field.createInt("extraInt1"),
    Field.createInt("extraInt2"),
    Field.createClass("extraObject1", "java.lang.Object"),
    Field.createClass("extraObject2", "java.lang.Object"),
    Field.createInt("inserts"),
    Field.createInt("overflows"),
    Field.createInt("nodesAllocated"),
    Field.createInt("nodesAllocatedFromCache"),
    Field.createInt("heightIncreases"),
    Field.createInt("removes"),
    Field.createInt("underflows"),
    Field.createInt("nodesReturned"),
    Field.createInt("heightDecreases"),
    Field.createInt("keyOverflows")
  };

  private static Class  implClass;
}
