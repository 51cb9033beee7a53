package COM.zenvenix.imp;

import COM.zenvenix.FatalInternalException;
import COM.zenvenix.Session;
import COM.zenvenix.odmg.Bag;
import COM.zenvenix.odmg.List;
import COM.zenvenix.odmg.Set;
import COM.zenvenix.odmg.VArray;

import java.util.Hashtable;
import java.util.Properties;

/**
 * <p> The Server class abstracts most of the database system dependencies
 * of the application. Access to the database is handled through accessors
 * <code>serverXXX</code>. The OSJI implementation is different for the
 * full ObjectStore product (<code>dbms.sp.Server</code>) and for the PSE
 * and PSE Pro products (<code>pro.Server</code>). The factory
 * method <code>create</code> controls which implementation to load.
 **/

public abstract class Server {

  /**
   * Table of <code>Database</code> objects hashed by <code>dbid</code>.
   */
  Hashtable               databases       = new Hashtable(11);
  protected ObjectManager om;
  private static String   noImpFoundString =
    "\nObjectStore for Java is unable to locate a complete set of\n"+
    "class files for either the PSE, PSE Pro, or ObjectStore products.\n"+
    "Perhaps some of the .class files have been deleted or there is a\n"+
    "problem with your installation.";


  // Cache the previously allocated "DatabaseIdAndMode".
  //
  private DatabaseIdAndMode savedDatabaseIdAndMode=null;

  /**
   * Returns the holder cached by an earlier freeDatabaseIdAndMode call if there is one, otherwise
   * a new one. Callers get no fresh object once a holder has been cached, so they must have it
   * filled (as serverOpenDatabase does) before reading it.
   */
  private DatabaseIdAndMode allocateDatabaseIdAndMode() {
    if (savedDatabaseIdAndMode!=null)
      return savedDatabaseIdAndMode;
    else
      return new DatabaseIdAndMode();
  }

  /**
   * Asks whether persistent objects may be kept cached across
   * transactions.
   */
  public abstract boolean allowCrossTransactionObjectCaching();

  /**
   * Creates a new <code>Server</code> instance. Uses the configured
   * product, or else tests for the existence of the implementation
   * classes, and invokes the initializer of the appropriate
   * implementation.
   **/
  static Server create(ObjectManager om, String dburl) {
    Object srvClass = null;

    // COM.zenvenix.product takes precedence over COM.zenvenix.env. The implementation classes are probed
    // only when neither property is set.
    String product = om.getProperty
      ("COM.zenvenix.product",null);
    if (product ==null)
        product = om.getProperty
        ("COM.zenvenix.env",null); // for backwards compatability
    Class c_proServer = null;
    Class c_spServer = null;
    Class c_netServer = null;

    // Probe order decides the product. The recovery object table class means PSE Pro; pro.Server
    // alone means PSE; then the sp server, then the net server. If none loads, a
    // FatalInternalException is thrown.
    if (product == null) {
      try {
        Class.forName("COM.zenvenix.imp.pro.ObjectTableWithRecovery");
        product = "PSEPro";
        // PSE Pro and PSE load the same pro.Server class. They differ only in om.product and
        // recoveryEnabled.
        c_proServer = Class.forName("COM.zenvenix.imp.pro.Server");
      } catch (ClassNotFoundException e) {
        try {
          c_proServer = Class.forName("COM.zenvenix.imp.pro.Server");
          product = "PSE";
        } catch (ClassNotFoundException e2) {
          try {
            c_spServer = Class.forName("COM.zenvenix.imp.dbms.sp.Server");
            product = "ObjectStore";
          } catch (ClassNotFoundException e3) {
            try {
              c_netServer = Class.forName("COM.zenvenix.imp.dbms.net.Server");
              product = "ObjectStoreNet";
            } catch (ClassNotFoundException e5) {
              throw new FatalInternalException(noImpFoundString);
            }
          }
        }
      }
    }

    // Defaults are recovery off, locking on and fsync on. Only the PSE Pro branch turns recovery
    // on. Locking and fsync are read from properties only for the two pro-family products.
    boolean recoveryEnabled=false, lockingEnabled=true, fsyncEnabled=true;

    Server srv = null;
    try {
      // Names compare ignoring case, so "psepro" also selects this branch.
      if (product.equalsIgnoreCase("PSEPro")) {
        om.product=2;
        recoveryEnabled=true;
        // When the product was configured rather than probed, the class is not loaded yet.
        // findClass turns a missing class into FatalInternalException.
        if (c_proServer == null)
          c_proServer = findClass("COM.zenvenix.imp.pro.Server");

        srv = (Server) c_proServer.newInstance();
        // Boolean.valueOf is true only for "true" in any case, so any other value, such as "yes",
        // turns locking off.
        String x = om.getProperty("COM.zenvenix.useDatabaseLocking","true");
        lockingEnabled = Boolean.valueOf(x).booleanValue();
        x = om.getProperty("COM.zenvenix.useFsync","true");
        fsyncEnabled = Boolean.valueOf(x).booleanValue();
        srv.initialize(om, dburl, recoveryEnabled,
                       lockingEnabled, fsyncEnabled);
        return srv;
      }
      else if (product.equalsIgnoreCase("PSE")) {
        om.product=1;
        if (c_proServer == null)
          c_proServer = findClass("COM.zenvenix.imp.pro.Server");
        srv = (Server) c_proServer.newInstance();
        String x = om.getProperty("COM.zenvenix.useDatabaseLocking","true");
        lockingEnabled = Boolean.valueOf(x).booleanValue();
        x = om.getProperty("COM.zenvenix.useFsync","true");
        fsyncEnabled = Boolean.valueOf(x).booleanValue();
        srv.initialize(om, dburl, recoveryEnabled,
                       lockingEnabled, fsyncEnabled);
        return srv;
      }
      else if (product.equalsIgnoreCase("ObjectStore")) {
        om.product=3;
        if (c_spServer == null)
          c_spServer = findClass("COM.zenvenix.imp.dbms.sp.Server");
        srv = (Server) c_spServer.newInstance();
        // The ObjectStore implementations use the two-argument initialize, so the recovery,
        // locking and fsync flags never reach them.
        srv.initialize(om, dburl);
        return srv;
      }
      else if (product.equalsIgnoreCase("ObjectStoreNet")) {
        om.product=4;
        if (c_netServer == null)
          c_netServer = findClass("COM.zenvenix.imp.dbms.net.Server");
        srv = (Server) c_netServer.newInstance();
        srv.initialize(om, dburl);
        return srv;
      }
      else
        throw new IllegalArgumentException
          ("The COM.zenvenix.env value \"" + product +
           "\" was invalid.");
    } catch (InstantiationException e) {
      // Reflection failures are rethrown as FatalInternalException carrying the original
      // exception's text.
      throw new FatalInternalException
        ("Couldn't create Server instance: " + e);
    } catch (IllegalAccessException e) {
      throw new FatalInternalException
        ("Couldn't create Server instance: " + e);
    }


  }

  /**
   * Creates a new database on the server and registers a
   * <code>Database</code> object for it.
   */
  Database createDatabase(String dburl, int perm, int majorVersion) {

    // The server assigns the id. The new Database is registered with open mode 7 and replaces any
    // entry already held under that id.
    int dbid = serverCreateDatabase(dburl, perm, majorVersion);

    // Construct a Database object for this new established database.
    Database db = makeDatabase(dbid, dburl, 7, om);

    Integer dbidInteger = new Integer(dbid);
    if (dbidInteger==null)
      throw new IllegalArgumentException();
    databases.put(dbidInteger, db);
    return db;
  }

  protected static short currentMajorVersion() {
    return MAJOR_VERSION;
  }

  protected static short currentMinorVersion() {
    return MINOR_VERSION;
  }

  /**
   * This only drops the table entry. An unknown key does nothing.
   */
  void destroyDatabase(int key) {
    databases.remove(new Integer(key));
  }

  public abstract void elaborateObjectReference
    (ObjectReference ref, boolean exceptions);

  private static Class findClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new FatalInternalException(noImpFoundString);
    }
  }

  private void freeDatabaseIdAndMode(DatabaseIdAndMode didm) {
    savedDatabaseIdAndMode=didm;
  }

  /**
   * Creates and registers a Database the first time an id is seen, using the pathname the server
   * reports and open mode 0. Later calls return the same object.
   */
  public Database getDatabase(int dbid) {

    // first, see if this is one that we already know about
    Integer key = new Integer(dbid);
    Database db = (Database) databases.get(key);
    if (db == null) { // we don't know about it, so make it and add to table
      db = makeDatabase(dbid, serverGetPathname(dbid), 0, om);
      // Keyed by the id the new Database reports about itself.
      databases.put(new Integer(db.getDatabaseId()), db);
    }
    return db;
  }

  /**
   * An existing entry wins, so dburl and opMode take effect only for an id not yet registered. An
   * already-known Database keeps the mode it was created with.
   */
  private Database getDatabase(int dbid, String dburl, int opMode) {

    // first, see if this is one that we already know about
    Integer key = new Integer(dbid);
    Database db = (Database) databases.get(key);
    if (db == null) { // we don't know about it, so make it and add to table
      db = makeDatabase(dbid, dburl, opMode, om);
      databases.put(key, db);
    }
    return db;
  }

  public abstract int getLazyReference(ObjectReference ref, int field,
                                       int size, boolean update);

  public ObjectAccess getObjectAccess() {
    return om.objectAccess;
  }

  /**
   * Initializes this server for the given session and database URL.
   **/
  public abstract void initialize(ObjectManager om, String dburl);

  public abstract void initialize(ObjectManager om, String dburl,
                                  boolean recoveryEnabled,
                                  boolean lockingEnabled,
                                  boolean fsyncEnabled);
  public abstract Database makeDatabase(int dbid, String dburl, int opMode,
                                        ObjectManager om);

  public abstract GenericObject makeGenericObject();

  public abstract Transaction makeTransaction(int type);

  /**
   * Default is false; subclasses may override.
   */
  public boolean needObjectSizeForGetObjects() {
    return false;
  }

  public abstract boolean objectValid(ObjectReference ref);

  /* accessors used by the Database class */

  Database openDatabase(String dburl, int mode) {

    // The holder is returned to the cache in finally even when serverOpenDatabase throws, so every
    // call after the first reuses one object.
    DatabaseIdAndMode didm=allocateDatabaseIdAndMode();
    int dbid=0;

    try {
      serverOpenDatabase(dburl, mode, didm);
      dbid=didm.getDatabaseId();
      int opMode=didm.getOpenMode();
      Database db = getDatabase(dbid, dburl, opMode);
      return db;
    } finally {
      // Cache didm object for next call to this routine
      freeDatabaseIdAndMode(didm);
    }
  }

  Database openUpgrade(String dburl, boolean major) {
    // Like createDatabase, the database is registered with open mode 7, but an existing entry for
    // the id is kept.
    int dbid = serverOpenUpgrade(dburl, major);
    Database db = getDatabase(dbid, dburl, 7);
    return db;
  }
  public abstract void serverAcquireLock(ObjectReference ref, int mode,
                                         int wait);
  public abstract void serverClassBecome(Hashtable oldNewClasses);
  public abstract Bag serverCreateBag(COM.zenvenix.odmg.Database odb);
  public abstract int serverCreateDatabase(String dburl, int perm,
                                           int majorVersion);
  public abstract ObjectReference serverCreateEmptyObject(int dbid, int vec,
                                                         int size,
                                                         int multiplicand,
                                                         int bundle,
                                                         boolean transient_root,
                                                         int segType);
  public abstract List serverCreateList(COM.zenvenix.odmg.Database odb);
  public abstract Set serverCreateSet(COM.zenvenix.odmg.Database odb);
  public abstract VArray serverCreateVArray(COM.zenvenix.odmg.Database odb);
  public abstract void serverDeleteClass(String cls);
  public abstract void serverEvolveSchema(String name, String sch);
  public abstract int serverGetAutoOpenMode();

  protected abstract void serverGetCounters(Properties p,
                                            boolean getTransactionCounters);
  public abstract String serverGetPathname(int dbid);
  public abstract byte[] serverGetExtRef(int dbid, int id1, int id2);
  public abstract int serverGetSegmentId(ObjectReference objReference);
  /**
   * The default storage offset is the reference's location; subclasses may override.
   */
  public int serverGetStorageOffset (ObjectReference objReference)
  {
    return objReference.getLocation();
  }

  /**
   * Gets the scheduling priority of the current transaction.<p>
   * <pre>
   * PROBLEM: 
   * See Transaction.getPriority.
   * </pre>
   */
  protected abstract int serverGetTransactionPriority();

  public abstract void serverInstanceBecome(ObjectReference ref1,
                                            ObjectReference ref2);
  public abstract void serverOpenDatabase(String dburl, int opMode,
                                          DatabaseIdAndMode didm);
  public abstract int serverOpenUpgrade(String dburl, boolean major);
  public abstract void serverRenameClass(String oldName, String newName);
  public abstract void serverSetAutoOpenMode(int opMode);

  /**
   * Sets the scheduling priority of the current transaction.<p>
   * <pre>
   * PROBLEM: 
   * See Transaction.setPriority.
   * </pre>
   */
  protected abstract void serverSetTransactionPriority(int priority);

  public abstract void serverShutdown(Session s);

  public abstract void serverWriteLock(ObjectReference ref);

  /**
   * These are reported through currentMajorVersion and currentMinorVersion.
   */
  protected static final short  MAJOR_VERSION = 2, MINOR_VERSION = 0;

  void shutdown(Session s) {
    serverShutdown(s);
  }

  protected abstract void validate(ObjectReference ref, boolean okToElab);
}
