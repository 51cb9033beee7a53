package com.sun.jini.outrigger;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.util.OSHashtable;

/**
 * The entry types the space has held, by class name: each the names of
 * the class and its superclasses, between spaces.  Kept in the database.
 **/

class TypeTree extends OSHashtable {

    private static final ClassInfo CI = ClassInfo.register(new TypeTreeInfo());

    TypeTree() {
	super();
    }

    /**
     * Constructor used by ClassInfo.
     */
    TypeTree(ClassInfo ci) {
	super(ci);
    }

    /**
     * Returns true if the class is the named type or a subclass of it.
     */
    boolean isA(String className, String type) {
	String types = (String) get(className);
	return types != null && types.indexOf(" " + type + " ") >= 0;
    }
}
