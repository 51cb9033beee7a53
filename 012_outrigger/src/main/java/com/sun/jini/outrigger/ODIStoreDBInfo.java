package com.sun.jini.outrigger;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

/**
 * A <code>ClassInfo</code> object for <code>ODIStoreDB</code>.  The order
 * of the fields is their number in its flushContents and
 * initializeContents.
 **/

public class ODIStoreDBInfo extends ClassInfo {

    private static Field[] fields = {
	Field.createString("name"),
	Field.createClass("contents", "com.sun.jini.outrigger.EntryHolderSet"),
	Field.createClass("templates", "com.sun.jini.outrigger.TemplateHolderSet"),
	Field.createClass("types", "com.sun.jini.outrigger.TypeTree")};

    public IPersistent create() {
	return new ODIStoreDB(this);
    }

    public Class getClassDescriptor() {
	return ODIStoreDB.class;
    }

    public Field[] getFields() {
	return fields;
    }
}
