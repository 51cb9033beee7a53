package com.sun.jini.outrigger;

import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;
import COM.zenvenix.util.OSHashtableInfo;

/**
 * A <code>ClassInfo</code> object for <code>TypeTree</code>, which adds no
 * fields to <code>OSHashtable</code>'s.
 **/

public class TypeTreeInfo extends OSHashtableInfo {

    private static Field[] fields = {};

    public IPersistent create() {
	return new TypeTree(this);
    }

    public Class getClassDescriptor() {
	return TypeTree.class;
    }

    public Field[] getFields() {
	return fields;
    }
}
