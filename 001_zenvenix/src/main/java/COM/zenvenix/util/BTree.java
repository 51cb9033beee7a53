package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.FatalInternalException;
import COM.zenvenix.Placement;

import java.io.PrintStream;

/**
 * A B-tree for fast, keyed lookup of objects. Keys are represented
 * internally as <code>byte</code> arrays, which are compared bitwise
 * (treating the bytes as unsigned).
 *
 * @see COM.zenvenix.util.BTreeIterator
 */
public abstract class BTree {

  /**
   * Runs once when the class is initialized, so the ClassInfo for BTree is registered before any
   * tree is created or fetched.
   */
  static
  {
    ClassInfo.register(new BTreeInfo());
  }

  /** 
   * Constructor flag indicating that all keys have the fixed size
   * passed to the <code>create</code> method.
   */
  public static final int FIXED_SIZE_KEYS = 1;

  /**
   * Constructor flag indicating that duplicate keys are allowed.
   */
  public static final int DUPLICATE_KEYS = 2;

  /**
   * Assert that a condition is true and fail if it is not.
   */
  static void assert_(boolean c, String msg)
  {
    // Never returns on failure: the exception stops the caller at the broken condition.
    if (!c)
      throw new FatalInternalException(msg);
  }

  /**
   * Check the validity of this tree's structure.
   * @param out print any errors to this stream.
   * @return The ok flag.
   */
  public abstract boolean checkValid(PrintStream out);

  /**
   * Remove all entries from this tree.
   */
  public abstract void clear();

  /**
   * Compare two keys using bitwise comparison, treating the bytes as
   * unsigned.
   *
   * @param buf1 Key bytes.
   * @param len1 Key length.
   * @param buf2 Key bytes.
   * @param len2 Key length.
   * @return 0 If the keys compare equal.
   */
  static int compareKeys(byte[] buf1,
			 int off1,
			 int len1,
			 byte[] buf2,
			 int off2,
			 int len2)
  {
    // Compares up to the longer length, treating the shorter key as padded with zero bytes. So
    // {1,2} and {1,2,0,0} compare equal, and {1} against {1,5} gives 0 - 5 = -5.
    int len = len1 > len2 ? len1 : len2;
    
    for (int i = 0; i < len; i++)
      {
	/*
	 * Beyond the ends of the keys, just equate
	 * to 0.
	 */
	byte b1 = (i < len1) ? buf1[off1 + i] : (byte)0;
	// The sign of the result gives the order. Its size is the difference of the first unequal
	// bytes, from -255 to 255.
	byte b2 = (i < len2) ? buf2[off2 + i] : (byte)0;
	
	/*
	 * Use a bitwise comparison rather than
	 * signed char comparison.
	 */
	if (b1 != b2)
	  return (b1 & 0xff)  - (b2 & 0xff);
      }

    /*
     * Keys are the same.
     */
  return 0;
  }

  /**
   * Determine whether the tree contains the given value.
   * Uses <code>equals</code> to compare the object in the
   * tree to the (optionally null) <code>value</code> parameter.
   *
   * @param key An array of <code>byte</code>s to use as key.
   * @param value The object to look for.
   * @return Whether the tree contains the value.
   */
  public abstract boolean contains(byte[] key, Object value);

  /**
   * Determine whether the tree contains the given key.
   *
   * @param key An array of <code>byte</code>s to use as key.
   * @return Whether the tree contains the key.
   */
  public abstract boolean containsKey(byte[] key);

  /**
   * Copy a key to a (possibly longer) buffer.
   * If the new length is longer, pad.
   */
  static void copyKey(byte[] key, int off, int len, byte[] key2, int off2, int len2)
  {
    // Precondition: the target span must hold the whole source. Otherwise FatalInternalException
    // is thrown before anything is copied.
    assert_(len <= len2, "Source too long");
    System.arraycopy(key, off, key2, off2, len);
    // Zero padding keeps the padded copy equal to the source under compareKeys.
    if (len < len2)
      {
	// Pad with 0.
	for (int i = len; i < len2; i++)
	  key2[off2 + i] = (byte)0;
      }
  }

  /**
   * Create a new B-tree.
   *
   * @param place Placement for the root object.
   * @param keyBytes Number of bytes used to encode a key.
   * @param flags flags for the tree (as defined by the names of
   * the constants).
   */
  public static BTree create(Placement place, int keyBytes, int flags)
  {
    // Every tree made here is a BTreeImpl.
    return new BTreeImpl(place,  keyBytes,  flags);
  }

  /**
   * Duplicate a key.
   * If the passed buffer is nonnull and long enough, just use that.
   *
   * @param key the key to dup.
   * @param off offset within the key buffer.
   * @param len length of the key data.
   * @param key2 an optional buffer to put the dup'd key in.
   * @return the key duplicate.
   */
  static byte[] dupKey(byte[] key, int off, int len, byte[] key2)
  {
    // Reuses key2 only when it holds at least len bytes. The result is then key2.length long,
    // zero-padded past len. A new array is exactly len long, so callers cannot take the result
    // length as the key length.
    byte[] dup = (key2 == null || len > key2.length) ? new byte[len] : key2;
    copyKey(key, off, len, dup, 0, dup.length);
    return dup;
  }

  /**
   * Return the value associated with the given key.
   * If the key is not present raise an exception.
   *
   * @param key An array of <code>byte</code>s to use as key.
   * @return The value associated with <code>key</code>.
   * @exception BTreeEntryNotFoundException If the entry was not found.
   */
  public abstract Object get(byte[] key) throws BTreeEntryNotFoundException;

  /**
   * Whether the tree contains peers.
   */
  public abstract boolean getContainsPeers();

  /**
   * Get this tree's key size (number of bytes per key).
   */
      public abstract int getKeySize();

  /**
   * Insert an entry into the tree without overwriting any
   * existing entry with the same key.
   *
   * @param key An array of <code>byte</code>s to use as key.
   * @param value The object to insert.
   * @return The value already mapped from <code>key</code>,
   * or <code>null</code> if there was none.
   */
  public abstract Object insertUniqueKey(byte[] key, Object value);

  /**
   * Return true if the tree maintains an exact size.
   */
  public abstract boolean isSizeMaintained();
  
  /**
   * Return an iterator on the tree.
   */
  public abstract BTreeIterator iterator();

  /**
   * Return an iterator on the tree, positioned at the given key.
   */
  public abstract BTreeIterator iterator(byte[] key);

  /**
   * Get the length of an unpadded key.
   */
  static int keyLength(byte[] key)
  {
    // Find the last nonzero byte in the array;
    // the key ends just after it.
      for (int i = key.length - 1; i >= 0; i--)
	  if (key[i] != 0) return i + 1;
      // Reverses the zero padding, but a key whose own data ends in zero bytes comes back shorter:
      // {3,0,7,0,0} gives 3.
      return 0;
  }

  /**
   * Control whether we bother to maintain the tree size.
   * When it is not maintained, <code>size</code> may return
   * an estimate.
   */
  public abstract void maintainSize(boolean set);

  /**
   * Print the contents of this tree.
   */
  public abstract void printContents(PrintStream out);

  /**
   * Print statistical information about this tree.
   */
  public abstract void printStats(PrintStream out);

  /**
   * Insert an entry into the tree.
   *
   * @param key An array of <code>byte</code>s to use as key.
   * @param value The object to insert.
   *
   * @return The previous object mapped from <code>key</code>,
   * or <code>null</code> if there was none.
   */
  public abstract Object put(byte[] key, Object value);

    /**
     * Remove an entry from the tree.
     * Match on the given value.
     *
     * @param key An array of <code>byte</code>s to use as key.
     * @param value The value to match.
     * @exception BTreeEntryNotFoundException If the entry was not found.
     */
    public abstract void remove(byte[] key, Object value);

    /**
     * Remove an entry from the tree. Returns the associated value or
     * null if there was no value mapped from the given key.
     *
     * @param key An array of <code>byte</code>s to use as key.
     * @return The value associated with <code>key</code>.
     */
    public abstract Object remove(byte[] key);

  /**
   * Get size of this tree. This may be an estimate. To
   * get an exact size, use <code>maintainSize (true)</code> before
   * <code>size</code> and all other updates until after the final
   * <code>size</code>. Use <code>maintainSize (false)</code> to revert
   * to cheaper estimated sizes.
   */
  public abstract int size();

  /**
   * Get cheap approximate size of this tree.
   */
  public abstract int sizeEstimate();
}
