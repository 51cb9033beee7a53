/*
 * Describes OSTreeMapInteger for persistence: create() passes this descriptor to the protected
 * constructor, which fixes the key size at 4 bytes; the class is looked up by name once and
 * cached; no fields are declared here.
 */
package COM.zenvenix.util;

public
class OSTreeMapIntegerInfo
    extends COM.zenvenix.ClassInfo
{
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }

    private static COM.zenvenix.Field osTreeMapIntegerFields[] = {
    };

    static Class osTreeMapIntegerClass = null;

    public COM.zenvenix.IPersistent create() {
	return new COM.zenvenix.util.OSTreeMapInteger(this);
    }

    public java.lang.Class getClassDescriptor() {
	// Only the first call pays for Class.forName.
	return osTreeMapIntegerClass != null ? osTreeMapIntegerClass : (osTreeMapIntegerClass = loadClass("COM.zenvenix.util.OSTreeMapInteger"));
    }

    public COM.zenvenix.Field[] getFields() {
	return osTreeMapIntegerFields;
    }
}
