package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.FatalInternalException;
import COM.zenvenix.GenericObject;
import COM.zenvenix.ObjectNotFoundException;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.ObjectStoreException;
import COM.zenvenix.Persistent;
import COM.zenvenix.ReferencedObjectNotFoundException;
import COM.zenvenix.imp.Primes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;

/**
 * A hash table implementation of <code>OSDictionary</code>.
 *
 */

public class OSHashtable extends OSDictionary
    implements Cloneable, Serializable
{
    static final int KEYS = 0;
    static final int VALUES = 1;
    static final int ENTRIES = 2;

    /**
     * Slot array of entry chains. It is null while lazy, and its length comes from
     * Primes.nextPrime.
     */
    OSHashtableEntry[] table;
    /**
     * Entry count, except while the table is lazy: then table is null and this holds minus the
     * slot count to allocate, for example -7 for seven slots. size() reports a negative value as
     * 0.
     */
    private int nEntries;
    /**
     * The entry count at which put grows the table: slots times entriesPerSlot.
     */
    private int reorgThreshold;
    /**
     * While this is non-null, nearly every operation delegates to it and ignores table.
     */
    private OSDictionary altRep;

    /*
     * Number of entries per slot at which to reorganize the hashtable.
     */
    private static final int entriesPerSlot = 10;
    /**
     * Read by the one- and no-argument constructors. Changing it affects only tables built
     * afterwards.
     */
    private static boolean lazyAllocationDefault = false;

    /*
     * Informational instance of ClassInfo for this class
     */
    private final static ClassInfo OSHI =
        ClassInfo.register(new OSHashtableInfo());

    /**
     * Creates a new OSHashTable.
     * The hashtable can at least a initial size of 50 entries.
     */
    public OSHashtable()
    {
        // A capacity of 50 passes 5 to recommendedSlots.
        this(50);
    }

    /**
     * Creates a new OSHashTable.
     * The hashtable can at least an initial size of
     * <code>capacity</code> entries.
     *
     * @param capacity  the desired initial size of the OSHashtable
     */
    public OSHashtable(int capacity)
    {
        this(capacity, lazyAllocationDefault);
    }

    /**
     * Creates a new OSHashTable.
     * The hashtable can at least an initial size of
     * <code>capacity</code> entries.
     * <p>
     * if <code>lazyAllocation</code> is <code>true</code>, the hash table
     * array is not allocated until an entry is added to the hashtable.
     * <p>
     * @param capacity  the desired initial size of the hashtable
     * @param lazyAllocation  true if the OSHashtable's table should
     *                        be allocated lazily.
     */
    public OSHashtable(int capacity, boolean lazyAllocation)
    {
        super();
        // Zero and negative capacities are rejected.
        if (capacity <= 0)
            throw new IllegalArgumentException("OSHashtable");

        // Raising small capacities to 10 keeps capacity / entriesPerSlot at least 1. For example,
        // 3 becomes 10 and gives 1, while 25 gives 2.
        if (capacity < OSHashtable.entriesPerSlot)
            capacity = OSHashtable.entriesPerSlot;

        int slots = recommendedSlots(capacity / entriesPerSlot);

        // a lazy table remembers its slot count as a negative entry count
        if (lazyAllocation == true)
	    nEntries = -slots;
	else
	    reorg(slots, false);
    }

    /**
     * A constructor used by the core database when reconstructing a
     * persistent instance of OSHashtables from disk.
     *
     * @param instanceOfSelfInfo this parameter is ignored
     */
    protected OSHashtable(ClassInfo instanceOfSelfInfo)
    {
    }

    /*
     * non-API
     *
     * Allocate the table for a lazy-allocated Hashtable, assuming that
     * we have a negative number of unused entries which remembers the
     * recommended number of slots to allocate.
     */
    private void allocateLazyTable()
    {
        // The slot count is read from the negative nEntries before the reset. Resetting first
        // would ask reorg for zero slots, and every later slot computation would divide by zero.
        reorg(-nEntries, false);
        nEntries = 0;
    }

    /*
     * Throw null pointer exception if arg is null
     */
    private static void checkNull(Object arg, String argName, String method)
    {
        if (arg == null)
        {
            throw new NullPointerException(
                "The " + argName + " argument " +
                "to OSHashtable." + method + " is null.");
        }
    }

    /**
     * Clears this OSHashtable so that it contains no items.
     */
    public synchronized void clear()
    {
        // The object is marked modified even when altRep does the clearing.
        dirty();

        if (altRep != null) {
            altRep.clear();
            return;
        }

        int i;

        // A lazy table has nothing to clear. Returning here also keeps the negative nEntries, so
        // the remembered slot count survives.
        if (table == null)
            return;

        // Tell storage obj that we're modifying it
        if (ref != null)
            ObjectStore.dirty(table);

        // iterate through slots
        for (i=0; i<table.length; i++)
        {
            // destroy all entries in this slot
            if (table[i] != null)
                table[i].destroyChain();

            // remove pointer to destroyed entries
            table[i] = null;
        }

        // The array keeps its length and reorgThreshold is unchanged.
        nEntries = 0;
    }

    /**
     * Clears all internal data created by the core database
     * as a result of storing this object in an ObjectStore
     * or retrieving instances of the object from an ObjectStore.  After
     * a call to <code>clearContents()</code> the object may
     * be modified, but modifications are not reflected in the
     * core database.
     * <p>
     * The effects of <code>clearContents()</code> are similar to
     * those described for <code>ObjectStoreRoot.close()</code>:
     *   <ul>
     *   <li>dirty instances of this object are not flushed
     *   <li>locks on this object are released
     *   <li>any transaction in progress is not affected
     *   <li>any further access to this object may cause a different 
     *       in-memory representation of the object to be 
     *       fetched from the ObjectStore on disk.
     *   </ul>
     * <p>
     * It is usually a bad idea to call <code>ObjectStore</code> methods
     * operating on an object after that object's <code>clearContents</code>
     * method has been called.
     * <p>
     * This method exists to help release memory and improve performance.
     */
    public void clearContents()
    {
        // This also makes isLazy() report true.
        table = null;
	nEntries = 0;
	reorgThreshold = 0;
	altRep = null;
	super.clearContents();
    }

    /**
     * Removes destroyed entries from this OSHashtable.
     * <p>
     * An entry is considered destroyed if either its key or value is
     * no longer reachable in the database.
     * <p>
     * Iterators obtained before this method has been called are
     * invalidated.
     */
    public synchronized void clearDestroyed()
    {
        int  i;

        fetch();
        if (table == null)
            return;

        // Tell storage obj that we're fetching it
        if (ref != null)
            ObjectStore.fetch(table);

        // iterate through slots
        for (i=0; i<table.length; i++)
        {
            OSHashtableEntry previous = null;
            OSHashtableEntry curr  = table[i];

            // iterate through entries in this slot
            while (curr != null)
            {
                // Tell storage obj that we're fetching it
                if (ref != null)
                    ObjectStore.fetch(curr);

                // The successor is read before curr may be destroyed below.
                OSHashtableEntry next  = curr.next;

                // check if this entry has been deleted
                if (objectIsDestroyed(curr.key) ||
                    objectIsDestroyed(curr.element))
                {

                    // remove pointer to this entry
                    if (previous == null)
                    {
                        // The slot array is stored separately from this object, so replacing a
                        // chain head dirties the array. Unlinking further down changes only the
                        // previous entry.
                        if (ref != null)
                            ObjectStore.dirty(table);
                        table[i] = next;
                    }
                    else
                        previous.setNext(next);

                    // nuke the Entry from the database
                    ObjectStore.destroy(curr);
                    // The count is a field of this object, so this object is dirtied as well as
                    // the chain.
                    dirty();
                    nEntries--;
                }
                else    {
                    // only moves previous pointer if cur not currently
                    // in danger of being deleted
                    previous = curr;
                }

                curr = next;
            }
        }
    }

    /**
     * Returns a shallow copy of this <code>Hashtable</code> instance:
     * the keys and elements themselves are not cloned.
     *
     * @return  a shallow copy of this <code>Hashtable</code>.
     */
    public synchronized Object clone()
    {
        fetch();

        try
        {
            OSHashtable newTable = (OSHashtable) super.clone();

            // super.clone copied field references, so altRep is cloned to give the copy its own
            // representation.
            if (altRep != null) {
                newTable.altRep = (OSDictionary)altRep.clone();
                return newTable;
            }

            // A lazy table's copy shares the negative count and stays lazy.
            if (table == null)
                return newTable;

            // Tell storage obj that we're fetching it
            if (ref != null)
                ObjectStore.fetch(table);

            // Clone table as well
            newTable.table = new OSHashtableEntry[table.length];
            // The copy gets a fresh slot array, so relinking slots in the copy does not touch this
            // table's array.
            for (int i = 0; i < table.length; i++)
            {
                OSHashtableEntry entry = table[i];
                if (entry != null)
                    newTable.table[i] = (OSHashtableEntry) entry.clone();
            }

            return newTable;
        }
        catch (CloneNotSupportedException e)
        {
            throw new FatalInternalException("Attempt to clone OSHashtable failed");
        }
    }

    /**
     * Test if some key maps into some value in this Map.
     * This operation is more expensive than containsKey
     *
     * @param   value   a value to search for.
     * @return  true if and only if some key maps to the
     *          <code>value</code> argument in this hashtable as 
     *          determined by the <code>equals</code> method;
     *          false otherwise.
     * @exception  NullPointerException  if the value is <code>null</code>.
     */
    public synchronized boolean contains(Object value)
    {
        checkNull(value, "value", "contains");    
        fetch();

        if (altRep != null)
            return altRep.contains(value);

        if (table == null)
            return false;

        // Tell storage obj that we're fetching it
        if (ref != null)
            ObjectStore.fetch(table);

	// Each failing element comparison is remembered, but scanning goes on. A match anywhere
	// returns true, and only a fruitless scan reports the first failure, labelled as a value.
	ObjectNotFoundException er = null;
        for (int i = 0; i < table.length; i++)
	{
	    for (OSHashtableEntry e = table[i]; e != null; e = e.next)
	    {
		// Tell storage obj that we're fetching entries
		if (ref != null)
		    ObjectStore.fetch(e);
		try {
		    // equals is called on the stored element, not on the argument.
		    if (e.element.equals(value))
			return true;
		}
		catch(ObjectNotFoundException ce) {
		    if (er == null)
			er = ce;
		}
	    }
	}

	if (er != null)
	    throwReferencedObjectNotFoundException(er, false);

	return false;
    }

    /**
     * Tests if an object whose key is equal to the specified object
     * is present in this collection.
     * @param      key     possible key.
     * @return     <code>true</code> if and only if the specified object
     *             is a key in this hashtable, as determined by the
     *             <tt>equals</tt> method; <code>false</code> otherwise.
     * @exception  NullPointerException  if the key is <code>null</code>.
     * @see     OSHashtable#contains(Object)
     */
    public boolean containsKey(Object key)
    {
	return containsKey(key, false);
    }

    /**
     * Tests if an object whose key is equal to the specified object
     * is present in this collection.
     * @param      key     possible key.
     * @param      evict   if true, the target of this request will be
     *			   marked for eviction
     * @return     <code>true</code> if and only if the specified object
     *             is a key in this hashtable, as determined by the
     *             <tt>equals</tt> method; <code>false</code> otherwise.
     * @exception  NullPointerException  if the key is <code>null</code>.
     * @see     OSHashtable#contains(Object)
     */
    public synchronized boolean containsKey(Object key, boolean evict)
    {
        checkNull(key, "key", "containsKey");
        fetch();

        if (altRep != null)
            return altRep.containsKey(key);

        if (table == null)
            return false;

        OSHashtableEntry ent = findEntry(key);

        boolean retVal = ent != null;

	if (evict) 
	    ObjectStore.evict(ent, 2);

	return retVal;
    }

    /**
     * Returns true if and only if some key maps to the
     * <code>value</code> argument in this hashtable as 
     * determined by the <code>equals</code> method.
     * This operation is more expensive than containsKey
     *
     * @param   value   a value to search for.
     * @return  true if and only if some key maps to the
     *          <code>value</code> argument in this hashtable as 
     *          determined by the <code>equals</code> method;
     *          <code>false</code> otherwise.
     * @exception  NullPointerException  if the value is <code>null</code>.
     * @see     #containsKey(Object)
     * @see     #contains(Object)
     */
    public boolean containsValue(Object value)
    {
	return contains(value);
    }

    /**
     * Deletes the persistent object from its current ObjectStore.
     */
    public synchronized void destroy()
    {
        ObjectStore.destroy(this);
    }

    /**
     * Returns an enumeration of the values in this hashtable.
     *
     * @return  an enumeration of the values in this hashtable.
     * @see     OSHashtable#keys
     */
    public synchronized IndexIterator elements()
    {
        fetch();

        if (altRep != null)
            return altRep.elements();

        if (table == null)
            return EmptyEnumerator.theEmptyEnumerator;

        return new OSHashtableIterator(this, VALUES);
    }

    /**
     * Returns the set of entries
     * <p>
     * The returned Set of entries is a view backed
     * by the OSHashtable. Changes to the OSHashtable are
     * reflected by the view and changes made via methods on the
     * Set of entries (Set.remove, Set.removeAll, Set.retainAll,
     * Set.clear) modify the OSHashtable.  Changes to the associated
     * Map.Entry map values are also reflected in the OSHashtable
     *
     * @return  a Set of OSHashtableEntry's.
     */
    public synchronized Set entries()
    {
	if (altRep != null)
	    return altRep.entries();

	return new OSHashtableSetView(this, ENTRIES);
    }


    /*
     * non-API
     *
     * Internal method to find an OSHashtable entry given a key Object.
     */
    private OSHashtableEntry findEntry(Object key)
    {
        int hash = key.hashCode();

        // Tell storage obj that we're fetching it
        if (ref != null)
            ObjectStore.fetch(table);

        // Masking the sign bit keeps the modulo non-negative. For example, hash -1 becomes
        // 2147483647, which in a 7-slot table gives slot 1. This needs a non-null table of
        // positive length, so callers check for null first.
        int slot = (hash & 0x7FFFFFFF) % table.length;
	// A stored key that can no longer be fetched makes its comparison throw. Only the first such
	// failure is kept, and it is raised only if no other entry in the slot matches.
	ObjectNotFoundException er = null;
	for (OSHashtableEntry retVal = table[slot]; retVal != null;
	     retVal = retVal.next) {
	    try {
		if (matchEntry(retVal, key, hash))
		   return retVal;
	    }
	    catch (ObjectNotFoundException ce) {
		if (er == null)
		    er = ce;
	    }
	}
	if (er != null)
	    throwReferencedObjectNotFoundException(er, true);
	return null;
    }

    /**
     * Put this object's contents by storing fields in
     * the GenericObject g, which is passed by the system.
     */
    public void flushContents(GenericObject g)
    {
        // Field numbers 1 to 4 must agree with initializeContents and with the field layout
        // registered in OSHI.
        g.setArrayField(1, table, OSHI);
        g.setIntField(2, nEntries, OSHI);
        g.setIntField(3, reorgThreshold, OSHI);
        g.setClassField(4, altRep, OSHI);

        super.flushContents(g);
    }

    /**
     * Returns the value to which the key is mapped in this database.
     *
     * @param   key   a key in the hashtable.
     * @return  the value to which the key is mapped in this hashtable;
     *          <code>null</code> if the key is not mapped to any value in
     *          this hashtable.
     * @see     #put(Object, Object)
     * @exception  NullPointerException  if the key is <code>null</code>.
     */
    public Object get(Object key)
    {
	return get(key, false);
    }

    /**
     * Returns the value to which the key is mapped in this database.
     *
     * @param   key   a key in the hashtable.
     * @param   evict if true, the target of this request will be
     *		      marked for eviction at commit time
     * @return  the value to which the key is mapped in this hashtable;
     *          <code>null</code> if the key is not mapped to any value in
     *          this hashtable.
     * @see     #put(Object, Object)
     * @exception  NullPointerException  if the key is <code>null</code>.
     */
    public synchronized Object get(Object key, boolean evict)
    {
        checkNull(key, "key", "get");    
        fetch();

        if (altRep != null)
            return altRep.get(key);

        if (table == null)
            return null;

        OSHashtableEntry ent = findEntry(key);

        if (ent == null)
            return null;

        Object retVal = ent.element;

	if (evict) 
	    ObjectStore.evict(ent, 2);

	return retVal;
    }

    /**
     * Returns the matching object that was previously stored as a key in
     * the OSHashtable.  get and put use equals() to compare objects. Using
     * getKey, an application can retrieve the key that was inserted: (i)
     * for use in other services that need reference identity; (ii)
     * for obtaining some canonical representation of the key object, or (iii)
     * to maintain referential ownership of the key object even if it is
     * used to retrieve the value object.
     * <p>
     * @param key		this parameter is an object that is equivalent
     *				to the object that was stored as the key.
     *				Note that this is not necessarily the actual
     *                          instance of the object that was stored as a
     *                          key in the OSHashtable. In most cases, the
     *                          client can simply use the same instance and
     *                          the matching key will be returned, but it is
     *				possible, when persistence is involved, that
     *				the actual object stored may differ in one case
     *				(such as instances of string) yet be equivalent.
     *				care should be taken with getKey. If this
     *				is used to retrieve the actual instance it
     *				essentially pins down that instance. This
     *				instance takes precedence over whatever part
     *				of the transitive closure it was once part
     *				that may have been subjected to an evict or
     *				clearContents directive. There is no guarantee
     *			       	that the key object will be managed.
     * @return  the key to which the key is mapped in this hashtable;
     *          <code>null</code> if the key is not mapped to any value in
     *          this hashtable.
     * @throws  NullPointerException  if the <code>key</code> is 
     *          <code>null</code>.
     * @throws  ObjectNotFoundException when deferenced using methods
     *		of the Object class.
     * @see     #containsKey(Object)
     */
    public Object getKey(Object key)
    {
	return getKey(key, false);
    }

    /**
     * Returns the matching object that was previously stored as a key in
     * the OSHashtable.  get and put use equals() to compare objects. Using
     * getKey, an application can retrieve the key that was inserted: (i)
     * for use in other services that need reference identity; (ii)
     * for obtaining some canonical representation of the key object, or (iii)
     * to maintain referential ownership of the key object even if it is
     * used to retrieve the value object.
     * <p>
     * @param key		this parameter is an object that is equivalent
     *				to the object that was stored as the key.
     *				Note that this is not necessarily the actual
     *                          instance of the object that was stored as a
     *                          key in the OSHashtable. In most cases, the
     *                          client can simply use the same instance and
     *                          the matching key will be returned, but it is
     *				possible, when persistence is involved, that
     *				the actual object stored may differ in one case
     *				(such as instances of string) yet be equivalent.
     *				care should be taken with getKey. If this
     *				is used to retrieve the actual instance it
     *				essentially pins down that instance. This
     *				instance takes precedence over whatever part
     *				of the transitive closure it was once part
     *				that may have been subjected to an evict or
     *				clearContents directive. There is no guarantee
     *			       	that the key object will be managed.
     * @param evict             if true, the target of this request will be
     *		                marked for eviction at commit time
     * @return  the key to which the key is mapped in this hashtable;
     *          <code>null</code> if the key is not mapped to any value in
     *          this hashtable.
     * @throws  NullPointerException  if the <code>key</code> is 
     *          <code>null</code>.
     * @throws  ObjectNotFoundException when deferenced using methods
     *		of the Object class.
     * @see     #containsKey(Object)
     */
    public synchronized Object getKey(Object key, boolean evict)
    {
        checkNull(key, "key", "getKey");
	fetch();

        if (altRep != null)
            return altRep.getKey(key);

        if (table == null)
            return null;

	OSHashtableEntry ent = findEntry(key);

	if (ent == null)
            return null;

	Object retVal = ent.key;

	if (evict) 
	    ObjectStore.evict(ent, 2);

	return retVal;
    }

    /**
     * Returns the default for whether OSHashTables are lazy-allocated
     * or not.
     * @see #setLazyAllocationDefault
     */
    public static boolean getLazyAllocationDefault()
    {
	return lazyAllocationDefault;
    }


    /*
     * non-API
     *
     * Expand the size of the table by a factor of 3/2.
     */
    private void grow()
    {
        // For example, 7 slots gives 21 / 2 = 10, which is passed to recommendedSlots. The
        // threshold then becomes the new slot count times 10.
        int newLength = recommendedSlots((table.length * 3) / 2);
        reorg(newLength, false);
    }


    /**
     * Initialize this object's contents by retrieving fields
     * from the GenericObject g, which is passed by the system.
     */
    public void initializeContents(GenericObject g)
    {
        // Field numbers must agree with flushContents.
        table = (OSHashtableEntry[]) g.getArrayField(1, OSHI);
        nEntries = g.getIntField(2, OSHI);
        reorgThreshold = g.getIntField(3, OSHI);
        altRep = (OSDictionary)g.getClassField(4, OSHI);

        super.initializeContents(g);
    }

    /**
     * Returns <code>true</code> if this collection contains no items.
     *
     * @return  <code>true</code> if this hashtable maps no keys to values;
     *          <code>false</code> otherwise.
     * @see     #size()
     */
    public boolean isEmpty()
    {
        fetch();

        if (altRep != null)
            return altRep.isEmpty();

        // a lazy table has not been allocated and holds no entries
        if (table==null)
            return true;

        if (nEntries != 0)
            return false;

        return ((nEntries == 0));
    }

    /**
     * isLazy - Returns <code>true</code> if this OSHashtable is
     * lazy-allocated.
     */
    public boolean isLazy()
    {
	return (table == null);
    }

    /**
     * Returns the set of keys in this hashtable.
     * <p>
     * The returned Set of keys is an active view backed
     * by the OSHashtable. Changes to the OSHashtable are
     * reflected by the view and changes made via methods on the
     * Set of keys (Set.remove, Set.removeAll, Set.retainAll,
     * Set.clear) modify the OSHashtable.
     *
     * @return  active set of the keys in this hashtable.
     */
    public synchronized Set keySet()
    {
	if (altRep != null)
	    return altRep.keySet();

	return new OSHashtableSetView(this, KEYS);
    }

    /**
     * Returns an enumeration of the keys in this hashtable.
     *
     * @return  an enumeration of the keys in this hashtable.
     * @see     OSHashtable#elements
     */
    public synchronized IndexIterator keys()
    {
        fetch();

        if (altRep != null)
            return altRep.keys();

        if (table == null)
            return EmptyEnumerator.theEmptyEnumerator;
        else
            return new OSHashtableIterator(this, KEYS);
    }

    /*
     * non-API
     *
     * Tests whether an entry holds the given key and hash code.
     */
    private boolean matchEntry(OSHashtableEntry entry, Object key, int hash)
    {
        // Tell storage obj that we're fetching it
        if (ref != null)
            ObjectStore.fetch(entry);

        // The cached hash is compared first, so equals runs only on likely matches. equals is
        // called on the argument, with the stored key passed in. Callers catch
        // ObjectNotFoundException from this method.
        if (entry.hash == hash && key.equals(entry.key))
            return true;
        return false;
    }

    private boolean objectIsDestroyed(Object obj)
    {
        if (obj != null)
        {
            try
            {
                ObjectStore.fetch(obj);
                return false;
            }
            catch (ObjectNotFoundException e) {}
        }
        // A null reference counts as destroyed, as does one whose fetch throws
        // ObjectNotFoundException.
        return true;
    }

    /**
     * Used by the database to release persistent resources
     * owned by this object.
     */
    public void preDestroyPersistent()
    {
        // If the hashtable isn't persistent, we don't have anything
        // to destroy.
        if (ref == null)
            return;

        fetch();

        if (table == null)
            return;

        // Tell storage obj that we're fetching it
        ObjectStore.fetch(table);

        // iterate through elements, preDestroying the entries
        for (int i = 0; i < table.length; i++)
        {
            // Each chain is destroyed before the array that holds it.
            if (table[i] != null)
                table[i].destroyChain();
        }

        // now, destroy the table itself
        ObjectStore.destroy(table);
    }

    /**
     * Maps the specified <code>key</code> to the specified
     * <code>value</code> in this hashtable. Both the key and
     * the value must be non-null.
     * The value can be retrieved by calling the <code>get</code> method
     * with a key that is equal to the original key.
     *
     * @param key     the hashtable key.
     * @param value   the value.
     * @return     the previous value to which the key was mapped in this
     *             hashtable, or <code>null</code> if the key did not have a
     *             previous mapping.
     * @exception  NullPointerException  if key or value are <code>null</code>.
     * @see     OSHashtable#get(Object)
     */
    public synchronized Object put(Object key, Object value)
    {
        checkNull(key, "key", "put");
        checkNull(value, "value", "put");

        fetch();

        if (altRep != null)
            return altRep.put(key, value);

        // The first put on a lazy table allocates it, using the remembered slot count.
        if (table == null)
            allocateLazyTable();
        else if (ref != null)
            ObjectStore.fetch(table);

        int hash = key.hashCode();
        int slot = (hash & 0x7FFFFFFF) % table.length;
        OSHashtableEntry entry = null;
	ObjectNotFoundException er = null;
        // iterate through entries in this slot
        for (entry = table[slot]; entry != null; entry = entry.next)
	{
	    boolean  matchEntry = false;
	    try {
	        matchEntry = matchEntry(entry, key, hash);
	    }
	    catch (ObjectNotFoundException ce) {
		if (er == null)
		    er = ce;
	    }
            if (matchEntry)
            {
                // Replacing a value changes only the entry. The table array and the count stay as
                // they are.
                if (ref != null)
                    ObjectStore.dirty(entry);
                Object oldVal = entry.element;
                entry.element = value;
                return oldVal;
            }
        }

	// A key equal to the argument replaces the value above even if other entries failed to
	// compare. With no match, an entry that could not be compared might still hold an equal key,
	// so put throws instead of adding a second mapping.
	if (er != null)
	    throwReferencedObjectNotFoundException(er, true);

        // entry not found - add it
        if (nEntries == reorgThreshold)
        {
            grow();
        }

        dirty();
        nEntries++;

        // grow() may have changed table.length, so the slot is computed again against the current
        // array.
        slot = (hash & 0x7FFFFFFF) % table.length;
        entry = new OSHashtableEntry(key, value, hash);
        // if entry is being put at top of slot,
        // table needs to be updated in addition to the
        // Entry.
        if (ref != null)
            ObjectStore.dirty(table);

        // New entries go to the head of their chain.
        entry.next = table[slot];
        table[slot] = entry;


        return null;
    }

    /**
     * Maps all of the key-value pairs from map to
     * key-value pairs in this collection.  If map
     * defines a key-value pair that has the same key as
     * an existing entry in this dictionary, then its value will
     * replace the existing value in the dictionary.
     *
     * @param t           a dictionary whose contents are
     *                    to be maintained by this one
     * @effects New dictionary has exactly the contents of t,
     *        except that keys already mapped in the old
     *        dictionary have their values replaced by
     *        the values in t.
     */
    public synchronized void putAll(Map t)
    {
        // Pairs are added one by one through put, so a null key or value stops the loop and leaves
        // the earlier pairs added.
        Iterator i = t.entries().iterator();
        while (i.hasNext()) {
	    Map.Entry entry = (Map.Entry) i.next();
	    put(entry.getKey(), entry.getValue());
        }
    }

    private void readObject(ObjectInputStream s)
             throws IOException, ClassNotFoundException
    {
	// The stream layout matches writeObject: array length, entry count, threshold, altRep, then
	// one key and value per entry.
	int arraysize = s.readInt();
	int nelements = s.readInt();
	reorgThreshold = s.readInt();
	altRep = (OSDictionary)s.readObject();

        // writeObject stores a lazy table as length 0 with a negative count, and no pairs follow.
        // The table stays null here.
        if (nelements<0)
	    return;

	// The array takes the written length before any put, and put recomputes each key's hash code
	// as it reinserts the pair.
	table = new OSHashtableEntry[arraysize];
	// put increments the count, so it starts from zero rather than the value read from the stream.
	nEntries = 0;
	for (int i=0; i<nelements; i++) {
            Object k = s.readObject();
            Object v = s.readObject();
            put(k, v);
        }
    }


    /*
     * non-API
     *
     * Get the prime number of slots to use for the desired capacity.
     */
    private int recommendedSlots(int capacity)
    {
        return Primes.nextPrime(capacity);
    }


    /**
     * Recalculates the hash code of each key and redistributes the
     * entries over a new table of the current size.
     */
    public void rehash()
    {
        // The table must be allocated. The length stays the same, and every entry's stored hash is
        // recalculated.
        fetch();
        // force rehashing
        reorg(table.length, true);
    }

    /**
     * Removes the key (and its corresponding value) from this 
     * hashtable. This method does nothing if the key is not in the hashtable.
     *
     * @param   key   the key that needs to be removed.
     * @return  returns the value that was previously associated with the key,
     *          or <code>null</code> if the key was not associated with a value
     * @exception  NullPointerException  if the key is <code>null</code>.
     */
    public synchronized Object remove(Object key)
    {
        checkNull(key, "key", "remove");
        fetch();

        if (altRep != null)
            return altRep.remove(key);

        if (table == null)
            return null;

        // Tell storage obj that we're fetching it
        if (ref != null)
            ObjectStore.fetch(table);

        int hash = key.hashCode();
        int slot  = (hash & 0x7FFFFFFF) % table.length;

        OSHashtableEntry previous = null;
	ObjectNotFoundException er = null;
        // previous trails entry so a match can be unlinked. Unlinking the head dirties the table
        // array; unlinking further down dirties previous.
        for (OSHashtableEntry entry = table[slot]; entry != null; entry = entry.getNext()) 
	{
	    boolean  matchEntry = false;
	    try {
	        matchEntry = matchEntry(entry, key, hash);
	    }
	    catch (ObjectNotFoundException ce) {
		if (er == null)
		    er = ce;
	    }
	    if (matchEntry)
	    {
		Object val = entry.element;
                if (previous == null)
		{
                    if (ref != null)
		        ObjectStore.dirty(table);

                    table[slot] = entry.next;
                }
		else
		{
                    if (ref != null)
		        ObjectStore.dirty(previous);

                    previous.next = entry.next;
                }

		// nuke the Entry from the database
		ObjectStore.destroy(entry);
		dirty();
		nEntries--;

		return val;
            }
            previous = entry;
        }

	if (er != null)
	    throwReferencedObjectNotFoundException(er, true);

	return null;
    }

    /**
     * Removes the first entry whose value is equal to the given value.
     *
     * @param   value   value being removed.
     * @return  true if an item was removed from table
     * @exception  NullPointerException  if the value is <code>null</code>.
     */
    public synchronized boolean removeValue(Object value)
    {
        checkNull(value, "value", "removeValue");
        fetch();

        if (altRep != null)
            return altRep.removeValue(value);

        if (table == null)
            return false;

        // Tell storage obj that we're fetching it
        if (ref != null)
            ObjectStore.fetch(table);

	ObjectNotFoundException er = null;
        // This is a linear scan in slot order. Only the first equal value is removed, and a match
        // returns before any remembered failure is raised.
        for (int i = 0; i < table.length; i++)
	{
	    OSHashtableEntry previous = null;
	    for (OSHashtableEntry entry = table[i]; entry != null; entry = entry.next)
	    {
		// Tell storage obj that we're fetching it
		if (ref != null)
		    ObjectStore.fetch(entry);

		try {
		    // equals is called on the stored element, not on the argument.
		    if (entry.element.equals(value))
		    {
                        if (previous == null)
		        {
                            // entry is first on chain
                            if (ref != null)
                                ObjectStore.dirty(table);

                            table[i] = entry.next;
		        }
		        else
		        {
                            if (ref != null)
                                ObjectStore.dirty(previous);

                            previous.next = entry.next;
		        }

		        // nuke the Entry from the database
		        ObjectStore.destroy(entry);
		        dirty();
		        nEntries--;
		        return true;
		    }
		}
		catch(ObjectNotFoundException ce) {
		    if (er == null)
			er = ce;
		}
	    	// previous advances past entries that failed to compare, so they stay linked.
	    	previous = entry;
	    }
	}
	if (er != null)
	    throwReferencedObjectNotFoundException(er, false);
	return false;
    }

    /*
     * non-API
     *
     * Reorganize the hashtable.  If rehash==true, recalculate the hash code
     * of each object before connecting it to a new slot.
     */
    private void reorg(int newLength, boolean rehash)
    {
        dirty();
        // The threshold is always ten entries per slot, so a 7-slot table holds 70 entries before
        // put grows it. newLength must be positive, or the slot computation below divides by zero.
        reorgThreshold = newLength * entriesPerSlot;
        OSHashtableEntry[] newTable = new OSHashtableEntry[newLength];

        // copy existing hashtable
 
        if (table != null)
	{
            // Tell storage obj that we're fetching it
            if (ref != null)
                ObjectStore.fetch(table);

            for (int slot = 0; slot < table.length; slot++)
	    {
                OSHashtableEntry entry = table[slot];
                while (entry != null)
		{
                    // The successor is saved before setNext overwrites the link. Entries are
                    // relinked, not copied, and each is pushed onto the head of its new chain, so
                    // chain order is not preserved.
                    OSHashtableEntry next = entry.getNext();
		    if (rehash)
			entry.rehash();
                    int newSlot = (entry.hash & 0x7FFFFFFF) % newTable.length;
                    entry.setNext(newTable[newSlot]);
                    newTable[newSlot] = entry;
                    entry = next;
                }
            }
            // Only the old array is destroyed. The entries now hang off newTable.
            ObjectStore.destroy(table);
        }
        table = newTable;
    }

    /**
     * Sets the default for whether OSHashTables are lazy-allocated
     * or not.
     * @see #getLazyAllocationDefault
     */
    public static void setLazyAllocationDefault(boolean flag)
    {
	lazyAllocationDefault = flag;
    }

    /**
     * Returns the number of mappings(keys) in this hashtable.
     * @return  the number of keys in this hashtable.
     */
    public int size()
    {
        fetch();

        // A negative count marks a lazy table with no entries.
        if (nEntries < 0)
            return 0;

        if (altRep != null)
            return altRep.size();

        return nEntries;
    }

    /*
     * non-API
     *
     * Transform ObjectNotFoundException into ReferencedObjectNotFoundException
     * including a verbose translation of the stack trace.
     */
    private static void throwReferencedObjectNotFoundException(
	ObjectNotFoundException er, boolean key)
    {
	ByteArrayOutputStream ba_out = new ByteArrayOutputStream();
	PrintWriter out = new PrintWriter(ba_out);
	er.printStackTrace(out);
	// The writer is flushed so the captured stack trace reaches ba_out before its text is used.
	out.flush();
	String obj = key ? "key" : "value";
	throw new ReferencedObjectNotFoundException(
	    "A " + obj + " object referenced by this OSHashtable was " +
	    "was not found.  This object may have been destroyed by an " +
	    "earlier operation.  You can use the clearDestroyed() method to " +
	    "clear any entries from this OSHashtable which reference " +
	    "destroyed objects.\n" +
	    "Stack trace at point of original failure:\n" +
	    "*****************************************\n" +
	    ba_out +
	    "*****************************************\n");
    }

    /**
     * Returns a rather long string representation of this hashtable.
     * The string has the form: "[[key1,element1][key2,element2]]".
     */
    public synchronized String toString()
    {
        fetch();

        if (altRep != null)
            return altRep.toString();

        // Each value is looked up again through get, so a key whose value is missing shows as a
        // failed lookup.
        Enumeration e = keys();
        StringBuffer s = new StringBuffer();

        s.append("[");

        while (e.hasMoreElements())
        {   
            Object key = e.nextElement();
            ObjectStore.fetch(key);
            Object val = get(key);
            ObjectStore.fetch(val);

            s.append("["); 
            s.append(key.toString());
            s.append(",");

            // A value that is this table itself prints as "this", so toString does not call back
            // into itself. Keys get no such check.
            if (val == this)
                s.append("this");
            else
                s.append(val.toString());

            s.append("]");
        }   
        s.append("]");
        return s.toString();
    }   

    /**
     * Returns a Collection view of the values in this hashtable.
     * <p>
     * The returned Collection is an active view backed
     * by the OSHashtable. Changes to the OSHashtable are
     * reflected by the view and changes made via methods on the
     * collection (Set.remove, Set.removeAll, Set.retainAll,
     * Set.clear) result in changes to the OSHashtable.
     *
     * @return  a Collection view of the values in this hashtable.
     */
    public synchronized Collection values()
    {
        if (altRep != null)
            return altRep.values();

        return new OSHashtableCollectionView(this, VALUES);
    }

	
    /**
     * Writes this Persistent Object out to a stream.
     * Throws an ObjectStoreException if a deep fetch of this object was not
     * done immediately prior to this object being streamed out. The method
     * streams out this object's keys and values to the argument stream.
     *
     * @param stream the stream to pickle this Object to
     * @exception IOException exception from an underlying stream occurred
     * @exception ObjectStoreException user did not invoke a deep fetch
     *				on this object prior to streaming the object.
     * @see ObjectStore#deepFetch
     */
    private void writeObject(ObjectOutputStream stream) 
                                                throws IOException
    {
	// A remaining read barrier means the contents have not been deep-fetched, so the fields below
	// might not be loaded yet.
	if (Persistent.hasReadBarrier(this)) { 
	    throw new ObjectStoreException("OSHashtable.writeObject() invoked" +
	    " without a preceding call to ObjectStore.deepFetch()");
	}

	// A lazy table writes length 0 together with its negative count.
	stream.writeInt(table != null ? table.length : 0);
	stream.writeInt(nEntries);
	stream.writeInt(reorgThreshold);
	stream.writeObject(altRep);
	int count = 0;

	if (table != null) {
	    for (int i=0; i<table.length; i++) {
		for (OSHashtableEntry o=table[i]; o != null; o = o.next) {
		    stream.writeObject(o.key);
		    stream.writeObject(o.element);
		    count++;
		}
	    }
	}

	// Zero entries counted against a non-zero cached count is reported as a missing deep fetch.
	// Any other mismatch means the cached count and the chains disagree.
	if (count != nEntries && (table != null || nEntries >= 0))
	    if (count == 0)
		throw new ObjectStoreException("OSHashtable.writeObject() " +
		 "invoked without a preceding call to ObjectStore.deepFetch()");
	    else
		throw new FatalInternalException("OSHashtable is inconsistent. "+
		 "Cached element count(" + nEntries + ") != computed element "+
		 "count(" + count + ").");

	if (count != nEntries && (table != null || nEntries >= 0))
	    if (count == 0)
		throw new ObjectStoreException("OSHashtable.writeObject() " +
		 "invoked without a preceding call to ObjectStore.deepFetch()");
	    else
		throw new FatalInternalException("OSHashtable is inconsistent. "+
		 "Cached element count(" + nEntries + ") != computed element "+
		 "count(" + count + ").");

    }

}
