/*
 * B-tree node with fixed 4-byte keys that adds a key byte block and an int array of values to the
 * state the base node saves. flushContents and initializeContents each run the base step first and
 * then handle the two arrays in the same order under field numbers 1 and 2.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.GenericObject;

/**
 * B-tree node with fixed 4-byte keys.
 */
final class BTreeNode4ByteKey extends BTreeNode
{
    static final int MAX_ENTRIES = BTreeNode.computeMaxEntries(4, 4096);
    private static final ClassInfo classInfo = ClassInfo.register(new BTreeNode4ByteKeyInfo());

    public BTreeNode4ByteKey()
    {
    }

    // Persistence

    public void flushContents(GenericObject gen)
    {
        super.flushContents(gen);

        gen.setEmbeddedArrayField(1, getKeysInternal(), classInfo);
        gen.setEmbeddedArrayField(2, getValuesInternal(), classInfo);
    }

    public void initializeContents(GenericObject gen)
    {
        super.initializeContents(gen);

        setKeysInternal((byte[])gen.getEmbeddedArrayField(1, classInfo, new byte[4 * MAX_ENTRIES]));
        setValuesInternal((int[])gen.getEmbeddedArrayField(2, classInfo, new int[MAX_ENTRIES]));
    }

    // Internal

    protected BTreeNode newCopy(BTreeImpl btree, boolean copyValues)
    {
        // Creates a blank node of this same class and hands the copy flag on to init.
        return new BTreeNode4ByteKey().init(btree, copyValues);
    }
}
