/*
 * Persistence metadata for OSVectorList: create() builds an OSVectorList through its ClassInfo
 * constructor, getClassDescriptor() loads and caches that class by name, and getFields() declares
 * its one own stored int field, modificationTick.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

public class OSVectorListInfo extends ClassInfo {

   static Class classForName(String name) {
      try {
         return Class.forName(name);
         }
      catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
      }

   private static Field[] osVectorListFields = {Field.createInt("modificationTick")};

   static Class osVectorListClass;

   public IPersistent create() {
      return new OSVectorList(this);
      }

   public Class getClassDescriptor() {
      if(osVectorListClass != null) return osVectorListClass;
      osVectorListClass = classForName("COM.zenvenix.util.OSVectorList");
      return osVectorListClass;
      }

   public Field[] getFields() {
      return osVectorListFields;
      }

   }
