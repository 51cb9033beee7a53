/*
 * Describes OSVector to the persistence layer: create() builds an empty OSVector through its
 * ClassInfo constructor, getClassDescriptor() loads the OSVector class by name once and caches it,
 * and getFields() gives the stored field layout.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

public class OSVectorInfo extends ClassInfo {

   /**
    * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the same message,
    * so callers need no try block.
    */
   static Class classForName(String name) {
      try {
         return Class.forName(name);
         }
      catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
      }

   private static Field[] osVectorFields = {
      Field.createInt("ODITheHashCode"),
      Field.createClassArray("elementEntryData", "COM.zenvenix.util.OSVectorEntry", 1),
      Field.createInt("elementCount"),
      Field.createInt("bucketIncrement"),
      Field.createInt("entryTableSize"),
      };

   static Class osVectorClass;

   public IPersistent create() {
      return new OSVector(this);
      }

   public Class getClassDescriptor() {
      if(osVectorClass != null) return osVectorClass;
      osVectorClass = classForName("COM.zenvenix.util.OSVector");
      return osVectorClass;
      }

   public Field[] getFields() {
      return osVectorFields;
      }
   }
