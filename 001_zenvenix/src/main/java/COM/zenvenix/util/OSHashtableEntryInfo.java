/*
 * Describes OSHashtableEntry to the persistence layer. The persistence layer calls create to get
 * an empty entry and then fills it through initializeContents.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

/**
  *
  * A <code>ClassInfo</code> object for <code>OSHashtableEntry</code>.
  *
  */

public class OSHashtableEntryInfo extends ClassInfo {

    /**
     * Position n describes the field stored under id n by flushContents and initializeContents,
     * from key at 1 through hash at 4.
     */
    private static Field[] fields = {
	Field.createClass("key", "java.lang.Object"),
	Field.createClass("element", "java.lang.Object"),
	Field.createClass("next", "COM.zenvenix.util.OSHashtableEntry"),
	Field.createInt("hash")};

    public IPersistent create() {
	return new OSHashtableEntry(this);
    }

    public Class getClassDescriptor() {
	return COM.zenvenix.util.OSHashtableEntry.class;
    }
    
    public Field[] getFields() {
	return fields;
    }
}
