package COM.zenvenix;

import COM.zenvenix.imp.ObjectManager;
import COM.zenvenix.imp.Utilities;

import java.util.Properties;

/**
    Defines a set of objects which will be clustered together by
    the storage manager.  When an object
    is make-persistent in a Segment,
    the object will be placed together on disk with the other objects
    in the Segment.  This has positive performance implications when
    these objects are <i>accessed together</i> by the application.

    <p> by default, an
    object is placed in the default segment of the Database of the currently
    associated Session.
    @see Session#getCurrent
*/

public abstract class Segment
    extends Placement
    implements ObjectStoreConstants {

    /**
     * Only subclasses can construct a Segment; callers get one from Segment.of or from the
     * abstract accessors of other classes.
     */
    protected Segment () {}

    /** Return the total size of the segment's cluster in bytes.
	@return The size in bytes of the internal cluster
        associated with the segment;
	this includes the actual contents and any wasted space.
    */
    public abstract int getSizeInBytes();

    /** Return the database associated with this Segment.
	@return The Database that contains this segment.
    */
    public abstract Database getDatabase();

    /** Return an enumeration of all of the top level objects in the segment.
	@return the segment object's top level objects
    */
    public abstract SegmentObjectEnumeration getObjects();

    /** Return an enumeration of the top level objects in the segment
	that are instances of the given type.
    	@param type the type of object being requested
	@return a SegmentObjectEnumeration of instances of the provided type
    */
    public abstract SegmentObjectEnumeration getObjects(Class type);

    /** Get the unique segment id associated with the segment.
	@return the id associated with the segment
    */
    public abstract int getSegmentId();

    /** Determine if this is an internal Segment.
	@return true if the Segment is internal, false otherwise
    */
    public abstract boolean isInternal();

    /** Determine if this Segment has been destroyed.
	@return true if the Segment has been destroyed, false otherwise
    */
    public abstract boolean isDestroyed();

    /** Perform a conditional or unconditional lock on the Segment.  Note that
	the behavior of the requested access is dependent upon the type
	of lock requested, and the current locks held on the
	Segment.  This lock will remain in effect until the end
	of the transaction.
	@param op the lock type desired
    */
    public abstract void acquireLock (int op, int pollFailureReturn);


    /** Garbage collect the segment using the given properties.
	@param purgeFree the properties controlling the collection
	@return Properties describing the result of the collection.
    */
    public abstract Properties GC(Properties purgeFree);

    /** Garbage collect the segment.
	@return Properties describing the result of the collection.
    */
    public abstract Properties GC();

    /** Destroy the segment.  This makes the segment invalid.  An attempt
	to access a segment once it has been destroyed may
	result in an undefined result
    */
    public abstract void destroy();

    /** Determine the Segment in which a persistant object
	is allocated.
        @param object  a persistent object, must not be null
	@return A Segment, or null if the object is not allocated
	in a Segment.
    */
    public static Segment of (Object object) {

	// A null argument is reported through the shared null-argument helper, naming class, method
	// and parameter. This differs from Session.of, which answers null for null.
	if (object == null) {
	  Utilities.throwNullArgumentException ("Segment", "of", "object");
	}

        // No current-session or transaction check is made here before delegating, so this method
        // itself does not depend on which session the calling thread has joined.
        return ObjectManager.segmentOf(object);
    }


} // end Segment
