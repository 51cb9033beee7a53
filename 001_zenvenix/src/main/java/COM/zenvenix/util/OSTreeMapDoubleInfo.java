/*
 * Describes OSTreeMapDouble to the persistence layer with an empty field list. create uses the
 * ClassInfo constructor, which allocates an 8-byte key buffer and leaves the tree to
 * initializeContents.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

/**
  *
  * A <code>ClassInfo</code> object for <code>OSTreeMapDouble</code>.
  *
  */

public class OSTreeMapDoubleInfo extends ClassInfo {
    
    private static Field[] osTreeMapDoubleFields = {};

    public IPersistent create() {
	return new OSTreeMapDouble(this);
    }

    public Class getClassDescriptor() {
	return COM.zenvenix.util.OSTreeMapDouble.class;
    }
    
    public Field[] getFields() {
	return osTreeMapDoubleFields;
    }
}
