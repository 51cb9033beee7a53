package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.FatalInternalException;
import COM.zenvenix.GenericObject;
import COM.zenvenix.ObjectNotFoundException;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.Persistent;

/**
  *
  * A 'simple' object similar to a hashtable item used by the OSHashtable classes.
  *
  */

public class OSHashtableEntry extends COM.zenvenix.Persistent implements Cloneable {

    /**
     * Field numbers 0x0001 to 0x0004 in flushContents and initializeContents follow the order of
     * the fields array in OSHashtableEntryInfo, so these three places must change together.
     */
    Object key;
    Object element;
    OSHashtableEntry next;
    int hash;
    private static final ClassInfo OSHEI =
	ClassInfo.register(new OSHashtableEntryInfo());

    /**
     * Constructor used by ClassInfo
     */
    OSHashtableEntry(ClassInfo ci) {
    }

    /**
     * Constructs a new OSHashtableEntry object with the given key and
     * element
     * @param key  the key of the new item.
     * @param element  the element item.
     * @param hash  the hash code of the key.
     */

    OSHashtableEntry(Object key, Object element, int hash) {
	this.key = key;
	this.element = element;
	this.hash = hash;
	this.next = null;
    }

    /** 
      * Clear this entry.
      *
      */
    public void clearContents() {
	key = null;
	element = null;
	next = null;
	hash = 0;
    }

    /**
      * Creates a clone of the entry. The data for the item itself is not
      * cloned, but the linked entries are.
      *
      * @return a clone of the current bucket entry.
      *
      */
    public synchronized Object clone() throws CloneNotSupportedException {
	OSHashtableEntry e;
	// Fetch first so that the shallow copy made by super.clone takes the loaded field values.
	Persistent.fetch(this);
	try {
	    e = (OSHashtableEntry)super.clone();
	    if (this.next != null)
		e.next = (OSHashtableEntry)this.next.clone();
	    return e;
	} catch (CloneNotSupportedException ce) {
	    throw new FatalInternalException("Attempt to clone OSHashtableEntry failed");
	}
    }

    /**
      * Destroy this item and all attached items.
      *
      */
    void destroyChain() {
	OSHashtableEntry current = this;
	Persistent.fetch(current);
	if (current.next != null) {
	    // The tail is destroyed first, so each entry goes only after the entries it links to. A
	    // long chain gives deep recursion.
	    current.next.destroyChain();
	}
	ObjectStore.destroy(current);
    }

    /**
      * Complete the data for flushing attached data into the buffer
      *
      * @param go  the generic object wrapper used for the data.
      *
      */
    public void flushContents(GenericObject go) {
	go.setClassField(0x0001, key, OSHEI);
	go.setClassField(0x0002, element, OSHEI);
	go.setClassField(0x0003, next, OSHEI);
	go.setIntField(0x0004, hash, OSHEI);
    }

    /*
      * Convenience accessor that fetches this entry before returning
      * the next entry in the chain.
      */
    OSHashtableEntry getNext () {
	Persistent.fetch (this);
	return next;
    }

    /**
     * Based on the entry object itself, not on the stored hash field, which belongs to the key.
     */
    public int hashCode() {
	return super.transientHashCode();
    }

    /**
     * Complete the data from the buffer for this object.
     *
     * @param go  the generic object wrapper used for the data.
     *
     */
    public void initializeContents(GenericObject go) {
	this.key = go.getClassField(0x0001, OSHEI);
	this.element = go.getClassField(0x0002, OSHEI);
	this.next = (OSHashtableEntry)go.getClassField(0x0003, OSHEI);
	this.hash = go.getIntField(0x0004, OSHEI);
    }

    /**
     * Recompute the hash code of this item from its key.
     */
    void rehash() {
	// If the fetch throws ObjectNotFoundException it is swallowed, and hash keeps its old value.
	try {
	    ObjectStore.fetch(this);
	    // An entry with a null key also keeps its old hash.
	    if (key == null) {
		return;
	    } else {
		this.hash = key.hashCode();
	    }
	} catch (ObjectNotFoundException onfe) {
	}
    }
    
    /**
     * Set the next object in the sequence to the given entry.
     *
     * @param next  new value to set
     *
     */
    void setNext(OSHashtableEntry next) {
	// Mark dirty before writing so the new link gets flushed.
	Persistent.dirty(this);
	this.next = next;
    }

}
