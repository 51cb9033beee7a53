package com.sun.jini.outrigger;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.util.OSHashtable;

/**
 * The space's notify registrations, by id (a Long): each the serialized
 * form of its NotifyChit and TemplateHandle.  Kept in the database.
 **/

class TemplateHolderSet extends OSHashtable {

    private static final ClassInfo CI = ClassInfo.register(new TemplateHolderSetInfo());

    TemplateHolderSet() {
	super();
    }

    /**
     * Constructor used by ClassInfo.
     */
    TemplateHolderSet(ClassInfo ci) {
	super(ci);
    }
}
