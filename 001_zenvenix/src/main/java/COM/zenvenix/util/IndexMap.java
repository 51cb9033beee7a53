package COM.zenvenix.util;

/**
 * Entries go in by element, with the key taken through getPath, or by an explicit key and value.
 * duplicates() says whether one key may hold several values, which iterator(key) then walks.
 */
public interface IndexMap {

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
     * @return true if the excluded index is allowed to contain elements with keys that are already in the index
     */
    boolean duplicates();

    /**
     * @return the value to which this map maps the specified key, or null if no mapping exists.
     */
    Object get(Object key);

    /**
     * return the path used to map keys to values in this map.
     */
    Path getPath();

    /**
     * @return true if the map is empty.
     */
    boolean isEmpty();

    /**
     * @return true if the index can be expected to be read in an ordered fashion
     */
    boolean ordered();

    // element add/remove

    /**
     * inserts the specified key/value pair into this map (this implies extracting the key from the element through the path associated with this map.
     * @param element the element to be stored in this map.
     */
    void put(Object element);

    /**
     * inserts the specified key/value pair into this map (the value is not derived from the collection element).
     * @param key a key.
     * @param value a value.
     */
    void put(Object key, Object value);

    /**
     * inserts the specified key/value pairs into this map (the values are not derived from the collection elements).
     * @param collection a collection of key/value pairs structured as elements of the "entries()" method of Map.Entry.
     */
    void putAll(Collection collection);

    /**
     * removes the specified key/value pair from the map.
     * @param element a value associated with the key to be removed.
     */
    void remove(Object element);

    /**
     * removes the specified key/value pair from the map.
     * @param key a map key.
     * @param value a value to be associated with the key.
     */
    void remove(Object key, Object value);

    // iteration

    /**
     * @return an Iterator over the elements in this map
     */
    IndexIterator iterator();

    /**
     * @return an Iterator over the elements with the specified key
     */
    IndexIterator iterator(Object key);

    // size

    /**
     * @return the number of entries in the map.
     */
    int size();
}
