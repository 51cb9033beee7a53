package COM.zenvenix.imp;

import java.util.Enumeration;

/**
 * A hash table keyed directly by an int, with no key objects. The key is its own hash, and entries
 * match on that int alone. No method is synchronized.
 */
public class SimpleHashtable {

    /**
     * The hash table data.
     */
    private HashtableEntry table[];

    /**
     * The total number of entries in the hash table.
     */
    private int count;

    /**
     * Rehashes the table when count reaches this threshold.
     */
    private int threshold;

    /**
     * The load factor for the hashtable.
     */
    private float loadFactor;

    /**
     * Constructs a new, empty hashtable with a default capacity and load factor.
     * The default capacity is 101 and the default load factor is 0.75.
     */
    public SimpleHashtable() {
        this(101, 0.75f);
    }

    /**
     * Constructs a new, empty hashtable with the specified initial capacity
     * and default load factor.
     *
     * @param   initialCapacity   the initial capacity of the hashtable.
     * @exception IllegalArgumentException if the initial capacity is less
     *              than or equal to zero.
     */
    public SimpleHashtable(int initialCapacity) {
        this(initialCapacity, 0.75f);
    }

    /**
     * Constructs a new, empty hashtable with the specified initial
     * capacity and the specified load factor.
     *
     * @param      initialCapacity   the initial capacity of the hashtable.
     * @param      loadFactor        the load factor of the hashtable.
     * @exception  IllegalArgumentException  if the initial capacity is less
     *             than or equal to zero, or if the load factor is less than
     *             or equal to zero.
     */
    public SimpleHashtable(int initialCapacity, float loadFactor) {
        // Rejects a capacity or load factor of zero or less. With the defaults, 101 * 0.75 gives a
        // threshold of 75.
        if ((initialCapacity <= 0) || (loadFactor <= 0.0))
            throw new IllegalArgumentException();
        this.loadFactor = loadFactor;
        table = new HashtableEntry[initialCapacity];
        threshold = (int)(initialCapacity * loadFactor);
    }

    /**
     * Clears this hashtable so that it contains no keys.
     */
    public void clear() {
        HashtableEntry tab[] = table;
        // Empties every bucket but keeps the current capacity and threshold.
        for (int index = tab.length; --index >= 0; )
            tab[index] = null;
        count = 0;
    }

    /**
     * Tests if the specified value is a key in this hashtable.
     *
     * @param  objRef   the key to test.
     * @return  <code>true</code> if the value is a key in this
     *          hashtable;
     *          <code>false</code> otherwise.
     */
    public boolean containsKey(int objRef) {
        HashtableEntry tab[] = table;
        // Masking the sign bit keeps the index non-negative for negative keys. For example, -1
        // becomes 0x7FFFFFFF before the modulo.
        HashtableEntry e = tab[(objRef & 0x7FFFFFFF) % tab.length];
        while (e != null) {
	    if (e.hash == objRef)
	        return true;

    	    e = e.next;
        }
        return false;
    }

    /**
     * Returns an enumeration of the values in this hashtable.
     *
     * @return  an enumeration of the values in this hashtable.
     * @see     java.util.Enumeration
     */
    public Enumeration elements() {
        return new SimpleHashtableEnumerator(table, false);
    }

    /**
     * Returns the value to which the specified key is mapped in this
     * hashtable.
     *
     * @param   objRef   a key in the hashtable.
     * @return  the value to which the key is mapped in this hashtable;
     *          <code>null</code> if the key is not mapped to any value in
     *          this hashtable.
     */
    public Object get(int objRef) {
        HashtableEntry tab[] = table;
        HashtableEntry e = tab[(objRef & 0x7FFFFFFF) % tab.length];
        while (e != null) {
            if (e.hash == objRef)
                return e.value;

            e = e.next;
        }
        return null;
    }

    /**
     * Tests if this hashtable maps no keys to values.
     *
     * @return  <code>true</code> if this hashtable maps no keys to values;
     *          <code>false</code> otherwise.
     */
    public boolean isEmpty() {
        return (count == 0);
    }

    /**
     * Returns an enumeration of the keys in this hashtable.
     *
     * @return  an enumeration of the keys in this hashtable.
     * @see     java.util.Enumeration
     */
    public Enumeration keys() {
        return new SimpleHashtableEnumerator(table, true);
    }

    /**
     * Maps the specified key to the specified value in this hashtable.
     *
     * @param   objRef  the hashtable key.
     * @param   value   the value.
     * @return  the previous value to which the key was mapped in this hashtable,
     *          or <code>null</code> if the key did not have a previous
     *          mapping.
     */
    public Object put(int objRef, Object value) {
        // value can be null

        // Makes sure the key is not already in the hashtable.
        HashtableEntry tab[] = table;
        int hash = objRef;
        int index = (hash & 0x7FFFFFFF) % tab.length;
        HashtableEntry e = tab[index];
        while (e != null) {
            if (e.hash == objRef) {
                Object old = e.value;
                e.value = value;
                return old;
            }
            e = e.next;
        }

        // Growth is checked only for new keys and before inserting. With threshold 75, adding the
        // 76th key rehashes first. The recursive put then recomputes the index against the new
        // array.
        if (count >= threshold) {
            // Rehash the table if the threshold is reached
            rehash();
            return put(objRef, value);
        }

        // Creates the new entry.
        HashtableEntry next = new HashtableEntry();
        next.hash = objRef;
        next.value = value;
        next.next = tab[index];
        tab[index] = next;
        count++;
        return null;
    }

    /**
     * Rehashes the contents of the hashtable into a hashtable with a
     * larger capacity. This method is called automatically when the
     * number of keys in the hashtable reaches this hashtable's capacity
     * times its load factor.
     */
    protected void rehash() {
        int oldCapacity = table.length;
        HashtableEntry oldTable[] = table;

        // Capacity grows to 2n+1, keeping it odd: 101 becomes 203, and the threshold becomes
        // (int)(203 * 0.75) = 152.
        int newCapacity = oldCapacity * 2 + 1;
        HashtableEntry newTable[] = new HashtableEntry[newCapacity];

        threshold = (int)(newCapacity * loadFactor);
        table = newTable;

        // Entries are relinked rather than copied, so their order within a bucket can change.
        for (int i = oldCapacity ; i-- > 0 ;) {
            for (HashtableEntry old = oldTable[i] ; old != null ; ) {
                HashtableEntry e = old;
                old = old.next;

                int index = (e.hash & 0x7FFFFFFF) % newCapacity;
                e.next = newTable[index];
                newTable[index] = e;
            }
        }
    }

    /**
     * Removes the key (and its corresponding value) from this
     * hashtable. This method does nothing if the key is not in the hashtable.
     *
     * @param   objRef   the key that needs to be removed.
     * @return  the value to which the key had been mapped in this hashtable,
     *          or <code>null</code> if the key did not have a mapping.
     */
    public Object remove(int objRef) {
        HashtableEntry tab[] = table;
        int hash = objRef;
        int index = (hash & 0x7FFFFFFF) % tab.length;
        HashtableEntry e = tab[index];
        // Only the first matching entry is unlinked. count drops only when a key was found.
        for (HashtableEntry prev = null; e != null; prev = e, e = e.next) {
            if (e.hash == objRef) {
                if (prev != null)
                    prev.next = e.next;
                else
                    tab[index] = e.next;
                count--;
                return e.value;
            }
        }
        return null;
    }

    /**
     * Returns the number of keys in this hashtable.
     *
     * @return  the number of keys in this hashtable.
     */
    public int size() {
        return count;
    }
}
