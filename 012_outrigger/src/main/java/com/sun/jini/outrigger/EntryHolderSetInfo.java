package com.sun.jini.outrigger;

import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;
import COM.zenvenix.util.OSHashtableInfo;

/**
 * A <code>ClassInfo</code> object for <code>EntryHolderSet</code>, which adds no
 * fields to <code>OSHashtable</code>'s.
 **/

public class EntryHolderSetInfo extends OSHashtableInfo {

    private static Field[] fields = {};

    public IPersistent create() {
	return new EntryHolderSet(this);
    }

    public Class getClassDescriptor() {
	return EntryHolderSet.class;
    }

    public Field[] getFields() {
	return fields;
    }
}
