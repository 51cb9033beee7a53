/*
 * Describes how the persistence layer stores a node with 28-byte variable-length keys. The stored
 * layout is a key block of MAX_ENTRIES * 28 bytes plus two embedded lazy-reference arrays of
 * MAX_ENTRIES slots, one for values and one for overflow key chunks. create supplies an empty
 * node, and the node Class is looked up by name once and cached.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

/**
 * Persistence class information for BTreeNode28ByteVariableKey.
 */
public class BTreeNode28ByteVariableKeyInfo extends ClassInfo
{
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex)
        {
            // Turns the checked lookup failure into an unchecked error, so getClassDescriptor and
            // its callers need no throws clause.
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }

    private static Field[] fields =
    {
        Field.createByteArray("keys", 1).makeEmbedded(BTreeNode28ByteVariableKey.MAX_ENTRIES *
            28),
        Field.createLazyRefArray("values", 1).makeEmbedded(BTreeNode28ByteVariableKey.MAX_ENTRIES),
        Field.createLazyRefArray("overflowKeys", 1).makeEmbedded(BTreeNode28ByteVariableKey.MAX_ENTRIES)
    };

    static Class nodeClass;

    public IPersistent create()
    {
        return new BTreeNode28ByteVariableKey();
    }

    public Class getClassDescriptor()
    {
        if (nodeClass != null)
            return nodeClass;

        return nodeClass = classForName("COM.zenvenix.util.BTreeNode28ByteVariableKey");
    }

    public Field[] getFields()
    {
        return fields;
    }
}
