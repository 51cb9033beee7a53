/*
 * Describes OSTreeMapByteArray to the persistence layer with an empty field list. create goes
 * through the ClassInfo constructor, which only allocates a 28-byte key buffer; the tree is set
 * later by initializeContents.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

/**
  *
  * A <code>ClassInfo</code> object for <code>OSTreeMapByteArray</code>.
  *
  */

public class OSTreeMapByteArrayInfo extends ClassInfo {
    
    private static Field[] osTreeMapByteArrayFields = {};

    public IPersistent create() {
	return new OSTreeMapByteArray(this);
    }

    public Class getClassDescriptor() {
	return COM.zenvenix.util.OSTreeMapByteArray.class;
    }
    
    public Field[] getFields() {
	return osTreeMapByteArrayFields;
    }
}
