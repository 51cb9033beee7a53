/*
 * Growable list stored as a row of fixed-size buckets (OSVectorEntry objects, each an Object array
 * of entryTableSize slots), so element i lives in bucket i/entryTableSize at slot
 * i%entryTableSize. Every access first calls fetch() to load the vector's own fields, then
 * fetchBucket or fetchTableAndBucket to load the bucket array, bucket and slots when ref is set.
 * Every change calls dirty() on the vector and dirtyBucket on each bucket it writes. Inserts and
 * removals shift elements slot by slot, carrying one element across each bucket boundary. With
 * lazy allocation no buckets exist and elementCount holds the negated bucket count to create
 * later.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.FatalInternalException;
import COM.zenvenix.GenericObject;
import COM.zenvenix.IPersistent;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.imp.ObjectManager;
import COM.zenvenix.imp.ObjectReference;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public class OSVector implements Collection, IPersistent, Cloneable, Serializable
{
	/**
	 * Set at construction from the identity hash and saved with the other fields by flushContents,
	 * so hashCode() returns the same value after the vector is reloaded; clone gives the copy a
	 * new one.
	 */
	private int ODITheHashCode;
	transient private ObjectReference ref;
	/**
	 * fetch() only acts when this is negative, and dirty() only when its bit with value 2 is set.
	 */
	transient public byte objectState;

	/**
	 * Null while lazy; otherwise element i is at elementEntryData[i /
	 * entryTableSize].elementData[i % entryTableSize], and slots at or past elementCount are
	 * expected to be null, which setSize and the shift routines rely on.
	 */
	private OSVectorEntry[] elementEntryData;
	/**
	 * Number of elements while buckets exist; while lazy it is negative and its negation is the
	 * number of buckets to create, which is why size() and the bounds checks test elementEntryData
	 * before trusting it.
	 */
	protected int elementCount;
	/**
	 * Buckets added per growth step, from capacityIncrement rounded up to whole buckets.
	 */
	int bucketIncrement;
	int entryTableSize;

	/**
	 * Read only by the constructors that take no lazy flag, so changing it affects only vectors
	 * built afterwards.
	 */
	private static boolean lazyAllocationDefault = false;

	static final int TINY_ENTRY_TABLE_SIZE = 8;
	static final int SMALL_ENTRY_TABLE_SIZE = 32;
	static final int MEDIUM_ENTRY_TABLE_SIZE = 64;
	static final int LARGE_ENTRY_TABLE_SIZE = 128;

	/**
	 * Registered once when the class loads and passed to every GenericObject field access in
	 * flushContents and initializeContents.
	 */
	private static final ClassInfo OSVI = 	ClassInfo.register( new OSVectorInfo());

	public OSVector()
	{
		// Default initial capacity of 10
		this(10);
	}

	/**
	 * Leaves every field at its default, so entryTableSize is 0 and no element access works until
	 * the fields are set, for example by initializeContents.
	 */
	protected OSVector(char objectState)
	{
	}

	public OSVector(
		int initialCapacity)
	{
		this(initialCapacity, initialCapacity);
	}

	public OSVector(
		int initialCapacity,
		int capacityIncrement)
	{
		this(initialCapacity, capacityIncrement, lazyAllocationDefault);
	}

	/**
	 * Picks the bucket size from initialCapacity (up to 8 gives 8, up to 32 gives 32, up to 64
	 * gives 64, anything larger 128) and rounds both capacities up to whole buckets. Example:
	 * initialCapacity 100 and capacityIncrement 100 give entryTableSize 128, one bucket and
	 * bucketIncrement 1.
	 */
	public OSVector(
		int initialCapacity,
		int capacityIncrement,
		boolean lazyAllocation)
	{
		ODITheHashCode = super.hashCode();
		entryTableSize =
			(initialCapacity <= TINY_ENTRY_TABLE_SIZE) ?
				TINY_ENTRY_TABLE_SIZE :
				((initialCapacity <= SMALL_ENTRY_TABLE_SIZE) ?
					SMALL_ENTRY_TABLE_SIZE :
					((initialCapacity <= MEDIUM_ENTRY_TABLE_SIZE) ?
						MEDIUM_ENTRY_TABLE_SIZE :
						LARGE_ENTRY_TABLE_SIZE));

		// Clamped only after entryTableSize is chosen, so zero or negative capacities still get
		// the tiny bucket size and one bucket.
		if (initialCapacity < 1) {
		    initialCapacity = 1;
		}
		int numberOfBuckets = ((initialCapacity-1) / entryTableSize) + 1;
		// Integer division truncates toward zero, so a capacityIncrement of 0 or 1 both give one
		// bucket per step: (0-1)/32 is 0, plus 1.
		bucketIncrement = ((capacityIncrement-1) / entryTableSize) + 1;

		if (lazyAllocation) {
			// No arrays yet; addElement, insertElementAt or setSize later create them through
			// allocateBuckets(-elementCount).
			elementCount = -numberOfBuckets;
		}
		else {
			allocateBuckets(numberOfBuckets);
		}
	}

    /**
     * Like the char constructor, leaves all fields at their defaults.
     */
    protected OSVector(ClassInfo classInfo) {}

	/**
	 * Slot within a bucket; with entryTableSize 32, index 70 gives slot 6.
	 */
	final int GetElementDataIndex(int index) {
		return (index%entryTableSize);
	}

	/**
	 * Bucket number; with entryTableSize 32, index 70 gives bucket 2.
	 */
	final int GetElementEntryIndex(int index) {
		return (index/entryTableSize);
	}

	public final ObjectReference ODIgetRef() {
		return ref;
	}

	public final byte ODIgetState() {
		return objectState;
	}

	public final void ODIsetRef(ObjectReference aRef) {
		ref = aRef;
	}

	public final void ODIsetState(byte aState) {
		objectState = aState;
	}

	public void add(
		int index,
		Object element)
	{
	    this.insertElementAt(element, index);
	}

    public boolean add(
    	Object newValue)
    {
    	this.addElement(newValue);
    	return true;
    }

	/**
	 * Accepts index 0 through size() inclusive and inserts each element at the next position, so
	 * the collection's iteration order is kept. An empty collection returns false without touching
	 * the vector.
	 */
	public synchronized boolean addAll(
		int index,
		Collection collection)
	{
		if (index < 0) {
			throw new IndexOutOfBoundsException("addAll("+index+",...)");
		}
		fetch();
		if (index > (((elementEntryData==null) ? 0 : elementCount))) {
			throw new IndexOutOfBoundsException("addAll("+index+",...)");
		}

       	if (collection.size() == 0) {
            return false;
        }
        else {
        	Iterator i = collection.iterator();
        	while (i.hasNext()) {
        		insertElementAt(i.next(), index++);
        	}
            return true;
        }
	}

	/**
	 * Appends in iteration order; returns false only when the collection is empty.
	 */
	public synchronized boolean addAll(
		Collection collection)
	{
       	if (collection.size() == 0) {
            return false;
        }
        else {
        	Iterator i = collection.iterator();
        	while (i.hasNext()) {
	    		this.add(i.next());
        	}
            return true;
        }
	}

    /**
     * Appends at elementCount, first creating the buckets of a lazy vector or growing the bucket
     * array when the last bucket is full. Example: entryTableSize 8 and elementCount 10 write
     * bucket 1, slot 2.
     */
    public synchronized void addElement(
        Object newValue)
    {
		//dirty object if it was not already done
		dirty();
		//If no buckets allocated then lazy and elementCount<0
		if(elementEntryData==null){
			allocateBuckets(-elementCount);
		}else{
			ensureCapacity(elementCount + 1);
		}

        int index = elementCount / entryTableSize;
        int offset = elementCount % entryTableSize;
        // Marks the bucket's slot array changed before the write; the vector itself was marked
        // above.
        Object data[] = dirtyBucket(index);
        data[offset] = newValue;
        elementCount += 1;
    }

    /**
     * Builds fresh empty buckets and resets elementCount to 0, which also turns a lazy vector's
     * negative count into an empty list; callers pass -elementCount while lazy.
     */
    private void allocateBuckets(
		int numberOfBuckets)
	{
		elementEntryData = new OSVectorEntry[numberOfBuckets];
		for (int i=0; (i<numberOfBuckets); i++)
		{
			elementEntryData[i] = new OSVectorEntry(entryTableSize);
		}
		elementCount = 0;
	}

	/**
	 * While lazy this reports the planned capacity, e.g. elementCount -2 with entryTableSize 8
	 * gives 16.
	 */
	public final synchronized int capacity()
	{
		fetch();
		return ((elementEntryData==null) ?
					(-elementCount*entryTableSize) :
					(elementEntryData.length*entryTableSize));
	}

	public void clear()
	{
		removeAllElements();
	}

	/**
	 * Resets all stored fields to zero or null; it drops the bucket array reference without
	 * destroying the buckets.
	 */
	public void clearContents()
	{
		ODITheHashCode = 0;
		elementEntryData = null;
		elementCount = 0;
		bucketIncrement = 0;
		entryTableSize = 0;
	}

	/**
	 * Copies the fields, then gives the copy its own hash code, no store reference and state 0,
	 * and clones each bucket so the copy's slots change independently while the element objects
	 * stay shared. A lazy vector's copy stays lazy with the same planned bucket count.
	 */
	public synchronized Object clone()
	{
		fetch();
		try {
			OSVector newObj = (OSVector) super.clone();
			newObj.recomputeHashCode();
			newObj.ref = null;
			newObj.objectState = 0;
			if( elementEntryData==null ) {
				return newObj;
			}


			//Prefetch all object in elementEntryData
			if (ref != null) {
				// Loads the whole bucket array in one call before the per-bucket clones read it.
				ObjectStore.fetch(elementEntryData);
			}

			newObj.elementEntryData = new OSVectorEntry[elementEntryData.length];
			for(int i=0; i<elementEntryData.length; i++)
			{
				newObj.elementEntryData[i] = (OSVectorEntry)elementEntryData[i].clone();
			}

			return newObj;
		}
		catch (CloneNotSupportedException ex)
		{
			throw new FatalInternalException("Attempt to clone OSVector failed");
		}
	}

	private int computeEntryTableSize(int value)
	{
		return (value<=TINY_ENTRY_TABLE_SIZE) ?
					TINY_ENTRY_TABLE_SIZE :
					(value<=SMALL_ENTRY_TABLE_SIZE) ?
						SMALL_ENTRY_TABLE_SIZE :
						(value<=MEDIUM_ENTRY_TABLE_SIZE) ?
							MEDIUM_ENTRY_TABLE_SIZE :
							LARGE_ENTRY_TABLE_SIZE;
	}

	/**
	 * Matches by equals, and a null value finds a null element.
	 */
	public final boolean contains(
		Object value)
	{
		return (indexOf(value, 0) < 0 ? false : true);
	}

	/**
	 * Returns true for an empty collection; each lookup scans from index 0.
	 */
	public synchronized boolean containsAll(
		Collection collection)
	{
       	Iterator i = collection.iterator();
       	while (i.hasNext()) {
       		if (indexOf(i.next(), 0) < 0) {
       			return false;
       		}
       	}
       	return true;
	}

	/**
	 * Copies elements in order into anArray after marking the array changed; a lazy vector copies
	 * nothing. anArray needs at least size() slots, and slots beyond that are left as they were.
	 */
	public final synchronized void copyInto(
		Object[] anArray)
	{
		fetch();

		if( elementEntryData==null ) {
			return;
		}

    	// Anything is OK if this collection is empty
        if (anArray == null && elementCount > 0) {
            throw new NullPointerException("The anArray argument to OSVector.copyInto is null.");
        }

		// Prefetch all elements
		if (ref != null) {
			ObjectStore.fetch(elementEntryData);
		}

		ObjectStore.dirty( anArray );
		int index = 0;
		while( index<elementCount)
		{
			Object[] data = fetchBucket(GetElementEntryIndex(index));
			for(int i=0; i<entryTableSize; i++)
			{
				// The last bucket is only partly used, so copying stops at elementCount rather
				// than at the bucket end.
				if( index == elementCount ) {
					return;
				}
				anArray[index] = data[i];
				index += 1;
			}
		}
	}

	public synchronized void destroy()
	{
		ObjectStore.destroy(this);
	}

	/**
	 * Marks only the vector's own fields; each changed bucket is marked separately through
	 * dirtyBucket.
	 */
	private void dirty()
	{
		if ((objectState & 2) != 0) {
			ObjectManager.dirty(this);
		}
	}

	/**
	 * Loads the bucket and its slot array when persistent and marks the slot array changed,
	 * returning it ready for writes.
	 */
	private Object[] dirtyBucket(
		int index)
	{
		Object[] data = fetchTableAndBucket(index);

		if( ref != null ) {
			ObjectStore.dirty( data );
		}
		return data;
	}

	public final synchronized Object elementAt(
		int index)
	{
		fetch();

		if( (elementEntryData==null)
			|| (index >= elementCount)
			|| (index < 0) )
		{
			throw new IndexOutOfBoundsException(
				"elementAt("+index+")");
		}
		return fetchTableAndBucket(
				GetElementEntryIndex(index))
					[GetElementDataIndex(index)];
	}

	public final synchronized Enumeration elements()
	{
		return new OSVectorIterator(this);
	}

	public final synchronized void ensureCapacity(
		int minCapacity)
	{
		if (minCapacity > capacity())
		{
			dirty();

			if (elementEntryData==null)
			{
				entryTableSize =
							computeEntryTableSize(minCapacity);
				elementCount = -(((minCapacity-1)/entryTableSize)+1);
			}
			else
			{
				// Round up to the next bucket
				int neededCapacity = ((minCapacity-1)/entryTableSize) + 1;
				// Prefetch all elementEntryData
				if (ref != null) {
					ObjectStore.fetch(elementEntryData);
				}

				OSVectorEntry[] oldData = elementEntryData;
				int newCapacity = elementEntryData.length + bucketIncrement;
				if (newCapacity < neededCapacity) {
					newCapacity = neededCapacity;
				}
				elementEntryData = new OSVectorEntry[newCapacity];

				System.arraycopy(oldData,0,elementEntryData,0,
									oldData.length);
				for(int i=oldData.length; i<newCapacity; i++)
				{
					elementEntryData[i] =
								new OSVectorEntry(
										entryTableSize);
				}
				ObjectStore.destroy(oldData);
			}
		}
	}

	private void fetch()
	{
		if (objectState < 0)
		 	ObjectManager.fetch(this);
	}

	/**
	 * Unlike fetchTableAndBucket, assumes the bucket array is already loaded; callers load it once
	 * before looping over buckets.
	 */
	private Object[] fetchBucket(
		int index)
	{
		if( ref != null ) {
			ObjectStore.fetch(elementEntryData[index]);
			ObjectStore.fetch(elementEntryData[index].elementData);
		}
		return elementEntryData[index].elementData;
	}

	/**
	 * Also loads the bucket array, for single-element access where it has not been fetched yet.
	 */
	private Object[] fetchTableAndBucket(
		int index)
	{
		if( ref != null ) {
			ObjectStore.fetch(elementEntryData);
			ObjectStore.fetch(elementEntryData[index]);
			ObjectStore.fetch(elementEntryData[index].elementData);
		}
		return elementEntryData[index].elementData;
	}

	public final synchronized Object firstElement()
	{
		fetch();

		// The test also covers a lazy vector, whose count is negative.
		if( elementCount<=0 )
		{
			throw new NoSuchElementException();
		}
		return fetchTableAndBucket(0)[0];
	}

	/**
	 * Field numbers 1 to 5 here must match those read back in initializeContents.
	 */
	public void flushContents(GenericObject go) {
		go.setIntField(1, ODITheHashCode, OSVI);
		go.setArrayField(2, elementEntryData, OSVI);
		go.setIntField(3, elementCount, OSVI);
		go.setIntField(4, bucketIncrement, OSVI);
		go.setIntField(5, entryTableSize, OSVI);
		return;
	}

	public Object get(int index) {
		return elementAt(index);
	}

	public static boolean getLazyAllocationDefault()
	{
		return lazyAllocationDefault;
	}

	/**
	 * Returns the stored value rather than one computed from elements, so it stays the same while
	 * the contents change.
	 */
	public int hashCode()
	{
		fetch();
		return ODITheHashCode;
	}

	public final int indexOf(
		Object value)
	{
		return indexOf(value,0);
	}

	/**
	 * Searches forward from index for the first element equal to value. index may be 0 to size();
	 * index equal to size returns -1, and a lazy vector accepts only 0. Example: entryTableSize 8,
	 * elementCount 10, index 3 scans bucket 0 slots 3 to 7, then bucket 1 slots 0 and 1.
	 */
	public final synchronized int indexOf(
		Object value,
		int index)
	{
		fetch();
		if( elementEntryData==null )
		{
			if (index != 0) {
	    		throw new IndexOutOfBoundsException(
	    			"indexOf("+index+")");
	    	}
	    	return -1;
		}
    	else if( index < 0 || index > elementCount )
    	{
    		throw new IndexOutOfBoundsException(
    			"indexOf("+index+")");
    	}
        else if (index == elementCount) {
        	return -1;
        }
		int index1 = GetElementEntryIndex(index);
		int offset = GetElementDataIndex(index);
		int endIndex1 = GetElementEntryIndex(
							elementCount-1);
		int endOffset = entryTableSize;

		if (value != null) {
			ObjectStore.fetch(value);
		}
		// Prefetch all elementEntryData
		if (ref != null) {
			ObjectStore.fetch(elementEntryData);
		}

		for(int i=index1; i<=endIndex1 ; i++)
		{
			Object[] data = fetchBucket(i);
			if( i == endIndex1 ) {
				// In the last bucket, stop after the slot of element elementCount-1.
				endOffset = GetElementDataIndex(elementCount-1)+1;
			}
			for(int j=offset; j<endOffset; j++)
			{
				//The objects in the elementData array are
				//not necessarily hollow.
				if (data[j] != null) {
					// equals may read the element's fields, so it is loaded first, as value was
					// above.
					ObjectStore.fetch(data[j]);
				}
				if ((value == null && data[j] == null) ||
					((value != null) && value.equals(data[j]))) {
					return (i*entryTableSize)+j;
	            }
			}
			// Later buckets are scanned from slot 0.
			offset = 0;
		}
		return -1;
	}

	public void initializeContents(GenericObject go) {
		ODITheHashCode = go.getIntField(1, OSVI);
		elementEntryData = (OSVectorEntry[]) go.getArrayField(2, OSVI);
		elementCount = go.getIntField(3, OSVI);
		bucketIncrement = go.getIntField(4, OSVI);
		entryTableSize = go.getIntField(5, OSVI);
		return;
	}

	/**
	 * Shifts elements from index onward one place right, walking buckets from the last used one
	 * down to index's bucket and carrying each bucket's last slot into the first slot of the next.
	 * Example: entryTableSize 8, elementCount 10, index 3: bucket 1 shifts slots 0-1 to 1-2;
	 * bucket 0 moves slot 7 into bucket 1 slot 0 and shifts slots 3-6 to 4-7; then slot 3 takes
	 * the new value.
	 */
	public synchronized void insertElementAt(
		Object newValue,
		int index)
	{
		fetch();
		//if lazy then inflate on first insert if necessary
		if(elementEntryData==null){
			dirty();
			allocateBuckets(-elementCount);
		}
		//If index is past the insertion point then
		//IndexOutOfBounds Exception is thrown
	    if( index > elementCount || index < 0 ) {
	    	throw new IndexOutOfBoundsException(
	    		"insertElementAt("+index+")");
	    }
		dirty();

		int index1 = GetElementEntryIndex(index);
		int offset = GetElementDataIndex(index);
		// Computed before ensureCapacity, which only adds buckets and keeps entryTableSize for an
		// allocated vector, so these positions stay valid.
		int endIndex1 = GetElementEntryIndex(elementCount);
		int endOffset = (elementCount % entryTableSize);

		// When elementCount is a multiple of entryTableSize, endIndex1 names a bucket that does
		// not exist yet; this creates it before the loop writes to it.
		ensureCapacity(elementCount + 1);

		// Prefetch all elementEntryData
		if (ref != null) {
			ObjectStore.fetch(elementEntryData);
		}

		for(int i=endIndex1; i>=index1 ; i--)
		{
			Object[] data = dirtyBucket(i);
			if( i != endIndex1 )
			{
				// Bucket i+1 was already shifted and marked in the previous pass, so its slot 0 is
				// free.
				elementEntryData[i+1].elementData[0] = data[entryTableSize-1];
			}

			int shiftCount = endOffset;
			int start = 0;

			if( i == index1 )
			{
				shiftCount = endOffset-offset;
				start = offset;
			}
			if (shiftCount > 0) {
				System.arraycopy(data,start,data,start+1,shiftCount);
			}
			// Every bucket below the last used one is full, so all but its last slot shift.
			endOffset = entryTableSize-1;
		}

		// Bucket index1 was marked changed inside the loop, which always reaches it.
		elementEntryData[index1].elementData[offset] = newValue;
		elementCount += 1;
	}

	public final boolean isEmpty()
	{
		fetch();
		// A lazy vector's negative count also reports empty.
		return (elementCount > 0 ) ? false : true;
	}

	public boolean isLazy()
	{
		return (elementEntryData != null ? false : true);
	}

	public synchronized Iterator iterator()
	{
		return new OSVectorIterator(this);
	}

	public final synchronized Object lastElement()
	{
		fetch();

		if( (elementEntryData==null)
			|| (elementCount==0) )
		{
			throw new NoSuchElementException();
		}
		return fetchTableAndBucket(
				GetElementEntryIndex(elementCount-1))
					[ GetElementDataIndex( elementCount-1)];

	}

	/**
	 * Starts at size(), so the whole list is searched.
	 */
	public final int lastIndexOf(
		Object elem)
	{
		fetch();
		return lastIndexOf(elem, (elementEntryData==null ? 0 : elementCount));
	}

	/**
	 * Searches backward from index-1 down to 0; index may be 0 to size(), and a lazy vector
	 * accepts only 0. Example: entryTableSize 8, index 10 scans bucket 1 slots 1 and 0, then
	 * bucket 0 slots 7 to 0. With index 0 the start slot is -1, so nothing is visited and -1 is
	 * returned.
	 */
	public final synchronized int lastIndexOf(
		Object value,
		int index)
	{
		fetch();
		if( elementEntryData==null )
		{
			//lazy
			if( index != 0 ) {
		    	throw new IndexOutOfBoundsException(
		    		"lastIndexOf("+index+")");
		    }
		    return -1;
		}
		else if( (index < 0) || (index > elementCount) )
    	{
    		throw new IndexOutOfBoundsException(
    			"lastIndexOf("+index+")");
    	}
		int index1 = GetElementEntryIndex(index-1);
		int offset = GetElementDataIndex(index-1);
		int endIndex1 = -1;
		int endOffset = -1;

		if (value != null) {
			ObjectStore.fetch(value);
		}
		// Prefetch all elementEntryData
		if (ref != null) {
			ObjectStore.fetch(elementEntryData);
		}

		for(int i = index1; i > endIndex1; i--)
		{
			Object[] data = fetchBucket(i);
			for(int j = offset; j > endOffset; j--)
			{
				//The objects in the elementData array are
				//not necessarily hollow.
				if (data[j] != null) {
					ObjectStore.fetch(data[j]);
				}
				if ((value == null && data[j] == null) ||
					((value != null) && value.equals(data[j]))) {
					return (i*entryTableSize)+j;
	            }
			}
			// Earlier buckets are full, so they are scanned from their last slot.
			offset = entryTableSize-1;
		}
		return -1;
	}

	public synchronized ListIterator listIterator()
	{
		return new OSVectorIterator(this);
	}

    /**
     * Accepts 0 to size() inclusive.
     */
    public synchronized ListIterator listIterator(
        int index)
    {
		if (index < 0) {
			throw new IndexOutOfBoundsException(
				"listIterator("+index+")");
		}
		fetch();
		if (index > (((elementEntryData==null) ? 0 : elementCount))) {
			throw new IndexOutOfBoundsException(
				"listIterator("+index+")");
		}

        return new OSVectorIterator(this, index);
    }

	public void postInitializeContents()
	{
	}

	public void preClearContents()
	{
	}

	/**
	 * Acts only for a stored vector that has buckets: destroys each bucket with its slot array,
	 * then the bucket array. Element objects are not destroyed.
	 */
	public void preDestroyPersistent()
	{
		if( ref == null ) {
			return;
		}

		fetch();
		if( elementEntryData==null ) {
			return;
		}

		//Prefetch all entry data elements
		ObjectStore.fetch(elementEntryData);
		for (int i = 0; i < elementEntryData.length; i++) {
			elementEntryData[i].destroy();
		}
		ObjectStore.destroy(elementEntryData);
	}

	public void preFlushContents()
	{
	}

	private void recomputeHashCode()
	{
		ODITheHashCode = super.hashCode();
	}

    /**
     * Reads the value first, so an invalid index throws before anything is removed.
     */
    public synchronized Object remove(
        int index)
    {
    	Object oldValue = elementAt(index);
    	this.removeElementAt(index);
    	return oldValue;
    }

    public boolean remove(
        Object value)
    {
    	return this.removeElement(value);
    }

	/**
	 * Removes one occurrence, the last, per element of the collection, so a value listed once
	 * there but present twice here keeps one copy. Returns whether anything was removed.
	 */
	public synchronized boolean removeAll(
		Collection collection)
	{
		boolean modified = false;

       	for (Iterator i = collection.iterator(); i.hasNext(); ) {
       		Object o = i.next();
       		// Called on each pass so elementCount is loaded before it is used as the search start.
       		fetch();
        	int index = lastIndexOf(
        		o,
        		(elementEntryData==null ? 0 : elementCount));
        	if (index != -1) {
        		modified = true;
        		this.removeElementAt(index);
        	}
       	}
       	return modified;
	}

	/**
	 * Nulls every slot of the used buckets but keeps the buckets, so capacity is unchanged; a lazy
	 * vector stays lazy with its planned bucket count.
	 */
	public synchronized void removeAllElements()
	{
		// Dirty the object itself as a whole
		dirty();

		if( elementEntryData==null )
		{
			return;
		}

		//Prefetch all entrys
		if (ref != null) {
			ObjectStore.fetch(elementEntryData);
		}

		// With elementCount 0 this is still bucket 0, since -1/entryTableSize truncates to 0.
		int endIndex = (elementCount - 1) / entryTableSize;

		for(int i=0; i<=endIndex; i++)
		{
			Object[] data = dirtyBucket(i);
			for(int j=0; j<entryTableSize; j++)
			{
				data[j] = null;
			}
		}
		elementCount = 0;
	}

	public final synchronized boolean removeElement(
		Object o)
	{
		int index = indexOf(o,0);
		if( index >= 0 ) {
			removeElementAt(index);
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Shifts elements after index one place left, walking buckets upward and moving each bucket's
	 * slot 0 into the previous bucket's last slot. Example: entryTableSize 8, elementCount 10,
	 * index 3: bucket 0 shifts slots 4-7 to 3-6; bucket 1 moves slot 0 into bucket 0 slot 7 and
	 * shifts slots 1-7 to 0-6; then bucket 1 slot 7 is nulled.
	 */
	public synchronized void removeElementAt(
		int index)
	{
		fetch();

		if( (elementEntryData==null) // lazy
			|| (index >= elementCount)
			|| (index < 0) )
		{
			throw new IndexOutOfBoundsException(
				"removeElementAt("+index+")");
		}

		dirty();

		int index1 = GetElementEntryIndex(index);
		int offset = GetElementDataIndex(index);
		int endIndex1 = GetElementEntryIndex(elementCount - 1);
		int startOffset = 0;

		// Prefetch all elementEntryData
		if (ref != null) {
			ObjectStore.fetch(elementEntryData);
		}

		for(int i=index1; i<=endIndex1 ; i++)
		{
			Object[] data = dirtyBucket(i);
			if( i != index1 )
			{
				elementEntryData[i-1].elementData[entryTableSize-1] = data[startOffset];
			}
			int shiftCount = entryTableSize-offset-1;
			if (shiftCount > 0) {
				System.arraycopy(data,offset+1,data,offset,shiftCount);
			}
			startOffset = offset = 0;
		}

		// Clears the duplicate left at the end of the last used bucket, keeping slots past
		// elementCount null.
		elementEntryData[endIndex1].elementData[entryTableSize-1] = null;
		elementCount -= 1;
	}

	/**
	 * Requires fromIndex below size(), so even an empty range at the end throws. Removes
	 * toIndex-fromIndex elements by repeatedly removing at fromIndex, each call shifting the rest
	 * left.
	 */
	public synchronized void removeRange(
		int fromIndex,
		int toIndex)
	{
		if (fromIndex < 0) {
			throw new IndexOutOfBoundsException(
				"removeRange("+fromIndex+","+toIndex+")");
		}
		fetch();
		if (   (fromIndex >= (((elementEntryData==null) ? 0 : elementCount)))
			|| (toIndex > (((elementEntryData==null) ? 0 : elementCount)))
			|| (toIndex < fromIndex) )
		{
			throw new IndexOutOfBoundsException(
				"removeRange("+fromIndex+","+toIndex+")");
		}
		for (int i=fromIndex; i<toIndex; i++) {
			removeElementAt(fromIndex);
		}
	}

    /**
     * Removes every element not contained in collection, through this vector's own iterator and
     * its remove.
     */
    public synchronized boolean retainAll(
    	Collection collection)
    {
    	boolean modified = false;

        Iterator e = iterator();
        while (e.hasNext()) {
            if (!collection.contains(e.next())) {
            	modified = true;
                e.remove();
            }
        }
        return modified;
    }

    public synchronized Object set(
        int index,
        Object value)
    {
        Object oldValue = elementAt(index);
        setElementAt(value, index);
        return oldValue;
    }

	/**
	 * Replaces in place without changing elementCount; only the target bucket is marked changed.
	 */
	public synchronized void setElementAt(
		Object obj,
		int index)
	{
		fetch();

		if( (elementEntryData==null)	//lazy
			|| (index >= elementCount)
			|| (index < 0) )
		{
			throw new IndexOutOfBoundsException(
				"setElementAt("+index+")");
		}

		if( ref != null ) {
			ObjectStore.fetch(elementEntryData);
		}

		int i1 = GetElementEntryIndex(index);
		int offset = GetElementDataIndex(index);

		dirtyBucket(i1)[offset] = obj;
	}

	public static void setLazyAllocationDefault(boolean aLazyAllocationDefault) {
		lazyAllocationDefault = aLazyAllocationDefault;
	}

	/**
	 * Shrinking nulls slots from newSize to the end of the last used bucket; growing only adds
	 * capacity, relying on slots past the old count already being null. Example: entryTableSize 8,
	 * elementCount 10, newSize 5 nulls bucket 0 slots 5-7 and all of bucket 1.
	 */
	public synchronized void setSize(
		int newSize)
	{
		// Dirty the object itself as a whole
		dirty();

		// allocateBuckets resets elementCount to 0, so the comparison below treats a lazy vector
		// as empty.
		if (elementEntryData == null) {
			//if lazy and not inflated, inflate
			allocateBuckets(-elementCount);
		}

		// If new size does not grow the vector
		if( newSize <= elementCount)
		{
			int startIndex1 = GetElementEntryIndex(newSize);
			int startOffset = GetElementDataIndex(newSize);
			int endIndex1 = GetElementEntryIndex(elementCount-1);
			int endOffset = entryTableSize-1;

			// Prefetch all elementEntryData
			if (ref != null) {
				ObjectStore.fetch(elementEntryData);
			}

			for(int i=startIndex1; i<=endIndex1 ; i++)
			{
				Object[] data = dirtyBucket(i);
				for(int j=startOffset; j<=endOffset ; j++)
				{
					data[j] = null;
				}
				startOffset = 0;
			}
		}
		else{
			ensureCapacity(newSize);
		}
		elementCount = newSize;
		return;
	}

	public final int size()
	{
		fetch();
		// A lazy vector's negative count is reported as 0.
		return ((elementEntryData==null) ? 0 : elementCount);
	}

    /**
     * Sizes the result from the loaded count, then fills it through copyInto.
     */
    public synchronized Object[] toArray()
    {
    	fetch();

        Object[] result = new Object[elementEntryData==null ? 0 : elementCount];

        copyInto(result);
        return result;
    }

	/**
	 * Loads each non-null element before calling its toString and writes "(null)" for null. A lazy
	 * vector's negative count skips the loop, giving "[]".
	 */
	public final synchronized String toString()

	{
		StringBuffer tempString = new StringBuffer();
		fetch();
		tempString.append("[");

		for(int i=0; i<elementCount; i++)
		{
			if (i > 0) {
				tempString.append(", ");
			}
			Object value = elementAt(i);
			if( value==null ) {
				tempString.append("(null)");
			}
			else{
				ObjectStore.fetch(value);
				tempString.append(value.toString());
			}
		}
		tempString.append("]");
		return tempString.toString();
	}

	/**
	 * Keeps just the buckets needed for the current count, at least one even when empty since
	 * (0-1)/entryTableSize+1 is 1, destroying the extra buckets and the old array. A lazy vector
	 * is instead reset to plan one tiny bucket.
	 */
	public final synchronized void trimToSize()
	{
		fetch();

		int currentCount = (elementEntryData==null ? 0 : elementCount);
		int currentSize = ((currentCount-1)/entryTableSize)+1;


		//If lazy,then make bucket count = -1 and set the entryTableSize
		//to TINY.
		if( elementEntryData==null )
		{
			dirty();
			elementCount = -1;
			entryTableSize = TINY_ENTRY_TABLE_SIZE;
			return;
		}

		if( currentSize < elementEntryData.length )
		{
			dirty();
			OSVectorEntry[] newData  = new OSVectorEntry[currentSize];

			if( ref != null ) {
				ObjectStore.fetch(elementEntryData);
			}

			// The kept bucket objects are moved, not copied, so only those past currentSize are
			// destroyed.
			System.arraycopy(elementEntryData,0,newData,0,currentSize);

			// destroy unused buckets
			for (int i = currentSize; i < elementEntryData.length; i++) {
				elementEntryData[i].destroy();
			}
			// delete the array
			ObjectStore.destroy(elementEntryData);

			elementEntryData = newData;
		}
	}

}
