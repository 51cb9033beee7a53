package COM.zenvenix.imp.pro;

import COM.zenvenix.DatabaseException;
import COM.zenvenix.DatabaseNotOpenException;
import COM.zenvenix.DatabaseRootAlreadyExistsException;
import COM.zenvenix.DatabaseRootNotFoundException;
import COM.zenvenix.DatabaseSegmentEnumeration;
import COM.zenvenix.FatalInternalException;
import COM.zenvenix.IncompatibleOpenModeException;
import COM.zenvenix.ObjectException;
import COM.zenvenix.ObjectNotFoundException;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.ObjectStoreException;
import COM.zenvenix.SegmentException;
import COM.zenvenix.SegmentNotFoundException;
import COM.zenvenix.Session;
import COM.zenvenix.UpdateReadOnlyException;
import COM.zenvenix.imp.DatabaseIdAndMode;
import COM.zenvenix.imp.ObjectManager;
import COM.zenvenix.imp.ObjectReference;
import COM.zenvenix.imp.Utilities;
import COM.zenvenix.util.OSHashtable;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/** Database implementation, PSE Pro.
 */

public final class Database extends COM.zenvenix.imp.Database  {


/** Get the database's schema class count, PSE Pro version.
 *
 * @return schema class count
 */
int getSchemaClassCount() {
    // header stays null until makeInUse or serverCreateDatabase assigns it. Slot 1 holds the
    // Integer written by serverCreateDatabase and setSchemaClassCount.
    ObjectStore.fetch(header);
    return ((Integer)header[SCHEMA_CLASS_COUNT_INDEX]).intValue();
}



/** Get the database's schema string, PSE Pro version.
 *
 * @return schema string
 */
String getSchemaString() {
    ObjectStore.fetch(header);
    // Slot 2 is a one-element String array, so the schema string can be swapped without touching
    // the header slot. The array needs its own fetch before element 0 is read.
    String[] instances = (String[]) header[SCHEMA_STRING_INDEX];
    ObjectStore.fetch(instances);
    return instances[0];
}



/** Return this database's server.
 */
protected COM.zenvenix.imp.Server getServer() {

    return sv;

}


/** Set the database in use.
 */
void makeInUse() {
    // Get the database header class
    int otIndex = sv.objectTable.databaseGetHeader();
    // Rebuilds a reference to the header from the object table index stored by databaseSetHeader,
    // with HEADER_LENGTH matching the array serverCreateDatabase allocated.
    ObjectReference objRef = ObjectReference.create(
                        databaseId,
                        0,
                        otIndex,
                        Utilities.makeArrayTypeCode(
                               1,
                               100),
                        HEADER_LENGTH
                        );
    // getJavaReference resolves from the encoded byte form, so the reference is encoded first.
    // This gives the header object for the current transaction.
    byte[] rep = new byte[om.objectAccess.referenceSize];
    om.objectAccess.encodeObjRef(rep, 0, objRef);
    header = (Object[])om.getJavaReference(rep, 0);

    // Tell the schema manager that we're using this database.
    sv.schemaManager.beginTransaction(this);
}


/** Open a database for Upgrade.
 *
 * @param sv the server to open for.
 * @param dbName the name of the database to open
 * @param om the ObjectManager doing the opening.
 * @return the id of the now-Upgrade-opened database
 */
static int openDatabaseForUpgrade(
        Server sv,
        String dbName,
        ObjectManager om
        ) {
    // Find already known instances of this database.
    Database db = (Database)sv.databasesByName.get(dbName);
    
    // Verify that only one database is open
    if (sv.currentDatabase != null && sv.currentDatabase != db) {
        // Only one database can be current per server. Reopening the current one is not refused
        // here.
        throw new DatabaseException("Opening multiple databases is not supported in the Pro version.");
    }
    
    // Verify that the database is not currently open
    if (db != null && db.isOpen()) {
        throw new IncompatibleOpenModeException(
            "An open database can not be opened for Upgrade");
    }

    // tell the object table to open for upgrade
    try {
        sv.objectTable.openDatabase(dbName, true, true);
    } catch (IOException e) {
        sv.IOFailure(e);
    }
    
    // If we haven't seen this database before, add it to the list.
    if (db == null) {
        // Upgrade always uses update mode (7), whatever mode the database was known under before.
        db = new Database(sv, sv.nextDatabaseId++, dbName, 
                7, om);
    } else {
        // Mark it open for update
        db.openMode = 7;
    }

    sv.currentDatabase = db;
        
    // If we're in a transaction, make this database part of it
    if (COM.zenvenix.imp.Transaction.inTransaction()) {
        db.makeInUse();
    }
    
    return db.getDatabaseId();
}


public void serverAcquireLock(int mode, int timeout) {
    // No lock is taken and timeout is ignored. Mode 7 needs an update transaction and an update
    // open mode; any other mode needs a transaction and an open database.
    if (mode == 7) {
        assureUpdate("acquire an update lock on a database");
    } else {
        assureRead("acquire a lock on a database");
    }
}



/* Package-protected methods, mostly database-protected and implementing the
 * serverXXX() methods in COM.zenvenix.imp.Database.
 */

private Database(Server sv, int databaseId, String name, int openMode, 
        ObjectManager om) {
    super(databaseId, name, om);
    this.sv = sv;
    this.openMode = openMode;

    /* Now create the segment */
    theSegment = new Segment(sv, this, 0, om);

    sv.databasesByName.put(name, this);
}


private static void assert_(boolean e) {
    if (!e) {
        throw new FatalInternalException("Assertion violated.");
    }
}


void assureOpen(String e) {
    // Mode 0 means not open; serverClose and serverDestroy set it back to 0.
    if (openMode == 0) {
        throw new DatabaseNotOpenException(
                "Attempt to " + e + " for database " + name +
                " which is not open.");
    }
}

void assureOpenUpdate(String e) {
    assureOpen(e);
    // Both update modes, 7 and 4, allow writes; the read-only modes 6 and 5 fail here.
    if (openMode != 7 &&
            openMode != 4) {
        throw new UpdateReadOnlyException(
                "Attempt to " + e + " for database " + name +
                " which is not open for update.");
    }
}



void assureRead(String e) {
    // Transaction state is checked first, so outside a transaction that error is the one raised.
    Transaction.assure(e);
    assureOpen(e);
}


void assureUpdate(String e) {
    Transaction.assureUpdate(e);
    assureOpenUpdate(e);
}


private static void checkOpenMode(int openMode) {
    // Only the four concrete modes pass. MVCC (3) gets its own message, while 0, auto-open 8 and
    // 99 fall to the default, so callers resolve those first.
    switch (openMode) {
        case 3:
            throw new IllegalArgumentException(
                    "PSE does not support the MVCC database open mode.");
        case 6:
        case 5:
        case 7:
        case 4:
            // These are ok.
            break;
        default:
            throw new IllegalArgumentException("Invalid database open mode: "
                    + openMode);
    }
}


private void checkOpenModeCompatible(int openMode) {
    // Modes must match exactly: a database open for update cannot also be opened read-only, nor
    // the reverse.
    if (openMode != this.openMode) {
        throw new IncompatibleOpenModeException(
                "Attempt to open database \"" + getPath() +
                "\" with open mode " + getOpenModeName(openMode) +
                ", but it is already open with incompatible open mode " +
                getOpenModeName(this.openMode) + ".");
    }
}
    

public ObjectTable debugGetObjectTable() {

    return sv.objectTable;

}


static Database get(Server sv, int dbId, String name, int openMode,
        ObjectManager om) {
    // Looks up the current database by id first, then by name. A known database must agree on id
    // and mode, and an unseen one must be asked for unopened (0); a mismatch raises
    // FatalInternalException.
    Database db;

    // Find already known instances of this database.
    if (
            (sv.currentDatabase != null &&
            dbId == sv.currentDatabase.getDatabaseId())) {
        return sv.currentDatabase;
    } else if ( (db = (Database)sv.databasesByName.get(name)) != null){
        assert_(dbId == db.databaseId && openMode == db.openMode);
        return db;
    } else {
        // We've never seen this database before.
        assert_(openMode == 0);

        return new Database(sv, dbId, name, openMode, om);
    }
}


private static String getOpenModeName(int openMode) {
    switch (openMode) {
        case 3:
            return "MVCC";
        case 6:
            return "read-only";
        case 5:
            return "read-only non-blocking";
        case 7:
            return "update";
        case 4:
            return "update non-blocking";
        default:
            return "[unknown]";
    }
}



// Check a segment
public boolean serverCheckSegment (int segmentNumber) {

    assureRead("check a segment");

    // Segment 0 is the only one, and false is returned for it without inspecting its contents.
    if (segmentNumber != 0) {
        throw new SegmentNotFoundException("Segment " + segmentNumber + " was not found.");
    }

    return false;

}


public void serverClose() {
    Transaction.assureNone("close a database");
    assureOpen("close a database");
    try {
        sv.objectTable.closeDatabase();
    } catch (IOException e) {
        sv.IOFailure(e);
    }

    // Only one database is open per server, so the current one is this database. Clearing it lets
    // another database be opened.
    sv.currentDatabase.openMode = 0;
    sv.currentDatabase = null;
}


static int serverCreateDatabase(Server sv, String dbName, int om,
        ObjectManager obmgr) {
    Database db;
    
    // Creation runs its own transaction below, so none may be active.
    Transaction.assureNone("create a database");
    
    // Tell the object table to create this database 
    try {
        sv.objectTable.createDatabase(dbName);
    } catch (IOException e) {
        sv.IOFailure(e);
    }
    
    // Find (or create) the client-side database structure
    db = (Database)sv.databasesByName.get(dbName);
    if (db == null) {
        db = new Database(sv, sv.nextDatabaseId++, dbName, 
                7, obmgr);
    } else {
        db.openMode = 7;
    }

    // Open and Initialize the database, then commit the transaction.
    COM.zenvenix.Transaction t = COM.zenvenix.imp.Transaction.begin(7);
    // Header layout: slot 0 holds the root table holder, created on the first root by
    // serverCreateRoot. Slot 1 holds the schema class count and slot 2 the one-element schema
    // string array. Only slots 0 to 2 are assigned.
    db.header = new Object[HEADER_LENGTH];

    db.header[SCHEMA_CLASS_COUNT_INDEX] = new Integer(0);
    String[] instances = new String[1];
    instances[0] = "";
    db.header[SCHEMA_STRING_INDEX] = instances;

    // The header must be in the segment before getObjRef can give a location for
    // databaseSetHeader. makeInUse later finds it again through databaseGetHeader.
    ObjectStore.migrate(db.header, db.theSegment, false);
    
    /* The database header must be stored to leave the database in a consistent
     * state.  Set the database header now.
     */
    ObjectReference ref = obmgr.getObjRef(db.header);
    sv.objectTable.databaseSetHeader (ref.getLocation());

    // Tell the schema manager that we're using it.
    sv.schemaManager.beginTransaction(db);

    // Open it now.
    sv.currentDatabase = db;

    // Commit.
    t.commit();

    return db.getDatabaseId();
}


public COM.zenvenix.imp.Segment serverCreateExistingSegment (int segmentNumber) {

    if (segmentNumber != 0) {
        throw new SegmentException("Using a non-default segment is not supported in the Pro version.");
    }

    return theSegment;
}


public COM.zenvenix.imp.Segment serverCreateNewSegment () {

    assureUpdate("create a segment");
    // The update checks run first, so outside an update transaction or open mode their error is
    // raised instead.
    throw new SegmentException("Creating multiple segments is not supported in the Pro version.");

}


public void serverCreateRoot (String name, byte representation[]) {

    assureUpdate("create a root");

    OSHashtable rootTable;
    Object[] instances;

    ObjectStore.fetch(header);
    instances = (Object[]) header[ROOT_TABLE_INDEX];

    // The root table is created with the first root. header is dirtied before slot 0 changes, and
    // the table is wrapped in a one-element array migrated into the only segment.
    if (instances == null) {
        ObjectStore.dirty(header);
        rootTable = new OSHashtable(23);
        instances = new Object[1];
        instances[0] = rootTable;
        ObjectStore.migrate(instances, theSegment, false);
        header[ROOT_TABLE_INDEX] = instances;
    } else {
        ObjectStore.fetch(instances);
        rootTable = (OSHashtable) instances[0];
    }
 
    // Duplicate names are rejected; serverSetRoot changes an existing root.
    if (rootTable.containsKey(name)) {
        throw new DatabaseRootAlreadyExistsException(
                "Database root " + name + " already exists.");
    }

    // A null root value is stored as the root table itself.
    Object object = om.getJavaReference(representation, 0);
    // serverGetRoot maps this sentinel back to null, so a null root stays apart from a missing
    // one.
    if (object == null) {
        object = rootTable;
    }

    // The key is copied and migrated so it is persistent on its own; serverDestroyRoot destroys
    // this key object along with the root.
    String rootName = new String(name);
    ObjectStore.migrate(rootName, theSegment, false);
    rootTable.put(rootName, object);
}


public int serverDatabaseOpenMode () {
    if (openMode == 0) {
        throw new DatabaseNotOpenException("Database is not open.");
    }
    return openMode;
}


public void serverDestroy () {

    Transaction.assureNone("destroy a database");
    // Destroy needs no active transaction and an update open mode; a read-only open is refused.
    assureOpenUpdate("destroy a database");
    try {
        sv.objectTable.destroyDatabase();
    } catch (IOException e) {
        sv.IOFailure(e);
    }

    sv.currentDatabase.openMode = 0;
    sv.currentDatabase = null;
}


public void serverDestroyObject(ObjectReference obj) {

    assureUpdate("destroy an object");
    try {
        sv.objectTable.deleteObject(obj.getLocation(), true);
    } catch (IOException e) {
        sv.IOFailure(e);
    }

}


public void serverDestroyRoot (String name) {

    assureUpdate("destroy a root");

    OSHashtable rootTable;
    Object[] instances;

    ObjectStore.fetch(header);
    instances = (Object[]) header[ROOT_TABLE_INDEX];
    if (instances != null) {
        ObjectStore.fetch(instances);
        rootTable = (OSHashtable) instances[0];
        // The stored key is looked up before removal so its persistent string can be destroyed
        // afterwards.
        Object key = rootTable.getKey(name, true);
        if (key != null) {
            rootTable.remove(name);
            ObjectStore.destroy(key);
            return;
        }
    }

    throw new DatabaseRootNotFoundException("Database root " + name + " was not found.");
}


public ObjectReference serverExportObject(ObjectReference obj) {

    throw new ObjectException("Exporting objects is not supported in the Pro version.");

}


public Properties serverGC(Properties control) {

    Properties results = null;
    COM.zenvenix.Transaction transaction = null;

    try {
        // GC opens the database for update and runs in a transaction of its own.
        open(7);
        transaction = COM.zenvenix.imp.Transaction.begin(7);
        results = sv.objectTable.GC(control);
        transaction.commit();
    } finally {
        // Cleanup only runs while a session is current. The isActive check limits the abort to a
        // transaction left open by a failure. The database is closed on success as well as on failure.
        if (Session.getCurrent() != null) {
            if (transaction != null && transaction.isActive()) {
                transaction.abort();
            }
            if (isOpen()) {
                close();
            }
        }
    }

    return results;

}


public int serverGetDefaultSegmentId () {
    assureOpen("get the default segment");
    return 0;
}


public int serverGetNDeadObjects () {
    return sv.objectTable.getNDeadOTEs();
}


public byte[] serverGetRoot (String name) {

    assureRead("get a root");

    OSHashtable rootTable;
    Object object;
    Object[] instances;

    ObjectStore.fetch(header);
    instances = (Object[]) header[ROOT_TABLE_INDEX];
    if (instances != null) {
        ObjectStore.fetch(instances);
        rootTable = (OSHashtable) instances[0];
        // A null from get while the key is still present means the stored value was destroyed,
        // which is reported apart from a missing root.
        object = rootTable.get(name, true);
        if (object != null) {
            if (object == rootTable) {
                object = null;
            }
            byte representation[] = new byte[om.objectAccess.referenceSize];
            // The value goes back in encoded reference form, the same form serverCreateRoot and
            // serverSetRoot take.
            om.putJavaReference(representation, 0, object, databaseId, 0);
            return representation;
        } else if (rootTable.containsKey(name, true)) {
            throw new ObjectNotFoundException("root refers to destroyed object");
        }
    }

    throw new DatabaseRootNotFoundException ("Database root " + name + " was not found.");

}


public Enumeration serverGetRootValues () {

    assureRead("get all root values");

    OSHashtable rootTable;
    Object[] instances;

    ObjectStore.fetch(header);
    instances = (Object[]) header[ROOT_TABLE_INDEX];
    if (instances != null) {
        ObjectStore.fetch(instances);
        rootTable = (OSHashtable) instances[0];
        rootTable.get(name, true);
        // The clone lets callers enumerate while roots are added or removed.
        rootTable = (OSHashtable) rootTable.clone();
        return rootTable.elements();
    } else {
        // Null rather than an empty enumeration when no root was ever created; serverGetRoots does
        // the same.
        return null;
    }
}


public Enumeration serverGetRoots () {

    assureRead("get all roots");

    OSHashtable rootTable;
    Object[] instances;

    ObjectStore.fetch(header);
    instances = (Object[]) header[ROOT_TABLE_INDEX];
    if (instances != null) {
        ObjectStore.fetch(instances);
        rootTable = (OSHashtable) instances[0];
        return ((OSHashtable) rootTable.clone()).keys();
    } else {
        return null;
    }
}



public int serverGetSchemaClassCount() {
    return sv.schemaManager.getClassCount();
}


public String[] serverGetSchemaClasses() {
    return sv.schemaManager.getAllClasses();
}


public String serverGetSchemaString() {
    return sv.schemaManager.getCurrentSchemaString();
}


public DatabaseSegmentEnumeration serverGetSegments () {
    
    assureRead("get all segments");

    // The single element defaults to 0, the only segment number.
    int segmentNumbers[] = new int[1];
    
    return new COM.zenvenix.imp.DatabaseSegmentEnumeration(om, this, segmentNumbers);

}


public long serverGetSizeInBytes() {
    
    assureRead("get the size of a database");
    return sv.objectTable.databaseGetSizeInBytes();
    
}


public void serverInstallTypes(int[] classIds, int[] typeSigCounts) {
    
    throw new ObjectStoreException("Database.installTypes() is not suppored in PSE or PSE Pro.");

}


public void serverOpenDatabaseByID(int openMode) {

    // If this is an auto open, figure out the real open mode.
    if (openMode ==  8) {
        // Auto-open (8) accepts whatever mode the database is already open in.
        if (this.openMode != 0) {
            return;  // Auto open == use database that's already open
        }
        openMode = sv.autoOpenMode;
        // The database is not open here, so assureOpen always throws: an auto-open mode of 99
        // refuses auto-opening.
        if (openMode == 99) {
            assureOpen("open a database");
        }
    } 

    if (this.openMode != 0 ) {
        // Eventually, support opening multiple instances in the same mode.
        // We do not currently keep track of how many times a database is
        // in a particular mode.
        checkOpenModeCompatible(openMode);
        // Already open
        return;
    }

    checkOpenMode(openMode);

    // Modes 7 and 4 open the file for update; 6 and 5 open it read-only.
    boolean forUpdate =
        (openMode == 7 ||
        openMode == 4);
    
    try {
        // Tell the object table what database mode.
        sv.objectTable.openDatabase(name, forUpdate, false);
    } catch (IOException e) {
        sv.IOFailure(e);
    }

    // The mode is recorded only after the object table has opened the file.
    sv.currentDatabase = this;
    sv.currentDatabase.openMode = openMode;

    // If we're in a transaction, make this database part of it
    if (COM.zenvenix.imp.Transaction.inTransaction()) {
        makeInUse();
    }

}


static void serverOpenDatabaseByName(Server sv, String dbName, int openMode,
        ObjectManager om, DatabaseIdAndMode idAndMode) {
    Database db;

    // Find already known instances of this database.  (Eventually, we might
    // support multiple instances open.)
    db = (Database)sv.databasesByName.get(dbName);

    // Verify that only one database is open
    if (sv.currentDatabase != null && sv.currentDatabase != db) {
        throw new DatabaseException("Opening multiple databases is not supported in the Pro version.");
    }

    // If this is an auto open, make sure that it's ok and 
    // get the real open mode 
    if (openMode == 8) {
        // An open database keeps its own mode, so the compatibility check below passes for
        // auto-open. A database not seen before takes the auto-open mode.
        if (db == null || db.openMode == 0) {
            openMode = sv.autoOpenMode;
        } else {
            openMode = db.openMode;
        }
        // With 99 the database is not open at this point, so auto-open is refused as assureOpen
        // would refuse it, also for a database not seen before.
        if (openMode == 99) {
            throw new DatabaseNotOpenException("Attempt to open a database for database " + dbName +
                    " which is not open.");
        }
    }

    if (db != null && db.openMode != 0) {
        // Eventually, support opening multiple instances in the same mode.
        // We do not currently keep track of how many times a database is
        // in a particular mode.
        db.checkOpenModeCompatible(openMode);
        // Already open
        idAndMode.set(db.getDatabaseId(), openMode);
        return;
    } else {
        // New database so far.

        // Might be better to pass this through the object table...
        checkOpenMode(openMode);

        boolean forUpdate =
            (openMode == 7 ||
            openMode == 4);
        try {
            // Tell the object table what database mode.
            sv.objectTable.openDatabase(dbName, forUpdate, false);
        } catch (IOException e) {
            sv.IOFailure(e);
        }
        // If we haven't seen this database before, add it to the list.
        if (db == null) {
            db = new Database(sv, sv.nextDatabaseId++, dbName, openMode, om);
        } else {
            db.openMode = openMode;
        }

        sv.currentDatabase = db;
    }

    // If we're in a transaction, make this database part of it
    if (COM.zenvenix.imp.Transaction.inTransaction()) {
        db.makeInUse();
    }
    idAndMode.set(db.getDatabaseId(), openMode);
}

public void serverResync () {
    sv.objectTable.resync();
}



/**
 * The segment number is ignored because segment 0 is the only one; only the open check applies.
 */
public void serverSetDefaultSegmentId (int segmentNumber) {
    assureOpen("set the default segment");
}


public void serverSetRoot (String name, byte representation[]) {

    assureUpdate("set a root");

    OSHashtable rootTable;
    Object object;
    Object[] instances;

    ObjectStore.fetch(header);
    instances = (Object[]) header[ROOT_TABLE_INDEX];
    if (instances != null) {
        ObjectStore.fetch(instances);
        rootTable = (OSHashtable) instances[0];
        // Only existing roots are replaced, and a new name raises DatabaseRootNotFoundException. A
        // null value uses the same root-table sentinel as serverCreateRoot.
        if (rootTable.containsKey(name)) {
            object = om.getJavaReference(representation, 0);
            if (object == null) {
                object = rootTable;
            }
            rootTable.put(name, object);
            return;
        }
    }

    throw new DatabaseRootNotFoundException("Database root " + name + " was not found.");
}


// Upgrade
public void serverUpgrade (boolean force, boolean partial) {

    // Rehash OSHashtables
    super.serverUpgrade(force, partial);
    // The root table is rehashed only when force is false; upgradeComplete runs in both cases.
    if (!force) {
        OSHashtable rootTable;
        Object[] instances;
    
        ObjectStore.fetch(header);
        instances = (Object[]) header[ROOT_TABLE_INDEX];
        if (instances != null) {
            ObjectStore.fetch(instances);
            rootTable = (OSHashtable) instances[0];
            rootTable.rehash();
        }
    }
    
    try {
        sv.objectTable.upgradeComplete();
    } catch (IOException e) {
        sv.IOFailure(e);
    }

}


public void serverUpgradeSchema (String[] scs) {
    sv.schemaManager.upgradeSchema(scs);
}


void setSchemaClassCount(int count) {
    ObjectStore.dirty(header);
    header[SCHEMA_CLASS_COUNT_INDEX] = new Integer(count);
}


void setSchemaString(String schemaString) {
    ObjectStore.fetch(header);
    String[] instances = (String[]) header[SCHEMA_STRING_INDEX];
    // The old persistent string is destroyed before replacement, so only the current schema string
    // stays stored.
    ObjectStore.dirty(instances);
    ObjectStore.destroy(instances[0]);
    instances[0] = schemaString;
}



/* Private fields and methods */

// Fields that are part of the header class.
private static final int ROOT_TABLE_INDEX = 0;
private static final int SCHEMA_CLASS_COUNT_INDEX = 1;
private static final int SCHEMA_STRING_INDEX = 2;
/**
 * makeInUse encodes this length into the header reference, so it must equal the length
 * serverCreateDatabase allocates.
 */
private static final int HEADER_LENGTH = 8;

private Server sv;
private Segment theSegment;
private Object[] header = null;
private int openMode;

}
