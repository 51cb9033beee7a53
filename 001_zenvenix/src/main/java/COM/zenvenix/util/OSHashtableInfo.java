/*
 * Describes OSHashtable to the persistence layer. create yields an instance from its ClassInfo
 * constructor, and getFields lists the stored state: the entry array, two ints and an OSDictionary
 * reference.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

public class OSHashtableInfo extends ClassInfo {

    private static Field[] fields = {
	Field.createClassArray("table", "COM.zenvenix.util.OSHashtableEntry", 1),
	Field.createInt("nTableEntries"),
	Field.createInt("reorgThreshold"),
	Field.createClass("altRep", "COM.zenvenix.util.OSDictionary") };

    public IPersistent create() {
	return new OSHashtable(this);
    }

    public Class getClassDescriptor() {
	return COM.zenvenix.util.OSHashtable.class;
    }
    
    public Field[] getFields() {
	return fields;
    }
}
