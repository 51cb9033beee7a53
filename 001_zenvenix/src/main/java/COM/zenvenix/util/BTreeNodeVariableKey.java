/*
 * Adds variable-length keys to a B-tree node. Each entry keeps its first keySize bytes in the
 * fixed key block, and any further bytes live in a separate byte array (a chunk) referenced from
 * the parallel overflowKeys array, where Integer.MIN_VALUE means no chunk. setKey splits a key
 * into prefix and chunk, while getKey and the nested iterator join them back together. Both
 * compareKey forms compare the prefix first and fetch a chunk only on a tie. copyEntries, remove
 * and updateKey keep overflowKeys aligned with the entries the base class moves.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.Segment;

import java.util.NoSuchElementException;

/**
 * ODI: intermediate class to encapsulate the handling of variable-length keys.
 */
public abstract class BTreeNodeVariableKey extends BTreeNode
{
    /**
     * Holds one slot per entry, parallel to the key block; each slot is either a lazy reference to
     * that entry's chunk or Integer.MIN_VALUE.
     */
    private int[] overflowKeys;

    private static final ClassInfo classInfo = ClassInfo.register(new BTreeNodeVariableKeyInfo());

    public BTreeNodeVariableKey()
    {
    }

    // Overrides of BTreeNode methods

    public void clearContents()
    {
        super.clearContents();

        overflowKeys = null;
    }

    protected int compareKey(BTreeImpl btree, int index, BTreeNode node, int otherIndex)
    {
        BTreeNodeVariableKey other;

        // The base comparison sees only the fixed-size prefixes, so the overflow references are
        // consulted only when the prefixes tie.
        int result = super.compareKey(btree, index, node, otherIndex);

        if (result != 0)
            return result;

        int keyRef = overflowKeys[index];

        ObjectStore.fetch(node);
        other = (BTreeNodeVariableKey) node;

        int otherRef = other.overflowKeys[otherIndex];

        // Equal references mean either one shared chunk or no chunk on both sides, so the full
        // keys match without fetching anything.
        if (keyRef == otherRef)
        {
            return 0; // Both keys have same first "chunk", and no overflow.
        }
        else if (keyRef == Integer.MIN_VALUE)
        {
            return -1; // This key is shorter.
        }
        else if (otherRef == Integer.MIN_VALUE)
        {
            return 1; // Other key is shorter.
        }
        else
        {
            byte[] key, otherKey;

            key = (byte[]) btree.resolveLazyRef(keyRef);
            ObjectStore.fetch(key);

            otherKey = (byte[]) btree.resolveLazyRef(otherRef);
            ObjectStore.fetch(otherKey);

            // Both prefixes are equal here, so the order of the two chunks decides the order of
            // the full keys.
            return BTree.compareKeys(key, 0, key.length, otherKey, 0, otherKey.length);
        }
    }

    protected int compareKey(BTreeImpl btree, byte[] key, int index)
    {
        // Slots at or past the entry count are not in use, so the base comparison handles those
        // indexes.
        if (index >= getNumEntries())
            return super.compareKey(btree, key, index);

        int keyRef = overflowKeys[index];

        if (keyRef == Integer.MIN_VALUE)
            return super.compareKey(btree, key, index);

        int keySize = btree.getKeySize();

        // Discount any trailing zero bytes:
        int keyLength = 0;
        int i;

        // Scans back to the last non-zero byte; an all-zero key leaves i at -1 and gives a length
        // of 0.
        for (i = key.length - 1; i >= 0; i--)
        {
            if (key[i] != 0)
                break;
        }

        keyLength = i + 1;

        // Example: with keySize 8, a key of 12 significant bytes compares 8 bytes here and then
        // bytes 8 to 11 against the chunk.
        boolean truncatedKey = (keyLength > keySize);

        int result = BTree.compareKeys(key, 0, truncatedKey ? keySize : keyLength,
                                          getKeysInternal(), index * keySize, keySize);

        if (result != 0)
            return result;

        if (!truncatedKey)
            return -1; // the stored key has an overflow, so it is longer

        byte[] chunk = (byte[])btree.resolveLazyRef(keyRef);

        ObjectStore.fetch(chunk);

        // Compare the rest of the key with the overflow chunk.
        return BTree.compareKeys(key, keySize, keyLength - keySize, chunk, 0, chunk.length);
    }

    /**
     * Sets aside 12 bytes of the page and charges keySize + 8 bytes per entry, then rounds the
     * count down to an even number. Example: keySize 28 and pageSize 4096 give 4084 / 36 = 113,
     * which rounds to 112.
     */
    protected static short computeMaxEntries(int keySize, int pageSize)
    {
        // Add four:  for the lazy refs of the overflowKeys array.
        int maxEntries = (pageSize - (4 * 3)) / (keySize + 4 + 4);

        BTree.assert_(maxEntries <= Short.MAX_VALUE, "Too many entries");

        return(short)((maxEntries / 2) * 2);
    }

    protected short computeMaxEntries(BTreeImpl btree)
    {
        return computeMaxEntries(btree.getKeySize(), btree.getPageSize());
    }

    protected void copyEntries(BTreeImpl btree, int srcIndex,
        BTreeNode destNode, int destIndex, int n)
    {
        super.copyEntries(btree, srcIndex, destNode, destIndex, n);

        BTreeNodeVariableKey dest = (BTreeNodeVariableKey)destNode;
        // Moves the overflow references together with their entries, so each prefix in the
        // destination stays paired with its own chunk.
        System.arraycopy(overflowKeys, srcIndex, dest.overflowKeys, destIndex, n);
    }

    protected byte[] getKey(BTreeImpl btree, int index, byte[] key)
    {
        ObjectStore.fetch(this);

        int keyRef = overflowKeys[index];

        if (keyRef == Integer.MIN_VALUE)
            return super.getKey(btree, index, key);

        BTree.assert_(index < getNumEntries(), "Bad index");

        byte[] chunk = (byte[])btree.resolveLazyRef(keyRef);

        ObjectStore.fetch(chunk);

        int keySize = btree.getKeySize();
        // Example: keySize 8 and a 4-byte chunk yield a 12-byte key, with the prefix first and the
        // chunk after it.
        byte[] allKey = new byte[keySize + chunk.length];

        System.arraycopy(getKeysInternal(), index * keySize, allKey, 0, keySize);
        System.arraycopy(chunk, 0, allKey, keySize, chunk.length);

        return allKey;
    }

    protected final int[] getOverflowKeysInternal()
    {
        return overflowKeys;
    }

    protected BTreeNode init(BTreeImpl btree, boolean copyOverflowKeys)
    {
        super.init(btree, copyOverflowKeys);

        int maxEntries = btree.getMaxNodeEntries();

        // Every slot starts as MIN_VALUE rather than the int default 0, because compareKey and
        // getKey would read 0 as a chunk reference.
        overflowKeys = new int[maxEntries];

        for (int i = 0; i < maxEntries; i++)
        {
            overflowKeys[i] = Integer.MIN_VALUE;
        }

        return this;
    }

    protected KeyByteIterator keyByteIterator(BTreeImpl btree, int entry)
    {
        return new VariableKeyByteIterator(btree, this, entry);
    }

    protected void remove(BTreeImpl btree, int entry)
    {
        int chunkRef;

        ObjectStore.dirty(this);

        // Reads the reference before the base removal so that it belongs to the entry being
        // removed. Only leaf removals destroy the chunk: updateKey copies a child's reference into
        // a parent slot, so interior entries can share a chunk that a leaf still uses.
        chunkRef = overflowKeys[entry];

        super.remove(btree, entry);

        // Destroy any overflow chunk for this entry:
        if (getIsLeaf())
            ObjectStore.destroy(btree.resolveLazyRef(chunkRef));
    }

    protected void setKey(BTreeImpl btree, int index, byte[] key)
    {
        ObjectStore.dirty(this);

        int keySize = btree.getKeySize();

        // Discount any trailing zero bytes:
        int keyLength = 0;
        int i;

        for (i = key.length - 1; i >= 0; i--)
        {
            if (key[i] != 0)
                break;
        }

        keyLength = i + 1;

        // Only keys longer than the fixed slot get a chunk. A shorter key clears its slot's
        // reference and is stored by the base setKey.
        if (keyLength > keySize)
        {
            BTree.copyKey(key, 0, keySize, getKeysInternal(), index * keySize, keySize);

            // Now make an overflow (or chunk) of the rest:
            byte[] chunk = BTree.dupKey(key, keySize, (keyLength - keySize), null);

            // Places the chunk in the same segment as this node before its lazy reference is taken
            // and stored in the entry's slot.
            ObjectStore.migrate(chunk, Segment.of(this), false);
            overflowKeys[index] = btree.getLazyRef(chunk, true);

            btree.incrKeyOverflows();
        }
        else
        {
            overflowKeys[index] = Integer.MIN_VALUE;
            super.setKey(btree, index, key);
        }
    }

    protected final void setOverflowKeysInternal(int[] keys)
    {
        overflowKeys = keys;
    }

    protected void updateKey(BTreeImpl btree, int index, BTreeNode node)
    {
        // Pick up the little "chunk" components:
        super.updateKey(btree, index, node);
        // Copies the child's first overflow reference rather than the chunk itself, so parent and
        // child then share a single chunk.
        overflowKeys[index] = ((BTreeNodeVariableKey)node).overflowKeys[0];
    }

    // Internal

    static class VariableKeyByteIterator extends KeyByteIterator
    {
        private BTreeImpl btree;
        /**
         * A value of -1 means not yet computed. reset sets it, so the chunk is fetched at most
         * once per entry and only after the prefix bytes run out.
         */
        private int overflowLength;
        private byte[] overflowKey;

        VariableKeyByteIterator(BTreeImpl btree, BTreeNode node, int entry)
        {
            super(btree, node, entry);

            this.btree = btree;
        }

        private int getOverflowLength()
        {
            if (overflowLength == -1)
            {
                // Dividing startOffset by keySize turns the entry's byte offset in the key block
                // back into its entry index.
                int overflowKeyRef =
                    ((BTreeNodeVariableKey)node).getOverflowKeysInternal()[startOffset / keySize];

                if (overflowKeyRef == Integer.MIN_VALUE)
                    overflowLength = 0;
                else
                {
                    overflowKey = (byte[]) btree.resolveLazyRef(overflowKeyRef);
                    ObjectStore.fetch(overflowKey);
                    overflowLength = overflowKey.length;
                }
            }

            return overflowLength;
        }

        public boolean hasNext()
        {
            // Prefix bytes come first. Example: keySize 8 with a 4-byte chunk gives true for pos 0
            // to 11 and false from 12 on.
            if (pos < keySize)
                return true;

            int overflowPos = pos - keySize;

            if (overflowPos >= getOverflowLength())
                return false;

            return true;
        }

        public byte next()
        {
            if (pos < keySize)
                return node.getKeysInternal()[startOffset + pos++];

            int overflowPos = pos - keySize;

            if (overflowPos >= getOverflowLength())
                throw new NoSuchElementException();

            pos++;

            // Now the overflow part:
            return overflowKey[overflowPos];
        }

        protected void reset(BTreeNode node, int entry)
        {
            super.reset(node, entry);

            overflowLength = -1;
            overflowKey = null;
        }
    }
}
