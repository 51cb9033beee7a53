package COM.zenvenix.util;

public 
class OSTreeMapString
    extends OSTreeMap 
{
    /**
     * Initializing this class registers its ClassInfo, so instances can be created through
     * OSTreeMapStringInfo.
     */
    private static final COM.zenvenix.ClassInfo OSCI = COM.zenvenix.ClassInfo.register(new OSTreeMapStringInfo());

    /**
     * Transient, so it is not stored. getChars uses it for encoding and byteArrayToKey for
     * decoding.
     */
    private transient char[] charBuffer = new char[128];

    protected OSTreeMapString(COM.zenvenix.ClassInfo osci) {
        // 28 is the key size, and the public constructors pass the same value.
        super(osci, 28);
    }

    /**
     * Constructs a <code>OSTreeMapString</code> object in the same Storage
     * as the object <code>placement</code>.
     *
     * @param placement the object near which to place this class instance.
     */
    public OSTreeMapString(COM.zenvenix.Placement placement) {
        // Unordered by default. Use the two-argument form for ascending order.
        super(placement, 28, false, false);
    }

    /**
     * Constructs a <code>OSTreeMapString</code> object in the same Storage
     * as the object <code>placement</code>.
     * <p>
     * When the parameter <code>ordered</code> is true, keys are 
     * guaranteed to be enumerated in ascending order.  When the parameter
     * <code>ordered</code> is false, an implementation may enumerate
     * the keys in any order for better performance.
     *
     * @param placement the object near which to place this class instance.
     * @param ordered flags whether the tree is ordered by key.
     */
    public OSTreeMapString(COM.zenvenix.Placement placement, boolean ordered) {
        super(placement, 28, false, ordered);
    }

    /**
     * Converts <code>keyBytes</code> into a <code>String</code> key.
     */
    public
    Object byteArrayToKey(byte[] keyBytes) {
        return MapKeys.byteArrayToString(keyBytes, charBuffer);
    }

    /**
     * Returns true if this map contains a mapping for the
     * specified key.
     *
     * @param key key whose presence in this map is
     *                     to be tested.
     * @return <tt>true</tt> if this map contains a mapping for the
     *         specified key.
     */
    public boolean containsKey(String key) {
        // A null key is passed as null chars with length 0, leaving its encoding to
        // MapKeys.stringToByteArray.
        int keyLength = key == null ? 0 : key.length();
        return super._containsKey(MapKeys.stringToByteArray(getChars(key, keyLength), keyLength, keyBuffer));
    }

    /**
     * Returns the value to which the specified key is mapped in this
     * map, or <tt>null</tt> if the map contains no mapping
     * for this key.  A return value of <tt>null</tt> does not <i>necessarily</i>
     * indicate that the map contains no mapping for the key; it is also
     * possible that the map explicitly maps the key to <tt>null</tt>.
     *
     * @param key key whose associated value, if any, is to
     *                     be retrieved.
     * @return the value to which key is mapped in this map, or
     *         <tt>null</tt> if the map contains no mapping for this key.
     */
    public Object get(String key) {
        int keyLength = key == null ? 0 : key.length();
        return super._get(MapKeys.stringToByteArray(getChars(key, keyLength), keyLength, keyBuffer));
    }


    private char[] getCharBuffer(int desiredLength) {
        if (desiredLength > charBuffer.length) {
            // Rounds up to a multiple of 128. A desired length of 129 or 200 gets 256, while 128
            // fits without growing.
            charBuffer = new char[((desiredLength + 127) & ~127)];
        }
        return charBuffer;
    }

    // Copies the characters of s into the shared buffer, growing it in steps of 128.
    private char[] getChars(String s, int sLength) {
        if (s == null) {
            return null;
        }
        // The buffer only grows and never shrinks, so one long key keeps a large buffer for the
        // life of this instance.
        if (sLength > charBuffer.length) {
            charBuffer = new char[((sLength + 127) & ~127)];
        }
        char[] buffer = charBuffer;
        // Only the first sLength chars are meaningful. The rest holds leftovers from earlier keys,
        // so the length must travel with the array.
        s.getChars(0,sLength, buffer, 0);   
        return buffer;
    }

    /**
     * Converts <code>key</code> into corresponding array of bytes searched
     * in the BTree.
     */
    public
    byte[] keyToByteArray(Object key, byte[] keyArray) {
        // Throws ClassCastException for a non-String key, and encodes into keyArray rather than
        // the map's keyBuffer.
        String s = (String)key;
        int keyLength = s == null ? 0 : s.length();
        return MapKeys.stringToByteArray(getChars(s, keyLength), keyLength, keyArray);
    }

    /**
     * Associates <tt>value</tt> with the specified key in this map.
     *
     * @param key key with which the value is to be associated.
     * @param value value to be put in this map.
     */
    public Object put(String key, Object value) {
        int keyLength = key == null ? 0 : key.length();
        return super._put(MapKeys.stringToByteArray(getChars(key, keyLength), keyLength, keyBuffer), value);
    }

    /**
     * Removes the mapping for this key from this map if present.
     *
     * @param key key whose mapping is to be removed from the map.
     * @return the previous value associated with specified key, or <tt>null</tt>
     *	       if there was no mapping for key.
     *	       (A <tt>null</tt> return can also indicate that the map
     *	       previously associated <tt>null</tt> with the specified key.)
     */
    public Object remove(String key) {
        int keyLength = key == null ? 0 : key.length();
        return super._remove(MapKeys.stringToByteArray(getChars(key, keyLength), keyLength, keyBuffer));
    }
}
