package COM.zenvenix.util;

/**
 * Enumerates an OSTreeMap as keys, values or entries, decoding keys through the map's
 * byteArrayToKey.
 */
class OSTreeMapIterator
    implements IndexIterator 
{
    private OSTreeMap map;
    private BTreeIterator iter;
    private int enumerateWhat;
    private byte[] keyBuffer;
    private StringCharIterator stringKeyCharIterator;
    
    OSTreeMapIterator(OSTreeMap map, int enumerateWhat) {
        this.map = map;
        this.iter = map.btreeIterator();
        this.enumerateWhat = enumerateWhat;
        // A private buffer of the map's key size, so decoding keys here never overwrites the map's
        // own keyBuffer.
        this.keyBuffer = new byte[map.getKeySize()];
    }
    
   /**
     * Advance the iterator to the next item (or to EOF).  Must be called
     * after the iterator is created and before reading the first
     * item.  
     */
    public void advance() {
        iter.advance();
    }

    /**
     * Compare the key at the current position with the specified key.  If
     * the iterator has not been advanced to a valid position then the
     * behavior is undefined.
     * @param key the key to compare against.
     * @return a negative integer, zero, or a positive integer as the
     * key at the current position is less than, equal to, or greater
     * than the value of <code>key</code>.
     * @see #currentKey
     */
    public int compareKey(Object key) {
        // The key is encoded with the map's keyToByteArray, so it must be of the map's key type.
        return iter.compareKey(map.keyToByteArray(key, keyBuffer));
    }

    /**
     * Return the key at the current position of the iterator.  If
     * the iterator has not been advanced to a valid position then the
     * behavior is undefined.
     * @return the key at the current position.
     * @see #currentValue
     */
    public Object currentKey() {
        // Builds a new key object on each call. The bytes pass through this iterator's keyBuffer
        // first.
        return map.byteArrayToKey(iter.currentKey(keyBuffer));
    }

    /**
     * Return a <code>CharIterator</code> for the key at the current position
     * of the iterator.  The key of the entry at the current position must be
     * a <code>String</code>; thus <code>currentKey</code>() must return
     * a <code>String</code>.  The behavior is undefined if the key is not
     * a <code>String</code>.
     *
     * If the iterator has not been advanced to a valid position then the
     * behavior is undefined.
     */
    public CharIterator currentStringKeyCharIterator() {
        // One StringCharIterator is reused and reset on each call, so a previously returned one
        // now reads the new current key.
        if (stringKeyCharIterator == null) {
            stringKeyCharIterator = new StringCharIterator((String) currentKey());
        } else {
            stringKeyCharIterator.reset((String)currentKey());
        }
        return stringKeyCharIterator;
    }

    /**
     * Return the value at the current position of the iterator.  If
     * the iterator has not been advanced to a valid position then the
     * behavior is undefined.
     * @return the value at the current position.
     */
    public Object currentValue() {
        return iter.currentValue();
    }

    /**
     * Returns <code>true</code> if the iterator has more elements or FALSE.
     *
     * @return <code>true</code> if the iterator has more elements.
     */
    public boolean hasMoreElements() {
        return iter.hasNext();
    }

    /**
     * Returns <code>true</code> if the iterator has more elements or FALSE.
     *
     * @return <code>true</code> if the iterator has more elements.
     */
    public boolean hasNext() {
        // Gives the same answer as hasMoreElements. Both ask the underlying BTreeIterator.
        return iter.hasNext();
    }

    /**
     * Returns the next element in the iterator, either a key, or a value based on enumerate selection.
     *
     * NOTE: DO AN "instanceof OSTreeMapEntry" TO FIND IF AN OSTreeMapEntry IS
     *       RETURNED. 
     *
     * <BR>@return the next element in the iterator, based on enumerate selection.
     */
    public Object next() {
        // Advances before reading, so mixing next() with advance() skips an element.
        iter.advance();
        // 0: keys, 1: values, 2: entries
        switch(enumerateWhat) {
          case 0:
            return map.byteArrayToKey(iter.currentKey(keyBuffer));
          case 1:
            return iter.currentValue();
          case 2:
            return new OSTreeMapEntry(map.byteArrayToKey(iter.currentKey(keyBuffer)),
                                      iter.currentValue());
        }
        // Reached only for an enumerateWhat outside 0 to 2, after the position has already moved.
        return null;
    }

    /**
     * Returns the next element in the iterator, either a key, or a value based on enumerate selection.
     *
     * NOTE: DO AN "instanceof OSTreeMapEntry" TO FIND IF AN OSTreeMapEntry IS
     *       RETURNED. 
     *
     * <BR>@return the next element in the iterator, based on enumerate selection.
     */
    public Object nextElement() { 
        // Behaves like next(). Both advance the underlying BTreeIterator.
        iter.advance();
        // 0: keys, 1: values, 2: entries
        switch(enumerateWhat) {
          case 0:
            return map.byteArrayToKey(iter.currentKey(keyBuffer));
          case 1:
            return iter.currentValue();
          case 2:
            return new OSTreeMapEntry(map.byteArrayToKey(iter.currentKey(keyBuffer)),
                                      iter.currentValue());
        }
        return null;
    }
    
    /**
     * Removes the element at the current position of the iterator.
     */
    public void remove() {
       iter.remove();
    }
}
