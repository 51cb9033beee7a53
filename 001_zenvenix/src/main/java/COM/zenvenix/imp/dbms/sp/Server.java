/*
 * Connects the object manager to a native storage layer: most methods pass work to JNI native
 * methods, usually after splitting an ObjectReference into database id, raw segment id and
 * location. The two-argument initialize must run first. It enforces a single live instance through
 * a static flag, loads the native libraries for the platform in order, installs the schema manager
 * and object access format, and starts the native side. The methods that handle references
 * (elaborateObjectReference, getLazyReference and validate) retry their native call once after
 * auto-opening a database that reports DatabaseNotOpenException. serverShutdown clears the
 * single-instance flag so a later initialize can succeed, and small static helpers at the end
 * create arrays, return null or rethrow a given throwable.
 */
package COM.zenvenix.imp.dbms.sp;

import COM.zenvenix.DatabaseNotFoundException;
import COM.zenvenix.DatabaseNotOpenException;
import COM.zenvenix.FatalApplicationException;
import COM.zenvenix.LockTimeoutBlocker;
import COM.zenvenix.LockTimeoutException;
import COM.zenvenix.ObjectException;
import COM.zenvenix.ObjectNotFoundException;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.ObjectStoreException;
import COM.zenvenix.Session;
import COM.zenvenix.imp.DatabaseIdAndMode;
import COM.zenvenix.imp.ObjectManager;
import COM.zenvenix.imp.ObjectReference;
import COM.zenvenix.imp.Utilities;
import COM.zenvenix.imp.dbms.CountersReturnValue;
import COM.zenvenix.imp.dbms.ObjectAccess20ByteObjRefFormat;
import COM.zenvenix.imp.dbms.SchemaManager;
import COM.zenvenix.jcpp.CPlusPlus;
import COM.zenvenix.odmg.Bag;
import COM.zenvenix.odmg.List;
import COM.zenvenix.odmg.Set;
import COM.zenvenix.odmg.VArray;
import COM.zenvenix.odmg.dbms.BagOfObject;
import COM.zenvenix.odmg.dbms.ListOfObject;
import COM.zenvenix.odmg.dbms.SetOfObject;
import COM.zenvenix.odmg.dbms.VArrayOfObject;

import java.util.Hashtable;
import java.util.Properties;

public final class Server
    extends COM.zenvenix.imp.dbms.Server
{
    /**
     * Static, so it spans every instance in this class loader. The two-argument initialize sets it
     * and only serverShutdown clears it, so a second initialize before shutdown throws
     * FatalApplicationException, after super.initialize has already run.
     */
    private static boolean oneExists = false; // Only one Server allowed.
    /**
     * Out-array that createEmptyObjectInternal fills with three ints, which
     * serverCreateEmptyObject reads right after the native call. It is static, so every call and
     * instance writes into the same three slots.
     */
    private static int[] results = new int[3];

    /**
     * Always false, so the caller never keeps cached objects across transactions through this
     * server.
     */
    public boolean allowCrossTransactionObjectCaching() {
        return false;
    }

    /**
     * Used from catch blocks so the caller can retry its native call once. With auto-open mode 99
     * it throws DatabaseNotOpenException naming the database path; otherwise it opens the database
     * with the global auto-open mode, and any failure of that open propagates to the caller.
     */
    void autoOpenDatabase(int databaseId) {
        COM.zenvenix.Database database = getDatabase(databaseId);
        int autoOpenMode = ObjectStore.getAutoOpenMode();
        // 99 means auto-opens are disabled
        if (autoOpenMode == 99) {
            throw new DatabaseNotOpenException(
                "Database \"" + database.getPath()
                + "\" was closed and auto-opens are disabled.");
        }
        else {
            getDatabase(databaseId).open(autoOpenMode);
        }
    }

    /**
     * Only a reference with AF type code 17, an array type code per Utilities.isArrayTypeCode, or
     * an indirect location needs native elaboration; any other reference returns unchanged. The
     * native int result is stored as the array element count, and dummy is passed through
     * untouched.
     */
    public void elaborateObjectReference(ObjectReference reference, boolean dummy) {
        int afTypeCode = reference.getAFTypeCode();
        if (afTypeCode != 17
            && !Utilities.isArrayTypeCode(afTypeCode)
            && !isIndirectLocation(reference.getLocation()))
            return;
        try {
            reference.setArrayElementCount
                (elaborateObjectReferenceInternal
                 (reference.getDatabaseId(),
                  reference.getRawSegmentId(),
                  reference.getLocation(),
                  afTypeCode, reference, dummy));
        }
        catch (DatabaseNotOpenException dbex) {
            // Single retry: if the database is still not open, or the second native call fails,
            // the exception propagates.
            autoOpenDatabase(reference.getDatabaseId());
            reference.setArrayElementCount
                (elaborateObjectReferenceInternal
                 (reference.getDatabaseId(),
                  reference.getRawSegmentId(),
                  reference.getLocation(),
                  afTypeCode, reference, dummy));
        }
    }

    public int getLazyReference(ObjectReference reference,
                                int dstDatabaseId, int dstSegmentId, boolean flag) {
        int databaseId = reference.getDatabaseId();
        int rawSegmentId = reference.getRawSegmentId();
        // A target that matches the reference's own database and raw segment needs no native work.
        // For example, a reference in database 2, segment 5 with destination (2, 5) gets its own
        // location back.
        if (dstDatabaseId == databaseId && dstSegmentId == rawSegmentId) {
            return reference.getLocation();
        }
        else {
            try {
                // The native call returns the location to use from the destination database and
                // segment. On DatabaseNotOpenException the database is auto-opened and the call
                // repeated once with the same ids.
                return getLazyReferenceInternal(databaseId, rawSegmentId, reference.getLocation(), dstDatabaseId, dstSegmentId, flag);
            }
            catch(DatabaseNotOpenException dbex) {
                autoOpenDatabase(reference.getDatabaseId());
                return getLazyReferenceInternal(databaseId, rawSegmentId, reference.getLocation(), dstDatabaseId, dstSegmentId, flag);
            }
        }
    }

    public void initialize(ObjectManager objectManager, String libPath) {
        super.initialize(objectManager);
        if (Server.oneExists) {
            throw new FatalApplicationException(
                "ObjectStore allows only one object manager at a time");
        }
        Server.oneExists = true;
        // The COM.zenvenix.ObjectStoreLibrary property replaces only the platform's default main
        // library; the other library names are fixed per platform.
        String ositreev1[] = librariesToLoad(objectManager,
            objectManager.getProperty("COM.zenvenix.ObjectStoreLibrary", null));
        for (int i = 0; i < ositreev1.length; i++) {
            // Every library must load before initializeInternal at the next steps, because its
            // native methods resolve only once a library defining them is loaded. A missing
            // library makes loadLibrary throw UnsatisfiedLinkError, which aborts initialize with
            // oneExists already set.
            System.loadLibrary(ositreev1[i]);
        }
        // Installs a SchemaManager bound to this server together with the 20-byte object reference
        // access format, before any native work begins.
        objectManager.setSMandOA
            (new SchemaManager(this),
             new ObjectAccess20ByteObjRefFormat());
        // Credentials and application name come from superclass getters; the last argument tells
        // the native side which String hash code behaviour Utilities detected.
        initializeInternal(getUser(), getPassword(), getApplicationName(),
                           Utilities.usingJDK12StringHashcode());

        // Patch for Solaris green threads TLI problem
        maybeInstallTLIFix();

        // Runs last, after the native layer is initialized and the optional TLI check has
        // finished.
        CPlusPlus.initialize();
    }

    /**
     * Empty body: this overload neither calls super.initialize, sets oneExists, loads libraries
     * nor calls initializeInternal; only the two-argument overload performs setup.
     */
    public void initialize(ObjectManager objectManager, String libPath, boolean prelinkTypes,
                           boolean cell, boolean bootstrap)
    {
    }

    /**
     * An explicit COM.zenvenix.platform property wins over detection from java.vendor and os.name. Both
     * the detected pair and the property value are matched ignoring case, and an unknown
     * combination or value throws FatalApplicationException. The list is loaded in order, so on
     * some platforms the main library loads first and on others after a base library.
     */
    private static String[] librariesToLoad(ObjectManager objectManager, String library) {
        // Read from the object manager's properties, not from System properties; null means the
        // platform is detected from the JVM.
        String platform = objectManager.getProperty("COM.zenvenix.platform", null);
        String libraries[];
        // Missing system properties default to the empty string, which matches no branch and ends
        // in the unsupported-configuration exception. For example, os.name "SunOS" with the first
        // vendor maps to the same "Solaris" platform as os.name "Solaris".
        if (platform == null) {
            String vendor = System.getProperty("java.vendor", "");
            String osName = System.getProperty("os.name", "");
            if (vendor.equalsIgnoreCase("Sun Microsystems Inc.")
                && (osName.equalsIgnoreCase("Solaris") || osName.equalsIgnoreCase("SunOS")))
            {
                platform = "Solaris";
            }
            else if (vendor.equalsIgnoreCase("Digital Equipment Corp.")
                     && osName.equalsIgnoreCase("Digital Unix")) {
                platform = "Digital Unix";
            }
            else if (vendor.equalsIgnoreCase("IBM Corporation")
                     && osName.equalsIgnoreCase("AIX")) {
                platform = "AIX";
            }
            else if ((vendor.equalsIgnoreCase("Sun Microsystems Inc.")
                      || vendor.equalsIgnoreCase("Symantec Corporation"))
                     && (osName.equalsIgnoreCase("Windows NT") 
                         || osName.equalsIgnoreCase("Windows 95")))
            {
                platform = "Windows JDK";
            }
            else if (vendor.equalsIgnoreCase("Microsoft Corp.")
                     && (osName.equalsIgnoreCase("Windows NT")
                         || osName.equalsIgnoreCase("Windows 95")))
            {
                platform = "MS SDK";
            }
            else {
                throw new FatalApplicationException(
                    "Attempt to use the Java interface to ObjectStore while running a Java runtime supplied by " + vendor
                    + " on operating system " + osName + ".\nThis configuration is not supported.");
            }
        }
        // Each branch keeps a caller-supplied main library and fills in the platform default only
        // when it is null. For example, platform "aix" in any case with no property yields
        // {"osji", "osjisc"}, while "Solaris" puts the main library first and then four fixed
        // support libraries.
        if (platform.equalsIgnoreCase("Solaris")) {
            if (library == null) {
                library = "osjisc";
            }
            libraries = new String[] { library, "osdmasp", "osdmajcpp", "osdmajcoll", "osdmaother" };
        }
        else if (platform.equalsIgnoreCase("Digital Unix")) {
            if (library == null) {
                library = "osjisc";
            }
            libraries = new String[] { library, "osdmasp", "osdmajcpp", "osdmajcoll" };
        }
        else if (platform.equalsIgnoreCase("AIX")) {
            if (library == null) {
                library = "osjisc";
            }
            libraries = new String[] { "osji", library };
        }
        else if (platform.equalsIgnoreCase("Windows JDK")) {
            if (library == null) {
                library = "o5osjisc_jdk";
            }
            libraries = new String[] { "o5osji_jdk", library };
        }
        else if (platform.equalsIgnoreCase("MS SDK")) {
            if (library == null) {
                library = "o5osjisc_ms";
            }
            libraries = new String[] { "o5osji_ms", library };
        }
        else {
            // Reached only through an explicit property value, since detection yields just the
            // five names handled above.
            throw new FatalApplicationException(
                    "Unrecognized value for the COM.zenvenix.platform property: " + platform);
        }
        return libraries;
    }

    /**
     * Ids other than -3 keep the caller's mode; the result is this package's Database bound to
     * this server and the given object manager.
     */
    public COM.zenvenix.imp.Database makeDatabase(int databaseId, String path, int mode,
                                             ObjectManager objectManager) {
        // The transient database (-3) always gets mode 7
        if (databaseId == -3) {
            mode = 7;
        }
        return new Database(this, databaseId, path, mode, objectManager);
    }

    public COM.zenvenix.imp.GenericObject makeGenericObject() {
        // om is the object manager held by the superclass and is shared with every object made
        // here.
        return new GenericObject(om);
    }

    public COM.zenvenix.imp.Transaction makeTransaction(int type) {
        return new Transaction(this, type, om);
    }

    
    /**
     * Set at the end of maybeInstallTLIFix whatever the outcome, including on non-Solaris systems.
     * serverShutdown does not reset it, so a later initialize skips the whole check.
     */
    static boolean checkedTLIFix;

    private void maybeInstallTLIFix() {
        if (checkedTLIFix)
            return;
        // Uses a case-sensitive exact equals, unlike the case-insensitive matching in
        // librariesToLoad, so an os.name of "SunOS" skips this block.
        if (System.getProperty("os.name", "").equals("Solaris")) {
            // Only the presence of these properties matters; any value, even an empty string,
            // turns tracing on or the fix off.
            boolean trace = om.getProperty("COM.zenvenix.traceTLIFix", null) != null;
            boolean skipFix = om.getProperty("COM.zenvenix.skipTLIFix", null) != null;
            if (skipFix) {
                if (trace) {
                    System.out.println("Skipping TLI fix installation: "
                                       + "COM.zenvenix.skipTLIFix is set");
                }
            }
            else {
                boolean greenThreads = usingGreenThreads();
                boolean patchedLibOS = usingPatchedLibOS();
                // Both native checks must be true, and each reason for skipping is printed
                // separately when tracing.
                if (greenThreads && patchedLibOS) {
                    if (trace) {
                        System.out.println("Installing support for the the Solaris TLI fix");
                    }
                    try {
                        TLIFix.install();
                    }
                    catch (UnsatisfiedLinkError e) {
                        if (trace) {
                            System.out.println("Unable to install the fix: " + e);
                        }
                    }
                }
                else {
                    if (trace) {
                        if (!greenThreads) {
                            System.out.println("Skipping TLI fix installation: "
                                               + "the Java VM does not use green threads");
                        }
                        if (!patchedLibOS) {
                            System.out.println("Skipping TLI fix installation: "
                                               + "ObjectStore support is not present");
                        }
                    }
                }
            }
        }
        checkedTLIFix = true;
    }

    public boolean objectValid(ObjectReference reference) {
        // Always false, whatever reference is given.
        return false;
    }

    public void serverAcquireLock(ObjectReference reference, int lockType, int timeout) {
        // Database id -3 is the id makeDatabase treats as the transient database, so it is refused
        // before any native call.
        if (reference.getDatabaseId() == -3) {
            throw new ObjectException("Attempt to acquire a lock on a transient C++ object.");
        }
        // The native side returns the timeout exception instead of throwing it: null means the
        // lock was granted, and a non-null result is thrown here. Unlike the reference methods
        // above, there is no auto-open retry.
        LockTimeoutException locktimeoutEx = acquireLockInternal
            (reference.getDatabaseId(),
             reference.getRawSegmentId(),
             reference.getLocation(),
             lockType, timeout);
        if (locktimeoutEx != null) {
            throw locktimeoutEx;
        }
    }

    public int serverAddClass(String className) {
        return addClassInternal(className);
    }

    public void serverClassBecome(Hashtable classes) {
        // Always throws: this server does not support class become, and the same holds for the
        // delete, instance-become and rename operations below.
        throw new ObjectStoreException("Cannot call ObjectStore._classBecome() from OSJI");
    }

    public Bag serverCreateBag(COM.zenvenix.odmg.Database database) {
        // Builds a plain Java collection on the given database with no native call; the three
        // create methods below do the same.
        return new BagOfObject(database);
    }

    public int serverCreateDatabase(String fileName, int dbId, int flags) {
        return createDatabaseInternal(fileName, dbId, flags);
    }

    public ObjectReference serverCreateEmptyObject(int dbId, int segId, int withType,
						   int bitField, int typeCode, boolean offset,
                                                   int szWithClient) {
        // The native call writes three ints into the shared results array. Those become the first
        // three arguments of ObjectReference.create, while bitField and typeCode are passed
        // straight through.
        createEmptyObjectInternal(dbId, segId, withType, bitField, typeCode,
                                  offset, szWithClient, results);
        return ObjectReference.create(results[0], results[1], results[2],
                                      bitField, typeCode);
    }

    public List serverCreateList(COM.zenvenix.odmg.Database database) {
        return new ListOfObject(database);
    }

    public Set serverCreateSet(COM.zenvenix.odmg.Database database) {
        return new SetOfObject(database);
    }

    public VArray serverCreateVArray(COM.zenvenix.odmg.Database database) {
        return new VArrayOfObject(database);
    }

    public void serverDeleteClass(String className) {
        throw new ObjectStoreException("Cannot call ObjectStore._deleteClass() from OSJI");
    }

    public void serverEvolveSchema(String first, String second) {
        serverEvolveSchemaInternal(first, second);
    }

    public int serverGetAVTypeCode(int typeCode) {
        return getAVTypeCodeInternal(typeCode);
    }

    public int serverGetAutoOpenMode() {
        return getAutoOpenModeInternal();
    }

    protected void serverGetCounters(Properties properties, boolean flag) {
        // The native call fills a fresh holder, which then copies its values into the caller's
        // Properties.
        CountersReturnValue countersreturnvalue = new CountersReturnValue();
        getCountersInternal(countersreturnvalue, flag);
        countersreturnvalue.addToProperties(properties);
    }

    public int serverGetDatabaseCurrentAVTypeCode(int databaseId, int typeCode) {
        return getDatabaseCurrentAVTypeCodeInternal(databaseId, typeCode);
    }

    public byte[] serverGetExtRef(int dbId, int segId, int withType) {
        return getExtRefInternal(dbId, segId, withType);
    }

    public String serverGetGTSClassName(int typeCode) {
        return getGTSClassNameInternal(typeCode);
    }

    public int[] serverGetMappingTable(int databaseId) {
        return getMappingTableInternal(databaseId);
    }

    public String serverGetPathname(int databaseId) {
        return getPathnameInternal(databaseId);
    }

    public int[] serverGetRefMappingTable(int databaseId) {
        return getRefMappingTableInternal(databaseId);
    }

    public int serverGetSegmentId(ObjectReference reference) {
        return  getSegmentIdInternal
            (reference.getDatabaseId(),
             reference.getRawSegmentId(),
             reference.getLocation());
    }

    protected int serverGetTransactionPriority() {
        return getTransactionPriorityInternal();
    }

    public void serverInstanceBecome(ObjectReference first, ObjectReference second) {
        throw new ObjectStoreException("Cannot call ObjectStore._instanceBecome() from OSJI");
    }

    public void serverOpenDatabase(String fileName, int openMode,
                                   DatabaseIdAndMode idAndMode) {
        // Mode 8 skips the superclass's checkOpenMode validation and goes straight to the native
        // open; every other mode is checked first. The native side reports its result through
        // idAndMode.
        if (openMode != 8) {
            COM.zenvenix.imp.dbms.Server.checkOpenMode(openMode);
        }
        openDatabaseInternal(fileName, openMode, idAndMode);
    }

    public int serverOpenUpgrade(String fileName, boolean codeGeneratorIsV4) {
        return openUpgradeInternal(fileName, codeGeneratorIsV4);
    }

    public void serverRenameClass(String oldName, String newName) {
        throw new ObjectStoreException("Cannot call ObjectStore._renameClass() from OSJI");
    }

    public void serverSetAutoOpenMode(int mode) {
        setAutoOpenModeInternal(mode);
    }

    protected void serverSetTransactionPriority(int priority) {
        setTransactionPriorityInternal(priority);
    }

    public void serverShutdown(Session session) {
        // If shutdownInternal throws, oneExists stays true and no further initialize is allowed.
        shutdownInternal();
        Server.oneExists = false;
    }

    public void serverWriteLock(ObjectReference reference) {
        writeLockInternal
            (reference.getDatabaseId(),
             reference.getRawSegmentId(),
             reference.getLocation());
    }

    public void setStorageSystemInfo(String versionDetails, int architecture, int bits) {
        // The first argument prefixes the version details with the language interface name and "
        // to "; the raw details are also passed separately.
        om.setStorageSystemInfo(ObjectManager.languageInterfaceName() + " to " + versionDetails,
                                versionDetails, architecture, bits);
    }

    protected void validate(ObjectReference reference, boolean flag) {
        // The flag chooses what counts as nothing to check: with flag true, only a location of
        // exactly 0x80000000 returns early; with flag false, a null reference does.
        if (flag) {
	    if (reference.getLocation() == 0x80000000) {
		return;
	    }
	}
	else {
	    if (reference.isNull()) {
		return;
	    }
	}
        try {
	    validateInternal
            (reference.getDatabaseId(),
             reference.getRawSegmentId(),
             reference.getLocation(),
             reference.getAFTypeCode(),
             reference.getArrayElementCount(),
             flag);
	}
	catch(DatabaseNotOpenException dbex) {
	    // Handled inline instead of through autoOpenDatabase so that both failure cases surface as
	    // ObjectNotFoundException. These cases are auto-opens disabled (mode 99) and
	    // DatabaseNotFoundException while opening; otherwise validation is retried once.
	    COM.zenvenix.Database db = getDatabase(reference.getDatabaseId());
	    int autoOpenMode = ObjectStore.getAutoOpenMode();
	    if (autoOpenMode == 99) {
		throw new ObjectNotFoundException(
		    "the database \"" + db.getPath() +
		    "\" which contains the object was closed and auto-opens were disabled."
		);
	    }
	    try {
		db.open(autoOpenMode);
	    }
	    catch (DatabaseNotFoundException e2) {
		throw new ObjectNotFoundException(
		    "the database \"" + db.getPath() +
		    "\" which contains the object was not found."
		);
	    }
	    validateInternal
		(reference.getDatabaseId(),
		 reference.getRawSegmentId(),
		 reference.getLocation(),
		 reference.getAFTypeCode(),
		 reference.getArrayElementCount(),
		 flag);
	    return;
	}
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Native methods
    //
    //////////////////////////////////////////////////////////////////////////

    private static native boolean usingPatchedLibOS();

    /**
     * Together with usingPatchedLibOS, it decides whether maybeInstallTLIFix installs the fix.
     */
    private static native boolean usingGreenThreads();

    /**
     * validate relies on this call signalling a closed database with DatabaseNotOpenException.
     */
    private static native void validateInternal
        (int dbId, int segId, int location, int typeCode, int arrayElementCount, boolean flag);

    private native void initializeInternal
        (String user, String password, String applicationName, boolean jdk12StringHashcode);

    /**
     * Public and static; serverWriteLock calls it with no auto-open retry.
     */
    public static native void writeLockInternal
        (int dbId, int segId, int withType);

    private native void setTransactionPriorityInternal
        (int priority);

    private native void shutdownInternal
        ();

    private native void setAutoOpenModeInternal
        (int mode);

    private native void openDatabaseInternal
        (String fileName, int openMode, DatabaseIdAndMode idAndMode);

    private native int openUpgradeInternal
        (String fileName, boolean codeGeneratorIsV4);

    private native int getTransactionPriorityInternal
        ();

    private native int[] getRefMappingTableInternal
        (int databaseId);

    private native String getPathnameInternal
        (int databaseId);

    private native int[] getMappingTableInternal
        (int databaseId);

    private native String getGTSClassNameInternal
        (int typeCode);

    private native byte[] getExtRefInternal
        (int dbId, int segId, int withType);

    private native int getDatabaseCurrentAVTypeCodeInternal
        (int databaseId, int typeCode);

    private native void getCountersInternal
        (CountersReturnValue countersreturnvalue, boolean flag);

    private native int getAutoOpenModeInternal
        ();

    private native int getAVTypeCodeInternal
        (int typeCode);

    private static native void serverEvolveSchemaInternal
        (String first, String second);

    private native int createDatabaseInternal
        (String fileName, int dbId, int flags);

    private static native void createEmptyObjectInternal
        (int dbId, int segId, int withType, int bitField,int typeCode, boolean offset, int szWithClient,
         int[] resultArray);

    private native int addClassInternal
        (String className);

    /**
     * Returns null when the lock is granted and the timeout exception otherwise, as
     * serverAcquireLock expects.
     */
    private static native LockTimeoutException acquireLockInternal
        (int dbId, int segId, int location, int lockType, int timeout);

    private static native int getSegmentIdInternal
        (int dbId, int segId, int location);

    private static native int getLazyReferenceInternal
        (int dbId, int segId, int location, int dstDatabaseId, int dstSegmentId, boolean flag);

    /**
     * Its result becomes the reference's array element count in elaborateObjectReference.
     */
    private static native int elaborateObjectReferenceInternal
        (int dbId, int segId, int location, int typeCode, ObjectReference reference, boolean flag);

    /**
     * Rethrows any Throwable as given, checked or not; passing null makes the throw statement
     * raise NullPointerException.
     */
    public static void doThrow(Throwable throwable) throws Throwable {
        throw throwable;
    }

    public static String[] allocateStringArray(int size) {
        // Elements start as null, and a negative size throws NegativeArraySizeException.
        return new String[size];
    }

    public static LockTimeoutBlocker[] createLockTimeoutBlockerArray(int size) {
        // Same behaviour as allocateStringArray, for LockTimeoutBlocker elements.
        return new LockTimeoutBlocker[size];
    }

    public static Object getNull() {
        // Always returns null.
        return null;
    }
}
