/*
 * Describes OSTreeMapFloat for persistence: create() builds an instance through its
 * descriptor-taking constructor, getClassDescriptor() looks the class up by name once and caches
 * it, and getFields() declares no fields of its own.
 */
package COM.zenvenix.util;

public
class OSTreeMapFloatInfo
    extends COM.zenvenix.ClassInfo
{
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException ex) {
	    // Rethrown as an unchecked error so callers need no throws clause.
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }

    private static COM.zenvenix.Field osTreeMapFloatFields[] = {
    };

    static Class osTreeMapFloatClass = null;

    public COM.zenvenix.IPersistent create() {
	return new COM.zenvenix.util.OSTreeMapFloat(this);
    }

    public java.lang.Class getClassDescriptor() {
	return osTreeMapFloatClass != null ? osTreeMapFloatClass : (osTreeMapFloatClass = loadClass("COM.zenvenix.util.OSTreeMapFloat"));
    }

    public COM.zenvenix.Field[] getFields() {
	return osTreeMapFloatFields;
    }
}
