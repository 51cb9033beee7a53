/*
 * Describes OSTreeSet to the persistence layer: it lists the tree and indexes fields, builds empty
 * instances through the constructor that takes this ClassInfo, and looks up the OSTreeSet class
 * once and caches it.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

/**
 * for internal use only.
 */

public class OSTreeSetInfo extends ClassInfo {
    /**
     * Turns a missing class into an unchecked NoClassDefFoundError, so callers need not handle
     * ClassNotFoundException.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static Field fields[] = {

        Field.createClass("tree", "COM.zenvenix.util.BTree"),
            
        Field.createClass("indexes", "COM.zenvenix.util.OSDictionary"),
    };

    /**
     * Stays null until the first getClassDescriptor call fills it.
     */
    static Class treeSetClass;

    /**
     * The constructor used here leaves tree and indexes unset until initializeContents fills them.
     */
    public IPersistent create() {
        return new OSTreeSet(this);
    }

    public Class getClassDescriptor() {
        if (treeSetClass != null) {
            return treeSetClass;
        }
        return treeSetClass = classForName("COM.zenvenix.util.OSTreeSet");
    }

    public Field[] getFields() {
        return fields;
    }
}
