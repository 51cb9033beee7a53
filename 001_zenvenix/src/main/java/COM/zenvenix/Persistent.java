package COM.zenvenix;

import COM.zenvenix.imp.ObjectManager;
import COM.zenvenix.imp.ObjectReference;
import COM.zenvenix.imp.Utilities;

/**
 * Implements part of a persistent capable object.  Classes can extend
 * this class to inherit a persistent capability; the alternative is
 * to implement the IPersistent interface directly.
 */
public abstract class Persistent implements IPersistent {

    /**
     * Transient, so it is not serialized. It starts at objectStateInitialValue (0, barriersDown).
     */
    private transient byte objectState = objectStateInitialValue;
	
    /**
     * Holds the ObjectReference.
     */
    protected transient ObjectReference ref;

    /**
     * The classname for this class Persistent.class.
     */
    public static final String className = "COM.zenvenix.Persistent";

    public final ObjectReference ODIgetRef() {
        return ref;
    }
    public final byte ODIgetState() {
        return objectState;
    }
    public final void ODIsetRef(ObjectReference r) {
        ref = r;
    }
    public final void ODIsetState(byte b) {
        objectState = b;
    }

    // Called from application
    // Called on the object itself
    public abstract void clearContents();

    /**
     * Returns a clone of this object, which starts out transient.
     *
     * @return A clone of the object
     * @exception ObjectException if the object has a read barrier set.
     * @exception CloneNotSupportedException if the class does not support cloning.
     */
    protected Object clone()
        throws CloneNotSupportedException
    {
        // Verify fetched
	if (objectState < 0)
	    throw new ObjectException("The invocation of clone() must be preceded"+
				      " by a call to either COM.zenvenix.Persistent.fetch()"+
				      " or COM.zenvenix.Persistent.dirty()");

        // Object.clone copies the state and ref fields too, so both are reset below.
        Persistent copy = (Persistent) super.clone();
        // Resetting the state means the copy starts transient with no barriers.
        copy.objectState = objectStateInitialValue;
        // Without this the copy would share the original's ObjectReference.
        copy.ref = null;
        return copy;
    }

    /**
     * Fetches the object's entire persistent object graph.
     *
     * @param anObject The object to fetch.
     *
     */
    public static void deepFetch(Object anObject) {
	ObjectManager.deepFetch(anObject);
    }
    /**
     * Does nothing, since Strings are immutable.
     *
     * @param anObject The string.
     */
    public static void deepFetch(String anObject) {
    }
    /**
     * Deletes this object from the database if it is persistent.
     */
    public void destroy() {
	destroyInternal();
    }

    /**
     * Unlike ObjectStore.destroy, this does not call preDestroyPersistent. It acts only when the
     * object is persistent.
     */
    public final void destroyInternal() {
	if (ObjectStore.isPersistent(this)) {
	    ObjectManager.destroy(this);
	}
    }
    public static void dirty(IPersistent obj) {
        if ((obj.ODIgetState() & IPersistent.writeBarrierSet) != 0)
	    ObjectManager.dirty(obj);
    }
    public static void dirty(Persistent obj) {
	Persistent.dirty((IPersistent) obj);
    }
    public static void dirty(Object obj) {
        if (obj instanceof IPersistent) {
	    Persistent.dirty((IPersistent)obj);
	} else if (COM.zenvenix.imp.Utilities.isArray(obj)) {
	    ObjectManager.dirty(obj);
	}
    }

    /**
     * Always throws, since Strings are immutable.
     */
    public static void dirty(String anObject) {
        throw new ObjectException("Attempt to call dirty() on a String, which cannot be modified.");
    }

    public static void fetch(IPersistent obj) {
        if (obj.ODIgetState() < 0)
            ObjectManager.fetch(obj);
    }
    public static void fetch(Persistent obj) {
	Persistent.fetch((IPersistent) obj);
    }
    public static void fetch(Object obj) {
	if (obj instanceof IPersistent) {
	    Persistent.fetch((IPersistent)obj);
	} else if (COM.zenvenix.imp.Utilities.isArray(obj)) {
	    ObjectManager.fetch(obj);
	}
    }
    /**
     * Does nothing, since Strings are immutable.
     */
    public static void fetch(String anObject) {
    }
    // Called from application
    // Called on the object itself
    public abstract void flushContents(GenericObject destObj);
    public static boolean hasReadBarrier(IPersistent obj) {
        // Only a negative state counts as a read barrier; transient and fetched objects are
        // non-negative.
        if (obj.ODIgetState() >= 0) // Fetched (or transient)
	    return false;
        else
	    return true;
    }
    public static boolean hasWriteBarrier(IPersistent obj) {
	// This is a mask test, so readBarrierSet (-126, bit 2 set) also reports true here.
	if ((obj.ODIgetState() & IPersistent.writeBarrierSet) == 0)
	    return false;
        else
	    return true;
    }

    // Called from adapter
    // Called on the object itself
    public abstract void initializeContents(GenericObject srcObj);
    
    /**
     * Returns true if this object has been destroyed.
     */
    public boolean isDestroyed() {
	return ObjectManager.isDestroyed(this);
    }

    /**
     * Only states 1 and 3 count as lazy. The read-barrier state -126 does not.
     */
    public static boolean isLazyObject(IPersistent obj) {
        byte os = obj.ODIgetState();
        if (os == IPersistent.barriersDownAndLazy ||
	    os == IPersistent.writeBarrierSetAndLazy)
	    return true;
        else
	    return false;
    }
    /**
     * Returns true if this object is stale.
     */
    public boolean isStale() {
	return ObjectManager.isStale(this);
    }

    // Called from adapter
    // Called on this object
    public void postInitializeContents() {}

    // Called from application
    // Called on this object
    public void preClearContents() {}

    // Called on this object
    public void preDestroyPersistent() {}

    // Called on this object
    public void preFlushContents() {}

    public static void setLazyObject(IPersistent obj, boolean lazyState) {
	byte os = obj.ODIgetState();

        // A write barrier is kept (2 becomes 3, 3 stays). Any other state, including -126,
        // becomes barriersDownAndLazy (1).
        if (lazyState) {
            if (os == IPersistent.writeBarrierSet || os == IPersistent.writeBarrierSetAndLazy)
                os = IPersistent.writeBarrierSetAndLazy;
            else
                os = IPersistent.barriersDownAndLazy;
        } else {
            // Clearing the lazy flag requires a lazy state: 1 becomes 0 and 3 becomes 2. Anything
            // else throws.
            if (os == IPersistent.barriersDownAndLazy)
                os = IPersistent.barriersDown; 
            else if (os == IPersistent.writeBarrierSetAndLazy)
                os = IPersistent.writeBarrierSet; 
            else
                throw new FatalInternalException("Attempt to set lazyObject to false, but present state is not barriersDownAndLazy or writeBarrierSetAndLazy. objectState="+os);
        }
        obj.ODIsetState(os);
    }
    public static void setReadBarrier(IPersistent obj, boolean setOrReset) {
        ObjectReference or = obj.ODIgetRef();
        byte os = obj.ODIgetState();

        // Barriers apply only to objects that have an ObjectReference. The message uses the state
        // to tell a stale persistent object from a transient one.
        if (or == null) {
            throw new FatalInternalException("Attempt to "+
  			     (setOrReset ? "raise " : "lower ")+
			     "a read barrier on a "+
			     ((os < 0) ? "persistent object accessed during an earlier transaction" :
			      "transient object"));
	}

        // Raising the read barrier replaces the whole state with -126, which drops any lazy bit.
        if (setOrReset)
            os = IPersistent.readBarrierSet;
        else {
            // Lowering leaves a non-negative state unchanged. It only turns a read-barrier state
            // into writeBarrierSet (2).
            if (os < 0)
                os = IPersistent.writeBarrierSet;
	}
        obj.ODIsetState(os);
    }

    public static void setWriteBarrier(IPersistent obj, boolean setOrReset) {
        ObjectReference or = obj.ODIgetRef();
        byte os = obj.ODIgetState();

        if (or == null) {
            throw new FatalInternalException("Attempt to "+
		     (setOrReset ? "raise " : "lower ")+
		     "a write barrier on a "+
		     ((os & IPersistent.writeBarrierSet) != 0 ?
		      "persistent object accessed during an earlier transaction" :
		      "transient object"));
        }

        if (setOrReset) {
            // Raising keeps the lazy bit: 0 becomes 2 and 1 becomes 3. States that already have
            // bit 2 are left unchanged.
            if ((os & IPersistent.writeBarrierSet) == 0)
                os = (os == IPersistent.barriersDown) ?
                    IPersistent.writeBarrierSet :
                    IPersistent.writeBarrierSetAndLazy;
        } else {
            // Lowering keeps the lazy bit: 2 becomes 0 and 3 becomes 1.
            if ((os & IPersistent.writeBarrierSet) != 0)
                os = (os == IPersistent.writeBarrierSet) ?
                    IPersistent.barriersDown : IPersistent.barriersDownAndLazy;
	}
        obj.ODIsetState(os);
    }
    public final int transientHashCode() {
	// The superclass is Object, so this is the identity hash, regardless of any hashCode override
	// in a subclass.
	return super.hashCode();
    }
}
