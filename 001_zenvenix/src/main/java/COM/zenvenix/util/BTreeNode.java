package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.FatalInternalException;
import COM.zenvenix.GenericObject;
import COM.zenvenix.IPersistent;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.imp.ByteIterator;
import COM.zenvenix.imp.ObjectManager;
import COM.zenvenix.imp.ObjectReference;
import COM.zenvenix.imp.SimpleHashtable;

import java.io.PrintStream;
import java.util.NoSuchElementException;

/** The base class for the various types of concrete BTreeNode types.
*/
public abstract class BTreeNode implements IPersistent {

   /**
    * Per-node overhead, subtracted from the page size in computeMaxEntries before dividing by the
    * per-entry size.
    */
   static final int HEADER_SIZE = 12;
   /**
    * Search modes for find. FIND_EQUAL and FIND_GREATER_THAN report "no result" as -9999.
    */
   static final int FIND_LESS_THAN_EQUAL = 1;
   static final int FIND_EQUAL = 2;
   static final int FIND_GREATER_THAN_EQUAL = 3;
   static final int FIND_GREATER_THAN = 4;

   /**
    * Integer.MIN_VALUE is the null reference for the leaf links and for unused slots in values.
    * Branch nodes keep both links at this value.
    */
   private int nextLeaf = Integer.MIN_VALUE; // next BTreeNode (FORWARD Refs ONLY)
   private int prevLeaf = Integer.MIN_VALUE; // last BTreeNode (BACKWARD Refs ONLY)
   private short numEntries = 0;             // number of entries in the node
   private static final int IS_LEAF = 1;     // flags constants for flag bitmask
   private short flags;
   private byte[] keys;
   /**
    * In a leaf each slot holds a stored value reference. In a branch it holds the child node's
    * lazy reference, resolved with resolveBTreeNodeLazyRef.
    */
   int[] values;
   private transient ObjectReference ref;
   public transient byte objectState;
   private static final ClassInfo classInfo = ClassInfo.register (new BTreeNodeInfo ()); 
   
   public final ObjectReference ODIgetRef() { return ref; }
   public final byte ODIgetState() { return objectState; }
   public final void ODIsetRef( ObjectReference ref ) { this.ref = ref; }
   public final void ODIsetState( byte newState ) { objectState = newState; }

   /** Do a consistency check.  Return true if successful, false otherwise.
       For debugging purposes only.
   */
   final boolean checkValid (BTreeImpl bTree, PrintStream out,
                             BTreeCheckValidInfo info) {
      // This check is recursive. The top call passes null info, which starts the shared state with
      // the top node as the previous leaf. Children reuse that info, so key order, leaf links and
      // the item count are checked across the whole tree.
      fetch ();
      if (info == null) {
         info = new BTreeCheckValidInfo (out);
         info.prevLeaf = bTree.getTop ();
      }

      final int maxNodeEntries = bTree.getMaxNodeEntries ();

      // Size of node is within bounds.
      final int minEntries = (this == bTree.getTop ()) ? 0 : (maxNodeEntries / 2);
      // Every node except the top must be at least half full. For example, with 126 maximum
      // entries a non-top node needs 63 to 126.
      if (numEntries < minEntries || numEntries > maxNodeEntries) {
         info.assertFailure ("Node has " + numEntries + " entries");
      }

      // Single element in top node requires leaf.
      if (this == bTree.getTop ()) {
         // A tree with fewer items than one node holds consists of the top node alone, so that
         // node must be a leaf.
         if (bTree.size () < bTree.getMaxNodeEntries ()) {
            fetch ();
            info.assert_ ((flags & IS_LEAF) != 0, "Single node is not leaf");
         }
      }

      fetch ();
      // Branches must carry no leaf links. Leaves must form the doubly linked chain in key order,
      // checked against the previously visited leaf. The first leaf is exempt while nItems is
      // still 0.
      if ((flags & IS_LEAF) == 0) {
         // Not a leaf.
         info.assert_(nextLeaf == Integer.MIN_VALUE, "Non-null nextLeaf field in branch");
         info.assert_(prevLeaf == Integer.MIN_VALUE, "Non-null prevLeaf field in branch");
      } else {
      // Inspect linked list consistency.
         info.assert_ (info.nItems == 0 || info.prevLeaf.getNextLeaf (bTree) == this,
                       "Incorrect next leaf link");
         info.assert_ (info.nItems == 0 || info.prevLeaf == getPrevLeaf (bTree),
                       "Incorrect last leaf link");
         // Remember this leaf so the next leaf visited can check its links against it.
         info.prevLeaf = this;
      }

      // If variable key nodes, get the overflow key array for inspection.
      int keyOverflowValues[] = null;
      if (!bTree.getFixedSizeKeys ()) {
         fetch ();
         if ((flags & IS_LEAF) == 0)
            keyOverflowValues = ((BTreeNodeVariableKey)this).getOverflowKeysInternal ();
      }

      // Elements appear in order.
      for (int i = 0; i < (int)numEntries; i++) {
         // lastKey is the previous key seen anywhere in the walk. A positive result means keys are
         // out of order. A negative result at index 0 means a branch key differs from its child's
         // first key, which is only flagged once a leaf value has been seen.
         int comparisonValue = compareKey (bTree, info.lastKey, i);
         if (comparisonValue > 0) {
            info.assertFailure ("Key " + keyToString (info.lastKey) +
                                " appears before key " + keyToString (getKey (bTree, i, null)));
         } else if (comparisonValue < 0) {
            // First key of a child must match its parent key.
            if (info.checkValue && i == 0) {
               info.assertFailure ("Parent key " + keyToString (info.lastKey) +
                                   " does not match first child key " +
                                   keyToString (getKey (bTree, i, null)));
            }
         } else { // comparisonValue == 0
            // Duplicate keys not allowed.
            if (!bTree.getDuplicateKeys ()) {
               // The first key repeats the parent key.
               if (i != 0) {
                  info.assertFailure ("Key " + keyToString (info.lastKey) +
                                      " is duplicated");
               }
            } else {
               // Duplicate keys, duplicate values not allowed.
               fetch ();
               if ((flags & IS_LEAF) != 0 && info.checkValue) {
                  // With duplicate keys allowed, a key/value pair may still appear only once
                  // within a run of equal keys. The run's values are tracked in lastKeyValues.
                  if (info.lastKeyValues.containsKey (values[i])) {
                     info.assertFailure ("Duplicate entry for key " +
                                         keyToString (getKey (bTree, i, null)) +
                                         ", value " + values[i]);
                  }
               }
            }
         }
         info.lastKey = getKey (bTree, i, null);
         // lastKeyValues holds the values of the current run of equal keys, so it is reset when
         // the key changes.
         if (comparisonValue != 0) {
            info.lastKeyValues.clear ();
         }

         fetch ();
         if ((flags & IS_LEAF) == 0) {
            // Not a leaf; if a variable key node, check each overflow key against
            // the corresponding indexed child overflow key.

            BTreeNode childNode = getChildNode (bTree, i);
            // The descent is depth-first, so children are checked in key order between this node's
            // keys.
            childNode.checkValid (bTree, out, info);
            if (keyOverflowValues != null) {
               // In variable-key nodes, a branch's overflow key at i must equal the first overflow
               // key of child i.
               info.assert_ (((BTreeNodeVariableKey)childNode).getOverflowKeysInternal ()[0] == keyOverflowValues[i],
                             "Different key 0 overflow in child");
            }
         } else {
            info.lastKeyValues.put (values[i], Boolean.TRUE);
            info.checkValue = true;
            // Only leaf entries count as items. The total is compared with size() at the top node.
            info.nItems++;
         }
      }

      // Extra values appear null.
      for (int i = (int)numEntries; i < maxNodeEntries; i++) {
         // Unused slots past numEntries must stay at the null value.
         info.assert_ (values[i] == Integer.MIN_VALUE, "Value beyond node length was not null.");
         if (keyOverflowValues != null)
            info.assert_ (keyOverflowValues[i] == Integer.MIN_VALUE,
                          "Overflow key beyond node length was not null.");
      }

      // Number of items matches.
      if (this == bTree.getTop () && bTree.size () != info.nItems) {
         info.assertFailure ("Found " + info.nItems + " items but size is " + bTree.size ());
      }

      return info.ok;
   }


   /**
    * Empties the node. The leaf links and the leaf flag are left as they are.
    */
   final void clear(BTreeImpl bTree) {
      ObjectStore.dirty( this );
      clearEntries (bTree, 0, numEntries);
      numEntries = 0;
   }
   
   public void clearContents() {
      nextLeaf = 0;
      prevLeaf = 0;
      numEntries = (short)0;
      flags = (short)0;
      keys = null;
      values = null;
   }

   /** Clear entries. */
   private void clearEntries(BTreeImpl bTree, int index, int endIndex ) {
      ObjectStore.dirty( this );
      // The last argument is a count. For example, (3, 2) resets slots 3 and 4.
      final int end = index + endIndex;
      for (int i = index; i < end; i += 1) {
         setKey(bTree, i, BTreeImpl.nullKey);
         values[i] = Integer.MIN_VALUE;
      }
   }

   /** Compare 2 entries.  Return -1 if this is less, 1 if greater, 0 if equal. */
   protected int compareKey(BTreeImpl bTree, int index, BTreeNode rHSNode, int rHSIndex) {
      fetch();
      if (index < numEntries) {
         rHSNode.fetch();
         if (rHSIndex < rHSNode.numEntries) {
            // Both keys are compared over the full fixed keySize bytes.
            int keySz = bTree.getKeySize();
            int firstOffset = index * keySz;
            int secondOffset = rHSIndex * keySz;
            ObjectStore.fetch( rHSNode );
            return  BTree.compareKeys( keys, firstOffset, keySz,
                                       rHSNode.keys, secondOffset, keySz );
         }
      }
      throw new FatalInternalException("Bad index");
   }

   /** Compare a key with an entry.  Return -1 if LHS key is less than;
       0 if equal; 1 if LHS key is greater than.
   */
   protected int compareKey (BTreeImpl bTree, byte[] lHSKey, int index) {
      fetch();
      if (index < numEntries) {  // Not last.
         return BTree.compareKeys (lHSKey, 0, lHSKey.length,
                                   keys, index * bTree.getKeySize(), bTree.getKeySize());
      }
      // A search key compares greater than the slot one past the last entry. Any higher index is
      // an error.
      if (index == numEntries) {  // Past the last entry: key is greater.
         return 1;
      }
      throw new FatalInternalException("Bad index");
   }


   /** Compare a key with a leaf entry (node contains values).
       Compare entry's offset i with key's offset j.
       Return -1 if LHS key+offset is less than RHS key+offset;
       0 if equal; 1 if LHS key+offset is greater than RHS key+offset.
   */
   final int compareLeafEntry (BTreeImpl bTree, byte[] lHSKey, boolean checkValue, int j, int i) {
      fetch();
      BTree.assert_( (flags & IS_LEAF) != 0, "Not leaf" );
      int cmpKeys = compareKey (bTree, lHSKey, i);
      // With checkValue, equal keys are ordered by value, and j is the value being looked for.
      if (cmpKeys == 0 && checkValue) {
         return j - values[i];
      }
      return cmpKeys;
   }


   static short computeMaxEntries(int keySize, int pageSize) {
      // Each entry costs keySize key bytes plus a 4-byte value, and the count is rounded down to
      // even. For 4-byte keys on a 4096-byte page: (4096 - 12) / 8 = 510. For 28-byte keys: 4084 /
      // 32 = 127, rounded down to 126.
      int val = (pageSize - HEADER_SIZE) / (keySize + 4);
      // numEntries is a short, so the count must fit in one.
      BTree.assert_( val <= Short.MAX_VALUE, "Too many entries");
      return (short)((val/2)*2);
   }

   protected short computeMaxEntries( BTreeImpl bTree ) {
      return computeMaxEntries(bTree.getKeySize(), bTree.getPageSize());
   }

   /** Copy properties into supplied node. */
   protected void copyEntries(BTreeImpl bTree, int srcIndex, BTreeNode destNode, int destIx, int nEntries ) {
      fetch();
      // Source and destination may be the same node. System.arraycopy copies overlapping ranges as
      // if through a temporary copy, so shifting within one node keeps every entry intact. Callers
      // adjust numEntries.
      ObjectStore.dirty( destNode );
      BTree.assert_( srcIndex + nEntries <= numEntries, "Bad index" );
      int keySz = bTree.getKeySize();
      int fromKeyOffset = srcIndex * keySz;
      int toKeyOffset = destIx * keySz;

      System.arraycopy (keys, fromKeyOffset, destNode.keys, toKeyOffset, keySz * nEntries);
      System.arraycopy (values, srcIndex, destNode.values, destIx, nEntries);
   }   

   private void fetch() {
         // A negative state means the persistent fields are not loaded yet. Every read of the
         // fields goes through this first.
         if ( objectState < 0 ) {
            ObjectManager.fetch( this );
         }
      }

   /** Find the index of a key, or of a key/value pair when checkValue is set.
       mode == FIND_EQUAL returns -9999 if the key is not found; the other
       modes perform inclusive or exclusive searches.

          @param checkValue check values if keys are the same.
   */
   final int find (BTreeImpl bTree, byte[] key, boolean checkValue, int value, int mode) {
      // Binary search over the node's keys. When the key is absent, low ends at the insertion
      // point. For keys 10, 20, 30 and key 25, low ends at 2: FIND_LESS_THAN_EQUAL returns 1, and
      // the other inexact modes return 2.
      fetch();
      int low = 0;
      int high = numEntries - 1;
      while (true) {
         if (low > high) {
            if( mode == FIND_EQUAL )
               return -9999;
            // exact match not found.
            boolean unequal = (low >= numEntries || compareKey (bTree, key, low) < 0);
            if( mode == FIND_LESS_THAN_EQUAL )
               return unequal ? low - 1 : low;
            return unequal ? low : low + 1;
         }
         int mid = (low + high) / 2;
         int cmp = compareKey (bTree, key, mid);
         if( cmp < 0 ) {
            high = mid - 1;
            continue;
         }
         if( cmp > 0 ) {
            low = mid + 1;
            continue;
         } 
         // We have a match, either at low or in vicinity of mid.
         if( !checkValue ) 
            if( mode == FIND_GREATER_THAN ) {
               // Without value checking, any equal key is a match, so FIND_GREATER_THAN reports no
               // result.
               return -9999; 
            } else { 
               return mid;
            }
         // Values match.
         int elem = -1;
         // With checkValue, the entry is sought among the run of equal keys around mid. A leaf
         // compares the stored value; a branch searches the child for the exact key/value pair.
         fetch();
         boolean isLeaf = (flags & IS_LEAF) != 0;
         // Scan forward over the run of equal keys.
         for( high = mid; ; high++ ) {
            if (isLeaf) {
               if( values[high] == value ) {
                  elem = high;
                  break;
               }
            } else if (getChildNode(bTree, high).find( bTree, key, true, value, FIND_EQUAL ) >= 0) {
               elem = high;
               break;
            }
            // Stop at the end of the node or when the next key differs. high is then the last
            // entry of the run.
            if( high+1 >= numEntries || compareKey( bTree, key, high+1 ) != 0 )
               break;
         }
         if( elem < 0 ) {
            // Scan backward over the run of equal keys.
            for( low = mid-1; low >= 0; low-- ) {
               // In a branch, the child at the first smaller key is still searched, because equal
               // keys can begin inside it.
               int cmpEntriesResult = compareKey( bTree, key, low );
               if (!isLeaf && getChildNode(bTree, low).find( bTree, key, true, value, FIND_EQUAL ) >= 0) {
                  elem = low;
                  break;
               }
               if (cmpEntriesResult != 0)
                  break;
               if( values[low] == value ) {
                  elem = low;
                  break;
               }
            }
         }
         if( elem >= 0 ) {
            if( mode == FIND_GREATER_THAN )
               return -9999;
            return elem;
         }
         // Reached when no value matched. low is the entry before the run (or -1), and high is the
         // last entry of the run.
         switch (mode) {
         case FIND_LESS_THAN_EQUAL:
            return low;
         case FIND_EQUAL:
            return -9999;
         case FIND_GREATER_THAN_EQUAL:
         case FIND_GREATER_THAN:
            return high;
         }
      }
   }

   /**
    * Field numbers 1-4 must match initializeContents and the registered class info. Keys and
    * values are written by the subclasses.
    */
   public void flushContents(GenericObject go) {
      go.setIntField( 1, nextLeaf, classInfo );
      go.setIntField( 2, prevLeaf, classInfo );
      go.setShortField( 3, numEntries, classInfo );
      go.setShortField( 4, flags, classInfo );
   }

   /** Return a resolved reference to the element -
      either a leaf or branch reference */
   public final BTreeNode getChildNode(BTreeImpl bTree, int index) {
      return bTree.resolveBTreeNodeLazyRef(values[index]);
   }

   /** The node is a leaf (contains values) */
   public final boolean getIsLeaf() {
      fetch();
      return((flags & IS_LEAF) != 0);
   }

   /** Retrieve info for the specified entry.  Return the entry key. */
   protected byte[] getKey (BTreeImpl bTree, int index, byte[] returnKey) {
      fetch();
      BTree.assert_( index < numEntries, "Bad index" );
      return BTree.dupKey
         (keys,index * bTree.getKeySize(), bTree.getKeySize(), returnKey);
   }
   
   protected final byte[] getKeysInternal() { return keys; }

   public final BTreeNode getNextLeaf(BTreeImpl bTree) {
      fetch();
      return bTree.resolveBTreeNodeLazyRef(nextLeaf);
   }

   final int getNextLeafRef() {
      fetch();
      return nextLeaf;
   }

   public final int getNumEntries() {
      fetch();
      return((int)numEntries);
   }


   final BTreeNode getPrevLeaf(BTreeImpl bTree) {
      fetch();
      return (bTree.resolveBTreeNodeLazyRef(prevLeaf));
   }

   final int getPrevLeafRef() {
      fetch();
      return prevLeaf;
   }

   final int getValue(int index) {
      fetch();
      return values[index];
   }

   public final int[] getValuesInternal() { return values; }

  /** Allocate the key and value arrays; all values start out null.
   */
   protected BTreeNode init(BTreeImpl bTree, boolean isLeaf) {   
      setIsLeaf (isLeaf);
      int sz = bTree.getMaxNodeEntries();
      int keySz = bTree.getKeySize();
      keys = new byte[sz * keySz];
      values = new int[sz];
      // Integer.MIN_VALUE marks empty slots, which checkValid expects past numEntries.
      for (int i = 0; i < sz; i += 1) {
         values[i] = Integer.MIN_VALUE;
      }
      return this;
   }

   static void initTopNode(BTreeImpl bTree, BTreeNode topNode) {
      if( topNode != null ) {
         bTree.init (topNode, bTree.getFixedSizeKeys(), bTree.getKeySize());
      } else {
         // Fixed 4- and 8-byte keys get their own node types. Any other configuration uses the
         // 28-byte variable-key node.
         if ( bTree.getFixedSizeKeys() && bTree.getKeySize() == 4 ) {
            bTree.init( new BTreeNode4ByteKey(), true, 4 );
         } else if ( bTree.getFixedSizeKeys() && bTree.getKeySize() == 8 ) {
            bTree.init( new BTreeNode8ByteKey(), true, 8 );
         // Otherwise default to variable array.
         } else {
            bTree.init( new BTreeNode28ByteVariableKey(), false, 28 );
         }
      }
   }

   public void initializeContents(GenericObject go) {
      nextLeaf = go.getIntField( 1, classInfo );
      prevLeaf = go.getIntField( 2, classInfo );
      numEntries = go.getShortField( 3, classInfo );
      flags = go.getShortField( 4, classInfo );
   }

   /** Insert a single entry and its leaf contents if a leaf node.
       Return FALSE if full.
   */
   final boolean insert (BTreeImpl bTree, byte[] key, int value, int index) {

      fetch();
      // A full node is left unchanged and false is returned.
      if( numEntries == bTree.getMaxNodeEntries() ) {
         return false;
      }
      BTree.assert_( index <= numEntries, "Bad index" );
      ObjectStore.dirty( this );

      boolean leaf = (flags & IS_LEAF) != 0;
      if (index < numEntries) {
         // Open up space for the new entry.
         copyEntries (bTree, index, this, index + 1, numEntries - index);
      }
      values[index] = value;  // maintain values.  
      numEntries += 1;
      if (leaf) {
         setKey(bTree, index, key);   // must set key. for leaf.
      } else {
         BTreeNode insertThisNode = bTree.resolveBTreeNodeLazyRef(value);
         // In a branch, the entry's key is the first key of the new child.
         updateKey(bTree, index, bTree.resolveBTreeNodeLazyRef(value));
         // A new leaf child is spliced into the leaf chain beside its sibling. It goes after the
         // previous sibling's leaf when it becomes the last entry, and before the next sibling's
         // leaf otherwise. A lone first entry gets no links here.
         if ((insertThisNode.getIsLeaf())) {
            BTree.assert_( numEntries > 1 || this == bTree.getTop (),
                            "No other leaves" );
            if (index == numEntries - 1) {              // new last leaf.
               if (index != 0) {
                  int nextElemValue = values[index - 1];
                  BTreeNode prevLeaf = bTree.resolveBTreeNodeLazyRef(nextElemValue);
                  insertThisNode.setPrevLeafRef(nextElemValue);
                  prevLeaf.fetch();
                  insertThisNode.setNextLeafRef(prevLeaf.nextLeaf);
                  prevLeaf.fetch();
                  // The previous sibling need not be the last leaf overall. Its old successor,
                  // possibly under another branch, must point back to the new leaf.
                  if( prevLeaf.nextLeaf != Integer.MIN_VALUE ) {
                     // Set the backward link of the following leaf.
                     prevLeaf.getNextLeaf (bTree).setPrevLeafRef(value);
                  }
                  prevLeaf.setNextLeafRef(value);
               }
            } else {                      // not new last leaf.
               int nextElemValue = values[index + 1];
               BTreeNode nextLeaf = bTree.resolveBTreeNodeLazyRef(nextElemValue);
               nextLeaf.fetch();
               insertThisNode.setPrevLeafRef(nextLeaf.prevLeaf);
               insertThisNode.setNextLeafRef(nextElemValue);
               nextLeaf.fetch();
               // The next sibling's old predecessor, possibly under another branch, must point
               // forward to the new leaf.
               if( nextLeaf.prevLeaf != Integer.MIN_VALUE ) {
                  nextLeaf.getPrevLeaf (bTree).setNextLeafRef(value);
               }
               nextLeaf.setPrevLeafRef(value);
            }
         }
      }
      return true;
   }

   /** Return an iterator over the node's element keys
    */
   protected KeyByteIterator keyByteIterator( BTreeImpl bTree, int startIndex ) {
      return new KeyByteIterator( bTree, this, startIndex );
   }
   
   protected abstract BTreeNode newCopy(BTreeImpl bTree, boolean relocationEnabled);
   
   private static String keyToString( byte[] key ) {
      StringBuffer sb = new StringBuffer(2 + (key.length * 2));
      sb.append( "0x" );
      for (int i = 0; i < key.length; i += 1) {
         int b = ((int)(key[i])) & 0xFF;
         // Two lowercase hex digits per byte. For example, bytes 0x0A and 0xFF give "0x0aff".
         sb.append( Character.forDigit( b >>> 4, 16 ));
         sb.append( Character.forDigit( b & 0x0F, 16 ));
      }
      return sb.toString();
   }

   /** Move making space in target. */
   final void moveEntries( BTreeImpl bTree, int srcIndex, BTreeNode destNode,
                           int destIndex, int nEntries ) {
      // Order matters: open the gap in the destination, copy, compact the source, then clear its
      // freed tail. Counts change last because copyEntries checks ranges against the current
      // numEntries. Moving 2 entries from index 1 of a 5-entry node shifts entries 3-4 to 1-2 and
      // clears slots 3-4.
      fetch();
      ObjectStore.dirty( destNode );
      // Shifts within one node use copyEntries on that node instead.
      BTree.assert_( this != destNode, "Move to this" );

      /* Open up space in target node */
      if (destNode.numEntries > destIndex) {
         destNode.copyEntries (bTree, destIndex, destNode, destIndex + nEntries, destNode.numEntries - destIndex);
      }

      // Copy entries into target.
      copyEntries (bTree, srcIndex, destNode, destIndex, nEntries);

      /* Close up the source node */
      if (srcIndex + nEntries < numEntries) {
         copyEntries (bTree, srcIndex + nEntries, this, srcIndex, numEntries - srcIndex - nEntries);
      }

      // Clear entries in source node.
      clearEntries(bTree, numEntries - nEntries, nEntries);
      numEntries -= nEntries;
      destNode.numEntries += nEntries;
   }

   public void postInitializeContents() { }
   
   public void preFlushContents() { }
   
   public void preClearContents() { }
   
   public void preDestroyPersistent() { }
   
   /** Print the node contents. For debugging purposes. */
   final void printContents (BTreeImpl bTree, PrintStream ps, int depth) {
      fetch();

      byte[] element = new byte[bTree.getKeySize()];

      fetch ();
      if ((flags & IS_LEAF) != 0) {
         // Print preceding leaf link.
         for (int i = 0; i < depth; ++i) ps.print ("  ");
         String prevLeafStr = prevLeaf == Integer.MIN_VALUE ? "null" : String.valueOf( prevLeaf );
         ps.println ("Prev: (" + prevLeafStr + ")");
      }
      // Print elements.
      for (int i = 0; i < numEntries; ++i) {
         for (int j = 0; j < depth; ++j) ps.print ("  ");
         ps.print (i + ": " + keyToString (getKey (bTree, i, element)));
         int value = values[i];
         fetch();
         if ((flags & IS_LEAF) == 0) {
            ps.println (" => (" + value + ")");
            // Branch entries recurse into the child with one more level of indentation.
            bTree.resolveBTreeNodeLazyRef(value).printContents (bTree, ps, depth + 1);
         } else {
            ps.println (" => " + bTree.resolveLazyRef(value) + " (" + value + ")");
         }
      }

      fetch ();
      if ((flags & IS_LEAF) != 0) {
         // Print following leaf link.
         for (int i = 0; i < depth; ++i) ps.print ("  ");
         String nextLeafStr = nextLeaf == Integer.MIN_VALUE ? "null" : String.valueOf( nextLeaf );
         ps.println ("Next: (" + nextLeafStr + ")");
      }
   }

   /** Removal of one entry and associated leaf info if a leaf node.
    */
   protected void remove(BTreeImpl bTree, int index) {
      // In a branch, a leaf child is unlinked from the leaf chain before being deallocated. Later
      // entries then shift left, and the freed last slot is cleared.
      ObjectStore.dirty( this );
      fetch();
      // Unlink a removed leaf from its neighbors.
      if ((flags & IS_LEAF) == 0) {
         BTreeNode removeNode = getChildNode (bTree, index);
         removeNode.fetch();
         if( (removeNode.flags & IS_LEAF) != 0) {
            removeNode.fetch();
            if ( removeNode.prevLeaf != Integer.MIN_VALUE) {
               BTreeNode prevLeaf = removeNode.getPrevLeaf(bTree);
               removeNode.fetch();
               prevLeaf.setNextLeafRef(removeNode.nextLeaf);
            }

            removeNode.fetch();
            if (removeNode.nextLeaf != Integer.MIN_VALUE) {
               BTreeNode nextLeaf = removeNode.getNextLeaf (bTree);
               removeNode.fetch();
               nextLeaf.setPrevLeafRef(removeNode.prevLeaf);
            }
         }
         bTree.deallocateNode (removeNode);
      }

      if (numEntries > index + 1) {
         copyEntries (bTree, index + 1, this, index, numEntries - index - 1);
      }
      clearEntries(bTree, numEntries - 1, 1);
      numEntries -= 1;
   }

   /** Set the node is a leaf (contains values) */
   final void setIsLeaf(boolean isLeaf) {
      ObjectStore.dirty( this );
      if (isLeaf) {
         flags |= IS_LEAF;
      } else {
         flags &= ~IS_LEAF;
      }
   }

   /** Set key; trailing zero bytes are not copied. */
   protected void setKey(BTreeImpl bTree, int index, byte[] key) {
      ObjectStore.dirty(this);
      int keySz = bTree.getKeySize();
      // Find limit of non-zero numbers.
      int lenKey = 0;
      // Trailing zero bytes are not copied. For example, key bytes 01 02 00 00 pass a length of 2.
      for ( int last = key.length - 1 ; last >= 0 ; last-- ) {  // Start at the end
         if ( key[last] != 0 ) {      // Look for a non-zero value
            lenKey = last + 1;        // Length of key is one more than index
            break;
         }
      }
      
      BTree.copyKey( key, 0, lenKey, keys, index * keySz, keySz);
   }

   protected final void setKeysInternal(byte[] newKeys) { keys = newKeys; }

   /** Methods for maintaining the leaf links.
    */
   final void setNextLeaf(BTreeImpl bTree, BTreeNode ref) {
      ObjectStore.dirty( this );
      // Stores the node's lazy reference, not the node itself.
      nextLeaf = bTree.getLazyRef(ref, true);
   }

   final void setNextLeafRef(int nextLeaf) {
      ObjectStore.dirty( this );
      this.nextLeaf = nextLeaf;
   }

   final void setNumEntries( short n ) {
      ObjectStore.dirty( this );
      numEntries = n;
   }

   final void setPrevLeaf(BTreeImpl bTree, BTreeNode ref) {
      ObjectStore.dirty( this );
      prevLeaf = bTree.getLazyRef(ref, true);
   }

   final void setPrevLeafRef(int prevLeaf) {
      ObjectStore.dirty( this );
      this.prevLeaf = prevLeaf;
   }

   final void setValue(int index, int value) {
      ObjectStore.dirty( this );
      values[index] = value;
   }

   protected final void setValuesInternal(int[] newVals) { values = newVals; }

   /** Copy the first key of the childNode into the key at index.
    */
   protected void updateKey( BTreeImpl bTree, int index, BTreeNode childNode ) {
      ObjectStore.dirty( this );
      int keySz = bTree.getKeySize();
      // Slot 0 of the child holds its first key.
      System.arraycopy (childNode.keys, 0, keys, index * keySz, keySz);
   }
   
   // ////////////////////////////////////////////////////////////////////////
   // KeyByteIterator class for iterating over the node's element keys //
   // ////////////////////////////////////////////////////////////////////////
   static class KeyByteIterator extends ByteIterator {

      protected BTreeNode node;
      protected int startOffset, keySize, pos;

      protected KeyByteIterator( BTreeImpl impl, BTreeNode node, int startIndex ) {
         // Yields the keySize bytes of one key, starting at startIndex * keySize. Each call reads
         // the node's current key array.
         keySize = impl.getKeySize();
         reset( node, startIndex );
      }

      public boolean hasNext() {
         if ( pos >= keySize )
            return false;
         else
            return true;
      }

      public byte next() {
         if ( pos < keySize )
             return node.getKeysInternal()[ startOffset + pos++ ];
         else
            throw new NoSuchElementException();
      }

      protected void reset( BTreeNode node, int startIndex ) {
         this.node = node;
         startOffset = startIndex * keySize;
         pos = 0;
         ObjectStore.fetch( node );
      }
   }
}
