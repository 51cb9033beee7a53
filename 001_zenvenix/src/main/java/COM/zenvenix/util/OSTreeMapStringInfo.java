/*
 * Describes OSTreeMapString for persistence: create() passes this descriptor to the protected
 * constructor, which fixes the key size at 28 bytes; the class is looked up by name once and
 * cached; no fields are declared here.
 */
package COM.zenvenix.util;

public
class OSTreeMapStringInfo
    extends COM.zenvenix.ClassInfo
{
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }

    private static COM.zenvenix.Field osTreeMapStringFields[] = {
    };

    static Class osTreeMapStringClass = null;

    public COM.zenvenix.IPersistent create() {
	return new COM.zenvenix.util.OSTreeMapString(this);
    }

    public java.lang.Class getClassDescriptor() {
	// Only the first call pays for Class.forName.
	return osTreeMapStringClass != null ? osTreeMapStringClass : (osTreeMapStringClass = loadClass("COM.zenvenix.util.OSTreeMapString"));
    }

    public COM.zenvenix.Field[] getFields() {
	return osTreeMapStringFields;
    }
}
