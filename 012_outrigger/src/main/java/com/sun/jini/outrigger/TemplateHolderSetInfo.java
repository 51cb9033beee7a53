package com.sun.jini.outrigger;

import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;
import COM.zenvenix.util.OSHashtableInfo;

/**
 * A <code>ClassInfo</code> object for <code>TemplateHolderSet</code>, which adds no
 * fields to <code>OSHashtable</code>'s.
 **/

public class TemplateHolderSetInfo extends OSHashtableInfo {

    private static Field[] fields = {};

    public IPersistent create() {
	return new TemplateHolderSet(this);
    }

    public Class getClassDescriptor() {
	return TemplateHolderSet.class;
    }

    public Field[] getFields() {
	return fields;
    }
}
