/*
 * Persistence metadata for Path: create() builds an empty Path for the store to fill,
 * getClassDescriptor() loads and caches the Path class by name, and getFields() declares the two
 * stored string fields, classString and pathString.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

public class PathInfo extends ClassInfo {

   static Class classForName(String name) {
      try {
         return Class.forName(name);
         }
      catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
      }

   private static Field[] fields = {
      Field.createString("classString"),
      Field.createString("pathString"),
      };

   static Class pathClass;

   public IPersistent create() {
      return new Path(this);
      }

   public Class getClassDescriptor() {
      if(pathClass != null) return pathClass;
      pathClass = classForName("COM.zenvenix.util.Path");
      return pathClass;
      }

   public Field[] getFields() {
      return fields;
      }
   }
