/*
 * Keeps a static table that links each Java primitive type, plus String, to its type code, its
 * wrapper class and the wrapper's type code. Slot 0 is null, so every lookup scans from index 1
 * and compares classes by identity. A lookup returns null or 0 when nothing matches. Wrapper
 * classes are loaded by name when the table is built, and a load failure raises
 * FatalInternalException.
 */
package COM.zenvenix.imp;

import COM.zenvenix.FatalInternalException;

class JavaPrimInfo implements TypeCodeConstants {
    Class type;
    int typeCode;
    Class wrapperClass;
    String wrapperName;
    int wrapperTypeCode;

    /**
     * The index order is 1 byte through 8 boolean and 9 String, the same codes
     * Field.getBasicTypeName names; get(typeCode) indexes by these codes.
     */
    static final JavaPrimInfo[] javaPrimInfo = {
        null, // The first entry is undefined, since we use types starting with 1
        new JavaPrimInfo(byte.class,    2,  "java.lang.Byte",      103),
        new JavaPrimInfo(char.class,    12, "java.lang.Character", 113),
        new JavaPrimInfo(short.class,   4,  "java.lang.Short",     105),
        new JavaPrimInfo(int.class,     6,  "java.lang.Integer",   107),
        new JavaPrimInfo(long.class,    8,  "java.lang.Long",      109),
        new JavaPrimInfo(float.class,   13, "java.lang.Float",     114),
        new JavaPrimInfo(double.class,  14, "java.lang.Double",    115),
        new JavaPrimInfo(boolean.class, 11, "java.lang.Boolean",   112),
        // Special entry for java.lang.String.
        new JavaPrimInfo(Utilities.javaLangStringType, Utilities.getStringTypeCode(), null, 0),
    };
        

    private JavaPrimInfo(Class _type, int _typeCode, String _wrapperName, int _wrapperTypeCode) {
        type = _type;
        typeCode = _typeCode;
        wrapperTypeCode = _wrapperTypeCode;
        wrapperName = _wrapperName;
        // Only the String entry has no wrapper, so its wrapperClass is null and its
        // wrapperTypeCode is 0. As a result, findByWrapperClass(null) and findByWrapperTypeCode(0)
        // both return that entry.
        if (wrapperName == null) {
            wrapperClass = null;
        } else {
            try {
                wrapperClass = Class.forName(wrapperName);
            } catch (ClassNotFoundException ex) {
                throw new FatalInternalException("The ClassNotFoundException was signaled during ObjectStore initialization. The message string was: " + ex.getMessage());
            }
        }
    }

    static JavaPrimInfo findByWrapperClass(Class wrapperClass) {
        for (int i = 1; i < javaPrimInfo.length; i++) {
            if (javaPrimInfo[i].wrapperClass == wrapperClass) {
                return javaPrimInfo[i];
            }
        }
        return null;
    }

    static JavaPrimInfo findByWrapperTypeCode(int wrapperTypeCode) {
        for (int i = 1; i < javaPrimInfo.length; i++) {
            if (javaPrimInfo[i].wrapperTypeCode == wrapperTypeCode) {
                return javaPrimInfo[i];
            }
        }
        return null;
    }

    /**
     * Each entry's primitive class is tested before its wrapper, so int.class gives 6 and
     * Integer.class gives 107.
     */
    static int findTypeCode(Class clazz) {
        for (int i = 1; i < javaPrimInfo.length; i++) {
            JavaPrimInfo jpi = javaPrimInfo[i];
            if (jpi.type == clazz) return javaPrimInfo[i].typeCode;
            if (jpi.wrapperClass == clazz) return javaPrimInfo[i].wrapperTypeCode;
        }
        return 0;
    }

    static JavaPrimInfo get(int typeCode) {
        // A code of 0 returns null, and codes above 9 throw ArrayIndexOutOfBoundsException.
        return javaPrimInfo[typeCode];
    }

}
