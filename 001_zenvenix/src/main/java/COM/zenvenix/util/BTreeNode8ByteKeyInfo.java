/*
 * Declares the stored layout of an 8-byte-key node: a key block of MAX_ENTRIES * 8 bytes and an
 * embedded lazy-reference array of MAX_ENTRIES values. create supplies an empty node to fill on
 * load. getClassDescriptor resolves the node Class by name on its first call and caches it in
 * nodeClass.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

/**
 * Persistence class information for BTreeNode8ByteKey.
 */
public class BTreeNode8ByteKeyInfo extends ClassInfo
{
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex)
        {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }

    private static Field[] fields =
    {
        Field.createByteArray("keys", 1).makeEmbedded(BTreeNode8ByteKey.MAX_ENTRIES * 8),
        Field.createLazyRefArray("values", 1).makeEmbedded(BTreeNode8ByteKey.MAX_ENTRIES)
    };

    static Class nodeClass;

    public IPersistent create()
    {
        return new BTreeNode8ByteKey();
    }

    public Class getClassDescriptor()
    {
        if (nodeClass != null)
            return nodeClass;

        return nodeClass = classForName("COM.zenvenix.util.BTreeNode8ByteKey");
    }

    public Field[] getFields()
    {
        return fields;
    }
}
