package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.GenericObject;
import COM.zenvenix.IPersistent;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.imp.ObjectManager;
import COM.zenvenix.imp.ObjectReference;

public abstract class OSDictionary implements IPersistent, java.io.Serializable {

protected OSDictionary() {
	// The identity hash is captured once and stored as a field, so hashCode stays the same across
	// flush and fetch.
	ODITheHashCode = super.hashCode();
	}

/**
 * Leaves ODITheHashCode zero until initializeContents reads it from the stored field.
 */
protected OSDictionary(ClassInfo info) {
}

private void recomputeHashCode() {
	ODITheHashCode = super.hashCode();
	}

/**
Put multiple values under a single key.  The key can't be any of the
primitive types directly - they must be wrapped in their Java
object wrappers, i.e. as instances of java.lang.Character,
java.lang.Integer, etc.
@param key the key to use for the given value.
@param value the value to put under the key.
@return the previously entered value, if there was only one value
	for the given key; this function will return null if no
	value was entered with the given key, and OSMultipleValue
	if there is more than one value.
*/
public abstract Object put(Object key, Object value);


public void postInitializeContents() {

}
	
public void preFlushContents() {

}
	
public void preDestroyPersistent() {

}

public void preClearContents() {

}

public synchronized Object clone() throws CloneNotSupportedException {
	// Load the fields first so the shallow copy gets real contents.
	fetch();
	OSDictionary clone = (OSDictionary) super.clone();
	// the copy starts out detached from any persistent object
	clone.ODIsetRef(null);
	clone.ODIsetState((byte) 0);
	// A new identity hash keeps the clone's hashCode separate from the original's.
	clone.recomputeHashCode();
	return clone;
}


/**
Remove all values associated with the given key.  Note: to remove
just one value when multiple values are associated with the key
the get(Object) method may be used to return an OSMultipleValue
object and the values of that object may be manipulated.
@param key the key of the values to remove.
@return the previously entered value, if there was only one value
	for the given key; this function will return null if no
	value was entered with the given key, and OSMultipleValue
	if there is more than one value.
*/
public abstract Object remove(Object key);

/**
Remove all mappings from the map.
*/
public abstract void clear();

/**
Clear all value objects from the map which have become
stale, so that the map contains only value objects which
are in the same database as the map is, and which haven't
been deleted.
*/
public abstract void clearDestroyed();

/**
Test to see if the dictionary contains one or more
values under the key given by key.
@param key the key to look up.
@return true if the set contains values for the given key.
*/
public abstract boolean containsKey(Object key);

/**
Test to see if the dictionary contains the given value.
@param object the object to test.
@return true if the set contains the object.
*/
public abstract boolean contains(Object object);

/**
Get access to multiple values stored under a single key.
@param key the key for which all values should be entered.
@return if only one value is found that value is returned
on its own.  If more than one value is entered the values
are returned in an instance of OSMultipleValue.  If no
values are found, null is returned.
*/
public abstract Object get(Object key);

/**
Return a key, given one of the values currently stored in
the database.  If no such object exists return null.
@param value the value for which key-lookup should be performed.
@return the corresponding key; null if the map does not
contain the given value.
*/
public abstract Object getKey(Object value);

/**
Get the size of the dictionary; that is, the number
of entries in the dictionary is returned. Note that if
multiple values exist for the same key, this function
will only return a single count for those multiple values.
@return the number of entries in the dictionary.
*/
public abstract int size();

/**
Test to see whether the dictionary is empty.
@return true if the dictionary is empty.
*/
public abstract boolean isEmpty();

/**
Get a Set of all keys in the dictionary.
@return the Set of keys.
*/
public abstract Set keySet();

/**
Get a Set of all entries in the dictionary.  The
Set which is returned contains instances of
OSDictionary.Entry objects, which are useful for
manipulating the contents of the dictionary using
a Set interface onto the dictionary.
@return returns a Set that constitutes a "view"
	of all the entries in the dictionary.
*/
public abstract Set entries();

/**
Return an IndexIterator which will allow a programmer
to walk through all of the keys in the dictionary.
*/
public abstract IndexIterator keys();
/**
Get an IndexIterator which will allow a programmer to
walk through all of the the values in the dictionary.
@return the IndexIterator.
*/
public abstract IndexIterator elements();
/**
Get a Collection of all values found in the dictionary.
@return the Collection.
*/
public abstract Collection values();

public void flushContents(GenericObject theGo) {
	// Field 1 is ODITheHashCode, the only field listed in OSDictionaryInfo. flushContents and
	// initializeContents must use the same index.
	theGo.setIntField( 1, ODITheHashCode, OSDI );
}

public void initializeContents(GenericObject theGo) {
	ODITheHashCode = theGo.getIntField( 1, OSDI );
}

final void fetch() {
	// A negative state means the fields have not been loaded yet.
	if ( objectState < 0 ) {
		ObjectManager.fetch(this);
	}
}

final void dirty() {
	// The store is told of a change only when bit 2 of the state is set.
	if ( ( objectState & 2 ) != 0 ) {
		ObjectManager.dirty(this);
	}
}

abstract boolean removeValue(Object object);

    transient ObjectReference ref;
    public transient byte objectState;

    // the hash code assigned when this object was created.
    private int ODITheHashCode;

    private static final ClassInfo OSDI = ClassInfo.register(new OSDictionaryInfo());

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
    
    public int hashCode() {
		// Fetch first so an unloaded dictionary returns its stored hash, not zero.
		ObjectStore.fetch(this);
		return ODITheHashCode;
    }

	public void clearContents() {
		ODITheHashCode = 0;
	}

}
