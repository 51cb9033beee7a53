package COM.zenvenix.util;

/**
 * A value class describing an index for convenient passing among the methods of IndexedCollection
 */
public class IndexDescriptor {

    /**
     * equals and hashCode use all four fields, while isSupersetOf ignores allowsDuplicates.
     */
    private boolean allowsDuplicates;

    /**
     * the Class of the elements of the collection on which the index is constructed.
     */
    private Class elementclass;

    /**
     * a string describing a path to a key field from the elements
     */
    private String pathstring;

    /**
     * true if the index is (or could be) ordered
     */
    private boolean isOrdered;

    /**
     * an index descriptor
     * @param path a valid collection element Class/path pair
     * @param isOrdered a flag indicating whether the index was (or will be) built by ordered addition
     * @param duplicates a flag indicating whether the index allows multiple elements for the same key
     */
    public IndexDescriptor(Path path,
                      boolean isOrdered,
                      boolean duplicates) {

        // Only the element type and path string are kept. The Path object itself is not retained.
        this.elementclass = path.getElementType();
        this.pathstring = path.getPathString();
        this.isOrdered = isOrdered;
        this.allowsDuplicates = duplicates;
    }

    /**
     * an index descriptor
     * @param elementClass a valid collection element Class
     * @param path a valid collection element-specific key path
     * @param isOrdered a flag indicating whether the index was (or will be) built by ordered addition
     * @param duplicates a flag indicating whether an element with key <I>v</I> in the index implies that no further elements with key <i>v</i> may be added to the index
     */
    public IndexDescriptor(Class elementClass,
                      String path,
                      boolean isOrdered,
                      boolean duplicates) {

        this.elementclass = elementClass;
        this.pathstring = path;
        this.isOrdered = isOrdered;
        this.allowsDuplicates = duplicates;
    }

    /**
     * @return true if the excluded index is allowed to contain elements with keys that are already in the index
     */
    public boolean duplicates() {
        return this.allowsDuplicates;
    }

    /**
     * @return the Class on which the index is built.
     */
    public Class elementClass() {
        return this.elementclass;
    }

    /**
     * true if the parameter object is an IndexDescriptor whose elements are equal to the elements of this IndexDescriptor
     */
    public boolean equals(Object x) {
        if (!(x instanceof IndexDescriptor)) {
            return false;
        }

        IndexDescriptor d = (IndexDescriptor) x;
        // elementclass and pathstring are dereferenced without null checks here and in hashCode,
        // so both must be non-null.
        if (!this.elementclass.equals(d.elementclass) || !this.pathstring.equals(d.pathstring) || this.allowsDuplicates != d.allowsDuplicates || this.isOrdered != d.isOrdered) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Uses the same four fields as equals so equal descriptors hash equally. Ordered with
        // duplicates adds 7+13=20; unordered without duplicates adds 11+17=28. Overflow simply
        // wraps.
        return (elementclass.hashCode() + pathstring.hashCode() + (isOrdered ? 7 : 11) + (allowsDuplicates ? 13 : 17));
    }

    /**
     * true if the parameter could be used in the context in which this IndexDescriptor is acceptable.
     * an InexDescriptor <I>A</I> is a "superset" of an IndexDescriptor <I>B</I>
     * if the elements of <I>A</I>'s index are always superclasses (or the same) as the elements of <I>B</I>'s index, the <I>A</I></I></I>'s path is the same as <I>B</I>'s path, and <I>B</I>'s ordering is equal to or more specific than <I>A</I>'s ordering
     */
    public boolean isSupersetOf(IndexDescriptor d) {
        // An ordered descriptor is covered only by an ordered one, while an unordered one accepts
        // either. For example, unordered this with ordered d gives true, and the reverse gives
        // false.
        if (!this.elementclass.isAssignableFrom(d.elementclass) || !this.pathstring.equals(d.pathstring) || this.isOrdered && (!d.isOrdered)) {
            return false;
        }
        return true;
    }

    /**
     * @return true if the index is <I>potentially</I> ordered.
     */
    public boolean ordered() {
        return this.isOrdered;
    }

    /**
     * @return the string path
     * @see Path
     */
    public String pathString() {
        return this.pathstring;
    }

    public String toString() {
        return "<index on " + elementclass.getName() + "." + pathstring + ", " + (isOrdered ? "ordered, " : "unordered, ") + (allowsDuplicates ? "duplicates" : "no duplicates") + ">";
    }
}
