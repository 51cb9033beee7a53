package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

/**
 * Describes OSHashMap to the object store; lists only modificationTick, which OSHashMap stores at
 * field index 1.
 */
public class OSHashMapInfo
    extends ClassInfo
{
  //------------------------------------------------------------------------
  // Constructors.
  //------------------------------------------------------------------------

  public IPersistent create()
  {
    // Builds an instance through the class-evolution constructor; the tick is left unset here and
    // read by initializeContents.
    return new OSHashMap(this);
  }

  //------------------------------------------------------------------------
  // Methods.
  //------------------------------------------------------------------------

  // public Class getClassDescriptor()
  // Required by the abstract ClassInfo interface
  public Class getClassDescriptor()
  {
    if (cachedHashMapClass != null)
      return cachedHashMapClass;
    return cachedHashMapClass = loadClass("COM.zenvenix.util.OSHashMap");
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

  private static Field[] osHashMapFields = new Field[]
  {
    Field.createInt("modificationTick")
  };

  // public Field[] getFields()
  public Field[] getFields()
  {
    return osHashMapFields;
  }

  /** cachedHashMapClass is a cached copy of the result
      of Class.forName("COM.zenvenix.util.OSHashMap").
      <b>
      For use within the object store implementation only.
      For internal use only.
      </b> */
  static Class cachedHashMapClass;
}
