package COM.zenvenix;

import java.util.Enumeration;

/**
 * Enumerates the segments of a database.
 *
 * @see COM.zenvenix.Database#getSegments
 */
public abstract class DatabaseSegmentEnumeration implements Enumeration {

    protected DatabaseSegmentEnumeration() {}

    public abstract boolean hasMoreElements();

    /** Return the next segment, as an Object. */
    public abstract Object nextElement();

    /** Return the next segment. */
    public abstract Segment nextSegment();
}
