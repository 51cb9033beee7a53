package COM.zenvenix.util;

import COM.zenvenix.ObjectStore;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
  * Enumerate operations for the OSHashtable driver.
  *
  */

class OSHashtableIterator implements Enumeration, IndexIterator {

    private OSHashtable hashtable;
    private int enumerateWhat;

    /**
     * Index of the bucket holding nextEntry. Starting at -1 makes the pre-increment in
     * findNextEntry check slot 0 first.
     */
    private int slot;

    // Current and next entries will become illegal
    // if the hashtable is changed during traversal.
    private OSHashtableEntry currEntry;
    private OSHashtableEntry nextEntry;

    private StringCharIterator stringKeyCharIterator;

    /**
     * Creates a new object for iterating over objects in the
     * provided OSHashtable.
     *
     * @param   hashtable     hashtable to traverse.
     * @param   enumerateWhat what to enumerate (keys, elements, or both).
     */

    OSHashtableIterator(OSHashtable hashtable, int enumerateWhat) {
	this.hashtable = hashtable;
	ObjectStore.fetch(this.hashtable);
	ObjectStore.fetch(this.hashtable.table);
	this.enumerateWhat = enumerateWhat;

	// slot variable indexes current slot of iteration
	slot = -1;

	this.currEntry = null;
	this.nextEntry = null;

	// Preloads nextEntry so that hasNext is correct before the first advance. On an empty table it
	// stays null.
	findNextEntry();
    }
    
    /**
     * Advances the iterator to the next item.
     */
    public void advance() {
	// nextEntry is always one step ahead of currEntry, so null here means the traversal is
	// exhausted.
	if (nextEntry == null) {
	    throw new NoSuchElementException("OSHashtableIterator");
	}

	currEntry = nextEntry;
	ObjectStore.fetch(currEntry);

	findNextEntry();
    }

    /**
     * Compares the key at the current position with the provided key.
     *
     * @param   key  the key to compare with.
     * @return  0 if these are equal, 1 otherwise.
     */
    public int compareKey(Object key) {
	if (currEntry == null)
	    throw new NoSuchElementException("OSHashtableIterator");

	ObjectStore.fetch(currEntry);
	Object myKey = currEntry.key;
	// Returns only 0 or 1, never a negative order.
	return myKey.equals(key)? 0 : 1;
    }

    public Object currentKey() {
	if (currEntry == null)
	    throw new NoSuchElementException("OSHashtableIterator");

	ObjectStore.fetch(currEntry);
	return currEntry.key;
    }

    public CharIterator currentStringKeyCharIterator() {
	// A single StringCharIterator is reused, so an iterator returned earlier is reset to the
	// current key. A non-String key makes the cast throw ClassCastException.
	if (stringKeyCharIterator == null)
	    stringKeyCharIterator = new StringCharIterator(
		(String)currentKey());
	else
	    stringKeyCharIterator.reset((String)currentKey());
	return stringKeyCharIterator;
    }

    /**
     * Returns the value at the current position.
     *
     * @return value at the current position.
     */
    public Object currentValue() {
	if (currEntry == null)
	    throw new NoSuchElementException("OSHashtableIterator");

	ObjectStore.fetch(currEntry);
	return currEntry.element;
    }

    /**
     * Moves nextEntry to the OSHashtableEntry after the current one.
     */
    private void findNextEntry() {
	// First follow the chain within the current bucket.
	if (nextEntry != null) {	// advance to next entry
	    ObjectStore.fetch(nextEntry);
	    nextEntry = nextEntry.next;
	}

	if (nextEntry == null) {	// then advance to next non-empty slot
	    ObjectStore.fetch(hashtable);
	    ObjectStore.fetch(hashtable.table);
	    // The bound length - 1 keeps ++slot inside the array. With length 4 and slot 3 the body no
	    // longer runs and nextEntry stays null, which ends the iteration.
	    for (; slot < hashtable.table.length - 1; ) {
		if (hashtable.table[++slot] != null) {
		    nextEntry = hashtable.table[slot];
		    break;
		}
	    }
	}
	if (nextEntry != null) {
	    ObjectStore.fetch(nextEntry);
	}
    }

    public boolean hasMoreElements() {
	return hasNext();
    }

    public boolean hasNext() {
	if (nextEntry == null) {
	    return false;
	}
	return true;
    }

    public Object next() {
	Object retval = null;

	advance();

	// 0, 1 and 2 select keys, elements or OSHashMapEntry pairs. Any other value returns null.
	switch (enumerateWhat) {
	 case 0:	// keys
	    retval = currEntry.key;
	    break;
	 case 1:	// elements
	    retval = currEntry.element;
	    break;
	 case 2:	// key/element pairs
	    retval = new OSHashMapEntry(currEntry.key, currEntry.element);
	    break;
	}
	return retval;
    }

    public Object nextElement() {
	return next();
    }

    /**
     * Removes the item at the current position in the traversal.
     */
    public void remove() {
	if (currEntry == null) {
	    throw new NoSuchElementException("OSHashtableIterator");
	}

	ObjectStore.fetch(currEntry);
	Object key = currEntry.key;
	// Removal goes through the table by key. nextEntry was found beforehand, so the traversal
	// continues from it. Clearing currEntry makes a second remove throw.
	hashtable.remove(key);
	currEntry = null;
    }
}
