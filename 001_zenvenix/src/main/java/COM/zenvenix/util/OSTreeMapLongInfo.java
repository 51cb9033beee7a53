/*
 * Describes OSTreeMapLong for persistence: create() passes this descriptor to the protected
 * constructor, which fixes the key size at 8 bytes; the class is looked up by name once and
 * cached; no fields are declared here.
 */
package COM.zenvenix.util;

public
class OSTreeMapLongInfo
    extends COM.zenvenix.ClassInfo
{
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }

    private static COM.zenvenix.Field osTreeMapLongFields[] = {
    };

    static Class osTreeMapLongClass = null;

    public COM.zenvenix.IPersistent create() {
	return new COM.zenvenix.util.OSTreeMapLong(this);
    }

    public java.lang.Class getClassDescriptor() {
	// Only the first call pays for Class.forName.
	return osTreeMapLongClass != null ? osTreeMapLongClass : (osTreeMapLongClass = loadClass("COM.zenvenix.util.OSTreeMapLong"));
    }

    public COM.zenvenix.Field[] getFields() {
	return osTreeMapLongFields;
    }
}
