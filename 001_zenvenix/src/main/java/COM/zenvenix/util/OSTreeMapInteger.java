package COM.zenvenix.util;

public 
class OSTreeMapInteger
    extends OSTreeMap 
{
    /**
     * Initializing this class registers its ClassInfo, so instances can be described and created
     * through OSTreeMapIntegerInfo.
     */
    private static final COM.zenvenix.ClassInfo OSCI = COM.zenvenix.ClassInfo.register(new OSTreeMapIntegerInfo());

    protected OSTreeMapInteger(COM.zenvenix.ClassInfo osci) {
        // 4 is the byte width of an int key, and the public constructors pass the same value.
        super(osci, 4);
    }

    /**
     * Constructs a <code>OSTreeMapInteger</code> object in the same Storage
     * as the object <code>placement</code>.
     *
     * @param placement the object near which to place this class instance.
     */
    public OSTreeMapInteger(COM.zenvenix.Placement placement) {
        // Unordered by default. Use the two-argument form when ascending key order matters.
        super(placement, 4, true, false);
    }

    /**
     * Constructs a <code>OSTreeMapInteger</code> object in the same Storage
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
    public OSTreeMapInteger(COM.zenvenix.Placement placement, boolean ordered) {
        super(placement, 4, true, ordered);
    }

    /**
     * Converts <code>keyBytes</code> into a <code>Integer</code> key.
     */
    public
    Object byteArrayToKey(byte[] keyBytes) {
        // Returns a new Integer on every call, so compare results with equals, not ==.
        return new Integer(MapKeys.byteArrayToInt(keyBytes));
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
    public boolean containsKey(int key) {
        // Encodes into the map's shared keyBuffer field, so calls on one map must not overlap.
        return super._containsKey(MapKeys.intToByteArray(key, keyBuffer));
    }

    /**
     * Returns true if this map contains a mapping for the
     * specified key.
     *
     * @param key key whose presence in this map is
     *                     to be tested.
     * @return <tt>true</tt> if this map contains a mapping for the
     *         specified key.
     * @throws NullPointerException key is null.
     */
    public boolean containsKey(Integer key) {
        // Delegates to the primitive form, so boxed and primitive keys encode to the same bytes.
        return containsKey(key.intValue());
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
    public Object get(int key) {
        return super._get(MapKeys.intToByteArray(key, keyBuffer));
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
     * @throws NullPointerException key is null.
     */
    public Object get(Integer key) {
        return get(key.intValue());
    }

    /**
     * Converts <code>key</code> into corresponding array of bytes searched
     * in the BTree.
     */
    public
    byte[] keyToByteArray(Object key, byte[] keyBuffer) {
        // The cast throws ClassCastException for a non-Integer key. The parameter shadows the
        // map's keyBuffer field, so the caller's buffer is used.
        return MapKeys.intToByteArray(((Integer)key), keyBuffer);
    }

    /**
     * Associates <tt>value</tt> with the specified key in this map.
     *
     * @param key key with which the value is to be associated.
     * @param value value to be put in this map.
     */
    public Object put(int key, Object value) {
        // An int always encodes to the same bytes, so put(5, v) is found by get(new Integer(5)).
        return super._put(MapKeys.intToByteArray(key, keyBuffer), value);
    }

    /**
     * Associates <tt>value</tt> with the specified key in this map.
     *
     * @param key key with which the value is to be associated.
     * @param value value to be put in this map.
     * @throws NullPointerException key is null.
     */
    public Object put(Integer key, Object value) {
        // Unboxing throws NullPointerException before the map is touched, so a null key never
        // reaches the tree.
        return put(key.intValue(), value);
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
    public Object remove(int key) {
        return super._remove(MapKeys.intToByteArray(key, keyBuffer));
    }

    /**
     * Removes the mapping for this key from this map if present.
     *
     * @param key key whose mapping is to be removed from the map.
     * @return the previous value associated with specified key, or <tt>null</tt>
     *	       if there was no mapping for key.
     *	       (A <tt>null</tt> return can also indicate that the map
     *	       previously associated <tt>null</tt> with the specified key.)
     * @throws NullPointerException key is null.
     */
    public Object remove(Integer key) {
        return remove(key.intValue());
    }
}
