package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.GenericObject;
import COM.zenvenix.IPersistent;
import COM.zenvenix.NoTransactionInProgressException;
import COM.zenvenix.ObjectNotExportedException;
import COM.zenvenix.ObjectNotFoundException;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.Placement;
import COM.zenvenix.Segment;
import COM.zenvenix.imp.Database;
import COM.zenvenix.imp.ICPlusPlus;
import COM.zenvenix.imp.ObjectManager;
import COM.zenvenix.imp.ObjectReference;

import java.io.PrintStream;

/**
 * Persistent B-tree that maps byte-array keys to object values. Values are stored in the nodes as
 * int lazy references resolved against this tree's database and segment. Every node is created
 * from the top node's class and placed in the tree's segment.
 */
public final class BTreeImpl extends BTree implements IPersistent {
    static final short DEFAULT_PAGE_SIZE = 4096;
    /**
     * Zero-length placeholder key for root entries that are inserted and then given their real key
     * by updateKey.
     */
    static final byte[] nullKey = new byte[0];

    private int size;
    private int modifications;
    /**
     * Put and remove never replace this object. A root split or collapse moves entries into or out
     * of it instead.
     */
    private BTreeNode top;
    /**
     * Holds at most one freed node for reuse by allocateNode. It is only filled or used while the
     * size is maintained.
     */
    private BTreeNode freeNode;
    private short pageSize;
    private short maxNodeEntries;
    private byte keySize;
    private boolean fixedSizeKeys;
    private boolean duplicateKeys;
    private byte extraByte;
    static private final int CONTAINS_PEERS = 0x0001;
    static private final int DONT_MAINTAIN_SIZE = 0x0002;
    /**
     * Bit flags: CONTAINS_PEERS and DONT_MAINTAIN_SIZE.
     */
    private int extraInt1;
    private int extraInt2;
    private Object extraObject1;
    private Object extraObject2;
    private int inserts;
    private int overflows;
    private int nodesAllocated;
    private int nodesAllocatedFromCache;
    private int heightIncreases;
    private int removes;
    private int underflows;
    private int nodesReturned;
    private int heightDecreases;
    private int keyOverflows;

    // Cached values derived from the segment containing this BTree.
    private transient byte[] keyBuffer;
    private transient Segment segment;
    private transient ObjectManager om;
    private transient int databaseId;
    private transient int segmentId;
    private transient int nodeAFTypecode;
    /**
     * Scratch fields that carry results out of the recursive put and remove. The public callers
     * reset them before each use and clear them afterwards.
     */
    private transient boolean putFoundEntry;
    private transient int valueBeforePut;
    private transient Object insertUniqueKeyObject;
    private transient Object returnObject;

    // Reference to this instance's entry in the object manager.
    private transient ObjectReference ref;
    // State of this instance; negative while the object is unfetched.
    public transient byte objectState;

    private static final ClassInfo classInfo =
        ClassInfo.register(new BTreeImplInfo());

    BTreeImpl(ClassInfo classInfo_) {}

// Creates a BTree in the segment that <[placement]> refers to and
// using default values for all other parameters.

    public BTreeImpl(Placement placement, int keySize, int flags) {
        this(placement, keySize, flags, DEFAULT_PAGE_SIZE, null);
    }

// Create a BTree in the segment that <[placement]> refers to.
// <[keySize]> is the maximum number of bytes of the key involved in comparisons.
// <[flags]> is a bitwise OR of the following flags:
// 1 (treat all keys as fixed-size, <[keySize]>, structures);
// 2 (allow multiple <[key]> values with different references).
// The <[pageSize]> is in bytes, and <[topNode]> is an instance of the
// desired BTreeNode subclass that will serve as the top node for this
// BTree.

    public BTreeImpl(Placement placement,
                     int      keySize,
                     int      flags,
                     int      pageSize,
                     BTreeNode topNode) {
        // The page size is stored in a short and the key size in a byte, so larger values are
        // refused rather than truncated.
        BTree.assert_(pageSize <= 0x7fff, "Page size too big");
        this.pageSize = (short) pageSize;
        BTree.assert_(keySize <= 0x7f, "Key size too big");
        this.keySize = (byte) keySize;
        fixedSizeKeys =   (flags & 1) != 0;
        duplicateKeys =   (flags & 2) != 0;
        // The tree must be placed first, because its segment is where all of its nodes are
        // created.
        ObjectStore.migrate(this, placement, false);
        BTreeNode.initTopNode(this, topNode);
    }

    public final ObjectReference ODIgetRef() {
        return ref;
    }

    public final byte ODIgetState() {
        return objectState;
    }

    public final void ODIsetRef(ObjectReference reference) {
        ref = reference;
    }

    public final void ODIsetState(byte state) {
        objectState = state;
    }

// Returns a newly-allocated B-tree node created in the segment
// containing this BTree.  Attempts to reuse one of the BTree's
// cached nodes if possible.  If "leaf" is true, creates a leaf
// node; otherwise builds a non-leaf node.

    private BTreeNode allocateNode(boolean leaf) {
        // When the size is not maintained, no statistics change here and the cached free node is
        // neither reused nor refilled.
        boolean maintainSize = (extraInt1 & DONT_MAINTAIN_SIZE) == 0;
        if (maintainSize) {
            ObjectStore.dirty(this);
            nodesAllocated++;
        }
        if (freeNode != null && maintainSize) {
            BTreeNode node = freeNode;
            freeNode = null;
            // A cached node still carries the -1000 count set by deallocateNode, so it is reset
            // before reuse.
            node.setNumEntries((short) 0);
            node.setIsLeaf(leaf);
            nodesAllocatedFromCache++;
            return node;
        }
        // Copying the top node keeps every node the same class, which resolveBTreeNodeLazyRef
        // relies on through nodeAFTypecode.
        BTreeNode node = top.newCopy(this, leaf);
        ObjectManager.migrate(node, segment, false, pageSize);
        return node;
    }

// Verifies that the receiver is still persistent and throws an
// exception if not.

    private void checkPersistent() {
        if (!ObjectStore.isPersistent(this)) {
            throw new ObjectNotFoundException(
                "Attempt to use a B-tree that was created in an " +
                "aborted transaction or after the database " +
                "containing it was closed with retainAsTransient " +
                "set to true.");
        }
    }

// Examines the contents of the B-tree to (1) assure that they are
// properly organized and (2) provide whatever information the nodes
// choose in order to diagnose problems.  Returns whether the B-tree
// was found to be valid.

    public boolean checkValid(java.io.PrintStream stream) {
        fetch();
        checkPersistent();
        return top.checkValid(this, stream, null);
    }

// Clears this BTree; leaves its segmentation, pageSize and keySize the same.

    public void clear() {
        ObjectStore.dirty(this);
        checkPersistent();
        // Only the nodes below the top are freed. The top node is kept and becomes an empty leaf.
        clear(top);
        top.setIsLeaf(true);
        // The modification count is bumped even when the size is not maintained.
        ++modifications;
        size = 0;
    }

    private void clear(BTreeNode node) {
        ObjectStore.dirty(this);
        if (!node.getIsLeaf()) {
            for (int i = 0; i < node.getNumEntries(); i++) {
                BTreeNode child =
                    node.getChildNode(this, i);
                // A child's own subtree is emptied before the child itself is freed.
                clear(child);
                deallocateNode(child);
            }
        }
        node.clear(this);
    }

// Clears the serializable contents of the BTree so that the state is
// similar to the state prior to initializeContents() being called.

    public void clearContents() {
        // Transient cached fields are left as they are, so maybeSetTransientFields does not rerun
        // after this.
        size = 0;
        modifications = 0;
        top = null;
        freeNode = null;
        pageSize = 0;
        maxNodeEntries = 0;
        keySize = 0;
        fixedSizeKeys = false;
        duplicateKeys = false;
        extraByte = 0;
        extraInt1 = 0;
        extraInt2 = 0;
        extraObject1 = null;
        extraObject2 = null;
        inserts = 0;
        overflows = 0;
        nodesAllocated = 0;
        nodesAllocatedFromCache = 0;
        heightIncreases = 0;
        removes = 0;
        underflows = 0;
        nodesReturned = 0;
        heightDecreases = 0;
        keyOverflows = 0;
    }

// Computes the number of entries in the receiver by walking the
// chain of leaf nodes.

    private void computeSize() {
        BTreeNode node = top;
        // Entry 0 of each non-leaf node leads to the leftmost leaf, where the leaf chain starts.
        while (!node.getIsLeaf()) {
            int         value = node.getValue(0);
            node = resolveBTreeNodeLazyRef(value);
        }
        size = 0;

        // Evict leaf nodes that were not already fetched so that we
        // don't overfill the cache simply by computing the B-tree size.

        while (true) {
            // Whether the node was unfetched is read before its entries are, so only leaves that
            // this walk brought in get evicted.
            boolean evictNode = node.ODIgetState() < 0;
            size += node.getNumEntries();
            int nextLeafRef = node.getNextLeafRef();
            // Integer.MIN_VALUE marks the end of the leaf chain. The last leaf returns here before
            // the eviction check, so it stays cached.
            if (nextLeafRef == Integer.MIN_VALUE) {
                return;
            }
            if (evictNode) {
                ObjectStore.evict(node, 2);
            }
            node = resolveBTreeNodeLazyRef(nextLeafRef);
        }
    }

// Determines whether or not an entry exists with the specified key
// and value.  The <[key]> is a byte array that starts at offset zero
// and ends at the array's length.

    public boolean contains(byte[] key, Object val) {
        fetch();
        checkPersistent();
        BTree.assert_(fixedSizeKeys ? COM.zenvenix.util.UArrays.size(key) <= keySize :
               true, "Bad key");

// Determine the lazy reference that corresponds to "val"

        int value = 0;
        // A value that is neither null, destroyed nor persistent cannot be referenced from the
        // tree, so the answer is false without a search.
        if ((val == null) || ObjectStore.isDestroyed(val) ||
                ObjectStore.isPersistent(val)) {
            try {
                value = getLazyRef(val, false);
            } catch (ObjectNotExportedException ex) {
              return false;
            }
            // For a non-null value, Integer.MIN_VALUE means no reference exists in this segment.
            if ((value == Integer.MIN_VALUE) && (val != null)) {
              return false;
            }
        } else {
          return false;
        }
        BTreeNode node = top;
        while (true) {
            // Non-leaf nodes are searched with mode 1 and leaves with mode 2. The same pairing is
            // used by containsKey, get and remove.
            int index = node.find(this,
                                  key,
                                  true,
                                  value,
                                  node.getIsLeaf() ? 2 : 1);
            if (index < 0) {
                return false;
            }
            if (node.getIsLeaf()) {
                return true;
            }
            node = node.getChildNode(this, index);
        }
    }

// Determines whether or not an entry exists with the specified key
// and any value.  The <[key]> is a byte array that starts at offset
// zero and ends at the array's length.

    public boolean containsKey(byte[] key) {
        fetch();
        checkPersistent();
        BTree.assert_(fixedSizeKeys ? COM.zenvenix.util.UArrays.size(key) <= keySize :
               true, "Bad key");
        BTreeNode node = top;
        while (true) {
            int index = node.find(this,
                                  key,
                                  false,
                                  0,
                                  node.getIsLeaf() ? 2 : 1);
            if (index < 0) {
                return false;
            }
            if (node.getIsLeaf()) {
                return true;
            }
            node = node.getChildNode(this, index);
        }
    }

// Deallocates the specified node from the segment containing this
// BTree.  Caches the node to be used during future allocations
// from this B-tree.

    void deallocateNode(BTreeNode node) {
        boolean maintainSize = (extraInt1 & DONT_MAINTAIN_SIZE) == 0;
        if (maintainSize) {
            ObjectStore.dirty(this);
            nodesReturned++;
        }
        // A negative count and cleared leaf links mark the node as out of use.
        node.setNumEntries((short) -1000);
        node.setNextLeafRef(Integer.MIN_VALUE);
        node.setPrevLeafRef(Integer.MIN_VALUE);
        // Only one node is cached. Any further freed node is destroyed.
        if (freeNode == null && maintainSize) {
            freeNode = node;
        } else {
            ObjectStore.destroy(node);
        }
    }

// Fetch the object if it is unfetched.

    private void fetch() {
        if (objectState < 0) {
            ObjectManager.fetch(this);
        }
    }

// Dumps the receiver into the specified GenericObject

    public void flushContents(GenericObject genericObject) {
        // Field numbers 1 to 24 must stay paired with the same fields in initializeContents.
        genericObject.setIntField(1, size, classInfo);
        genericObject.setIntField(2, modifications, classInfo);
        genericObject.setClassField(3, top, classInfo);
        genericObject.setClassField(4, freeNode, classInfo);
        genericObject.setShortField(5, pageSize, classInfo);
        genericObject.setShortField(6, maxNodeEntries, classInfo);
        genericObject.setByteField(7, keySize, classInfo);
        genericObject.setBooleanField(8, fixedSizeKeys, classInfo);
        genericObject.setBooleanField(9, duplicateKeys, classInfo);
        genericObject.setByteField(10, extraByte, classInfo);
        genericObject.setIntField(11, extraInt1, classInfo);
        genericObject.setIntField(12, extraInt2, classInfo);
        genericObject.setClassField(13, extraObject1, classInfo);
        genericObject.setClassField(14, extraObject2, classInfo);
        genericObject.setIntField(15, inserts, classInfo);
        genericObject.setIntField(16, overflows, classInfo);
        genericObject.setIntField(17, nodesAllocated, classInfo);
        genericObject.setIntField(18, nodesAllocatedFromCache, classInfo);
        genericObject.setIntField(19, heightIncreases, classInfo);
        genericObject.setIntField(20, removes, classInfo);
        genericObject.setIntField(21, underflows, classInfo);
        genericObject.setIntField(22, nodesReturned, classInfo);
        genericObject.setIntField(23, heightDecreases, classInfo);
        genericObject.setIntField(24, keyOverflows, classInfo);
    }

// Returns the value for the specified key; throws
// BTreeEntryNotFoundException if no such entry exists.

    public Object get(byte[] key) throws BTreeEntryNotFoundException {
        fetch();
        checkPersistent();
        BTree.assert_(fixedSizeKeys ? COM.zenvenix.util.UArrays.size(key) <= keySize :
               true, "Bad key");
        BTreeNode node = top;
        while (true) {
            int index = node.find(this,
                                  key,
                                  false,
                                  0,
                                  node.getIsLeaf() ? 2 : 1);
            if (index < 0) {
                throw new BTreeEntryNotFoundException();
            }
            int value = node.getValue(index);
            if (node.getIsLeaf()) {
                return resolveLazyRef(value);
            }
            node = resolveBTreeNodeLazyRef(value);
        }
    }

// Determines whether any of the entries in the tree are described by
// implementations of the ICPlusPlus interface.

    public boolean getContainsPeers() {
      fetch();
      return ((this.extraInt1 & CONTAINS_PEERS) != 0);
    }

// Reports whether this BTree was formed with duplicate keys enabled.

    boolean getDuplicateKeys() {
        fetch();
        return duplicateKeys;
    }

// Reports whether this BTree was formed with fixed size keys enabled.

    boolean getFixedSizeKeys() {
        fetch();
        return fixedSizeKeys;
    }

// Reports the <[keySize]> that was specified when this BTree was created.

    public int getKeySize() {
        fetch();
        return keySize;
    }

    /**
     * Requires an active transaction. The terminateRef flag is passed through unchanged. Put and
     * remove pass true, lookups pass false.
     */
    int getLazyRef(Object object, boolean terminateRef) {
        fetch();
        if (!om.inTransaction()) {
            throw new NoTransactionInProgressException();
        }
        return om.getLazyRefInternal(object, databaseId, segmentId,
            terminateRef);
    }

// Reports the maximum numbers of entries that each node in the Btree
// may contain before it is split.

    int getMaxNodeEntries() {
        fetch();
        return maxNodeEntries;
    }

    int getModifications() {
        fetch();
        return modifications;
    }

// Reports the pageSize that was specified when this BTree was created.

    int getPageSize() {
        fetch();
        return pageSize;
    }

// Returns the root of the BTree.

    public BTreeNode getTop() {
        fetch();
        return top;
    }

    void incrKeyOverflows() {
        if ((extraInt1 & DONT_MAINTAIN_SIZE) == 0) {
            ObjectStore.dirty(this);
            keyOverflows++;
        }
    }

    // Installs the top node and key parameters of this BTree.
    void init(BTreeNode topNode,
              boolean fixedSizeKeys,
              int keySize) {
        top = topNode;
        this.fixedSizeKeys = fixedSizeKeys;
        BTree.assert_(keySize <= 0x7f, "Key size too big");
        this.keySize = (byte) keySize;
        // The top node must live in the tree's segment, like every node allocated later.
        ObjectManager.migrate(topNode, Segment.of(this), false, pageSize);
        // top must be assigned before this call, which reads the top node's class.
        maybeSetTransientFields();
        maxNodeEntries = topNode.computeMaxEntries(this);
        topNode.init(this, true);
    }

    public void initializeContents(GenericObject genericObject) {
      this.size = genericObject.getIntField(1, classInfo);
      this.modifications = genericObject.getIntField(2, classInfo);
      this.top = (BTreeNode) genericObject.getClassField(3, classInfo);
      this.freeNode = (BTreeNode) genericObject.getClassField(4, classInfo);
      this.pageSize = genericObject.getShortField(5, classInfo);
      this.maxNodeEntries = genericObject.getShortField(6, classInfo);
      this.keySize = genericObject.getByteField(7, classInfo);
      this.fixedSizeKeys = genericObject.getBooleanField(8, classInfo);
      this.duplicateKeys = genericObject.getBooleanField(9, classInfo);
      this.extraByte = genericObject.getByteField(10, classInfo);
      this.extraInt1 = genericObject.getIntField(11, classInfo);
      this.extraInt2 = genericObject.getIntField(12, classInfo);
      this.extraObject1 = genericObject.getClassField(13, classInfo);
      this.extraObject2 = genericObject.getClassField(14, classInfo);
      this.inserts = genericObject.getIntField(15, classInfo);
      this.overflows = genericObject.getIntField(16, classInfo);
      this.nodesAllocated = genericObject.getIntField(17, classInfo);
      this.nodesAllocatedFromCache = genericObject.getIntField(18, classInfo);
      this.heightIncreases = genericObject.getIntField(19, classInfo);
      this.removes = genericObject.getIntField(20, classInfo);
      this.underflows = genericObject.getIntField(21, classInfo);
      this.nodesReturned = genericObject.getIntField(22, classInfo);
      this.heightDecreases = genericObject.getIntField(23, classInfo);
      this.keyOverflows = genericObject.getIntField(24, classInfo);
    }

    /**
     * Tries to make room in a full node by shifting entries to a neighbour under the same parent,
     * then inserts. Returns false only when both neighbours are full, in which case the caller
     * splits.
     */
    private boolean insertRebalance(BTreeNode parent,
                                    int parentIdx,
                                    BTreeNode node,
                                    byte[] key,
                                    int value,
                                    int idx) {
        ObjectStore.dirty(this);
        BTreeNode prevNode = null;
        // A missing neighbour counts as full here, so it is never chosen.
        int prevNumEntries = maxNodeEntries;
        if (parentIdx != 0) {
            prevNode = parent.getChildNode(this, parentIdx - 1);
            prevNumEntries = prevNode.getNumEntries();
        }
        BTreeNode nextNode = null;
        int nextNumEntries = maxNodeEntries;
        if (parentIdx != parent.getNumEntries() - 1) {
            nextNode = parent.getChildNode(this, parentIdx + 1);
            nextNumEntries = nextNode.getNumEntries();
        }
        if (prevNumEntries == maxNodeEntries &&
            nextNumEntries == maxNodeEntries) {
            return false;
        }
        // The emptier neighbour is used. On a tie the next one wins.
        BTreeNode sibling =
            (prevNumEntries < nextNumEntries) ? prevNode : nextNode;
        // With 10 entries at most and a sibling holding 6, (10 + 1 - 6) / 2 = 2 entries move.
        int siblingNumEntries = sibling.getNumEntries();

        // We move one extra entry so entry 0 gets moved 'down' to the
        // parent as well.
        int numMovedEntries = (maxNodeEntries + 1 - siblingNumEntries) / 2;

        // If we're moving only one entry, from nextNode to node,
        // and we're adding to the end of node, we simply insert into
        // nextNode, incrementing parentIdx.

        if (numMovedEntries == 1 && sibling == nextNode
            && (idx == maxNodeEntries)) {
            node = nextNode;
            idx = 0;
            parentIdx++;
        } else if (sibling == prevNode) {
            // The first numMovedEntries entries of node go to the end of prevNode.
            node.moveEntries(this,
                             0,
                             prevNode,
                             prevNode.getNumEntries(),
                             numMovedEntries);
            parent.updateKey(this, parentIdx, node);
            // If the insert point fell among the moved entries, it now lies in prevNode. With 6
            // entries in prevNode and 2 moved, idx 1 becomes -1 and then 7.
            idx -= numMovedEntries;
            if (idx < 0) {
                node = prevNode;
                parentIdx--;
                idx += prevNode.getNumEntries();
            }
        } else {
            // The last numMovedEntries entries of node go to the front of nextNode. This assumes
            // node holds maxNodeEntries entries, as it does after a failed insert.
            node.moveEntries(this,
                             node.getNumEntries() - numMovedEntries,
                             nextNode,
                             0,
                             numMovedEntries);
            parent.updateKey(this, parentIdx + 1, nextNode);
            // With 10 entries at most and 2 moved, idx 9 lands in nextNode at 9 + 2 - 10 = 1,
            // while idx 8 stays at the end of node.
            if (idx > (maxNodeEntries - numMovedEntries)) {
                node = nextNode;
                parentIdx++;
                idx = idx + numMovedEntries - maxNodeEntries;
            }
        }
        BTree.assert_(idx >= 0, "Bad index");
        BTree.assert_(node.insert(this, key, value, idx), "Insert failed");
        // An insert at position 0 changes the node's first key, so the parent's separator must
        // follow it.
        if (idx == 0) {
            parent.updateKey(this, parentIdx, node);
        }
        return true;
    }

    /**
     * Moves the upper half of a full node into a new node, inserts the entry into whichever half
     * it belongs to, and returns the new node for the caller to link in.
     */
    private BTreeNode insertSplit(BTreeNode parent,
                                  int parentIdx,
                                  BTreeNode node,
                                  byte[] key,
                                  int value,
                                  int idx) {
        ObjectStore.dirty(this);
        BTreeNode newNode = allocateNode(node.getIsLeaf());
        // With 10 entries, entries 5 to 9 move. With 11, five move and six stay.
        int numMoved = this.maxNodeEntries / 2;
        node.moveEntries(this, maxNodeEntries - numMoved, newNode, 0, numMoved);
        int numEntries = node.getNumEntries();
        if (idx >= numEntries) {
            node = newNode;
            parentIdx++;
            idx -= numEntries;
        }
        BTree.assert_(idx >= 0, "Bad index");
        BTree.assert_(node.insert(this, key, value, idx), "Insert failed");
        // A new node's key is added by the caller from its first entry, so only the original
        // node's key needs updating here.
        if ((parent != null) && (idx == 0) && (node != newNode)) {
            parent.updateKey(this, parentIdx, node);
        }
        return newNode;
    }

// Places the key into the BTree unless an entry with the same key
// value is already in the BTree, in which case that entry is left
// unchanged and its value is returned.

    public Object insertUniqueKey(byte[] key, Object value) {
        fetch();
        return put(key, value, false, false);
    }

// Reports whether the size method maintains a count of entries or
// whether it computes the count whenever the size method is invoked.

    public boolean isSizeMaintained() {
        fetch();
        checkPersistent();
        return ((extraInt1 & DONT_MAINTAIN_SIZE) == 0);
    }

    private boolean isSizeMaintainedInternal()
    // Reports whether the size of the Btree is maintained
    // dynamically as entries are added and removed.
    {
      return ((extraInt1 & DONT_MAINTAIN_SIZE) == 0);
    }

// Returns an object enumerating all entries in ascending key order.

    public BTreeIterator iterator() {
        checkPersistent();
        return new BTreeIteratorImpl(this);
    }

    public BTreeIterator iterator(byte[] key) {
        checkPersistent();
        return new BTreeIteratorImpl(this, key);
    }

// Specifies whether the size method should maintain a count of entries
// or whether it should compute the count whenever the size method is
// invoked.

    public void maintainSize(boolean setting) {
        ObjectStore.dirty(this);
        checkPersistent();
        // While the size was not maintained the count was not kept, so it is rebuilt by walking
        // the leaves.
        if (setting) {
            extraInt1 &= ~DONT_MAINTAIN_SIZE;

// If the Btree's size wasn't being maintained, compute it now.

            computeSize();
        } else {
            extraInt1 |= DONT_MAINTAIN_SIZE;
        }
    }

// Caches values derived from the segment containing this object.

    private void maybeSetTransientFields() {
        // A non-null keyBuffer marks the transient fields as already cached.
        if (keyBuffer != null)
            return;  // Already set.
        keyBuffer = new byte[keySize];
        Segment s = Segment.of(this);
        segment = s;
        om = (ObjectManager) s.getSession();
        segmentId = s.getSegmentId();
        databaseId = ((Database) s.getDatabase()).getDatabaseId();
        // Requires top to be set. All nodes share its class.
        nodeAFTypecode = om.getClassAFTypeCode(top.getClass().getName());
    }

    public void postInitializeContents() {
        maybeSetTransientFields();
    }

    public void preClearContents() {}

// Invoked on this object prior to it being destroyed.  Clears the
// BTree and destroys its top node and cached node.

    public void preDestroyPersistent() {
        // Clearing comes first because it walks from top. Afterwards only top and the cached node
        // remain to be destroyed.
        clear();
        ObjectStore.destroy(top);
        ObjectStore.destroy(freeNode);
    }

    public void preFlushContents() {}

// Prints the contents of the BTree's nodes to the specified print stream.

    public void printContents(PrintStream stream) {
        fetch();
        checkPersistent();
        top.printContents(this, stream, 0);
    }

// Prints out a string including the number of entries, modifications,
// pageSize, keySize, insertions, overflows, nodes allocated,
// nodes allocated from cache, height increases, removes, underflows,
// nodes returned, height decreases, and key overflows.

    public void printStats(PrintStream stream) {
        fetch();
        checkPersistent();
        StringBuffer buffer = new StringBuffer();
        buffer.append("Size:                        ").append(size)
          .append("\n");
        buffer.append("Modifications:               ").append(modifications)
              .append("\n");
        buffer.append("Page size:                   ").append(pageSize)
              .append("\n");
        buffer.append("Max node entries:            ").append(maxNodeEntries)
              .append("\n");
        buffer.append("Key size:                    ").append(keySize)
              .append("\n");
        buffer.append("Fixed size keys:             ").append(fixedSizeKeys)
              .append("\n");
        buffer.append("Duplicate keys:              ")
              .append(duplicateKeys).append("\n");
        buffer.append("Inserts:                     ").append(inserts)
              .append("\n");
        buffer.append("Overflows:                   ").append(overflows)
              .append("\n");
        buffer.append("Nodes allocated:             ")
              .append(nodesAllocated).append("\n");
        buffer.append("Nodes allocated from cache:  ")
              .append(nodesAllocatedFromCache).append("\n");
        buffer.append("Height increases:            ")
              .append(heightIncreases).append("\n");
        buffer.append("Removes:                     ").append(removes)
              .append("\n");
        buffer.append("Underflows:                  ").append(underflows)
              .append("\n");
        buffer.append("Nodes returned:              ")
              .append(nodesReturned).append("\n");
        buffer.append("Height decreases:            ")
              .append(heightDecreases).append("\n");
        buffer.append("Key overflows:               ")
              .append(keyOverflows).append("\n");
        buffer.append("Contains peers:              ");
        fetch();
        buffer.append((extraInt1 & CONTAINS_PEERS) != 0).append("\n");
        buffer.append("Is size maintained:          ")
              .append(!((extraInt1 & DONT_MAINTAIN_SIZE) != 0));
        stream.println(buffer.toString());
    }

    /**
     * Recursive insert. Returns a node produced by a split at this level for the caller to add, or
     * null. A matching leaf entry is recorded in putFoundEntry, valueBeforePut and returnObject
     * instead of being inserted.
     */
    private BTreeNode put(BTreeNode parent,
                   int index,
                   BTreeNode node,
                   byte[] key,
                   int value,
                   boolean valsDefined,
                   boolean overwriteMatch) {
        int idx = node.find(this, key, valsDefined, value,
                            node.getIsLeaf() ? 3 : 1);
        if (node.getIsLeaf()) {
          int compare = node.compareLeafEntry(this, key, valsDefined, value, idx);
          // A comparison of 0 means the entry at idx matches. With overwriteMatch false, the
          // stored value is left alone.
          if (compare == 0) {
            putFoundEntry = true;
            valueBeforePut = node.getValue(idx);
            returnObject = resolveLazyRef(valueBeforePut);
            if (overwriteMatch && (value != valueBeforePut)) {
              node.setValue(idx, value);
            }
            return null;
          } else if (insertUniqueKeyObject != null) {
            ObjectStore.migrate(insertUniqueKeyObject, segment, false);
            value = getLazyRef(insertUniqueKeyObject, true);
          }
        } else {

// If the key sorts before every entry, descend into entry zero.

           if (idx < 0) {
               idx = 0;
           }
           BTreeNode child = node.getChildNode(this, idx);
           // The child is read before the call, since a split below may add entries to this node.
           BTreeNode ret =
               put(node, idx, child, key, value, valsDefined, overwriteMatch);

// The entries in the subtree may have changed, so update the key
// for the child.

           if ((idx == 0) && (node.compareKey(this, key, 0) <= 0)) {
             node.updateKey(this, 0, child);
           }

           // If no new node was produced no more processing is
           // needed.  Otherwise, a new node was created as a result
           // of the insert and the corresponding key and value
           // must be inserted into this node.  NOTE: this entry
           // immediately follows the already existing entry found
           // above.

           if (ret == null) return null;
           // The new node's entry goes right after the child that split, keyed by its first key.
           BTreeNode newNode = ret;
           key = newNode.getKey(this, 0, null);
           value = getLazyRef(newNode, true);
           idx++;
        }
        // Try to insert key into current node

        if (node.insert(this, key, value, idx)) {
            return null;
        }

// Current node is full, must try to rebalance or split

        boolean maintainSize = (extraInt1 & DONT_MAINTAIN_SIZE) == 0;
        // Overflows are counted even when a rebalance later makes room.
        if (maintainSize) {
            ObjectStore.dirty(this);
            overflows++;
        }
        // The root has no parent, so a full root always splits. Its result is handled by the
        // public put.
        if (parent != null &&
            insertRebalance(parent, index, node, key, value, idx)) {
            return null;
        } else {
            return insertSplit(parent, index, node, key, value, idx);
        }
    }

// Places the key into the BTree.  If an entry with the same key
// value is already in the BTree, the value for that entry will be
// set to the new "value".  Returns the previous value for the
// specified "key".

    public Object put(byte[] key, Object value) {
        fetch();
        // With duplicate keys, the value takes part in matching, so equal keys with different
        // values become separate entries.
        return put(key, value, duplicateKeys, true);
    }

    private Object put(byte[] key,
                    Object vali,
                    boolean valsDefined,
                    boolean overwriteMatch) {
        checkPersistent();
        BTree.assert_(fixedSizeKeys ? COM.zenvenix.util.UArrays.size(key) <= keySize :
               true, "Bad key");

// Determine the lazy reference that corresponds to "vali"

        int val;
        BTreeNode newNode;
        Object prevVali;
        try {
          // An unexported string from another segment may be copied into this segment, depending
          // on the object manager's setting. Otherwise the exception propagates.
          if (ObjectStore.isPersistent(vali) || vali == null) {
            try {
              val = getLazyRef(vali, true);
            } catch (ObjectNotExportedException ex) {

              // Try migrating a copy of the string into the target
              // segment.

              if ((vali instanceof String) &&
                  (Segment.of(vali) != segment) &&
                  om.getMigrateUnexportedStrings()) {
                vali = new String((String) vali);
                ObjectStore.migrate(vali, segment, false);
                val = getLazyRef(vali, true);
              } else {
                throw ex;
              }
            }
          } else if (overwriteMatch || valsDefined) {
              ObjectStore.migrate(vali, segment, false);
              val = getLazyRef(vali, true);
          } else {
            // Placeholder until the recursive put finds no match and migrates
            // insertUniqueKeyObject.
            val = 0;  // value is not yet known
            insertUniqueKeyObject = vali;
          }
          // Reset before the descent, because only a match sets them.
          putFoundEntry = false;
          valueBeforePut = Integer.MIN_VALUE;
          newNode =
              put(null, 0, top, key, val, valsDefined, overwriteMatch);
          // Read before the finally clause clears returnObject.
          prevVali = returnObject;
        } finally {
          insertUniqueKeyObject = null;
          returnObject = null;
        }
        // An existing key with insertUniqueKey, or an overwrite with the same reference, changes
        // nothing and skips the counters.
        if (putFoundEntry) {
          if (!overwriteMatch) {
            return prevVali;  // Always return old value
          } else if (val == valueBeforePut) {
            return vali;
          }
        }

// Increment number of modifications

        boolean maintainSize = (extraInt1 & DONT_MAINTAIN_SIZE) == 0;
        // When the size is not maintained, neither size nor modifications nor inserts change.
        // Overwriting a matched entry counts as a modification but leaves size alone.
        if (maintainSize) {
            ObjectStore.dirty(this);
            modifications++;
            inserts++;
            if (!putFoundEntry) {
              ++size;
            }
        }
        if (newNode != null) {

// The returned newNode is the result of a split below the top
// so it is necessary to allocate a new node and move all of the
// entries from the current top node to it.  Then a new root node
// is constructed containing only the two nodes; same effect as
// if a root node insert occurred.

            if (maintainSize) {
                ObjectStore.dirty(this);
                heightIncreases++;
            }
            // A root split keeps the top object: its entries move to a fresh node, and top becomes
            // a two-entry non-leaf over that node and newNode.
            BTreeNode copy = allocateNode(newNode.getIsLeaf());
            top.moveEntries(this, 0, copy, 0, top.getNumEntries());
            top.setIsLeaf(false);
            BTree.assert_(top.insert(this, nullKey, getLazyRef(copy, true), 0),
                          "Insert failed");
            top.updateKey(this, 0, copy);
            BTree.assert_(top.insert(this, nullKey, getLazyRef(newNode, true), 1),
                          "Insert failed");
            top.updateKey(this, 1, newNode);
        }
        // Once set, the peer flag is never cleared by put or remove. It is passed to every later
        // resolveLazyRef.
        if (vali instanceof ICPlusPlus) {
          ObjectStore.dirty(this);
          extraInt1 |= CONTAINS_PEERS;
        }
        // valueBeforePut is still Integer.MIN_VALUE when no entry matched.
        return resolveLazyRef(valueBeforePut);
    }

    /**
     * Recursive delete that returns the removed leaf entry's lazy reference. It throws
     * BTreeEntryNotFoundException when the leaf has no match. Children left under half full are
     * refilled or merged on the way back up.
     */
    private int remove(BTreeNode parent,
                   int parentIdx,
                   BTreeNode node,
                   byte[] key,
                   boolean valsDefined,
                   int value,
                   boolean prevObject) throws BTreeEntryNotFoundException {
        int idx = node.find(this,
                            key,
                            valsDefined,
                            value,
                            node.getIsLeaf() ? 2 : 1);
        if (idx < 0) {
            if (node.getIsLeaf()) {
                throw new BTreeEntryNotFoundException();
            }
            // A key that sorts before every separator descends into entry 0.
            idx = 0;
        }
        int val = node.getValue(idx);
        int lazyRef;
        if (node.getIsLeaf()) {
            lazyRef = val;
            if (prevObject) {
              returnObject = resolveLazyRef(lazyRef);
            }
        } else {

// Remove recursively from children

            BTreeNode child = resolveBTreeNodeLazyRef(val);
            // Decided before the recursion, since removing the child's first entry can change the
            // key the separator should hold.
            boolean updateKey = node.compareKey(this, key, idx) <= 0;
            lazyRef = remove(node, idx, child, key, valsDefined, value, prevObject);
            if (updateKey) {
                node.updateKey(this, idx, child);
            }
            // A child holding at least half of maxNodeEntries needs no repair.
            if (child.getNumEntries() >= maxNodeEntries / 2) {
                return lazyRef;
            }
            boolean maintainSize = (extraInt1 & DONT_MAINTAIN_SIZE) == 0;
            if (maintainSize) {
                ObjectStore.dirty(this);
                underflows++;
            }
            // A negative result means entries were borrowed and the child stays. Otherwise it is
            // the index of the neighbour to merge into.
            int siblingIdx = underflowRebalance(node, idx, child);
            if (siblingIdx < 0) {
                return lazyRef;
            }

// Merge the underflowing child into its sibling; the child's entry
// is then removed from this node below.

            BTreeNode sibling = node.getChildNode(this, siblingIdx);
            // The child's entries go to the end of a preceding neighbour or to the front of a
            // following one.
            boolean afterChildIdx = siblingIdx >= idx;
            child.moveEntries(this,
                              0,
                              sibling,
                              (siblingIdx < idx) ?
                              sibling.getNumEntries() : 0,
                              child.getNumEntries());
            // A following neighbour gains new first entries, so its separator is refreshed.
            if (afterChildIdx) {
                node.updateKey(this, siblingIdx, sibling);
            }
        }
        node.remove(this, idx);
        // Removing entry 0 changes this node's first key, which the parent's separator follows.
        if ((parent != null) && (idx == 0)) {
            parent.updateKey(this, parentIdx, node);
        }
        // A non-leaf root left with one child is collapsed. The child's entries move into top, so
        // top stays the root object.
        if (parent == null
            && node.getNumEntries() == 1
            && !node.getIsLeaf()) {
            boolean maintainSize =
                (extraInt1 & DONT_MAINTAIN_SIZE) == 0;
            if (maintainSize) {
              ObjectStore.dirty(this);
              heightDecreases++;
            }
            node = top.getChildNode(this, 0);

// Clear entries in the top node prior to moving the child's entries
// into it.

            top.clear(this);
            node.moveEntries(this, 0, top, 0, node.getNumEntries());
            top.setIsLeaf(node.getIsLeaf());
            deallocateNode(node);
        }
        return lazyRef;
    }

// Removes an entry with the specified "key" and any value.  WARNING:
// If duplicates of the <[key]> value are allowed, only the first value
// encountered will be removed.  The removed value is returned in Object
// form.  If no such entry exists, this method throws
// BTreeEntryNotFoundException.

    public Object remove(byte[] key) throws BTreeEntryNotFoundException {
        fetch();
        checkPersistent();
        BTree.assert_(fixedSizeKeys ? COM.zenvenix.util.UArrays.size(key) <= keySize :
               true, "Bad key");
        Object val;
        try {
            // With valsDefined false, only the first entry found with the key is removed.
            remove(null, 0, top, key, false, 0, true);
            val = returnObject;
        } finally {
          returnObject = null;
        }

// Increment number of modifications

        boolean maintainSize = (extraInt1 & DONT_MAINTAIN_SIZE) == 0;
        if (maintainSize) {
            ObjectStore.dirty(this);
            modifications++;
            removes++;
            size--;
        }
        return val;
    }

    /**
     * Removes the entry with exactly this key and lazy reference.
     */
    void remove(byte[] key, int value) throws BTreeEntryNotFoundException {
        fetch();
        BTree.assert_(fixedSizeKeys ? COM.zenvenix.util.UArrays.size(key) <= keySize :
               true, "Bad key");
        remove(null, 0, top, key, true, value, false);
        boolean maintainSize = (extraInt1 & DONT_MAINTAIN_SIZE) == 0;
        if (maintainSize) {
            ObjectStore.dirty(this);
            modifications++;
            removes++;
            size--;
        }
    }

// Removes the entry with the specified "key" and "val" values; throws
// BTreeEntryNotFoundException if no such entry exists.

    public void remove(byte[] key, Object vali)
        throws BTreeEntryNotFoundException {
        checkPersistent();

// Determine the lazy reference that corresponds to "vali"

        int val;
        try {
          // Same value lookup as contains. Any value that cannot be referenced from this segment
          // is reported as not found.
          if ((vali == null) || ObjectStore.isDestroyed(vali) ||
                  ObjectStore.isPersistent(vali)) {
              val = getLazyRef(vali, false);
              if ((val == Integer.MIN_VALUE) && (vali != null)) {
                throw new BTreeEntryNotFoundException();
              }
          } else {
              throw new BTreeEntryNotFoundException();
          }
        } catch (ObjectNotExportedException ex) {
          throw new BTreeEntryNotFoundException();
        }
        remove(key, val);
    }

    /**
     * Like remove(byte[]), but it returns the raw lazy reference without resolving it.
     */
    int removeNoResolve(byte[] key) throws BTreeEntryNotFoundException {
        fetch();
        BTree.assert_(fixedSizeKeys ? COM.zenvenix.util.UArrays.size(key) <= keySize :
               true, "Bad key");
        int val = remove(null, 0, top, key, false, 0, false);
        boolean maintainSize = (extraInt1 & DONT_MAINTAIN_SIZE) == 0;
        if (maintainSize) {
            ObjectStore.dirty(this);
            modifications++;
            removes++;
            size--;
        }
        return val;
    }

BTreeNode resolveBTreeNodeLazyRef(int val) {
  fetch();
  if (!om.inTransaction()) {
      throw new NoTransactionInProgressException();
  }
  // The node type code is passed so the result can be cast to the tree's node class.
  Object vali = om.resolveLazyRefInternal(databaseId, segmentId, val, nodeAFTypecode, 0, true);
  return (BTreeNode) vali;
}

Object resolveLazyRef(int val) {
  fetch();
  if (!om.inTransaction()) {
      throw new NoTransactionInProgressException();
  }
  return om.resolveLazyRefInternal(databaseId, segmentId, val, (extraInt1 & CONTAINS_PEERS) == 0);
}

// Sets the flag recording that the tree contains peer objects.

    private void setContainsPeers() {
      extraInt1 |= CONTAINS_PEERS;
    }

// Makes the specified BTreeNode the top node for this BTree.

    void setTop(BTreeNode node) {
        ObjectStore.dirty(this);
        top = node;
    }

// Returns the number of entries in the BTree.  If the count is not
// being maintained, it is computed by walking all leaf nodes, which
// may be expensive for a large BTree.

    public int size() {
        fetch();
        checkPersistent();
        // This local is true when the count is not maintained, so the leaf walk runs only in that
        // mode.
        boolean maintainSize = (extraInt1 & DONT_MAINTAIN_SIZE) != 0;
        if (maintainSize) {
            computeSize();
        }
        return size;
    }

    /**
     * Returns the stored count without walking. When the size is not maintained, that is the value
     * from the last computeSize.
     */
    public int sizeEstimate() {
        fetch();
        checkPersistent();
        return size;
    }

    /**
     * Repairs an underflowing child at idx. If both neighbours are at most half full, it returns
     * the index of the smaller one for a merge. Otherwise it borrows entries from the larger one
     * and returns -1.
     */
    private int underflowRebalance(BTreeNode parent, int idx, BTreeNode node) {
        ObjectStore.dirty(this);
        BTreeNode prevNode = null;
        // A missing neighbour counts as empty here, unlike in insertRebalance.
        int prevNumEntries = 0;
        if (idx != 0) {
            prevNode = parent.getChildNode(this, idx - 1);
            prevNumEntries = prevNode.getNumEntries();
        }
        BTreeNode nextNode = null;
        int nextNumEntries = 0;
        if (idx != parent.getNumEntries() - 1) {
            nextNode = parent.getChildNode(this, idx + 1);
            nextNumEntries = nextNode.getNumEntries();
        }
        // A merge always fits: the child is below half and the neighbour is at most half. With 10
        // entries at most, 4 + 5 = 9.
        if ((prevNumEntries <= maxNodeEntries / 2)
            && (nextNumEntries <= maxNodeEntries / 2)) {
            // Fires when neither neighbour exists.
            BTree.assert_((nextNumEntries != 0) || (prevNumEntries != 0),
                         "No siblings");
            if (nextNumEntries == 0) {
                return idx - 1;
            } else if (prevNumEntries == 0) {
                return idx + 1;
            } else if (prevNumEntries < nextNumEntries) {
                return idx - 1;
            } else {
                return idx + 1;
            }
        } else {
            // The fuller neighbour lends entries. On a tie the following one is used.
            BTreeNode sibling =
                (prevNumEntries > nextNumEntries) ? prevNode : nextNode;

// We move one extra entry so entry 0 gets moved 'down' to the
// parent as well.

            int numMovedEntries =
                (1 + sibling.getNumEntries() - node.getNumEntries()) / 2;
            // Half the difference moves, rounded up. A neighbour with 9 entries and a child with 4
            // give (1 + 9 - 4) / 2 = 3 moved, leaving 6 and 7.
            if (sibling == prevNode) {
                prevNode.moveEntries(this,
                                     prevNode.getNumEntries() - numMovedEntries,
                                     node,
                                     0,
                                     numMovedEntries);
                // The child has new first entries, so its separator changes.
                parent.updateKey(this, idx, node);
            } else {
                nextNode.moveEntries(this,
                                     0,
                                     node,
                                     node.getNumEntries(),
                                     numMovedEntries);
                // The following neighbour lost its first entries, so its separator changes.
                parent.updateKey(this, idx + 1, nextNode);
            }
            return -1;
        }
    }

}
