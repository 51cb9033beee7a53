/*
 * Describes OSVectorEntry to the persistence layer: one field, elementData, an Object array.
 * create() returns a bucket with no array, and the class object is looked up by name on first
 * request and then cached.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

public class OSVectorEntryInfo extends ClassInfo {
	/**
	 * Turns a missing class into NoClassDefFoundError.
	 */
	static Class classForName(String name) {
        try {
            return Class.forName(name);

        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
	}

	private static Field[] osVectorEntryFields = {
		Field.createClassArray("elementData", "java.lang.Object", 1),
	};

	public IPersistent create() {
		return new OSVectorEntry();
	}

	static Class osVectorEntryClass;
	public Class getClassDescriptor() {
		if (osVectorEntryClass != null) {
			return osVectorEntryClass;
		}
		osVectorEntryClass = classForName("COM.zenvenix.util.OSVectorEntry");
		return osVectorEntryClass;
	}
	public Field[] getFields() {
		return osVectorEntryFields;
	}
}
