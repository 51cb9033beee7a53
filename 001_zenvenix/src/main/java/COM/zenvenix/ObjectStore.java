package COM.zenvenix;

import COM.zenvenix.imp.ObjectManager;
import COM.zenvenix.imp.Utilities;

import java.util.Hashtable;
import java.util.Properties;

/**
 * This class implements the java equivalents to the c++ ObjectStore::
 * static methods.
 */
public class ObjectStore implements ObjectStoreConstants {
    /**
     * The major version number of the release.
     */
    public static int majorRelease = -1;

    /**
     * The minor version number of the release.
     */
    public static int minorRelease = -1;

    /**
     * Returned by the method edition() in this class
     * to indicate the development environment. 
     *
     * @see #edition()
     * @see #fileNativesNone
     * @see #fileNativesIfAvailable
     * @see #fileNativesRequired
     */
    public static final int PSEEdition = 1;
    /**
     * Returned by the method edition() in this class
     * to indicate the development environment. 
     *
     * @see #edition()
     * @see #fileNativesNone
     * @see #fileNativesIfAvailable
     * @see #fileNativesRequired
     */
    public static final int PSEProEdition = 2;
    /**
     * Returned by the method edition() in this class
     * to indicate the development environment. 
     *
     * @see #edition()
     * @see #fileNativesNone
     * @see #fileNativesIfAvailable
     * @see #fileNativesRequired
     */
    public static final int ObjectStoreEdition = 3;

    /**
     * Used with the useFileNatives method to indicate basic file system operations
     * are never mapped to local operating system natives.
     * 
     * @see #edition()
     * @see #PSEEdition
     * @see #PSEProEdition
     * @see #ObjectStoreEdition     
     * @see #fileNativesIfAvailable
     * @see #fileNativesRequired
     */
    public static final int fileNativesNone = 1;

    /**
     * Used with the useFileNatives method to indicate basic file system operations
     * are mapped to local operating system natives if available.
     * 
     * @see #edition()
     * @see #PSEEdition
     * @see #PSEProEdition
     * @see #ObjectStoreEdition     
     * @see #fileNativesNone
     * @see #fileNativesRequired
     */
    public static final int fileNativesIfAvailable = 2;

    /**
     * Used with the useFileNatives method to indicate basic file system operations
     * are required to be mapped to local operating system natives.
     * 
     * @see #edition()
     * @see #PSEEdition
     * @see #PSEProEdition
     * @see #ObjectStoreEdition     
     * @see #fileNativesNone
     * @see #fileNativesIfAvailable
     */
    public static final int fileNativesRequired = 3;


    /**
     * Database will be opened for normal write access.
     *
     * @see ObjectStore#setAutoOpenMode
     * @see ObjectStore#getAutoOpenMode 
     */
    public static final int OPEN_UPDATE = 7;

    /**
     * Database will be opened for read-only access.
     *
     * @see ObjectStore#setAutoOpenMode
     * @see ObjectStore#getAutoOpenMode 
     */
    public static final int OPEN_READONLY = 6;

    /**
     * Open in snapshot (MVCC) mode.
     *
     * @see ObjectStore#setAutoOpenMode
     * @see ObjectStore#getAutoOpenMode 
     */
    public static final int OPEN_MVCC = 3;

    /**
     * Database will be opened for read/write access (versus read-only access) 
     * but returns immediately if it cannot obtain the lock.
     *
     * @see ObjectStore#setAutoOpenMode
     * @see ObjectStore#getAutoOpenMode 
     */
    public static final int OPEN_UPDATE_NON_BLOCKING = 4;

    /**
     * Database will be opened for read-only access and 
     * returns immediately if it cannot obtain the lock.
     *
     * @see ObjectStore#setAutoOpenMode
     * @see ObjectStore#getAutoOpenMode 
     */
    public static final int OPEN_READONLY_NON_BLOCKING = 5;

    /**
     * Specify that the database is opened using the default locking mode.
     *
     * @see ObjectStore#setAutoOpenMode
     */
    public static final int OPEN_DEFAULT = 8;

    /**
     * Only stored and returned by this class. It defaults to true and has no effect inside the
     * code shown.
     */
    private static boolean lazyWriteLocking = true;

    /**
     * Private Constructor: ensures this class will not be instantiated
     *
     */
    private ObjectStore() {
    }
    static public void _classBecome(Hashtable table) {
        ObjectManager.classBecome(table);
    }
    static public void _deleteClass(String className) {
        ObjectManager.deleteClass(className);
    }
    static public void _instanceBecome(Object source, Object target) {
        ObjectManager.instanceBecome(source, target);
    }
    static public void _renameClass(String oldName, String newName) {
        ObjectManager.renameClass(oldName, newName);
    }
  /**
   * Acquires a lock on an object.
   *
   * @param obj - the object on which the lock is requested.
   * @param lockType the type of lock to acquire.
   * @param timeOutSec the time to wait for the lock.
   *
   */
  static public void acquireLock(Object obj, int lockType,
			 int timeOutSec) {
      ObjectManager.acquireLock(obj, lockType, timeOutSec);
  }
    static public void deepFetch(Object anObject) {
	ObjectManager.deepFetch(anObject);
    }
    /**
     * Chosen only when the argument's static type is String. It does nothing, since Strings are
     * immutable.
     */
    static public void deepFetch(String anObject) {
    }
    /**
     * The hook runs before ObjectManager.destroy, so it still sees the object's contents. A null
     * argument skips the hook but is still passed to ObjectManager.destroy.
     */
    static public void destroy(IPersistent obj) {
        if (obj != null) {
            obj.preDestroyPersistent();
        } 
        ObjectManager.destroy(obj);
    }
    /**
     * The hook runs only for IPersistent objects. Every argument, null included, is then passed to
     * ObjectManager.destroy.
     */
    static public void destroy(Object obj) {
	if (obj instanceof IPersistent) {
	    ((IPersistent) obj).preDestroyPersistent();
	}

	ObjectManager.destroy(obj);
    }
    static public void dirty(IPersistent obj) {
        // The manager is called only when the write-barrier bit is set. States 0 and 1 skip it,
        // and readBarrierSet (-126) has that bit, so read-barriered objects go through. A null obj
        // throws NullPointerException.
        if ((obj.ODIgetState() & IPersistent.writeBarrierSet) != 0)
            ObjectManager.dirty(obj);
    }
    /**
     * Objects that are neither IPersistent nor arrays are ignored without any error.
     */
    static public void dirty(Object obj) {
	if (obj instanceof IPersistent) {
	    dirty((IPersistent)obj);
	} else if (COM.zenvenix.imp.Utilities.isArray(obj)) {
	    ObjectManager.dirty(obj);
	}
    }
    /**
     * Reached only when the static type is String. A String passed as Object goes to dirty(Object)
     * instead.
     */
    static public void dirty(String anObject) {
        throw new ObjectException("Attempt to call dirty() on a String, which cannot be modified.");
    }
    /**
     * Unlike the other overloads, there is no state check here: every call is passed on, whatever
     * the array holds.
     */
    static public void dirty(Object obj[]) {
	ObjectManager.dirty(obj);
    }
    /**
     * Returns the edition of this release.
     *
     * @return The same value as whichProduct().
     */
    static public int edition() {
	// edition() and whichProduct() always agree, since this one only delegates.
	return whichProduct();
    }
    /**
     * Evicts an object.  Does nothing for null.
     *
     * @param obj - Any object can be passed in.
     *
     */
    static public void evict(IPersistent obj) {
	if (obj == null)
	    return;
	// 2 is the flag used by every evict overload without flags. evictAndForget passes 1 instead.
	ObjectManager.evict(obj, 2);
    }
    /**
     * Evicts an object using the given flags.  Does nothing for null.
     *
     * @param obj - Any object can be passed in.
     *
     */
    static public void evict(IPersistent obj, int flags) {
	if (obj == null)
	    return;
        ObjectManager.evict(obj, flags);
    }
    /**
     * Evicts an object.  Does nothing for null.
     *
     * @param obj - Any object can be passed in.
     *
     */
    static public void evict(Object obj) {
	if (obj == null)
	    return;
	ObjectManager.evict(obj, 2);
    }
    static public void evict(Object obj, int flags) {
	if (obj == null)
	    return;
        ObjectManager.evict(obj, flags);
    }
    /**
     * Evicts a String.  Does nothing for null.
     *
     */
    static public void evict(String obj) {
	if (obj == null)
	    return;
	ObjectManager.evict(obj, 2);
    }

    /**
     * Evicts all objects using the given policy.
     *
     */
    static public void evictAll(int policy) {
	ObjectManager.evictAll(policy);
    }

    /**
     * Evicts an object with the forgetting flag.  Does nothing for null.
     *
     * @param obj - Any object can be passed in.
     *
     */
    static public void evictAndForget(Object obj) {
	if (obj == null)
	    return;
	// Same call as evict, but with flag 1 rather than the default 2.
	ObjectManager.evict(obj, 1);
    }
    static public void export(Object anObject) {
	if (anObject == null)
	    Utilities.throwNullArgumentException("ObjectStore","export","object");
	ObjectManager.export(anObject);
    }
    static public void fetch(IPersistent obj) {
	// The fetch happens only while a read barrier is up (negative state). A null obj throws
	// NullPointerException.
	if (obj.ODIgetState() < 0)
	    ObjectManager.fetch(obj);
    }
    static public void fetch(Object obj) {
	if (obj instanceof IPersistent) {
	    fetch((IPersistent)obj);
	} else if (COM.zenvenix.imp.Utilities.isArray(obj)) {
	    ObjectManager.fetch(obj);
	}
    }
    static public void fetch(String anObject) {
    }
    static public void fetch(byte obj[]) {
        // Fetch is requested only when the first element still holds its default value. Empty
        // arrays never trigger a fetch, and an array whose first element is nonzero is treated as
        // already fetched. A null array throws.
        if (obj.length > 0 && obj[0] == 0)
            ObjectManager.fetch(obj);
    }
    static public void fetch(char obj[]) {
        if (obj.length > 0 && obj[0] == 0)
            ObjectManager.fetch(obj);
    }
    static public void fetch(double obj[]) {
        // The == test also matches -0.0 but never NaN, so a NaN first element never triggers a
        // fetch.
        if (obj.length > 0 && obj[0] == 0.0)
            ObjectManager.fetch(obj);
    }
    static public void fetch(float obj[]) {
        if (obj.length > 0 && obj[0] == 0.0F)
            ObjectManager.fetch(obj);
    }
    static public void fetch(int obj[]) {
        if (obj.length > 0 && obj[0] == 0)
            ObjectManager.fetch(obj);
    }
    static public void fetch(long obj[]) {
        if (obj.length > 0 && obj[0] == 0L)
            ObjectManager.fetch(obj);
    }
    static public void fetch(Object obj[]) {
        // Same rule with null as the default value: only an array whose first element is null is
        // fetched.
        if (obj.length > 0 && obj[0] == null)
            ObjectManager.fetch(obj);
    }
    static public void fetch(short obj[]) {
        if (obj.length > 0 && obj[0] == 0)
            ObjectManager.fetch(obj);
    }
    static public void fetch(boolean obj[]) {
        if (obj.length > 0 && obj[0] == false)
            ObjectManager.fetch(obj);
    }
    /**
     * Returns the current auto-open mode.
     *
     *
     * @see #setAutoOpenMode
     * @see #OPEN_UPDATE
     * @see #OPEN_READONLY
     * @see #OPEN_MVCC 
     * @see #OPEN_UPDATE_NON_BLOCKING 
     * @see #OPEN_READONLY_NON_BLOCKING
     * @see #OPEN_DEFAULT
     * @return The auto-open mode.
     *
     */
    static public int getAutoOpenMode() {
	return ObjectManager.getAutoOpenMode();
    }
    /**
     * Returns the lazy write locking state.
     *
     * @return  true=use lazy write locking 
     *          false=don't use lazy write locking
     */
    static public boolean getLazyWriteLocking() {
	return lazyWriteLocking;
    }
    /** 
     * Initialize ObjectStore.
     * @param ClientAddress the client address.
     * @param props the properties.
     * @return true if initialize succeeds; else false.
     */
    static public boolean initialize(String ClientAddress, Properties props) {
	return ObjectManager.initialize(ClientAddress, props);
    }
    /**
     * Initializes ObjectStore for the given thread.
     *
     * @param targetThread - The thread; must not be null.
     * @return true if it succeeds; else false.
     */
    static public boolean initialize(Thread targetThread) {
	// A null thread is rejected before ObjectManager.initialize is reached.
	if (targetThread == null)
	    Utilities.throwNullArgumentException("ObjectStore","initialize","targetThread");
	return ObjectManager.initialize(targetThread);
    }
    /**
     * isDestroyed--A public interface to query the status of an object.
     *
     * @param obj - Any object can be passed in.
     *
     */
    static public final boolean isDestroyed(Object obj) {
	return ObjectManager.isDestroyed(obj);
    }

  /**
   * Tests whether an object is exported.
   * @param obj the object to test.
   *
   */
  static public boolean isExported(Object obj) {
      return ObjectManager.isExported(obj);
  }

    /**
     * isPersistent--A public interface to query the persistent status of
     *   an object.
     *
     * @param obj - Any object can be passed in.
     *
     */
    static public boolean isPersistent(IPersistent obj) {
	return ObjectManager.isPersistent(obj);
    }
    /**
     * isPersistent--A public interface to query the persistent status of
     *   an object created from a class that extends Persistent.
     *
     * @param obj - Any object can be passed in.
     *
     */
    static public boolean isPersistent(Persistent obj) {
	return ObjectManager.isPersistent(obj);
    }
    /**
     * isPersistent--A public interface to query the persistent status of
     *   an object.
     *
     * @param obj - Any object can be passed in.
     *
     */
    static public boolean isPersistent(Object obj) {
	return ObjectManager.isPersistent(obj);
    }
    /**
     * isPersistent--A public interface to query the persistent status of
     *   an object.
     *
     * @param obj - Any object can be passed in.
     *
     */
    static public boolean isPersistent(Object obj[]) {
	return ObjectManager.isPersistent(obj);
    }
    /**
     * isStale-A public interface to query the status of an object.
     *
     * @param obj - Any object can be passed in.
     *
     */
    static public final boolean isStale(Object obj) {
        return ObjectManager.isStale(obj);		
    }
    /**
     * The major version number of the Java language interface library
     * release.
     *
     * @return The Java language interface library release's major number.
     */
    static public int languageInterfaceMajorRelease() {
	return ObjectManager.languageInterfaceMajorRelease();
    }
    /**
     * The minor version number of the Java language interface library
     * release.
     *
     * @return The Java language interface library release's minor number.
     */
    static public int languageInterfaceMinorRelease() {
	return ObjectManager.languageInterfaceMinorRelease();
    }
    /**
     * Returns the name of the Java language interface library.
     *
     * @return The language interface library name.
     */
    static public String languageInterfaceName() {
	return ObjectManager.languageInterfaceName();
    }
    /**
     * Returns the major release number of the ObjectStore release.
     *
     * @return The ObjectStore release major number.
     */
    static public int majorRelease() {
	// This queries ObjectManager. The public majorRelease field of the same name is a separate
	// value, set to -1 and never assigned in this class. The same holds for minorRelease.
	return ObjectManager.majorRelease();
    }

    /**
     * Migrates an object to the given placement.
     *
     * @param obj - The object to migrate; must not be null.
     * @param plmt - The placement; must not be null.
     * @param alsoMigrateUsers - passed on to the object manager.
     */
    static public void migrate(Object obj, Placement plmt, boolean alsoMigrateUsers) {
	// The object is checked before the placement, so when both are null the object argument is the
	// one reported.
	if (obj == null)
	    Utilities.throwNullArgumentException("ObjectStore","migrate","object");
	if (plmt == null)
	    Utilities.throwNullArgumentException("ObjectStore","migrate","placement");
	ObjectManager.migrate(obj, plmt, alsoMigrateUsers);
    }

    /**
     * Returns the minor release number of the ObjectStore release.
     *
     * @return The ObjectStore release minor number. 
     */
    static public int minorRelease() {
	return ObjectManager.minorRelease();
    }
    /**
     * Returns the text name of the ObjectStore release.
     *
     * @return The release name. 
     */
    static public String productName() {
	return ObjectManager.productName();
    }
    /**
     * Returns the text name of the ObjectStore release.  Alias for productName().
     *
     * @return releaseName is the same as productName(), which
     *   returns the release name.
     * @see #productName
     */
    static public String releaseName() {
      return productName();
    }
    /**
     * Sets the auto-open mode.
     *
     * @param AutoOpenMode The auto-open mode to set.  See the possible values below.
     *
     * @see #getAutoOpenMode
     * @see #OPEN_UPDATE
     * @see #OPEN_READONLY
     * @see #OPEN_MVCC 
     * @see #OPEN_UPDATE_NON_BLOCKING 
     * @see #OPEN_READONLY_NON_BLOCKING
     * @see #OPEN_DEFAULT
     *
     */
    static public void setAutoOpenMode(int AutoOpenMode) {
	ObjectManager.setAutoOpenMode(AutoOpenMode);
    }
    /**
     * Sets the the lazy write locking state.
     * @param inLazyWriteLocking :
     *            True tells the ODBMS to set write locks lazily;
     *            False tells the ODBMS not to.
     */
    static public void setLazyWriteLocking(boolean inLazyWriteLocking) {
	// This only records the flag; no locking call here depends on it.
	lazyWriteLocking = inLazyWriteLocking;
    }
    /**
     * Shutdown ObjectStore.
     */
    static public void shutdown(boolean isBatch) {
	ObjectManager.shutdown(isBatch);
    }
    /**
     * Returns the text name of the ObjectStore storage system.
     *
     * @return The ObjectStore storage system.
     */
    static public String storageSystemName() {
	return ObjectManager.storageSystemName();
    }
    /**
     * The directive is ignored for any value, including fileNativesNone, fileNativesIfAvailable
     * and fileNativesRequired.
     */
    static public void useFileNatives(int directive) {
	// Has no effect.
    }
    /**
     * Indicates the edition for this ObjectStore release.
     *
     * @return The edition number reported by ObjectManager.
     */
    static public int whichProduct() {
	return ObjectManager.whichProduct();
    }

}
