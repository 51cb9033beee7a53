/*
 * Describes OSDictionary to ClassInfo, which that class registers while initializing: create
 * yields no instance, and the class descriptor is resolved by name once and cached.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

public class OSDictionaryInfo extends ClassInfo {
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

    public IPersistent create() { return null; }
    
    public Class getClassDescriptor() {
	if (osDictionaryClass != null)
	    return osDictionaryClass;
	else
	    return osDictionaryClass = classForName("COM.zenvenix.util.OSDictionary");
    }
    
    public Field[] getFields() { return fields; }
    
    private static Field[] fields = new Field[] { 
		Field.createInt( "ODITheHashCode"),
    };
    static Class osDictionaryClass;

}
