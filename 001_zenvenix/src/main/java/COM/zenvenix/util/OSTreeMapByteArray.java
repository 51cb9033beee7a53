package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Placement;

/**
 * An {@link OSTreeMap} whose keys are of the <code>byte[]</code> format.
 */

public class OSTreeMapByteArray extends OSTreeMap {

    private static final ClassInfo OSCI =
	ClassInfo.register(new OSTreeMapByteArrayInfo());

    /**
     * Constructor used by ClassInfo
     */
    protected OSTreeMapByteArray(ClassInfo ci) {
	// keyBuffer size has no effect here, because keyToByteArray ignores the buffer.
	super(ci, 28);
    }

    /**
     * Create an empty {@link OSTreeMapByteArray} with a 28 byte key.
     *
     * @param where  Placement for the map.
     */
    public OSTreeMapByteArray(Placement where) {
	// Defaults to 28-byte keys, a non-unique tree, and no lazy migration.
	this(where, 28, false, false);
    }

    /**
     * Create an empty {@link OSTreeMapByteArray} with a
     * <code>byte[]</code> key.
     *
     * @param where     Placement for the map.
     * @param keyLength Number of bytes in a key.
     * @param unique    Passed on to the BTree when it is created.
     * @param lazy      Passed on to the migration of the map.
     */
    public OSTreeMapByteArray(Placement where, int keyLength,
			     boolean unique, boolean lazy) {
	super(where, keyLength, unique, lazy);
    }

    public Object byteArrayToKey(byte[] k) {
	// Returns the same array, not a copy.
	return (byte[])k;
    }

    /**
      * Check whether the BTree contains the key.
      *
      * @param key Key to look for in the BTree.
      * @return "true" if the key is found.
      */
    public boolean containsKey(byte[] key) {
	// The byte[] overloads skip keyToByteArray and hand the caller's array straight to the tree.
	return super._containsKey(key);
    }

    /**
      * Retrieve the value associated with the key.
      *
      * @param key Object to look for in the BTree.
      * @return Object associated with the key, or "null" if the key
      *         is not found.
      */
    public Object get(byte[] key) {
	return super._get(key);
    }

    /**
     * Return the byte[] representation of the specified key object.
     *
     * @param e  Key object.
     * @return   The key as a byte[].
     */
    public byte[] keyToByteArray(Object e, byte[] ignoreMe) {
	// The buffer is ignored and the caller's array becomes the key. A non-byte[] key throws
	// ClassCastException.
	return (byte[])e;
    }

    /**
      * Enter a key and associated value into the BTree.
      *
      * @param key Key to insert into the BTree.
      * @param value Object to associate with key.
      * @return the result of the BTree put.
      */
    public Object put(byte[] key, Object value) {
	return super._put(key, value);
    }

    /**
      * Removes a key from the BTree.
      *
      * @param key Key to remove from the BTree.
      * @return Object associated with the key, or "null" if the key is
      *         not found.
      */
    public Object remove(byte[] key) {
	return super._remove(key);
    }
}
