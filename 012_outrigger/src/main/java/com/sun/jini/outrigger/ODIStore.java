package com.sun.jini.outrigger;

import COM.zenvenix.Database;
import COM.zenvenix.DatabaseNotFoundException;
import COM.zenvenix.DatabaseRootNotFoundException;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.Segment;
import COM.zenvenix.Session;
import COM.zenvenix.Transaction;

import com.sun.jini.system.FileSystem;

import java.io.File;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.Vector;

/**
 * Implementation of <code>Store</code> for ODI database.
 */
class ODIStore implements Store {

    private BasicSpace space;	// Our space

    private String dbname;	// DB filename, with .odb extension
    private String name; 	// name for this space
    private String path;          // The ODI db directory
    private Database db;	// ODI database

    private int commitMode;

    private Transaction odiTxn;		// ODI transaction
    private Thread dbThread;	// Thread currently using the DB
    private int txnNesting;	// Count of nesting startTxn()'s

    private Segment segment;
    private Session session;	// ODI Session

    private ODIStoreDB dbRef;

    private static final Properties GC_PROPS
	= new java.util.Properties(java.lang.System.getProperties());

    static {		// Force GC and resets
	// GC_PROPS uses the system properties as defaults and adds the GC key on top.
	GC_PROPS.put("COM.zenvenix.ProGCKey", "StartGCMarkStart");
    }

    private static final PrintWriter dbgODI =
	                       BasicSpace.debug.getWriter("odi");

    private static final PrintWriter dbgStacks =
	                       BasicSpace.debug.getWriter("odiStacks");

    /**
     * Creates the store.
     * @param commitMode the ODI commit retain mode
     */
    ODIStore(BasicSpace space, String name, String path, int commitMode) {
	this.space = space;
	this.name = name;
	this.path = path;
	this.commitMode = commitMode;
    }

    /**
     * Do ODI shutdown.
     */
    void close(boolean commit) {
	if (db == null)
	    return;

	try {
	    db.close(commit);
            if (dbgODI != null)
                dbgODI.println("db " + name + " closed");
	} finally {
	    // db is cleared even if close throws. The session is terminated only after a close that
	    // did not throw.
	    db = null;
	}
	session.terminate();
	session = null;
    }
    
    /**
     * Reset the store, including resetting all space instance variables to
     * <code>null</code>
     */
    void closeAndReset(boolean commit) {
	try {
	    close(commit);
	} finally {
	    // The space's cached fields are cleared even if close throws.
	    resetFields();
	}
    }

    public void destroy() {
	try {
	    if (db != null)
		db.destroy();
	} catch (Exception e) {
            // ODI doesn't do well if destroying and not open.
	    System.err.println("destroying db:");
	    e.printStackTrace();
	    System.err.println("destroy continuing");
	}
	/*
	 * As long as we can, destroy directory as well
	 */
	try {
	    // The directory is removed even if destroying the db failed.
	    FileSystem.destroy(new File(path), true);
	} catch (Exception e) {
	    System.err.println("destroying " + path + ":");
	    e.printStackTrace();
	    System.err.println("destroy continuing");
	}
    }
    
    public void endTxn(boolean needDB) {
	// Only the thread holding the DB lock releases it. For any other thread this does nothing.
	if (odiTxn != null && java.lang.Thread.currentThread() == dbThread)
	    releaseDBLock(needDB);  
    }

    /**
     * Force GC.  Only do this if no pending transactions (as
     * otherwise re-opening the db doesn't do anything), and probably
     * only do this if about to close the db.
     */
    void gc() {
	// The db is closed before GC and reopened with flags 7 afterwards.
	db.close();		// reset in-memory structures
	java.util.Properties results = db.GC(GC_PROPS);
	if (results == null) {
	    System.err.println("*** couldn't GC, ignoring");
	} else {
	    if (dbgODI != null) {
		String remaining = results.getProperty("Unreferenced Objects");
		if (remaining != null)
		    dbgODI.println("Database GC'ed " + remaining + " object(s)");
	    }
	}
	resetFields();		// race?  get LOCK first??
	openDB(7);
    }

    //
    // Transaction starter, called only from startTxn(). 
    //
    private void getDBLock() {
	try {
	    java.lang.Thread thisThread = java.lang.Thread.currentThread();
	    //Non-atomic since may need to block.
	    //All users must hold the monitor for db.
	    synchronized (db) {
		if (dbgODI != null) {
		    dbgODI.println("Getting db lock ");
		    if (dbgStacks != null)
			new java.lang.Throwable().printStackTrace(dbgStacks);
		}
		// The lock is re-entrant. The holder only increments txnNesting. Any other thread waits
		// until dbThread is null, then becomes holder with nesting 0 and begins a new ODI
		// transaction.
		if (dbThread != thisThread) {
		    while (dbThread != null) {
			if (dbgODI != null) {
			    dbgODI.println("dbThread = " +
					   dbThread.getName());
			}
			// wait() releases the db monitor. releaseDBLock's notifyAll() wakes the waiters.
			db.wait();
		    }
		    dbThread = thisThread;
		    txnNesting = 0;
		    odiTxn = Transaction.begin(7);
		} else {
		    txnNesting++;
		}
		if (dbgODI != null) {
		    dbgODI.println("dbThread set to " +
				   thisThread.getName() + ", nesting = " +
				   txnNesting);
		}
	    }
	} catch (InterruptedException ie) {
	    System.err.println("Unexpected Interruption");
	    ie.printStackTrace(System.err);
	    // An interrupt while waiting is turned into an unchecked exception, so startTxn() declares
	    // nothing.
	    throw new java.lang.IllegalMonitorStateException(
						 "Unexpected Interruption");
	}
    }

    void getFields(){
	
	int if_cannot_detect_which_thread = 0;

	// The three fields are reloaded together when any one is null, for example after
	// resetFields().
	if (space.contents == null || space.templates == null
		|| space.types == null)
        {
            if (dbgODI != null) 
                dbgODI.println("refreshing db");

	    dbRef = ODIStoreDB.refresh(db);
	    space.contents = dbRef.contents;
	    space.templates = dbRef.templates;
	    space.types = dbRef.types;
	}
    }

    /**
     * Gets an alleged persistent root.
     */

    Object getRoot(String rootName) {
	Object result = null;

	try {
	    result = db.getRoot(rootName);
	    if (dbgODI != null) {
		dbgODI.print("ODIStoreDB:refresh:root "
			     + rootName + " found");
		if (result == null)
		    dbgODI.print(", null");
		dbgODI.println();
	    }
	} catch (DatabaseRootNotFoundException e) {
	    if (dbgODI != null) {
		dbgODI.println("ODIStoreDB:refresh:root "
			       + rootName + " not found");
	    }
	}

	return result;
    }

    /**
     * Gets an alleged persistent root.  If the root does not exist in
     * the DB, create one from the indicated factory, set it to that
     * root, and return it.
     */

    Object getRoot(String rootName, ObjectFactory factory) {
	Object result = null;
	try {
	    result = db.getRoot(rootName);
	    if (dbgODI != null) {
		dbgODI.print("ODIStoreDB:refresh:root "
			     + rootName + " found");
		if (result == null)
		    dbgODI.print(", null");
		dbgODI.println();
	    }
	} catch (DatabaseRootNotFoundException e) {
	    // The root is created empty and result stays null, so the factory below fills it.
	    db.createRoot(rootName, null);
	    if (dbgODI != null) {
		dbgODI.println("creating " + rootName);
	    }
	}

	// This also covers a root that exists but holds null.
	if (result == null) {
	    try {
		result = factory.newObject();
		db.setRoot(rootName, result);
	    } catch (Exception e) { // for InstantiationException, IllegalAccess,
		// IllegalArg, InvocationTarget
		throw new IllegalArgumentException("bad class: "
						   + factory
						   + ": " + e);
	    }
	}
	return result;
    }

    /**
     * Open the DB with the given flags.  We also create the database
     * and the session if they don't yet exist.
     */

    void openDB(int flags) {

	if (session == null) 
	    session = Session.createGlobal (null, null);

	// An existing Database object that was closed is reopened. With none yet, it is opened, or
	// created with mode 0666 if not found.
	if (db != null && !db.isOpen()) {
	    System.out.println("re-opening DB: " + dbname);
	    db.open(flags);
	}
	if (db == null) {
	    System.out.println("opening DB: " + dbname);
	    try {
		db = Database.open(dbname, flags);
	    } catch (DatabaseNotFoundException e) {
		db =
		Database.create(dbname, 0666);
	    }
	}
	
	// refreshDB() takes the DB lock, so db must already be set.
	refreshDB ();		// allowed here since right after open
    }

    /**
     * Refreshes the space fields from the DB and records the segment
     * of the database root.
     */

    private void refreshDB() {
	//State is frequently not up to date - force it to be
	startTxn();
	getFields();
	segment = Segment.of(dbRef);
	endTxn(true);
    }

    private void releaseDBLock(boolean commit) {
	java.lang.Thread thisThread = java.lang.Thread.currentThread();

	synchronized (db) {
	    if (dbgODI != null) {
		dbgODI.println("releasing db lock held by " +
			       dbThread.getName() +
			       ", nesting = " + txnNesting);
		if (dbgStacks != null)
		    new java.lang.Throwable().printStackTrace(dbgStacks);
	    }

	    if (dbThread != thisThread) {
		// Releasing a lock held by another thread is rejected.
		throw new java.lang.IllegalArgumentException(
		     "releasing DB lock when not held by this thread");
	    }
	    // Only the outermost release ends the ODI transaction. Example: two startTxn() calls leave
	    // nesting at 1; the first endTxn() lowers it to 0 and the second commits or aborts.
	    if (txnNesting <= 0) {
		if (commit) {
		    if (dbgODI != null) {
			dbgODI.println("odiTxn.commit(" + commitMode 
			    + ")");
			String commitName = null;
			switch(commitMode){
			case 1: commitName = "ObjectStore.RETAIN_STALE";
			    break;
			case 2: commitName = "ObjectStore.RETAIN_HOLLOW";
			    break;
			case 3: commitName = "ObjectStore.RETAIN_READONLY";
			    break;
			case 4: commitName = "ObjectStore.RETAIN_UPDATE";
			    break;
			default: commitName = "UNKNOWN";
			break;
			}
			dbgODI.println
			    ("odiTxn.commit(" + commitName + ")");
		    }

		    odiTxn.commit(commitMode);
		} else {
		    if (dbgODI != null) {
			dbgODI.println("odiTxn.abort()");
		    }
		    odiTxn.abort();
		}
		
		odiTxn = null;
		dbThread = null;
		// Wakes threads waiting in getDBLock().
		db.notifyAll();
	    } else {
		txnNesting--;
		if (dbgODI != null) {
		    dbgODI.println("nesting now " + txnNesting);
		}
	    }
	}
    }

    /**
     * Clears the space's cached contents, types and templates.
     */

    void resetFields() {
	space.contents = null;
	space.types = null;
	space.templates = null;
    }

    /**
     * Sets an persistent root.
     */

    void setRoot(String rootName, Object value) {
	try {
	    startTxn();
	    db.setRoot(rootName, value);
	} catch (DatabaseRootNotFoundException e) {
	    db.createRoot(rootName, value);
	    if (dbgODI != null) {
		dbgODI.println("creating " + rootName);
	    }
	} finally {
	    endTxn(true);
	}
    }

    /**
     * Method <code>setupStore</code> initializes the database.  After
     * this call, the db is opened.
     */

    public void setupStore () {
	//Do ODI specific initialization.
	Properties propobj = new java.util.Properties
	    (java.lang.System.getProperties());
	// ODI database locking is off; access is serialized by getDBLock() instead.
	propobj.setProperty ("COM.zenvenix.useDatabaseLocking", "false");
	session = Session.createGlobal (null, propobj);
	dbname = new File(path, name + ".odb").toString();
        if (dbgODI != null)
            dbgODI.println("dbname = " + dbname);

	// Opening also refreshes the space fields and records the root's segment, which transientOf
	// uses.
	openDB(7); // Refreshes DB

	startTxn();		// Really need the lock and all of it

	//Set up or check the consistency of the database as needed
	ODIStoreDB.setupDB(space.getName(), dbRef);
	// setupDB writes the name into the persistent root, so it runs inside the transaction.
	endTxn(true);
    }


    // startTxn() may be called multiple times safely.
    public void startTxn() {
	getDBLock();
    }

    public Object transientOf(Object o) {
	if (o == null)
	    return null;

	if (o instanceof Vector) {
	    Vector v = (Vector) o;
	    // Elements are replaced in place and nested Vectors are handled recursively. The same
	    // Vector is returned.
	    for (int i = v.size() - 1; i >= 0; i--){
		v.setElementAt(transientOf(v.elementAt(i)), i);
	    }

	    return v;
	}

	// Moves the object into the segment recorded by refreshDB(), then fetches everything it
	// references.
	ObjectStore.migrate(o, segment, false);
	ObjectStore.deepFetch(o);

	return o;
    }

}
