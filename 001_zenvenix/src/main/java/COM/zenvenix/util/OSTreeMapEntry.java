package COM.zenvenix.util;

/*
 * An entry in a Map object.
 */
class OSTreeMapEntry implements Map.Entry {

    private Object theKey;
    private Object theValue;

    /**
     * Entries are read-only: setValue always throws, so any change must go through the map.
     */
    OSTreeMapEntry(Object key, Object value) {
	theKey = key;
	theValue = value;
    }

    /**
     * Compares the specified object with this entry.  Returns true
     * if the given object is also a Map.Entry and the
     * two entries represent the same mapping.
     */
    public boolean equals(Object o) {
	if (o instanceof Map.Entry) {
	    Map.Entry e = (Map.Entry)o;
	    // Null-aware on both key and value, so two entries with null key and null value are equal.
	    if ((theKey == null ? e.getKey() == null :
		theKey.equals(e.getKey())) &&
		(theValue == null ? e.getValue() == null :
		theValue.equals(e.getValue())))
	    {
		return true;
	    } else {
		return false;
	    }
	} else {
	    return false;
	}
    }

    /**
     * Returns the key corresponding to this entry.
     *
     * @return the key corresponding to this entry.
     */
    public Object getKey() {
	return theKey;
    }

    /**
     * Returns the value corresponding to this entry.
     *
     * @return the value corresponding to this entry.
     */
    public Object getValue() {
	return theValue;
    }

    /**
     * Returns the hash code value for this map entry.  The hash code
     * of a map entry <tt>e</tt> is defined to be: <blockquote>
     *    (e.getKey()==null	  ? 0 : e.getKey().hashCode()) ^
     *    (e.getValue()==null ? 0 : e.getValue().hashCode()) </blockquote>
     *
     * @return the hash code value for this map entry.
     * @see Object#hashCode()
     * @see Object#equals(Object)
     * @see #equals(Object)
     */
    public int hashCode() {
	// XOR of the key and value hashes. For example, key hash 6 and value hash 3 give 6 ^ 3 = 5.
	return (theKey == null ? 0 : theKey.hashCode()) ^
	    (theValue == null ? 0 : theValue.hashCode());

    }

    /**
     * Not supported; entries cannot be modified.
     *
     * @param newValue ignored.
     * @return never returns normally.
     */
    public Object setValue(Object newValue) {
	// Always throws, whatever newValue is.
	throw new UnsupportedOperationException("Map.Entry.setValue");
    }
}
