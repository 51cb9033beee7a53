/*
 * Describes the persistent state shared by every B-tree node: two lazy leaf links, plus an entry
 * count and flags stored as shorts. create returns null, so this description never builds a node
 * itself. getClassDescriptor resolves the node Class by name once and caches it.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

public class BTreeNodeInfo extends ClassInfo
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
        Field.createLazyReference("nextLeaf"),
        Field.createLazyReference("prevLeaf"),
        Field.createShort("numEntries"),
        Field.createShort("flags")
    };

    static Class nodeClass;

    public IPersistent create()
    {
        return null;
    }

    public Class getClassDescriptor()
    {
        if (nodeClass != null)
            return nodeClass;

        return nodeClass = classForName("COM.zenvenix.util.BTreeNode");
    }

    public Field[] getFields()
    {
        return fields;
    }
}
