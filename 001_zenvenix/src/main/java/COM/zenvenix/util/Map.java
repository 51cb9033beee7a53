package COM.zenvenix.util;

public interface Map {

    // access to the keys, values, and entries of the Map.

    int ENTRIES = 2;
    /**
     * The codes are KEYS 0, VALUES 1 and ENTRIES 2. ENTRIES is declared first but numbered last,
     * so keep the values distinct when editing.
     */
    int KEYS = 0;

    int VALUES = 1;

    /**
     * removes all of the mappings from this map.
     * The map will be empty after this call returns.
     */
    void clear();

    /**
     * true if this map contains a mapping for the specified key
     */
    boolean containsKey(Object key);

    /**
     * Unlike containsKey, this searches by value rather than by key.
     */
    boolean containsValue(Object value);

    /**
     * @return a collection with entries stored as elements of this map, where the elements agree with the members of Map.Entry class for each value.
     */
    Set entries();

    /**
     * Redeclared from Object to make value equality part of the map contract. hashCode must stay
     * consistent with it.
     */
    boolean equals(Object other);

    /**
     * @return the value to which this map maps the specified key, or null if no mapping exists.
     */
    Object get(Object key);

    int hashCode();

    /**
     * @return true if the map is empty.
     */
    boolean isEmpty();

    /**
     * @return a collection with all keys for this map stored as elements.
     */
    Set keySet();

    /**
     * inserts the specified key/value pair into this map.
     * @param key a key.
     * @param element a value to be associated with the key.
     */
    Object put(Object key, Object element);

    /**
     * inserts the key/value pairs of the specified map into this map.
     * @param other a map whose entries are inserted.
     */
    void putAll(Map other);

    /**
     * removes the specified key from the map.
     * @param key a map key to be removed.
     * @return the replaced value, or null if the key was not in the map.
     */
    Object remove(Object key);

    /**
     * @return the number of entries in the map.
     */
    int size();

    /**
     * @return a collection with all values in this map stored as elements.
     */
    Collection values();

    /**
     * entries() returns a Set of these, so Entry equals and hashCode decide set membership and
     * must agree with each other.
     */
    public interface Entry {

        boolean equals(Object other);

        /**
         * @return the key of this map entry.
         */
        Object getKey();

        /**
         * @return the value of this map entry.
         */
        Object getValue();

        int hashCode();

        /**
         * assigns a value to this map entry, replacing any previous value.
         * @param value a value to be associated with the key of the map entry
         * @return the replaced value.
         */
        Object setValue(Object value);

    }
}
