/*
 * Gives Set implementations their bulk operations by building addAll, containsAll, removeAll,
 * retainAll and equals on the abstract add, contains, remove, iterator and size that a subclass
 * supplies. The persistence hooks here do nothing, while the object reference and state byte are
 * kept in transient fields behind the final ODI accessors. Loading the class registers an
 * OSAbstractSetInfo with ClassInfo.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.GenericObject;
import COM.zenvenix.IPersistent;
import COM.zenvenix.imp.ObjectReference;

/**
   A so-called "no frills" class that implements an appropriate set
   of stubs for implementing the Set interface.
   */

public abstract class OSAbstractSet implements IPersistent, Set {

    public boolean addAll(Collection coll) {
	if (coll.isEmpty()) 
	    return false;
	else {
	    boolean changed = false;
	    Iterator it = coll.iterator();
	    while (it.hasNext()) {
		// add is called before the || so it runs for every element; written as changed || add(...)
		// it would be skipped once changed became true.
		changed = add(it.next()) || changed;
	    }
	    return changed;
	}
    }

    public void clearContents() {
	// do nothing
    }
    
    public boolean containsAll(Collection coll) {
	Iterator it = coll.iterator();
	while (it.hasNext()) {
	    // Stops at the first element not found; an empty coll yields true.
	    if (!contains(it.next()))
		return false;
	}
	return true;
    }

    public boolean equals(Object o) {
	if (this == o)
	    return true;
	if (!(o instanceof Set))
	    return false;
	Set s = (Set) o;
	// With equal sizes, finding every element of s here means the two sets hold the same elements;
	// sizes 3 and 4 return false without any lookup.
	if (s.size() != size()) 
	    return false;
	return containsAll(s);
    }

    public int hashCode() {
	// Always throws, so placing an instance in a hash-based collection fails.
	throw new UnsupportedOperationException("OSAbstractSet.hashCode");
    }

    public boolean removeAll(Collection coll) {
	if (!coll.isEmpty()) {
	    boolean changed = false;
	    Iterator it = coll.iterator();
	    while (it.hasNext()) {
		boolean newChange = remove(it.next());
		// remove is evaluated first for the same reason as in addAll, so every element of coll is
		// removed.
		changed = newChange || changed;
	    }
	    return changed;
	} else {
	    return false;
	}
    }

    public boolean retainAll(Collection coll) {
	boolean changed = false;
	Iterator it = iterator();
	while (it.hasNext()) {
	    // Removal goes through the subclass iterator, so that iterator must support remove.
	    if (!coll.contains(it.next())) {
		changed = true;
		it.remove();
	    }
	}
	return changed;
    }

    public String toString() {
	return getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(this));
    }

    public void postInitializeContents() {
	// do nothing
    }
	
	public void preFlushContents() {
	// do nothing
    }
	
	public void preDestroyPersistent() {
	// do nothing
    }

    public void preClearContents() {
	// do nothing
    }

	public void flushContents(COM.zenvenix.imp.GenericObject go) {
	// do nothing
	}

	public void initializeContents(COM.zenvenix.imp.GenericObject go) {
	// do nothing
	}

	public abstract void clear();

    public abstract boolean add(Object obj);

    public abstract boolean contains(Object obj);

    public abstract void flushContents(GenericObject go);

    public abstract void initializeContents(GenericObject o);

    public abstract boolean isEmpty();

    public abstract Iterator iterator();

    public abstract boolean remove(Object obj);

    public abstract int size();

    public abstract Object[] toArray();

    private transient ObjectReference ODIRef;
    public transient byte ODIObjectState;

    static {
	ClassInfo.register(new OSAbstractSetInfo());
    }

	public final ObjectReference ODIgetRef() {
		return ODIRef;
	}

	public final byte ODIgetState() {
		return ODIObjectState;
	}

	public final void ODIsetRef(ObjectReference inRef) {
		ODIRef = inRef;
	}

	public final void ODIsetState(byte state) {
		ODIObjectState = state;
	}

}
