/*
 * Describes OSTreeMap for persistence, declaring its one field "tree" and resolving the class by
 * name on first request.
 */
package COM.zenvenix.util;

public
class OSTreeMapInfo
    extends COM.zenvenix.ClassInfo
{
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }

    /**
     * Declares the single persistent field "tree", whose type is COM.zenvenix.util.BTree.
     */
    private static COM.zenvenix.Field fields[] = {
      COM.zenvenix.Field.createClass("tree", "COM.zenvenix.util.BTree"),
    };

    static Class osTreeMapClass = null;

    public COM.zenvenix.IPersistent create() {
	return null;
    }

    public java.lang.Class getClassDescriptor() {
	// The first call loads the class with Class.forName and stores it; later calls return the
	// stored Class.
	return osTreeMapClass != null ? osTreeMapClass : (osTreeMapClass = loadClass("COM.zenvenix.util.OSTreeMap"));
    }

    public COM.zenvenix.Field[] getFields() {
	return fields;
    }
}
