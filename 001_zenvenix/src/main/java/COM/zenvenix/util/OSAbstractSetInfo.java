/*
 * Describes OSAbstractSet to ClassInfo: it has no persistent fields, create yields no instance,
 * and the class descriptor is resolved by name once and cached in a static field.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

public class OSAbstractSetInfo extends ClassInfo {
    public IPersistent create() { return null; }
    
    public Class getClassDescriptor() {
	if (osAbstractSetClass != null)
	    return osAbstractSetClass;
	else
	    return osAbstractSetClass = classForName("COM.zenvenix.util.OSAbstractSet");
    }
    
    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    // A missing class surfaces as an Error rather than a checked exception.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
    
    public Field[] getFields() { return fields; }
    
    private static Field[] fields = new Field[] { 
    };
    
    static Class osAbstractSetClass;

}
