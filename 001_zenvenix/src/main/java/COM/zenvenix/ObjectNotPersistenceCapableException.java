package COM.zenvenix;

/**
 * Thrown when an object that is not persistent capable is used in a
 * context where a persistent capable object is required.
 */
public final class ObjectNotPersistenceCapableException extends ObjectException {
    String path = null;

    /**
     * obj must not be null, because getClass() is called on it while the message is built.
     */
    public ObjectNotPersistenceCapableException(Object obj) {
	super("The type "+obj.getClass().getName()+" is not a persistence-capable" +
	      " type, but it was used in a context where a persistence-capable" +
	      " type was required.");
    }

    /**
     * Prepends a field reference type to the path through which the object was reached.
     */
    public void appendPath(String newPath) {
	// This prepends despite the method name. For example, appendPath("B") then appendPath("A")
	// gives "A.B".
	if (path == null)
	    path = newPath;
	else
	    path = newPath + "." + path;
    }

    /**
     * If appendPath was never called, path is null and the message ends with "null".
     */
    public String getMessage() {
	return super.getMessage() +
	    "\nThe object was reached through field references of the following types:\n " +
	    path;
    }

    public String getPath() {
	return path;
    }
}
