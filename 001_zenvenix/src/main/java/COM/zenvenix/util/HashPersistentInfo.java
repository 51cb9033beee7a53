/*
 * Describes HashPersistent as having one int field, theHashCode. create builds instances through
 * the ClassInfo constructor, and getClassDescriptor loads the class by name on first call and
 * caches it.
 */
package COM.zenvenix.util;

import COM.zenvenix.Field;

public class HashPersistentInfo extends COM.zenvenix.ClassInfo {
    private static Field fields[] = new Field[]{
        Field.createInt("theHashCode")
    };

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public COM.zenvenix.IPersistent create() {
        return new HashPersistent(this);
    }

    static Class hashPersistentClass;

    public Class getClassDescriptor() {
        return hashPersistentClass != null ?
            hashPersistentClass :
            (hashPersistentClass =
             classForName("COM.zenvenix.util.HashPersistent"));
    }

    public Field[] getFields() {
        return fields;
    }
}
