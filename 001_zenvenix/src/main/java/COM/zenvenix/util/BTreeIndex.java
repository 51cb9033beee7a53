package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.GenericObject;
import COM.zenvenix.IPersistent;
import COM.zenvenix.NoTransactionInProgressException;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.Placement;
import COM.zenvenix.Segment;
import COM.zenvenix.imp.Database;
import COM.zenvenix.imp.ObjectManager;
import COM.zenvenix.imp.ObjectReference;
import COM.zenvenix.imp.Utilities;

import java.io.Serializable;
import java.util.NoSuchElementException;

/**
 * This class implements <i>indexes</i> for collections of persistent
 * objects. An index maps keys to objects using a B-tree.<p>
 * 
 * Every index is based on a different B-tree, which can be
 * accessed through the <code>getBTree()</code> method. <p>
 *
 * Keys are extracted from the objects to be indexed by a <em>path</em>.
 * Internally the keys are encoded into byte arrays for storage in the
 * B-tree.<p>
 *
 * Key values do not need to be distinct unless the index was created
 * without duplicates. 
 *
 *
 * @see COM.zenvenix.util.Path
 * @see COM.zenvenix.util.IndexMap
 */

public class BTreeIndex implements IPersistent, Cloneable, IndexMap, Serializable {

    /**
     * Registration runs at class initialization, before any index is created or loaded.
     */
    private static final ClassInfo classinfo = ClassInfo.register(new BTreeIndexInfo());
    
    /**
     * Transient fields are not stored. The building constructor and postInitializeContents rebuild
     * them.
     */
    transient int		keyType;                        // the key type in MapKeys canonical form
    private transient byte	keybuffer[];			// byte encoding buffer
    private transient ObjectManager	om;				// object manager for lazy refs
    private transient int		databaseId;			// database ID for lazy refs
    private transient int      	segmentId;			// segment ID for lazy refs
    /**
     * Shared workspace. It only grows, in steps of 128 chars, and each string conversion
     * overwrites it.
     */
    private transient char		chars[] = new char[128];	// workspace for buffers

    private BTree                           tree;
    private Path				path;
    private boolean isOrdered;
    private boolean hasDuplicates;

    private transient ObjectReference objectRef;
    public transient byte objectState;

    /**
     * Constructor used during instantiation.
     * @param classinfo the class info for this class.
     */
    protected BTreeIndex (ClassInfo classinfo) {
	// Leaves every field unset. initializeContents and then postInitializeContents fill them in.
	super ();
    }

	BTreeIndex(Path path,
		   boolean ordered,
		   boolean duplicates,
		   Placement place,
		   boolean immutable)
    {
      hasDuplicates = duplicates;
      this.path = path;
      Class kt = this.path.getKeyType();
      keyType = MapKeys.keyType(kt);

      // Object keys (type 9) are unordered unless an ordered index is requested
      isOrdered = ordered || keyType != 9;
      // Only key type 9 can be unordered. An ordered request for it throws, so a type-9 index that
      // survives construction is always unordered.
      if (keyType == 9 && ordered)
	throw new IndexException(
                    kt.getName()
                    + " cannot be used as an index key in an ordered index");
      int keySize = MapKeys.keySize(keyType);
      keybuffer = new byte[keySize];
      tree = BTree.create(place, keySize,
		 (MapKeys.fixedSizeKeys(keyType) ? BTree.FIXED_SIZE_KEYS :
		  0) | (duplicates ? BTree.DUPLICATE_KEYS : 0));
        
      // Size is not maintained, so size() and isEmpty() may rest on an estimate.
      tree.maintainSize(false);

      // Must come before Segment.of(this): the session, segment and database ids for lazy
      // references come from where the index is placed.
      ObjectStore.migrate(this, place, immutable);
      Segment seg = Segment.of(this);
      om = (ObjectManager)seg.getSession();
      segmentId = seg.getSegmentId();
      databaseId = ((Database)seg.getDatabase()).getDatabaseId();
    }

    public final ObjectReference ODIgetRef()
    {
        return objectRef;
    }

    public final byte  ODIgetState( ) {
      return objectState;
    }

    public final void  ODIsetRef(ObjectReference ref) {
        objectRef = ref;
    }

    public final void  ODIsetState(byte state) {
      objectState = state;
    }


  /**
   * Does the index contain the pair (key, value)?
   * Include all entries with this exact key and value.
   */
  private boolean _contains(byte[] key, Object value)
  {
    // Full key size. compareKeys pads the shorter key, so a shorter search key still matches its
    // stored form.
    byte[] key2 = new byte[MapKeys.keySize(keyType)]; 
    // First the easy way.
      if (tree.contains(key, value)) return true;
      // No entry has this key, so there is nothing to scan.
      if (!tree.containsKey(key)) return false;

    // It may be there with a value equal by
    // equals() to this object.
      BTreeIterator iter = tree.iterator(key);
      int len = key.length;
      while (iter.hasNext())
	  {
	      iter.advance();
	      // Get the key at the current position.
	      key2 = iter.currentKey(key2);
	      if (BTree.compareKeys(key, 0, len, key2, 0, key2.length) != 0)
		  // Exceeded the values associated with this key.
		  // We did not find the pair (key, value).
		  break;
	      // value is dereferenced here, so this path needs a non-null value.
	      if (value.equals(iter.currentValue()))
		  return true;
	  }
    return false;
  }

  Object byteArrayToKey(byte[] key)
  {
    // Persistent fields are fetched before keyType or tree is read.
    ObjectStore.fetch(this);
    switch (keyType)
    {
      case 1: // Boolean
        return new Boolean(MapKeys.byteArrayToInt(key) != 0);

      case 2: // Character
        return new Character((char) MapKeys.byteArrayToInt(key));

      case 3: // Integer
        return new Integer(MapKeys.byteArrayToInt(key));

      case 4: // Float
        return new Float(MapKeys.byteArrayToFloat(key));

      case 5: // Long
        return new Long(MapKeys.byteArrayToLong(key));

      case 6: // Double
        return new Double(MapKeys.byteArrayToDouble(key));

      case 7: // String
	{
	  int len = key.length;
	  if (len > chars.length)
	      chars = new char[(len + 127) & ~127];
	  return MapKeys.byteArrayToString(key, chars);
	}

      case 8: // byte array
	return (Object)key;

      case 9: // persistent object
        int oid = MapKeys.byteArrayToInt(key);
        // Integer.MIN_VALUE is the encoding keyToByteArray gives a null object key.
        if (oid == Integer.MIN_VALUE)
            return null;
	// Resolving an object reference needs an active transaction.
	if (!om.inTransaction())
	  throw new NoTransactionInProgressException();
        return om.resolveLazyRefInternal(databaseId, segmentId,
				oid, !tree.getContainsPeers());
    }
    // Don't know this key type.
    throw
     new IndexException(
        "keytype decoding parameter not recognized: keymap error " + keyType);
  }

  /**
   * Clear an index, removing all entries from it.
   */
  public void clear()
  {
      ObjectStore.fetch(this);
      tree.clear();
  }

  /**
   * Use this method to clear the internal contents,
   * resetting them to a safe default.
   */
  public void clearContents() {
      // Only persistent fields are reset. The transient encoding state is left as it is.
      tree = null;
      path = null;
      isOrdered = false;
      hasDuplicates = false;
  }

  private boolean contains(Object key, Object value)
  {
      ObjectStore.fetch(this);
      byte[] kbuf = keyToByteArray(key, keybuffer);
      return _contains(kbuf, value);
  }

  /**
   * Does the index contain any entries with this key?
   * @param key Key to search for.
   * @return true if an entry with this key exists in the index.
   */
  public boolean containsKey (Object key)
  {
      ObjectStore.fetch(this);
      byte[] kbuf = keyToByteArray(key, keybuffer);
      return tree.containsKey(kbuf);
  }

  /**
   * if true, the same key value may have multiple entries in the map.
   */
  public boolean duplicates()
  {
      ObjectStore.fetch(this);
      return hasDuplicates;
  }

  /**
   * Handle updating of the database image for this object. You should
   * never call this method directly. Given
   * a <code>GenericObject</code> containing an object image for this
   * object, use <code>GenericObject</code> methods to transfer all
   * persistent fields of the object to the database.
   * @param go The <code>GenericObject</code> we are updating.
   */
  public void flushContents (GenericObject go)
  {
    // Field numbers follow the order of BTreeIndexInfo.fields, starting at 1, and must match
    // initializeContents.
    go.setClassField (1, tree, classinfo);
    go.setClassField (2, path, classinfo);
    go.setBooleanField (3, isOrdered, classinfo);
    go.setBooleanField (4, hasDuplicates, classinfo);
  }


  /**
   * Fetch the first object mapped from the given key.
   * @param key Key to search for.
   * @return the object mapped from the given key.
   * <code>null</code> if there was no such key or if the mapped object was null.
   */
  public Object get(Object key)
  {
    ObjectStore.fetch(this);
    try {
        return tree.get(keyToByteArray(key, keybuffer));
    } catch (BTreeEntryNotFoundException e) {
	return null;
    }
  }

    /**
     * Get the underlying <code>BTree</code>.
     */
    public BTree getBTree()
    {
	ObjectStore.fetch(this);
	return tree;
    }

  private char[] getCharBuffer(int size)
  {
    if (size <= chars.length) return chars;
    chars = new char[(size + 127) & ~127];
    return chars;
  }

  private char[] getChars(String key, int len)
  {
    // A null string gives null chars. keyToByteArray pairs this with a length of 0.
    if (key == null) return null;
    if (len <= chars.length)
    {
      key.getChars(0, len, chars, 0);
      return chars;
    }
    // Replaces the shared buffer, so earlier contents are lost.
    chars = new char[(len + 127) & ~127];
    char[] result = chars;
    key.getChars(0, len, result, 0);
    return result;
  }

  /**
   * Get the path for this index.
   * @return The path used to construct the index.
   */
  public Path getPath()
  {
      ObjectStore.fetch(this);
      return path;
  }


  /**
   * Handle initializing this object from the database image. You
   * should never call this method directly. Given a <code>GenericObject</code> containing
   * an object image for the object, use the appropriate
   * <code>getXXXField</code> methods of GenericObject to initialize
   * the fields of this object.
   * @param go The <code>GenericObject</code> we are initializing from.
   */
  public void initializeContents (GenericObject go)
  {
    tree  = (BTree)go.getClassField (1, classinfo);
    path   = (Path)go.getClassField (2, classinfo);
    isOrdered = go.getBooleanField (3, classinfo);
    hasDuplicates = go.getBooleanField (4, classinfo);		    
  }

  /**
   * Determine whether the index contains no entries.
   */
  public boolean isEmpty()
  {
    return (size() == 0);
  }
    
  /**
   * Get an <code>Iterator</code> onto this <code>Index</code>
   * that will visit each of its entries.
   */
  public IndexIterator iterator()
  {
    ObjectStore.fetch(this);
    // Each iterator gets its own key buffer of the full key size.
    return new BTreeIndexIterator(this, tree.iterator(), MapKeys.keySize(keyType));
  }
    
  /**
   * Get an <code>Iterator</code> onto this <code>Index</code>
   * positioned at the given key.
   *
   * @param inKey The key to visit.
   * @return an Iterator that allows the user to advance
   * across the entries.
   */
  public IndexIterator iterator(Object inKey)
  {
    ObjectStore.fetch(this);
    return new BTreeIndexIterator(
                                  this, tree.iterator(keyToByteArray(inKey, keybuffer)),
		  MapKeys.keySize(keyType));
  }

  /**
   * Convert a key to a <code>byte []</code>.
   *
   * @param key The key to encode.
   * @param keybuf An optional buffer to use as key.
   * @return The key, encoded in the format needed by the <code>BTree</code>.
   */
  byte[] keyToByteArray(Object key, byte[] keybuf)
  {
    ObjectStore.fetch(this);
    switch (keyType)
    {
      case 1: // Boolean
	// Booleans are stored as the ints 0 and 1.
	return MapKeys.intToByteArray(!((Boolean)key).booleanValue() ? 0 : 1, 
				      keybuf);

      case 2: // Character
	return MapKeys.intToByteArray(((Character)key).charValue(), keybuf);

      case 3: // Integer
	return MapKeys.intToByteArray(((Number)key).intValue(), keybuf);

      case 4: // Float
	return MapKeys.floatToByteArray(((Number)key).floatValue(), keybuf);

        
      case 5: // Long
	return MapKeys.longToByteArray(((Number)key).longValue(), keybuf);

      case 6: // Double
	return MapKeys.doubleToByteArray(((Number)key).doubleValue(), keybuf);

      case 7: // String
	String k = (String)key;
	int len = k == null ? 0 : k.length();
	return MapKeys.stringToByteArray(getChars(k, len), len, keybuf);

      case 8: // byte array
	// The caller's array is used as the key itself, and keybuf is not touched.
	return (byte[])key;

      case 9: // persistent object
	if (key == null)
	  return MapKeys.intToByteArray(Integer.MIN_VALUE, keybuf);

	if (!om.inTransaction())
	  throw new NoTransactionInProgressException();

      return MapKeys.intToByteArray(om.getLazyRefInternal(key, databaseId, segmentId, true), keybuf);
    }

    // Don't know this key type.
    throw
     new IndexException(
        "keytype encoding parameter not recognized: keymap error " + keyType);
  }

  /**
   * Will iteration be in key order?
   */
  public boolean ordered()
  {
      ObjectStore.fetch(this);
      return isOrdered;
  }

    /**
     * Allow objects of this class to perform work directly after
     * their contents have been completely fetched. Sets up the
     * transient fields needed for key encoding and lazy references.
     */
   public void postInitializeContents() {
       // path must already have been set by initializeContents.
       keyType = MapKeys.keyType(path.getKeyType());
       keybuffer = new byte[MapKeys.keySize(keyType)];
       Segment seg = Segment.of(this);
       om = (ObjectManager)seg.getSession();
       segmentId = seg.getSegmentId();
       databaseId = ((Database)seg.getDatabase()).getDatabaseId();
   }

    /**
     * Allow objects of this class to perform work before the clearContents method
     * is called.
     */
   public void preClearContents(){
       // no-op
   }
  //---------------------------------------
    /**
     * Allow objects of this class to perform work when they are
     * deleted from the persistent store. Destroys the underlying
     * tree and path.
     */
  public void preDestroyPersistent () {
      ObjectStore.fetch(this);
      // The tree and the path are destroyed together with the index.
      ObjectStore.destroy(tree);
      ObjectStore.destroy(path);
  }

  /**
     * Allow objects of this class to perform work when their
     * contents are being extracted to the persistent store.
     */
   public void preFlushContents(){
       // no-op
   }
  //--------------------------------------------------------
  /**
   * Insert a value into an index. This method uses <code>Path</code> to find
   * the key for the value.
   */
    
  public void put(Object value)
  {
    if (value == null)
	Utilities.throwNullArgumentException("BTreeIndex", "put", "value");

    ObjectStore.fetch(this);
    try {
	// If getKey or key encoding throws ClassCastException, the value is silently left out of the
	// index.
	put(path.getKey(value), value);
    } catch (ClassCastException cce) {}
    // just don't put it in the index
  }

  /**
   * Insert an entry for <tt>key</tt>.
   * For indexes with duplicate keys, <tt>put</tt> inserts a new key
   * and value on each invocation.
   *
   * For indexes with non-duplicate keys, a
   * <tt>DuplicateKeyException</tt> is raised if a different
   * value is already mapped from <tt>key</tt>.
   *
   * @param key The key for this object.
   * @param value The object to insert.
   */
  public void put(Object key, Object value)
  {
    if (value == null)
	Utilities.throwNullArgumentException("BTreeIndex", "put", "value");

    ObjectStore.fetch(this);
    byte[] kbuf = keyToByteArray(key, keybuffer);
    if (duplicates ()) {
	tree.put(kbuf, value);
    } else {
	Object old = tree.insertUniqueKey(kbuf, value);
	// Compares by identity: putting the same object again is accepted. The entry for the key stays
	// as it was in either case.
	if (old != null && old != value)
	    throw
	      new DuplicateKeyException(
			      "Duplicate key " +
			      key +
			      " on index path " +
			      getPath().getPathString());
    }
  }

  /**
   * Adds all of the elements in <tt>c</tt> to this <tt>Index</tt> object.
   * Elements whose key cannot be extracted are skipped.
   *
   * @param c the set of objects to add to this collection.
   */
  public void putAll(Collection c)
  {
    ObjectStore.fetch(this);
    Iterator ci = c.iterator();
    while (ci.hasNext())
    {
      Object obj = ci.next();
      try {
	Object key = path.getKey(obj);
	// Goes through put(Object, Object), so the duplicate check applies.
	put(key, obj);
      } catch (ClassCastException cce) {}
    }
  }

  /**
   * Remove the entry for this value, using its key from the path.
   * Throws <tt>NoSuchElementException</tt> if it cannot be removed.
   */
  public void remove(Object value)
  {
      ObjectStore.fetch(this);
      if (value == null)
	  Utilities.throwNullArgumentException("BTreeIndex", "remove", "value");
      try {
	  remove(path.getKey(value), value);
      }
      catch (ClassCastException cce)
      {
	  // A value whose key cannot be extracted is reported as not found.
	  throw new NoSuchElementException();
      }
  }

/**
   * Remove the entry matching the pair (key, value).
   */
  public void remove(Object key, Object value)
  {
      ObjectStore.fetch(this);
      try {
	  tree.remove(keyToByteArray(key, keybuffer), value);
      }
      catch (BTreeEntryNotFoundException ex) {
	  throw new NoSuchElementException();
      }
  }
    /**
     * Return the number of objects in the index
     * @return the number of objects in the index
     */
    public int size()
    {
	ObjectStore.fetch(this);
	int result = tree.size();
	return result;
    }

}
