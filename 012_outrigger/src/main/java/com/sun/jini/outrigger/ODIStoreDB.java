package com.sun.jini.outrigger;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Database;
import COM.zenvenix.DatabaseRootNotFoundException;
import COM.zenvenix.GenericObject;
import COM.zenvenix.Persistent;

import java.io.PrintWriter;

/**
 * This is the database on disk in which we store the outrigger
 * structures.  It exists because everything in ODI has to be
 * persistent but the ODIStore item lives outside the database.
 **/

class ODIStoreDB extends Persistent {

    private static final String ROOT = "ODIStoreDB"; // Root in database

    private final static PrintWriter debug =
	                   BasicSpace.debug.getWriter("odi");

    /**
     * The name of this ODI database
     */
    String name;

    /**
     * The stored contents
     */
    EntryHolderSet contents;

    /**
     * Registered templates
     */
    TemplateHolderSet templates;

    /**
     * The type hierarchy
     */
    TypeTree types;

    //
    // DB should only be created and refreshed once.  DB is never
    // seen, only members are.
    //

    private ODIStoreDB() {}

    private static final ClassInfo CI = ClassInfo.register(new ODIStoreDBInfo());

    /**
     * Constructor used by ClassInfo
     */
    ODIStoreDB(ClassInfo ci) {}

    public void clearContents() {
	name = null;
	contents = null;
	templates = null;
	types = null;
    }

    public void flushContents(GenericObject go) {
	go.setStringField(1, name, CI);
	go.setClassField(2, contents, CI);
	go.setClassField(3, templates, CI);
	go.setClassField(4, types, CI);
    }

    public void initializeContents(GenericObject go) {
	name = go.getStringField(1, CI);
	contents = (EntryHolderSet) go.getClassField(2, CI);
	templates = (TemplateHolderSet) go.getClassField(3, CI);
	types = (TypeTree) go.getClassField(4, CI);
    }

    /**
     * Gets the persistent database holding the ODI fields, created at
     * first if need be.  This entry point is the one from which all
     * persistent structures emanate.  One can assume the returned
     * database is not null, and the contents, templates, and types
     * fields will all be non-null too.
     * @param db the ODI database holding the root
     */
    static ODIStoreDB refresh (Database db) {

	ODIStoreDB result;	// initted below

	try {
	    // When the root has to be created, its fields are null and are filled in below.
	    result = (ODIStoreDB) db.getRoot(ROOT);
	    if (debug != null) {
		debug.println("ODIStoreDB:refresh:root "
			      + ROOT + " found");
	    }
	} catch (DatabaseRootNotFoundException e) {
	    result = new ODIStoreDB();
	    db.createRoot(ROOT, result);
	    if (debug != null) {
		debug.println("creating " + ROOT);
	    }
	}
	Persistent.dirty(result);	// fetched, and its fields may be set below

	// Each field is filled on its own, so a root missing only some of them gets just those. The
	// new objects are stored in the persistent root, so this runs while a transaction is held.
	if (result.contents == null) {
	    if (debug != null)
		debug.println("Creating contents");
	    result.contents = new EntryHolderSet();
	}

	if (result.templates == null) {
	    if (debug != null)
		debug.println("Creating templates");
	    result.templates = new TemplateHolderSet();
	}

	if (result.types == null) { 
	    if (debug != null)
		debug.println("Creating types");
	    result.types = new TypeTree();
	}

	return result;
    }

    /**
     * Sets up or checks consistency of database.
     * @param name the name of this space
     */
    static void setupDB(String name, ODIStoreDB storeDB){
	// A null name leaves any stored name as it is.
	if (name != null){
	    /*
	     * Just set the name of the space to the provided name
	     */
	    Persistent.dirty(storeDB);
	    storeDB.name = name;
	}
    }
}
