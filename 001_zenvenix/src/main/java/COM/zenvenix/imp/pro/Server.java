/*
 * Implements the storage server over a single current database whose objects all live in one
 * ObjectTable. initialize must run first: it builds the SchemaManager and an 8-byte-reference
 * ObjectAccess, registers both with the object manager, checks that the base class major version
 * is 2, and then creates the object table by reflection and hands it back to the ObjectAccess.
 * Most later calls check that the current database allows reading or updating, then delegate to
 * objectTable or schemaManager. IOFailure turns every caught IOException into an AbortException.
 * serverShutdown closes the table, clears the name map and drops the table, so initialize is
 * needed again before further use.
 */
package COM.zenvenix.imp.pro;

import COM.zenvenix.AbortException;
import COM.zenvenix.DatabaseNotOpenException;
import COM.zenvenix.FatalApplicationException;
import COM.zenvenix.FatalInternalException;
import COM.zenvenix.ObjectException;
import COM.zenvenix.ObjectNotFoundException;
import COM.zenvenix.ObjectStoreException;
import COM.zenvenix.Session;
import COM.zenvenix.imp.DatabaseIdAndMode;
import COM.zenvenix.imp.ObjectManager;
import COM.zenvenix.imp.ObjectReference;
import COM.zenvenix.imp.Utilities;
import COM.zenvenix.imp.Version;
import COM.zenvenix.odmg.Bag;
import COM.zenvenix.odmg.List;
import COM.zenvenix.odmg.Set;
import COM.zenvenix.odmg.VArray;
import COM.zenvenix.odmg.pro.BagOfObject;
import COM.zenvenix.odmg.pro.ListOfObject;
import COM.zenvenix.odmg.pro.SetOfObject;
import COM.zenvenix.odmg.pro.VArrayOfObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Properties;

public final class Server extends
   COM.zenvenix.imp.Server
{
    /**
     * Null until initialize has run and again after serverShutdown; Segment and Transaction also
     * read it directly through the package-visible field.
     */
    public ObjectTable objectTable;
    // databases by pathname
    Hashtable databasesByName = new Hashtable();
    /**
     * Null means no database is open. serverGetExtRef and serverGetCounters test for null, while
     * the lock, schema and pathname methods use it directly and so require an open database.
     */
    Database currentDatabase = null;
    int nextDatabaseId = 1;
    //ObjectStore active schema
    SchemaManager schemaManager;

    /**
     * Static, so it is shared by every Server in the JVM. A non-Pro initialize sets it and only
     * that same instance's shutdown clears it, so a second PSE initialize before shutdown fails.
     */
    private static boolean oneExists = false;

    /**
     * Starts at 7 and changes only through serverSetAutoOpenMode.
     */
    int autoOpenMode = 7;

    // this is for PSE, it indicates the type of dict (Pro or PSE)
    private boolean isPSE = false;

    // whether or not we will keep an object in another transaction
    private boolean disableCrossTransactionCaching = true;

    /**
     * Never returns normally. Callers can treat code after their catch block as reached only on
     * success.
     */
    void IOFailure (IOException ioe) {

	// The stack trace is rendered into memory so it can be embedded in the exception message; the
	// original exception is also passed on as the cause.
	ByteArrayOutputStream trace = new ByteArrayOutputStream();
	PrintWriter tout = new PrintWriter(trace);
	ioe.printStackTrace(tout);
	// PrintWriter buffers its output, so without this flush the captured trace could be empty or
	// cut short when it is appended to the message.
	tout.flush();
	throw new AbortException("An I/O exception occurred.\n" +
                                 "Stack trace at point of original failure:\n" +
                                 "*****************************************\n" +
                                 trace +
                                 "*****************************************\n",
                                 ioe);
    }

    /**
     * True only when the disableCrossTransactionCaching property was read as false during
     * initialize.
     */
    public boolean allowCrossTransactionObjectCaching(){
	return !disableCrossTransactionCaching;
    }

    public SchemaManager debugGetSchemaManager()
    {
	return schemaManager;
    }


    public void elaborateObjectReference (ObjectReference ref,
                                          boolean forUpdate)
    {

        //In ObjectTable
	int afType = ref.getAFTypeCode();
	// Only type code 17 and array type codes are looked up in the table; any other reference is
	// returned untouched.
	if ((afType != 17) && !Utilities.isArrayTypeCode(afType)) {
	    return;
	}
	try {
	    // This overload takes the caller's own ref, keyed by its location and database id, and
	    // returns nothing, so any result has to come through that object.
	    objectTable.getObjRef(ref.getLocation(), ref.getDatabaseId(), ref);
	} catch (IOException ioe) {
	    IOFailure(ioe);
	}
    }

    /**
     * References are never lazy: the object's location (its oid) is returned whatever segment,
     * page or prefetch flag is passed.
     */
    public int getLazyReference (ObjectReference obj,
                                 int targetSegment,
                                 int targetPage,
                                 boolean forPrefetch)
    {
	// it's not lazy!
	return obj.getLocation();
    }


    public void initialize (ObjectManager manager,
                            java.lang.String system)
    {
    }

    public void initialize (ObjectManager manager, String string, boolean isPro,
			    boolean enableWAL, boolean readOnlyLogging) {

	// Only PSE (isPro false) is limited to one instance; Pro managers skip the static check.
	if(!isPro) {
	    if (oneExists) {
		throw new FatalApplicationException("PSE allows only one object manager at a time");
	    } else {
		oneExists = true;
		isPSE = true;
	    }
	}

	om = manager;

	schemaManager = new SchemaManager(this);
	ObjectAccess8ByteObjRefFormat objectAccess = new ObjectAccess8ByteObjRefFormat(this);
	// The schema manager and object access are registered before the table exists; the access gets
	// its table later through setObjectTable.
	om.setSMandOA(schemaManager, objectAccess);


	// The Pro server class expects base major version 2; any other value means mismatched class
	// files and stops initialization with a message naming the dictionary.
	if (currentMajorVersion() != 2) {
	    String dictName;
	    if (isPro) {
		dictName = "PSE Pro";
	    } else {
		dictName = "PSE";
	    }
	    throw new FatalApplicationException(
						"Attempt to use the incorrect version of the " + dictName +
						" classes.  Maybe there are inconsistent versions of the " +
						"OSJI and " + dictName + " zip files in your CLASSPATH?  " +
						"The " + dictName + " server class version was " +
						2 +
						" and the base server class version was " +
						currentMajorVersion() +
						".");
	}

	// Create the object table for this dictionary, i.e. ObjectTable. This is a
	// storage specific object table and relies on the Dictionarie' storage
	// subsystem
	try {
	    // Pro gets ObjectTableWithRecovery and PSE gets the plain ObjectTable. The cast requires
	    // the chosen class to be an ObjectTable, and each of the three reflection failures becomes
	    // a FatalInternalException.
	    objectTable = (ObjectTable) Class.forName(isPro ? "COM.zenvenix.imp.pro.ObjectTableWithRecovery" : "COM.zenvenix.imp.pro.ObjectTable").newInstance();
	} catch (ClassNotFoundException e) {
	    throw new FatalInternalException("Couldn't create ObjectTable instance: " + e);
	} catch (InstantiationException e) {
	    throw new FatalInternalException("Couldn't create ObjectTable instance: " + e);
	} catch (IllegalAccessException e) {
	    throw new FatalInternalException("Couldn't create ObjectTable instance: " + e);
	}

	// The WAL and read-only logging flags reach the storage layer only through this call.
	objectTable.init(schemaManager, objectAccess, enableWAL, readOnlyLogging);

	// update ref format now that objecttable is defined.
	objectAccess.setObjectTable(objectTable);

	// The result has the form "ObjectStore PSE Pro for Java <name> (<build>)", and the same string
	// is passed twice below.
	String v = "ObjectStore " + (isPro ? "PSE Pro" : "PSE") +
            " for Java " + Version.name + " (" + Version.build + ")";

	om.setStorageSystemInfo(v, v, 3, 0);
	String value =
	    om.getProperty(
			   "COM.zenvenix.disableCrossTransactionCaching", "true");
	// Boolean.valueOf returns true only for "true" (any case), so the default keeps caching
	// disabled, while "false" or any other text enables it.
	disableCrossTransactionCaching = Boolean.valueOf(value).booleanValue();
    }

    public COM.zenvenix.imp.Database makeDatabase (int mode,
                                              String dbName,
                                              int dbId,
					      ObjectManager manager)
    {
	return Database.get(this, mode, dbName, dbId, manager);
    }

    public COM.zenvenix.imp.GenericObject makeGenericObject ()
    {
	return new GenericObject(om);
    }

    public COM.zenvenix.imp.Transaction makeTransaction (int transactionType)
    {
	return new Transaction(this, transactionType, om);
    }

    public boolean needObjectSizeForGetObjects ()
    {
	return true;
    }

    /**
     * The reference itself is ignored: objects count as still valid only when cross-transaction
     * caching is allowed.
     */
    public boolean objectValid (ObjectReference objectReference)
    {
	return !disableCrossTransactionCaching;

    }

    /**
     * No lock is actually taken. Type 7 requires an update-mode database, every other type
     * requires read mode, and then the oid must be live in the table.
     */
    public void serverAcquireLock (ObjectReference ref, int lockType,
                                   int timeoutSeconds)
    {
	if (lockType == 7) {
	    currentDatabase.assureUpdate("acquire an update lock on an object");
	} else {
	    currentDatabase.assureRead("acquire a lock on an object");
	}
	int oid = ref.getLocation();

        //In ObjectTable
	objectTable.checkLive(oid);
    }

    public void serverClassBecome (Hashtable renames)
    {
	currentDatabase.assureUpdate("ObjectStore._classBecome()");
	schemaManager.doClassBecome(renames);
    }

    public Bag serverCreateBag (COM.zenvenix.odmg.Database db)
    {
	return new BagOfObject(db);
    }

    public int serverCreateDatabase (String dbname, int caps, int mode)
    {
	return Database.serverCreateDatabase(this, dbname, caps, om);
    }

    public ObjectReference serverCreateEmptyObject (int culprit,
                                                    int segment,
                                                    int priTc,
                                                    int secTc,
                                                    int elemTc,
                                                    boolean expectedSize,
                                                    int expected)
    {
	// Asking for an expected size is rejected; only the normal creation path is supported.
	if (expectedSize) {
	    throw new ObjectException("Can't export objects in Pro");
	}
	//In ObjectAccess
	int size = schemaManager.linearRepSize(priTc, elemTc);

	int oid = 0;

	try {
	    // In object table
	    oid = objectTable.createObject(size, priTc, expected);
	} catch (IOException ioe) {
	    IOFailure(ioe);
	}

	// create the ObjRef and point it to the first oet entry
	ObjectReference ref = ObjectReference.create(culprit, 0, oid, secTc, elemTc);
	return ref;
    }

    public List serverCreateList (COM.zenvenix.odmg.Database db)
    {
	return new ListOfObject(db);
    }

    public Set serverCreateSet (COM.zenvenix.odmg.Database db)
    {
	return new SetOfObject(db);
    }

    public VArray serverCreateVArray (COM.zenvenix.odmg.Database db)
    {
	return new VArrayOfObject(db);
    }

    public void serverDeleteClass (String className)
    {
        currentDatabase.assureUpdate("ObjectStore._deleteClass()");
        schemaManager.doDeleteClass(className);
    }

    public void serverEvolveSchema (String className, String methodClass)
    {
	throw new ObjectStoreException(
				      "COM.zenvenix.imp.pro.Server.serverEvolveSchema() not yet implemented");
    }

    public int serverGetAutoOpenMode ()
    {
	return autoOpenMode;
    }

    protected void serverGetCounters (java.util.Properties counterP,
                                      boolean allTransactions) {
	// With no open database the Properties are left unchanged.
	if (currentDatabase != null) {
	    objectTable.getCounters(counterP, allTransactions);
	}
    }

    public byte[] serverGetExtRef (int dbId, int segId, int oid)
    {
	if (currentDatabase == null) {
	    throw new DatabaseNotOpenException("Attempt to acquire a lock on a segment when database is not open.");

	}
	// Only segment 0 exists here; for example, segId 3 raises ObjectNotFoundException.
	if (segId != Segment.THE_SEGMENT_ID) {
	    throw new ObjectNotFoundException("The segment id " + segId + " is illegal.");
	}
	// check read access
	currentDatabase.assureRead("get an external reference");

	// get the objectrefernce
	byte[] result = new byte[om.objectAccess.referenceSize];
	try {
	    // in object table
	    ObjectReference ref = objectTable.getObjRef(oid, currentDatabase.getDatabaseId());
	    om.objectAccess.encodeObjRef(result, 0, ref);
	} catch (IOException e) {
	    IOFailure(e);
	}
	return result;
    }

    public String serverGetPathname (int dbId)
    {
	// Only the currently open database's id has a pathname; any other id is treated as an internal
	// error.
	if (dbId == currentDatabase.getDatabaseId()) {
	    return currentDatabase.getPath();
	} else {
	    throw new FatalInternalException("Getting a pathname for a closed database ID.");
	}
    }

    /** Segment IDs are not supported in Pro. */
    public int serverGetSegmentId(ObjectReference ref)
    {
        throw new FatalInternalException("Not supported.");
    }

    public int serverGetStorageOffset (ObjectReference ref)
    {
        //In ObjectTable
	return objectTable.getStorageOffset(ref.getLocation());
    }

    protected int serverGetTransactionPriority ()
    {
	// Priority is fixed at 0, and serverSetTransactionPriority below ignores its argument.
	return 0; // return lowest priority
    }

    public void serverInstanceBecome (ObjectReference object,
                                      ObjectReference other)
    {
	currentDatabase.assureUpdate("ObjectStore._instanceBecome()");
        //In ObjectTable
	objectTable.doInstanceBecome(object.getLocation(), other.getLocation());
    }

    public void serverOpenDatabase (String dbPath, int mode, DatabaseIdAndMode dbInfo)
    {
	Database.serverOpenDatabaseByName(this, dbPath, mode, om, dbInfo);
    }

    public int serverOpenUpgrade (String dbPath, boolean flag)
    {
	return Database.openDatabaseForUpgrade(this, dbPath, om);
    }

    public void serverRenameClass (String oldName, String newName)
    {
	currentDatabase.assureUpdate("ObjectStore._renameClass()");
	schemaManager.doRenameClass(oldName, newName);
    }

    public void serverSetAutoOpenMode (int openMode)
    {
	autoOpenMode = openMode;
    }

    protected void serverSetTransactionPriority (int priority)
    {
    }

    public void serverShutdown (Session ignore)
    {
	// Clearing only when this instance is the PSE one keeps a Pro shutdown from releasing a PSE
	// instance's slot.
	if (oneExists && isPSE) {
	    oneExists = false;
	}

	try {
	    // In object table
	    if (objectTable != null) {
		// The table is closed before the map is cleared and the field set to null, so a repeated
		// shutdown skips the close.
		objectTable.closeDatabase(ignore);
	    }
	} catch (IOException ioe) {
	    IOFailure(ioe);
	}

	databasesByName.clear();

	objectTable = null;
    }

    public void serverWriteLock (ObjectReference object)
    {
	currentDatabase.assureUpdate("write lock an object");
    }

    protected void validate(ObjectReference ref, boolean cheap)
    {
	// Null references pass without touching the table; others are checked by location and type
	// code.
	if(ref.isNull()) return;

	try {
	    objectTable.validate(ref.getLocation(), ref.getAFTypeCode());
	} catch(IOException io) {
	    IOFailure(io);
	}
    }
}
