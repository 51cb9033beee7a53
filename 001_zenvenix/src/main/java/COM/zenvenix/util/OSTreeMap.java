package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.GenericObject;
import COM.zenvenix.IPersistent;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.Placement;
import COM.zenvenix.imp.ObjectReference;

/**
 * The OSTreeMap persistent collection implements the {@link Map}
 * interface methods to store objects in an object
 * database managed tree structure that allows fast key based retrieval.
 *
 * <p>You do not instantiate this class directly.  You can subclass it if
 * you want to create specific key types.
 * Consult the documentation
 * of a derived class for information how to construct a map.
 *
 * @see OSTreeMapByteArray
 */

public abstract class OSTreeMap implements IPersistent, Map {

    /**
     * View kinds passed to the set, collection and iterator views.
     */
    static final int KEYS = 0;
    static final int VALUES = 1;
    static final int ENTRIES = 2;

    /**
     * Scratch buffer of keySize bytes passed to keyToByteArray. It is transient, so each
     * constructor rebuilds it. All calls on one map share it.
     */
    transient byte[] keyBuffer;

    /**
     * The only stored field, written as field 0x0001 by flushContents.
     */
    private BTree tree;

    private static final ClassInfo OSTMI =
	ClassInfo.register(new OSTreeMapInfo());

    /* ================ ObjectState ============== */

    private transient ObjectReference ref;
    public transient byte objectState;

    public final ObjectReference ODIgetRef() {
	return ref;
    }

    public final byte ODIgetState() {
	return objectState;
    }

    public final void ODIsetRef(ObjectReference ref) {
	this.ref = ref;
    }

    public final void  ODIsetState(byte state) {
	objectState = state;
    }

    /* ======================================================== */

    /**
     * Constructor used by ClassInfo
     */
    protected OSTreeMap(ClassInfo ci, int keySize) {
	// Used when the store recreates a map. tree stays null until initializeContents reads it.
	this.keyBuffer = new byte[keySize];
    }

    protected OSTreeMap(Placement where, int keySize, boolean unique,
			boolean lazy) {
	keyBuffer = new byte[keySize];
	// unique is passed on as 1 or 0. The tree exists before migrate places the map at where.
	tree = BTree.create(where, keySize, unique ? 1 : 0);
	ObjectStore.migrate(this, where, lazy);
    }

    /**
      * Check whether the BTree contains the key.
      *
      * @param k Key to look for in the BTree.
      * @return "true" if the key is found.
      */
    protected final boolean _containsKey(byte[] k) {
	// Fetch first, since tree is filled in only by initializeContents.
	ObjectStore.fetch(this);
	return tree.containsKey(k);
    }

    /**
      * Retrieve the value associated with the key.
      *
      * @param k Key to look for in the BTree.
      * @return Object associated with the key, or "null" if the key
      *         is not found.
      */
    protected final Object _get(byte[] k) {
	ObjectStore.fetch(this);
	// A missing key yields null, so an absent key and a key mapped to null look alike.
	// _containsKey tells them apart.
	try {
	    return tree.get(k);
	}  catch (BTreeEntryNotFoundException e) {}
	return null;
    }

    /**
      * Enter a key and associated value into the BTree.
      *
      * @param k Key to insert into the BTree.
      * @param value Object to associate with key.
      * @return the result of the BTree put.
      */
    protected final Object _put(byte[] k, Object value) {
	ObjectStore.fetch(this);
	return tree.put(k, value);
    }

    /**
      * Removes a key from the BTree.
      *
      * @param k Key to remove from the BTree.
      * @return Object associated with the key, or "null" if the key is
      *         not found.
      */
    protected final Object _remove(byte[] k) {
	ObjectStore.fetch(this);
	try {
	    // As with _get, a missing key returns null instead of throwing.
	    return tree.remove(k);
	}  catch (BTreeEntryNotFoundException e) {}
	return null;
    }

    BTreeIterator btreeIterator() {
	ObjectStore.fetch(this);
	return tree.iterator();
    }

    /**
      * Create an object of the proper key type from the key in byte[]
      * format.
      *
      * <p>You implement this method if you want to subclass the
      * OSTreeMap class.
      *
      * @param k The byte array key to be used as a key.
      *
      * @return An object of the proper key class.
      */
    public abstract Object byteArrayToKey(byte[] k);

    /**
      * Removes all of the mappings from this map.
      * The map will be empty after this call returns.
      */
    public void clear() {
	ObjectStore.fetch(this);
	tree.clear();
    }

    public void clearContents() {
	tree = null;
    }

    /**
     * Same function as {@link #containsValue}.
     *
     * @param value  The value to look for.
     * @return "true" if the value is in the map.
     */
    public boolean contains(Object value) {
	return containsValue(value);
    }

    /**
     * Returns <code>true</code> if this map contains a mapping for the
     * specified key.
     *
     * @param key  Key whose presence in this map is to be tested
     * @return     <tt>true</tt> if this map contains a mapping for the
     *             specified key.
     */
    public boolean containsKey(Object key) { 
	// keyToByteArray may fill keyBuffer in place. That buffer is reused on every key-based call.
	return _containsKey(keyToByteArray(key, keyBuffer));
    }

    /**
     * Return "true" if the Map contains a mapping to the given value.
     *
     * @param value  Value which is being searched for.
     * @return "true" if some key in the Map maps to value.
     */
    public boolean containsValue(Object value) {
	ObjectStore.fetch(this);
	// Scans every item the tree iterator returns and stops at the first equal one, so cost grows
	// with map size.
	BTreeIterator ttt = tree.iterator();
	while (ttt.hasNext()) {
	    Object x = ttt.next();
	    if (x.equals(value))
		return true;
	}
	return false;
    }

    /**
     * Return a Set view of the entries in this OSTreeMap.
     *
     * @return A Set of Map.Entry objects for this OSTreeMap.
     */
    public Set entries() {
	return new OSTreeMapSetView(this, ENTRIES);
    }

    /**
     * Compares the specified object with this map for equality.  Returns
     * <tt>true</tt> if the given object is also a map with the same keys
     * and each key maps to an equal value in both maps.
     *
     * @param o object to be compared for equality with this map.
     * @return <tt>true</tt> if the specified object is equal to this map.
     */
    public boolean equals(Object o) {
	if (o == this)
	    return true;

	if (!(o instanceof Map))
	    return false;
	Map t = (Map) o;
	// Key sets are compared first. After that each value is compared, and every get converts the
	// key again.
	if (!(keySet().equals(t.keySet())))
	    return false;
	Iterator i = keySet().iterator();
	while (i.hasNext()) {
	    Object key = i.next();
	    // A null value here must be matched by a null on the other side.
	    if (get(key) == null) {
		if (t.get(key) != null)
		    return false;
	    } else if (!(get(key).equals(t.get(key))))
		return false;
	}
	return true;
    }

    /** 
      * Flush non-lazy contents.
      *
      * @param go GenericObject wrapper for the memory stream
      *           used for the object contents.
      */
    public void flushContents(GenericObject go) {
	// Only tree is stored. keyBuffer and the ODI state are transient.
	go.setClassField(0x0001, tree, OSTMI);
    }

    /**
     * Returns the value to which this map maps the specified key.  Returns
     * <tt>null</tt> if the map contains no mapping for this key.  A return
     * value of <tt>null</tt> does not <i>necessarily</i> indicate that the
     * map contains no mapping for the key; it's also possible that the map
     * explicitly maps the key to <tt>null</tt>.  The <tt>containsKey</tt>
     * operation may be used to distinguish these two cases.
     *
     * @param key key whose associated value is to be returned.
     * @return the value to which this map maps the specified key, or
     *	       <tt>null</tt> if the map contains no mapping for this key.
     * @see #containsKey(Object)
     */
    public Object get(Object key) {
	return _get(keyToByteArray(key, keyBuffer));
    }

    /**
     * Return the BTree used internally by the map.
     *
     * @return The BTree being used internally.
     */
    public BTree getBTree() {
	// Like the other accessors, this fetches the map first.
	ObjectStore.fetch(this);
	return tree;
    }

    /**
     * Return the key length of keys in this map.
     *
     * @return the key length of keys in this map.
     */
    final int getKeySize() {
	// No fetch here; tree must already be loaded.
	return tree.getKeySize();
    }

    public int hashCode() {
	// Always throws, so an OSTreeMap cannot serve as a key in hashed collections.
	throw new UnsupportedOperationException("OSTreeMap.hashCode");
    }

    /**
     * Complete the data from the buffer for this object.
     *
     * @param go  the generic object wrapper used for the data.
     */
    public void initializeContents(GenericObject go) {
	tree = (BTree)go.getClassField(0x0001, OSTMI);
    }

    /**
     * Returns <tt>true</tt> if this map contains no key-value mappings.
     *
     * @return <tt>true</tt> if this map contains no key-value mappings.
     */
    public boolean isEmpty() {
	return size() == 0;
    }

    /**
     * Request whether or not size maintenance is in action for this map.
     *
     * @return Whether or not size is maintained.
     */
    public boolean isSizeMaintained() {
	ObjectStore.fetch(this);
	return tree.isSizeMaintained();
    }

    /**
     * Return a Set view of the keys in this map.
     *
     * @return A Set object for this map's set of keys.
     */
    public Set keySet() {
	return new OSTreeMapSetView(this, KEYS);
    }

    /**
     * Return the byte[] representation of the specified key object.
     *
     * <p>You implement this method if you want to subclass the
     * OSTreeMap class.
     *
     * @param e  Key object.
     * @param keyBuffer  Buffer that may be used for the conversion.
     * @return   The key as a byte[].
     */
    public abstract byte[] keyToByteArray(Object e, byte[] keyBuffer);

    /**
     * Turn size maintenance of the underlying BTree on or off.
     *
     * @param turnOnOff  true for size maintenance, false for not.
     */
    public void maintainSize(boolean turnOnOff) {
	ObjectStore.fetch(this);
	tree.maintainSize(turnOnOff);
    }

    public void postInitializeContents() {}

    public void preClearContents() {}

    /**
     * Perform any necessary actions before the object is dropped from
     * the database, such as destroying any non-lazy constituents.
     */
    public void preDestroyPersistent() {
	ObjectStore.fetch(this);
	// The tree is destroyed together with the map. The fetch ensures tree is loaded first.
	ObjectStore.destroy(tree);
    }
    
    public void preFlushContents() {}

    /**
     * Associates the specified value with the specified key in this map.
     *
     * @param key key with which the specified value is to be associated.
     * @param value value to be associated with the specified key.
     * @return the result of the BTree put.
     */
    public Object put(Object key, Object value) {
	return _put(keyToByteArray(key, keyBuffer), value);
    }

    /**
     * Copies all of the mappings from the specified Map to this Map.
     * These mappings will replace any mappings that this Map had for any
     * of the keys currently in the specified Map.
     *
     * @param t Mappings to be stored into this Map.
     */
    public void putAll(Map t) { 
	// Entries are copied one at a time through put, so each key is converted by this map's
	// keyToByteArray.
	Iterator i = t.entries().iterator();
	while (i.hasNext()) {
	    Map.Entry e = (Map.Entry) i.next();
	    put(e.getKey(), e.getValue());
	}
    }

    /**
     * Removes the mapping for this key from this Map if present.
     *
     * @param key key whose mapping is to be removed from the map.
     * @return previous value associated with specified key, or <tt>null</tt>
     *	       if there was no mapping for key.
     */
    public Object remove(Object key) {
	return _remove(keyToByteArray(key, keyBuffer));
    }

    /** 
     * Request the number of elements in the map.
     *
     * @return Number of elements in the map.
     */
    public int size() {
	ObjectStore.fetch(this);
	return tree.size();
    }

    /**
      * Return an estimate of the number of objects in the OSTreeMap.
      *
      * @return Estimated size of the OSTreeMap.
      */
    public int sizeEstimate() {
	ObjectStore.fetch(this);
	return tree.sizeEstimate();
    }

    /*
     * Return a Collection view of the values in this OSTreeMap.  The
     * generated collection does not allow the "add" or "addAll" methods.
     *
     * @return A Collection of values in this OSTreeMap.
     */
    public Collection values() {
	return new OSTreeMapCollectionView(this, VALUES);
    }
}
