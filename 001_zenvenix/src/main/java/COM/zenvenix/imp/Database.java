package COM.zenvenix.imp;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.DatabaseException;
import COM.zenvenix.DatabaseNotOpenException;
import COM.zenvenix.DatabaseOpenException;
import COM.zenvenix.DatabaseRootAlreadyExistsException;
import COM.zenvenix.DatabaseRootNotFoundException;
import COM.zenvenix.FatalApplicationException;
import COM.zenvenix.ObjectNotFoundException;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.ObjectStoreException;
import COM.zenvenix.PersistentTypeSummary;
import COM.zenvenix.SchemaException;
import COM.zenvenix.SegmentNotFoundException;
import COM.zenvenix.Session;
import COM.zenvenix.util.OSHashtable;
import COM.zenvenix.util.OSTreeSet;
import COM.zenvenix.util.query.Query;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/** An abstract class that is a superclass of all
  * implementations of the Database interface.
  *
  */

public abstract class Database extends COM.zenvenix.Database {
    
  /** Database id for the transient database. */
  public static final int TRANSIENT_DATABASE_ID = -3;

  /**
   * Both open methods accept these values and rewrite them to 7 and 6 before the mode reaches the
   * server.
   */
  private final static int OLD_OPEN_UPDATE = 1;
  private final static int OLD_OPEN_READONLY = 2;

  protected int databaseId;
  protected String name;
  private int openMode;
  private Transaction tx;
  protected ObjectManager om;

  /** A table with a Segment object for each segment that has been fetched as
    * a Segment object.  The key
    * is the segmentId and the value is a Segment for that segmentId.
    */
  SimpleHashtable segments = new SimpleHashtable(11); // int --> (opaque) Segment

  /**
   * This text is appended directly to an operation name, which is why it starts with a space.
   */
  static final String toolNotAvailable =
      " is not available in ObjectStore PSE for Java.\nYou must upgrade to ObjectStore PSE Pro for Java.";

/** Classes used by serverUpgrade, loaded lazily the first time they are needed.
  */
  static Class oshashtableClass; // Class of type COM.zenvenix.util.OSHashtable.
  /**
   * These are filled on first use in serverUpgrade and then reused by later calls.
   */
  static Class ostreesetClass; // Class of type COM.zenvenix.util.OSTreeSet.


/**
 *
 * Creates a Database object; fails if this release has expired.
 *
 */
    protected Database(int databaseId, String name, ObjectManager om) {
	// The expiry check runs before any field is set, so an expired release never produces a
	// Database object.
	if (System.currentTimeMillis() > Version.expires) {
	    throw new FatalApplicationException("\nThis release of ObjectStore PSE for Java has expired.\n");
	}
	this.databaseId = databaseId;
	this.name = name;
	this.om = om;
    }
	
/** For a description of this operation, see COM.zenvenix.Database.GC().
  */
    public Properties GC(){
	return GC(new Properties());
    }

/** For a description of this operation, see COM.zenvenix.Database.GC(java.util.Properties).
  */
    public Properties GC(Properties props) {
      // Every public operation locks the object returned by om.checkCurrent(), which serializes it
      // with other work on the same session.
      synchronized(om.checkCurrent()) {
        // Product 1 is rejected before the transaction and open checks run.
        if (ObjectManager.whichProduct() == 1) {
          throw new FatalApplicationException("\nCOM.odi.Database.GC" +
              toolNotAvailable);
        }
        // GC needs no active transaction and a closed database; isOpen is checked inside the lock.
        Transaction.assureNoTransaction();
        if (isOpen())
          throw new DatabaseOpenException(this);
        return serverGC(props);
      }
    }

/** For a description of this operation, see COM.zenvenix.Database.acquireLock(int,int).
  */
    public void acquireLock(int transactionType, int acquireMode){
	// Arguments are validated before the lock is taken; the current transaction must then be
	// compatible with the requested type.
	ObjectManager.checkAcquireLockArguments(transactionType, acquireMode, "Database");
      synchronized(om.checkCurrent()) {
	om.assureTransactionCompatible(transactionType);
	serverAcquireLock(transactionType, acquireMode);
      }
    }

/** For a description of this operation, see COM.zenvenix.Database.check(PrintStream).
  */
    public boolean check(PrintStream out) {
	if (out == null)
	    Utilities.throwNullArgumentException("Database", "check", "out");
      synchronized(om.checkCurrent()) {
        if (ObjectManager.whichProduct() == 1) {
          throw new FatalApplicationException("\nCOM.odi.Database.check" +
              toolNotAvailable);
        }
	// Every segment is checked even after one fails, so all problems get printed; the result is
	// true only if every segment passed.
	COM.zenvenix.DatabaseSegmentEnumeration segEnum = getSegments();
	boolean result = true;
	while (segEnum.hasMoreElements()) {
	    Segment seg = (Segment) segEnum.nextElement();
	    if (!seg.check(out))
		result = false;
	}
	out.flush();
	return result;
      }
    }
    
    /**
     * fileMode is Unix permission bits, so it may not exceed 0777 and must include owner write
     * (0200). For example, 0644 passes, while 0444 and 01777 are rejected.
     */
    private static void checkCreateArgs(String name, int fileMode) {
	if (name == null)
	    Utilities.throwNullArgumentException("Database", "create", "name");
	if (fileMode > 0777)
	    throw new IllegalArgumentException("Incorrect \"fileMode\" argument: " +
	     Integer.toString(fileMode, 8) + " supplied to Database.create().");
	// Check for writable by owner bit is set
	if ((fileMode & 0200) == 0)
	    throw new IllegalArgumentException(
              "The file mode needs to include owner write permission.");
    }
    
public void checkCurrent() {
    om.checkCurrent();
}
    
    /**
     * Converts the checked ClassNotFoundException into an Error, so callers need no throws clause.
     */
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

/** For a description of this operation, see COM.zenvenix.Database.close().
  */
    public void close(){
	close(false);
    }

/** For a description of this operation, see COM.zenvenix.Database.close(boolean).
  */
    public void close(boolean dropCached) {

      synchronized(om.checkCurrent()) {
	// Closing needs no active transaction. Resetting openMode to 0 invalidates the cached mode, so
	// the next query goes to the server.
	Transaction.assureNoTransaction();
	serverClose();
	// destroy() passes true as the second argument here.
	om.forgetObjectsInDatabase(databaseId, false, dropCached);
	openMode = 0;
      }
    }

    /**
     * Every element must be an Integer or a ClassCastException is thrown; an empty Vector gives an
     * empty array.
     */
    private int[] convertIntegerVector(Vector v) {
	int[] x = new int[v.size()];
	for (int i = 0; i < x.length; i++) {
	    x[i] = ((Integer) (v.elementAt(i))).intValue();
	}
	return x;
    }
	
/** For a description of this operation, see COM.zenvenix.Database.create(String,int).
  * <br>
  * This method creates the database with schema installation mode 2.
  */
    public static COM.zenvenix.Database create(String name, int fileMode) {
      // Unlike the three-argument overload, this version does no edition check and always passes
      // schema install mode 2.
      checkCreateArgs(name, fileMode);
	  Transaction.assureNoTransaction();
      ObjectManager om = ObjectManager.assureCurrent();
      synchronized (om) {
      return om.sv.createDatabase(name, fileMode, 2);
      }
    }
    
/** For a description of this operation, see COM.zenvenix.Database.create(String,int,int).
  */
    public static COM.zenvenix.Database create(String name, int fileMode, 
    int schemaInstallMode) {
      int edition = ObjectStore.edition();
       // Editions 1 and 2 are rejected before the arguments are validated; only install modes 1
       // and 2 are accepted.
       if (edition == 1  || edition == 2) {
         throw new ObjectStoreException("Specifying schema installation mode is not supported in PSE and PSE Pro");
       }
      checkCreateArgs(name, fileMode);
      if (schemaInstallMode != 1 &&
	    schemaInstallMode != 2)
	throw new IllegalArgumentException(
         "Incorrect \"schemaInstallMode\" argument: " + schemaInstallMode +
          " supplied to Database.create().");
	  Transaction.assureNoTransaction();
      ObjectManager om = ObjectManager.assureCurrent();
      synchronized (om) {
      return om.sv.createDatabase(name, fileMode, schemaInstallMode);
      }
    }
    
/** For a description of this operation, see COM.zenvenix.Database.createRoot(String,Object).
  */
    public void createRoot(String name, Object refObject) {
	if (name == null)
	    Utilities.throwNullArgumentException("Database", "createRoot", "name");
      synchronized(om.checkCurrent()) {
	om.assureTransactionCompatible(7);
	// Only a successful getRoot counts as an existing root. If the root's object raises
	// ObjectNotFoundException, the name is treated as free and creation proceeds.
	try {
	    getRoot(name);
	    throw new DatabaseRootAlreadyExistsException(
		  "Database root " + name + " already exists.");
	} catch (DatabaseRootNotFoundException e) {
	} catch (ObjectNotFoundException e) {
	}
	// This runs after the existence check, so refObject is not migrated when the name is already
	// taken.
	byte[] value = verifyRootSetValue(name, refObject);
	serverCreateRoot(name, value);
      }
    }
    
/** For a description of this operation, see COM.zenvenix.Database.createSegment().
  */
    public COM.zenvenix.Segment createSegment() {
      synchronized(om.checkCurrent()) { 
        om.assureTransactionCompatible(7);
        Segment seg1 = serverCreateNewSegment();
        // The new segment is registered so that a later getSegment with its id returns this same
        // object.
        segments.put(seg1.segmentId, seg1);
        return seg1;
      }
    }
    
/** For a description of this operation, see COM.zenvenix.Database.destroy().
  */
    public void destroy() {
      synchronized(om.checkCurrent()) {
	Transaction.assureNoTransaction();
	// Order: the server deletes the database, then the server record for the id is dropped, then
	// cached objects are forgotten.
	serverDestroy();
	getServer().destroyDatabase(databaseId);
	om.forgetObjectsInDatabase(databaseId, true, false); 
	openMode = 0;
      }
    }

    
/** For a description of this operation, see COM.zenvenix.Database.destroyRoot(String).
  */
    public void destroyRoot(String name) {
	if (name == null)
	    Utilities.throwNullArgumentException("Database", "destroyRoot", "name");
      synchronized(om.checkCurrent()) {
	om.assureTransactionCompatible(7);
	serverDestroyRoot(name);
      }
    }
    
/** For a description of this operation, see COM.zenvenix.Database.evolveSchema(String,String,PersistentTypeSummary).
  */
    public static void evolveSchema(String name, String workName,
      PersistentTypeSummary typesummary) {
          ObjectManager om = ObjectManager.assureCurrent();
	  synchronized (om) {
        int edition = ObjectStore.edition();
        if (edition == 1  || edition == 2) {
           throw new ObjectStoreException("Schema evolution is not supported in PSE and PSE Pro");
        }
	if (name == null)
	    Utilities.throwNullArgumentException("Database", "evolveSchema", "dbName");
	if (workName == null)
	    Utilities.throwNullArgumentException("Database", "evolveSchema", "workdbName");
	if (typesummary == null)
	    Utilities.throwNullArgumentException("Database", "evolveSchema", "summary");
        Transaction.assureNoTransaction();
	// Each class in the closure of the summary gets a type code from the schema manager before the
	// server evolves the schema.
	String classes[] = SchemaManager.closeOverTypeSummary(typesummary);
	for (int i = 0; i < classes.length; i++) {
		om.schemaManager.getClassAFTypeCode (classes[i]);
	}
	om.sv.serverEvolveSchema(name, workName);
     }
   }
    
/** For a description of this operation, see COM.zenvenix.Database.getDatabaseId().
  */
    public int getDatabaseId() {
	return databaseId;
    }

/** For a description of this operation, see COM.zenvenix.Database.getDefaultSegment().
  */
    public COM.zenvenix.Segment getDefaultSegment() {
      synchronized(om.checkCurrent()) {
	om.assureTransactionCompatible(6);
	int segId = serverGetDefaultSegmentId();
	// The segments table keeps one Segment per id, so repeated calls return the same object.
	Segment seg1 = (Segment) segments.get(segId);
	if (seg1 == null) {
	    seg1 = serverCreateExistingSegment(segId);
	    segments.put(segId, seg1);
	}
	return seg1;
      }
    }

/** For a description of this operation, see COM.zenvenix.Database.getOpenMode().
  */
    public int getOpenMode() {
      synchronized(om.checkCurrent()) {
	return getOpenModeInternal();
      }
    }

    /**
     * The cached mode is keyed by transaction. openMode is zeroed before the server call, so if
     * serverDatabaseOpenMode throws (for example, on a closed database), no stale mode survives
     * for the new transaction.
     */
    private int getOpenModeInternal() {
	// The cached open mode is only valid within the transaction it was fetched in.
	if (tx != null && tx == om.tx && openMode != 0) {
	    return openMode;
	}
	openMode = 0;
	tx = om.tx;
	openMode = serverDatabaseOpenMode();
	return openMode;
    }
	
/** For a description of this operation, see COM.zenvenix.Database.getPath().
  */
    public String getPath() {
	return name;
    }

/** For a description of this operation, see COM.zenvenix.Database.getRoot(String).
  */
    public Object getRoot(String name) {
	if (name == null)
	    Utilities.throwNullArgumentException("Database", "getRoot", "name");
      synchronized(om.checkCurrent()) {
	om.assureTransactionCompatible(6);
	byte[] root = serverGetRoot(name);
	// The root value holds a single reference, stored at offset 0.
	return om.getJavaReference(root, 0);
      }
    }
    
/** For a description of this operation, see COM.zenvenix.Database.getRoots().
  */
    public COM.zenvenix.DatabaseRootEnumeration getRoots() {
      synchronized(om.checkCurrent()) {
	om.assureTransactionCompatible(6);
	return(new DatabaseRootEnumeration(serverGetRoots()));
      }
    }

/** For a description of this operation, see COM.zenvenix.Database.getSegment().
  */
    public COM.zenvenix.Segment getSegment() {
	return getDefaultSegment();
    }

/** For a description of this operation, see COM.zenvenix.Database.getSegment(int).
  */
    public COM.zenvenix.Segment getSegment(int segmentId) {
      synchronized(om.checkCurrent()) {
	om.assureTransactionCompatible(6);
	// Negative ids are rejected here; getSegmentInternal does not repeat this check.
	if (segmentId < 0)
	    throw new SegmentNotFoundException(
		  "Segment " + segmentId + " in database \"" + getPath() + "\" was not found.");
	return getSegmentInternal(segmentId);
      }
    }

/** Get a segment from the Segment table, or fetch a new Segment object
  * if it has not been created yet via this interface.
  */
    public COM.zenvenix.Segment getSegmentInternal(int segmentId) {
	// Unlike getSegment, this does no locking, no transaction check and no negative-id check. The
	// boolean result of serverCheckSegment is not consulted.
	serverCheckSegment(segmentId);
	Segment segment = (Segment) (segments.get(segmentId));
	if (segment == null) {
	    segment = serverCreateExistingSegment(segmentId);
	    segments.put(segmentId, segment);
	}
	return segment;
    }

/** For a description of this operation, see COM.zenvenix.Database.getSegments().
  */
    public COM.zenvenix.DatabaseSegmentEnumeration getSegments() {
      synchronized(om.checkCurrent()) {
	om.assureTransactionCompatible(6);
	return serverGetSegments();
      }
    }

/** Returns the server object for this database.
  */
    protected abstract Server getServer();
	
/** For a description of this operation, see COM.zenvenix.Database.getSession().
  */
    public Session getSession() {
      // This locks om directly instead of calling checkCurrent, so it also works for a session
      // that is not current; an inactive session yields null.
      synchronized (om) {
	if (!om.isActive())
	    return null;
	else
	    return om;
      }
    }

/** For a description of this operation, see COM.zenvenix.Database.getSizeInBytes().
  */
    public long getSizeInBytes() {
      synchronized (om.checkCurrent()) {
	Transaction.assureTransaction();
	return serverGetSizeInBytes();
      }
    }

/** For a description of this operation, see COM.zenvenix.Database.installTypes(PersistentTypeSummary).
  */
    public void installTypes(PersistentTypeSummary typesummary) {
      synchronized(om.checkCurrent()) {
	int edition = ObjectStore.edition();
	if (edition == 1  || edition == 2) {
	throw new ObjectStoreException("Forced type installation is not supported in PSE and PSE Pro");
	}
	om.assureTransactionCompatible(7);
	// Both the transaction and this database must allow mode 7.
	om.assureDatabaseCompatible(this, 7);
	String[] classes = SchemaManager.closeOverTypeSummary(typesummary);
	int[] types = new int[classes.length];
	Vector defaultTypes = new Vector(); // of Integer
	// types gets an entry for every class, but defaultTypes only for non-interface classes, so the
	// second array can be shorter.
	for (int i = 0; i < types.length; i++) {
	    types[i] = om.schemaManager.getClassAFTypeCode(classes[i]);
	    Class cls = null;
	    ClassInfo clsinfo = om.schemaManager.getClassInfo(types[i]);
	    try {
		cls = clsinfo.getClassDescriptor();
	    } catch (ClassNotFoundException e) {
		// A class that cannot be loaded is reported as a SchemaException.
		throw new SchemaException(e.getMessage());
	    }
	    if (!cls.isInterface()) {
		defaultTypes.addElement(
		    new Integer (
			om.schemaManager.getDefaultAVTypeCode(types[i])
		    )
		);
	    }
	}
	serverInstallTypes(types, 
	    convertIntegerVector(defaultTypes));
      }
    }

/** For a description of this operation, see COM.zenvenix.Database.isOpen().
  */
    public boolean isOpen() {
      synchronized(om.checkCurrent()) {
	try {
	    // Only DatabaseNotOpenException counts as closed; any other exception propagates. The call
	    // also refreshes the cached mode.
	    getOpenModeInternal();
	    return true;
	} catch (DatabaseNotOpenException e) {
	    return false;
	}
      }
    }
	
/** For a description of this operation, see COM.zenvenix.Database.open(int).
  */
    public COM.zenvenix.Database open(int openMode) {
	// Map the old open modes to the current ones.
	if (openMode == OLD_OPEN_READONLY)
	    openMode = 6;
	else if (openMode == OLD_OPEN_UPDATE)
	    openMode = 7;

      // Modes other than the two old values are passed through unchanged.
      synchronized(om.checkCurrent()) {
	serverOpenDatabaseByID(openMode);
	return this; 
      }
    }

/** For a description of this operation, see COM.zenvenix.Database.open(String,int).
  */
    public static COM.zenvenix.Database open(String name, int openMode) {
	if (name == null)
	    Utilities.throwNullArgumentException("Database", "open", "name");
      // Map the old open modes to the current ones.
      if (openMode == OLD_OPEN_READONLY)
	  openMode = 6;
      else if (openMode == OLD_OPEN_UPDATE)
	  openMode = 7;

      ObjectManager om = ObjectManager.assureCurrent();
      synchronized (om) {
      return om.sv.openDatabase(name, openMode);
      }
    }
    
    /**
     * Unlike open, this does no null check on path and no mode mapping.
     */
    public static Database openUpgrade(String path, boolean readOnly) {
      ObjectManager om = ObjectManager.assureCurrent();
      synchronized (om) {
      return om.sv.openUpgrade(path, readOnly);
      }
    }
    
/** For a description of this operation, see COM.zenvenix.Database.resync().
  */
    public void resync() {
      synchronized(om.checkCurrent()) {
	Transaction.assureNoTransaction();
	// Resync needs no active transaction and an open database.
	if (!isOpen())
	    throw new DatabaseNotOpenException(this);
	serverResync();
      }
    }

/** Throws an exception if this Database cannot be accessed in the new
  * transaction type specified in the parameter.
  */
    // implementations should be synchronized
    public abstract void serverAcquireLock(int transactionType, int acquireMode);
	
/** Checks the segment with the given id.
  */
    // implementations should be synchronized
    public abstract boolean serverCheckSegment(int segmentId);
	
/** For a description of this operation, see COM.zenvenix.Database.close().
  */
    // implementations should be synchronized
    public abstract void serverClose();
	
/** Returns a Segment object that represents the same segment as the specified
  *  segmentId.  The segmentId must correspond to an existing segment.
  */
    // implementations should be synchronized
    public abstract Segment serverCreateExistingSegment(int segmentId);
	
   
/** Returns a new Segment object with a new Segment id.
  */
    // implementations should be synchronized
    public abstract Segment serverCreateNewSegment();

/** For a description of this operation, see COM.zenvenix.Database.createRoot(String,Object).
  */
    // implementations should be synchronized
    public abstract void serverCreateRoot(String name, byte[] value);


/** Return the type of open under which this Database was opened.  If this
  * Database is not open, a DatabaseNotOpenException is thrown.
  */
    // implementations should be synchronized
    public abstract int serverDatabaseOpenMode();

/** For a description of this operation, see COM.zenvenix.Database.destroy().
  */
    // implementations should be synchronized
    public abstract void serverDestroy();

    public abstract void serverDestroyObject(ObjectReference objectReference);

/** For a description of this operation, see COM.zenvenix.Database.destroyRoot(String).
  */
    // implementations should be synchronized
    public abstract void serverDestroyRoot(String name);

/** For a description of this operation, see COM.zenvenix.Database.exportObject(Object).
  */
    // implementations should be synchronized
    public abstract ObjectReference serverExportObject(ObjectReference reference);
	
/** For a description of this operation, see COM.zenvenix.Database.GC().
  */
    // implementations should be synchronized
    public abstract Properties serverGC(Properties props);

/** For a description of this operation, see COM.zenvenix.Database.getDefaultSegment().
  */
    // implementations should be synchronized
    public abstract int serverGetDefaultSegmentId();


    /**
     * -1 means no count is available; show prints the destroyed-object line only for values of 0
     * or more.
     */
    public int serverGetNDeadObjects() {
	return -1;
    }
	
/** For a description of this operation, see COM.zenvenix.Database.getRoot(String).
  */
    // implementations should be synchronized
    public abstract byte[] serverGetRoot(String name);
    
/** For a description of this operation, see COM.zenvenix.Database.getRoots().
  */
    // implementations should be synchronized
    public abstract Enumeration serverGetRootValues();
    
/** For a description of this operation, see COM.zenvenix.Database.getRoots().
  */
    // implementations should be synchronized
    public abstract Enumeration serverGetRoots();

/** For a description of this operation, see COM.zenvenix.Database.getSegments().
  */
    // implementations should be synchronized
    public abstract COM.zenvenix.DatabaseSegmentEnumeration serverGetSegments();

/** For a description of this operation, see COM.zenvenix.Database.getSizeInBytes().
  */
    // implementations should be synchronized
    public abstract long serverGetSizeInBytes();

    public abstract int serverGetSchemaClassCount();
    public abstract String[] serverGetSchemaClasses();
    public abstract String serverGetSchemaString();
    
/** For a description of this operation, see COM.zenvenix.Database.installTypes(PersistentTypeSummary).
  */
    // implementations should be synchronized
    public abstract void serverInstallTypes(int[] nonDefaultTypes, int[] defaultTypes);
	
/** For a description of this operation, see COM.zenvenix.Database.open(int).
  */
    // implementations should be synchronized
    public abstract void serverOpenDatabaseByID(int openMode);
    
/** For a description of this operation, see COM.zenvenix.Database.resync().
  */
    // implementations should be synchronized
    public abstract void serverResync();
	
/** For a description of this operation, see COM.zenvenix.Database.setDefaultSegment(Segment).
  * @param segmentId the primitive integer id of the Segment object to be used subsequently
		     as the database's default segment.
  */
    // implementations should be synchronized
    public abstract void serverSetDefaultSegmentId(int segmentId);
    
/** For a description of this operation, see COM.zenvenix.Database.setRoot(String,Object).
  */
    // implementations should be synchronized
    public abstract void serverSetRoot(String name, byte[] value);

    /** Rehashes the OSHashtable and OSTreeSet objects in every segment of this database,
      * optionally checkpointing after each object.
      */
  public void serverUpgrade(boolean upgrade, boolean includingNestedHashtables) {
    if (!upgrade)
      return;
    // The property sets the checkpoint count at which to abort. count is incremented before each
    // compare, so abortAt 2 aborts at the first checkpoint, and the default -1 (or 1) never fires.
    // A non-numeric value throws NumberFormatException.
    int abortAt = Integer.parseInt(om.getProperty("COM.zenvenix.imp.Database.abortUpgradeTxn", "-1"));
    int count = 1;
    // All segments are collected before any rehash or checkpoint happens, so the loop runs over a
    // fixed list.
    COM.zenvenix.DatabaseSegmentEnumeration dbEnum = getSegments();
    Vector vecOfSegments = new Vector();
    while (dbEnum.hasMoreElements()) {
	vecOfSegments.addElement(dbEnum.nextElement());
    }
    int nseg = vecOfSegments.size();
    for (int segno = 0; segno < nseg; segno++) {
	Segment seg = (Segment) (vecOfSegments.elementAt(segno));
	COM.zenvenix.SegmentObjectEnumeration segEnum = seg.getObjects(oshashtableClass != null ? oshashtableClass : (oshashtableClass = loadClass("COM.zenvenix.util.OSHashtable")));
	while (segEnum.hasMoreElements()) {
	    OSHashtable hash = (OSHashtable) (segEnum.nextElement());
	    // Empty hashtables are skipped, but tree sets below are always rehashed.
	    if (hash.size() != 0) {
		hash.rehash();
	    }
	    // Checkpoints are taken after each object, but only when includingNestedHashtables is set.
	    if (includingNestedHashtables) {
		Transaction.current().checkpoint(2);
		if (++count == abortAt) {
                    throw new FatalApplicationException("Aborting upgrade transaction, for testing.");
		}
	    }
	}
	segEnum = seg.getObjects(ostreesetClass != null ? ostreesetClass : (ostreesetClass = loadClass("COM.zenvenix.util.OSTreeSet")));
	while (segEnum.hasMoreElements()) {
	    OSTreeSet treeSet = (OSTreeSet) (segEnum.nextElement());
	    treeSet.rehash();
	    if (includingNestedHashtables) {
		Transaction.current().checkpoint(2);
		if (++count == abortAt) {
                    throw new FatalApplicationException("Aborting upgrade transaction, for testing.");
		}
	    }
	}
    }
  }
    
/** For a description of this operation, see COM.zenvenix.Database.setDefaultSegment(Segment).
  */
    public void setDefaultSegment(COM.zenvenix.Segment segment){
	if (segment == null)
	    Utilities.throwNullArgumentException("Database", "setDefaultSegment", "segment");
      synchronized(om.checkCurrent()) {
	om.assureTransactionCompatible(7);
	// The segment must belong to this Database instance; this is an identity comparison.
	if (segment.getDatabase() != this)
	    throw new IllegalArgumentException("Attempt to set the default segment of " +
	       "database " + name + " to a segment in a different database.");
	serverSetDefaultSegmentId(segment.getSegmentId());
      }
    }

/** For a description of this operation, see COM.zenvenix.Database.setRoot(String,Object).
  */
    public void setRoot(String name, Object refObject) {
	if (name == null)
	    Utilities.throwNullArgumentException("Database", "setRoot", "name");
      synchronized(om.checkCurrent()) {
	om.assureTransactionCompatible(7);
	// getRoot is called only for its exceptions. An ObjectNotFoundException is ignored so a root
	// whose object is missing can still be overwritten; other exceptions propagate.
	try {
	    getRoot(name);
	} catch (ObjectNotFoundException e) {
	}
	byte[] value = verifyRootSetValue(name, refObject);
	serverSetRoot(name, value);
      }
    }
    
    public void show(PrintStream out, boolean showAllocatorHeader, boolean showObjectHeaders, 
		     Query query) {
	if (out == null)
	    Utilities.throwNullArgumentException("Database", "show", "out");
      synchronized(om.checkCurrent()) {
	Transaction.assureTransaction();
        // Unlike check, show requires an active transaction.
        if (ObjectManager.whichProduct() == 1) {
          throw new FatalApplicationException("\nCOM.odi.Database.show" +
              toolNotAvailable);
        }
	if (!isOpen())
	    throw new DatabaseNotOpenException(this);
	out.println("Name: " + getPath() + "\n");
	showRoots(out);

	int nDead = serverGetNDeadObjects();
	if (nDead >= 0)
	    out.println("\nDestroyed Objects: " + nDead + "\n");

	COM.zenvenix.DatabaseSegmentEnumeration segmentEnum = getSegments();
	if (!segmentEnum.hasMoreElements()) {
	    out.println("There are no segments.\n");
	    return;
	}
	// Object headers are shown only together with allocator headers.
	if (showObjectHeaders)
	    showAllocatorHeader = true;
	while (segmentEnum.hasMoreElements()) {
	    ((Segment) (segmentEnum.nextElement())).
		showSeg(out, showAllocatorHeader, showObjectHeaders, query);
	}
	out.flush();
      }
    }

/** Show information about the roots in the specified database.
  */
    void showRoots(PrintStream out) {
	// Roots are enumerated twice: once to count them for the heading, then again with a fresh
	// enumeration to print each one.
	COM.zenvenix.DatabaseRootEnumeration rootEnumeration = getRoots();
	int nRoot = 0;
	while (rootEnumeration.hasMoreElements()) {
	    nRoot++;
	    rootEnumeration.nextElement();
	}
	switch(nRoot) {
	    case 0:	out.println("There are no roots.\n"); return;
	    case 1:	out.println("There is one root:\n"); break;
	    default:   out.println("There are " + nRoot + " roots:\n"); break;
	}
	rootEnumeration = getRoots();
	while (rootEnumeration.hasMoreElements()) {
	    String name = (String) (rootEnumeration.nextElement());
	    boolean ok = true;
	    Object obj = null;
	    try {
		// A root whose object cannot be found is printed as "(not found)" instead of aborting the
		// listing.
		obj = getRoot(name);
	    } catch (ObjectNotFoundException e) {
		ok = false;
	    }
	    out.print(" Name: " + name + "   Type: ");
	    if (ok == false)
		out.println("(not found)");
	    else if (obj == null)
		out.println("(null)");
	    else if (obj instanceof COM.zenvenix.UnregisteredType)
		out.println(((COM.zenvenix.UnregisteredType) obj).getTypeName());
	    else {
		Class cl = obj.getClass();
		out.println(Utilities.userClassName(cl.getName()));
	    }
	}
	out.println("");
    }

/** Verifies the value of a root, which must be null or refer to an existing object, 
   and returns its byte representation.
  */
    private byte [] verifyRootSetValue(String name, Object value) {
	// A transient object that is not immediate is first migrated into this database's default
	// segment. A persistent immediate object is evicted with mode 3 instead.
	om.assureTransactionCompatible(7);
	if (value != null) {
	    boolean isPersistent = om.isPersistentObject(value);
	    if (!om.isImmediateObject(value)) {
		if (!isPersistent) {
		    ObjectStore.migrate(value, getDefaultSegment(), false);
		    isPersistent = true;
		}
	    } else if (isPersistent) {
		ObjectStore.evict(value, 3);
	    }
	    if (isPersistent) {
		ObjectReference ref = om.getObjRef(value);
		// Only objects that were already persistent can fail this check, because a freshly
		// migrated object always lives in this database.
		if (databaseId != ref.getDatabaseId()) {
		    throw new DatabaseException(
			"Attempt to associate an object with a database root " + 
			 "in a different database." + 
			 "\nThe object of type " + 
			 ref.typeString(om.schemaManager) + " in database \"" + 
			 COM.zenvenix.Database.of(value).getPath() + "\", segment " + 
			 COM.zenvenix.Segment.of(value).getSegmentId() + ", location " + 
			 ref.getLocation() + ", was being associated with the database root " + 
			 "named \"" + name + "\" in database \"" + getPath() + "\".");
		}
	    }
	}
	// The buffer is exactly one reference in size; a null value is encoded as a null reference.
	byte[] value2 = new byte[om.objectAccess.referenceSize];
	om.putJavaReference(value2, 0, value, 0, 0);
        return value2;
     }
}
