package COM.zenvenix;

import java.util.Enumeration;

/**
 * Enumerates the names of the roots of a database.
 *
 * @see COM.zenvenix.Database#getRoots
 */
public abstract class DatabaseRootEnumeration implements Enumeration {

    protected DatabaseRootEnumeration() {}

    public abstract boolean hasMoreElements();

    /** Return the next root name, as an Object. */
    public abstract Object nextElement();

    /** Return the next root name. */
    public abstract String nextName();
}
