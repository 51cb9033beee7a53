/*
 * Keeps a bag, a collection that allows repeats, as an OSHashtable mapping each distinct element
 * to an Integer count, with cardinality holding the sum of those counts. Reads call
 * ObjectStore.fetch first and changes call ObjectStore.dirty so the persistent copy is loaded and
 * later written; every change also bumps modificationTick, which getTick exposes within the
 * package. flushContents and initializeContents move the four stored fields, and
 * preDestroyPersistent also destroys the owned dictionary.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.GenericObject;
import COM.zenvenix.IPersistent;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.imp.ObjectReference;
import COM.zenvenix.imp.Utilities;

import java.io.Serializable;

public class OSHashBag implements IPersistent, Cloneable, Collection, FastContains, Serializable {
    
    /**
      Return a new Iterator based on this collection. (Implements
      Collection interface.)
      */
    public Iterator iterator() {
	return new OSHashBagIterator(this);
    }
    
    /**
      Add a new object to the collection.
      @param obj the object to be added to the collection.
	  @return true always.
      */
    public boolean add(Object obj) {
	ObjectStore.dirty(this);
	if ( obj == null ) {
		Utilities.throwNullArgumentException("OSHashBag","add","o");
	}
	// Adding "a" twice: the first get returns null and 1 is stored, the second finds 1 and stores
	// 2.
	Object count = dict.get(obj);
	if (count == null)
	    dict.put(obj, new Integer(1));
	else
	    dict.put(obj, new Integer((Integer) count + 1));
	// Counts every copy, so after that example size is 2 while dict has one key.
	cardinality++;
	modificationTick++;
	return true;
    }
    
    /**
	  Constructs a new, empty bag.
      */
    public OSHashBag() {
	// The identity hash from creation is stored as field 1, so hashCode returns the same value
	// after the bag is reloaded.
	this.ODITheHashCode = super.hashCode();
	dict = new OSHashtable();
	modificationTick = 0;
	cardinality = 0;
    }
    
    /**
	  Constructs a new, empty bag with the specified initial capacity.
      @param initialCapacity The initial capacity of the bag.
      */
    public OSHashBag(int initialCapacity) {
	this.ODITheHashCode = super.hashCode();
	dict = new OSHashtable(initialCapacity);
	modificationTick = 0;
	cardinality = 0;
    }

    public boolean addAll(Collection coll) {
	if (coll.isEmpty()) 
	    return false;
	else {
	    boolean changed = false;
	    Iterator it = coll.iterator();
	    while (it.hasNext()) {
		Object obj = it.next();
		// Every element is added, duplicates included, so each copy in coll raises its count by one.
		// Because add returns true, changed is true once anything is added.
		if (this.add(obj))
		    changed = true;
	    }
	    return changed;
	}
    }

    public void clear() {
	ObjectStore.dirty(this);
	dict.clear();
	cardinality = 0;
	modificationTick++;
    }

    public void clearContents() {
	// drop the references held by this bag
	ODITheHashCode = 0;
	dict = null;
	modificationTick = 0;
	cardinality = 0;
    }
    
    public void clearDestroyed() {
	ObjectStore.dirty(this);
	dict.clearDestroyed();
	modificationTick++;
	// Counts of dropped entries are not known here, so the total is rebuilt by summing what
	// remains; counts 2 and 3 give 5.
	cardinality = 0;
	Iterator it = dict.elements();
	while (it.hasNext())
	    cardinality += (Integer) it.next();
    }

    public boolean contains(Object obj) {
	ObjectStore.fetch(this);
	// Elements are the dictionary keys, so any stored count means the element is present.
	return dict.containsKey(obj);
    }
    
    public boolean containsAll(Collection coll) {
	Iterator it = coll.iterator();
	while (it.hasNext()) {
	    if (!contains(it.next()))
		return false;
	}
	return true;
    }

    public int duplicateCount(Object obj) {
	ObjectStore.fetch(this);
	Object count = dict.get(obj);
	if (count == null)
	    return 0;
	else
	    return (Integer) count;
    }

    public void flushContents(GenericObject gObj) {
	// Fields 1 to 4 must keep the same order in which initializeContents reads them.
	gObj.setIntField(1, ODITheHashCode, OSHBI);
	gObj.setClassField(2,dict,OSHBI);
	gObj.setIntField(3,modificationTick,OSHBI);
	gObj.setIntField(4,cardinality,OSHBI);
    }
    
    int getTick() {
	ObjectStore.fetch(this);
	return modificationTick;
    }

    public int hashCode() {
	ObjectStore.fetch(this);
	return ODITheHashCode;
    }

	public void initializeContents(GenericObject gObj) {
		ODITheHashCode = gObj.getIntField(1, OSHBI);
		dict = (OSDictionary) gObj.getClassField(2,OSHBI);
		modificationTick = gObj.getIntField(3,OSHBI);
		cardinality = gObj.getIntField(4,OSHBI);
    }
    
    public boolean isEmpty() {
	ObjectStore.fetch(this);
	if (cardinality != 0)
	    return false;
	else
	    return true;
    }
    
    
    Iterator keyIterator() {
	ObjectStore.fetch(this);
	return dict.keys();
    }

    public void postInitializeContents() {
	
    }
    
    public void preClearContents() {
	
    }
    
    public void preDestroyPersistent() {
	ObjectStore.fetch(this);
	// The bag owns its dictionary, so it is destroyed along with the bag.
	ObjectStore.destroy(dict);
    }
	
    public void preFlushContents() {
	
    }
    
    /**
      @return true if obj was removed from the collection.
      */
    public boolean remove(Object obj) {
	ObjectStore.fetch(this);
	Object count = dict.get(obj);
	if (count == null)
	    return false;
	else {
	    ObjectStore.dirty(this);
	    int countInt = (Integer) count;
	    // The last copy removes the key so contains turns false; otherwise a count of 3 becomes 2.
	    if (countInt == 1)
		dict.remove(obj);
	    else
		dict.put(obj, new Integer(countInt - 1));
	    cardinality--;
	    modificationTick++;
	    return true;
	}
    }
    
    public boolean removeAll(Collection coll) {
	if (coll.isEmpty()) 
	    return false;
	else {
	    ObjectStore.fetch(this);
	    boolean changed = false;
	    Iterator it = coll.iterator();
	    while (it.hasNext()) {
		// Removes every copy at once: dict.remove returns the count, so "a" held 3 times lowers
		// cardinality by 3.
		Object obj = dict.remove(it.next());
		if (obj != null) {
		    cardinality -= (Integer) obj;
		    modificationTick++;
		    changed = true;
		}
	    }
	    // The store is marked changed only when something was removed.
	    if (changed)
		ObjectStore.dirty(this);
	    return changed;
	}
    }
    
    public boolean retainAll(Collection coll) {
	ObjectStore.fetch(this);
	boolean changed = false;
	Iterator it = iterator();
	while (it.hasNext()) {
	    // Elements missing from coll are removed through this bag's own iterator.
	    if (!coll.contains(it.next())) {
		changed = true;
		it.remove();
	    }
	}
	return changed;
    }
    
    public int size() {
		ObjectStore.fetch(this);
		return cardinality;
    }

    public Object[] toArray() {
		// Sized by size(), the total count including duplicates.
		Object[] array = new Object[size()];
		Iterator iterator = iterator();
		int index = 0;
		while (iterator.hasNext()) {
			array[index++] = iterator.next();
		}
		return array;
    }

    private OSDictionary dict;
    private int modificationTick;
    private int cardinality;
    // the hash code when this bag was created.
    private int ODITheHashCode;

    private transient ObjectReference ref;
    public transient byte objectState;

	protected OSHashBag(ClassInfo ci) {
		// Leaves dict, the counters and the hash code at their defaults until initializeContents
		// assigns them.
		super();
	}

	public final ObjectReference ODIgetRef() {
		return ref;
	}

	public final byte ODIgetState() {
		return objectState;
	}

	public final void ODIsetRef(ObjectReference inRef) {
		ref = inRef;
	}

	public final void ODIsetState(byte state) {
		objectState = state;
	}

	/**
	 * Registered once at class initialization; every GenericObject field access in this class
	 * passes this info.
	 */
	private static final ClassInfo OSHBI = ClassInfo.register(new OSHashBagInfo());

}
