package COM.zenvenix;

/**
 * Says where a new persistent object is placed: a Database (its default segment) or a
 * Segment.
 *
 * @see COM.zenvenix.ObjectStore#migrate
 */
public abstract class Placement {

    /**
     * Only subclasses can construct a Placement.
     */
    protected Placement () {}

    /** Return the segment that objects placed here go to.
	@return The segment
    */
    public abstract Segment getSegment();

    /** Return the session this placement belongs to.
	@return The session
    */
    public abstract Session getSession();
}
