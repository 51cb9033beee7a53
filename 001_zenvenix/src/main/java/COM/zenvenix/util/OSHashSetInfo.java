package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

/**
 * Describes OSHashSet to the object store: how to build an instance and which persistent fields it
 * has.
 */
public class OSHashSetInfo
  extends ClassInfo
{
  //------------------------------------------------------------------------
  // Constructors.
  //------------------------------------------------------------------------

  public IPersistent create()
  {
    // The class-evolution constructor sets nothing, so dict is null until initializeContents fills
    // it from the stored fields.
    return new OSHashSet(this);
  }

  //------------------------------------------------------------------------
  // Methods.
  //------------------------------------------------------------------------

  // public Class getClassDescriptor()
  // Required by the abstract ClassInfo interface
  public Class getClassDescriptor()
  {
    if (cachedHashSetClass != null)
      return cachedHashSetClass;
    else
      return cachedHashSetClass = loadClass("COM.zenvenix.util.OSHashSet");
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
	Field.createClass("dict", "COM.zenvenix.util.OSDictionary"),
    Field.createInt("modificationTick")
  };


  /** cachedHashSetClass is a cached copy of the result
      of Class.forName("COM.zenvenix.util.OSHashSet").
      <b>
      For use within the object store implementation only.
      For internal use only.
      </b> */
  static Class cachedHashSetClass;


  /**
   * This order puts dict at index 1 and modificationTick at 2, matching OSHashSet's flushContents
   * and initializeContents.
   */
  public Field[] getFields()
  {
    return fields;
  }

}
