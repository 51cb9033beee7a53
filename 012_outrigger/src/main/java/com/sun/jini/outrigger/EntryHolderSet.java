package com.sun.jini.outrigger;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.util.OSHashtable;

/**
 * The space's entries, by id (a Long): each the serialized form of its
 * EntryRep.  Kept in the database.
 **/

class EntryHolderSet extends OSHashtable {

    private static final ClassInfo CI = ClassInfo.register(new EntryHolderSetInfo());

    EntryHolderSet() {
	super();
    }

    /**
     * Constructor used by ClassInfo.
     */
    EntryHolderSet(ClassInfo ci) {
	super(ci);
    }
}
