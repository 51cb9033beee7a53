package COM.zenvenix.util;

import COM.zenvenix.imp.ByteIterator;

/**
 * <code>BTreeIterator</code> iterates over a B-tree. There can be
 * multiple such iterators on a tree.
 *
 * This class is abstract to allow the B-tree implementation to change
 * without affecting the B-tree user interface.
 */
public abstract class BTreeIterator implements Iterator {

  /**
   * Advance the iterator to the next entry.
   */
  public abstract void advance();

    /**
     * Compare the passed key with the current iteration position in the iterator.
     * Return 0 if they are equal, < 0 if the key is less than the key currently
     * iterated, > 0 if the key is greater.
     *
     * @param key byte array encoding the key.
     * @return the result of the comparison.
     */

  public abstract int compareKey(byte[] key);

  /**
   * Return the key at the current position.
   *
   * @param keyBuf an optional buffer to receive this entry's key.
   */
  public abstract byte[] currentKey(byte[] keyBuf);

    /**
     * Return a <code>ByteIterator</code> for the current position's
     * key. This allows the user to iterate over key data.
     */
    public abstract ByteIterator currentKeyByteIterator();


  /**
   * Return the value at the current iterator position.
   */
  public abstract Object currentValue();

    /**
     * Is there another position to advance to?
     */
    public abstract boolean hasNext();


  /**
   * Advance to the next value in the iteration
   * and return that value.
   */
  public abstract Object next();

  /**
   * Remove the current position's value from the tree.
   */
  public abstract void remove();
}
