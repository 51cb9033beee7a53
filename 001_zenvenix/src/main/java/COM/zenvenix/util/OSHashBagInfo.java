package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

/**
 * Describes OSHashBag to the object store: how to build an instance and which persistent fields it
 * has.
 */
public class OSHashBagInfo
    extends ClassInfo
{
  //------------------------------------------------------------------------
  // Constructors.
  //------------------------------------------------------------------------

  public IPersistent create()
  {
    return new OSHashBag(this);
  }

  //------------------------------------------------------------------------
  // Methods.
  //------------------------------------------------------------------------

  // public Class getClassDescriptor()
  // Required by the abstract ClassInfo interface
  public Class getClassDescriptor()
  {
    // The cache is a plain static; a race only repeats the lookup, since Class.forName yields the
    // same Class each time.
    if (cachedHashBagClass != null)
    return cachedHashBagClass;
    else
    return cachedHashBagClass = loadClass("COM.zenvenix.util.OSHashBag");
  }

  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // Rethrown as an Error so callers need not declare ClassNotFoundException; only the message
      // is kept.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /*
   * Class fields.
   *
   */
  private static Field[] fields = new Field[]
  {
    Field.createInt("OSITheHashCode"),
    Field.createClass("dict", "COM.zenvenix.util.OSDictionary"),
    Field.createInt("modificationTick"),
    Field.createInt("cardinality")
  };

  /** cachedHashBagClass is a cached copy of the result
      of Class.forName("COM.zenvenix.util.OSHashBag").
      <b>
      For use within the object store implementation only.
      For internal use only.
      </b> */
  static Class cachedHashBagClass;

  /**
   * The order of this array fixes each field's stored index; reordering it changes the stored
   * layout.
   */
  public Field[] getFields()
  {
    return fields;
  }
}
