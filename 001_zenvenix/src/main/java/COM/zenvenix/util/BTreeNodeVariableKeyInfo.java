/*
 * Persistence description for the abstract variable-key node. It declares no fields of its own,
 * and create returns null because an abstract class cannot be instantiated. The Class object is
 * looked up by name on first use and cached in nodeClass.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

/**
 * Persistence class information for BTreeNodeVariableKey.
 */
public class BTreeNodeVariableKeyInfo extends ClassInfo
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

        return nodeClass = classForName("COM.zenvenix.util.BTreeNodeVariableKey");
    }

    public Field[] getFields()
    {
        return fields;
    }
}
