package COM.zenvenix.imp;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.ClassNotRegisteredException;
import COM.zenvenix.DatabaseException;
import COM.zenvenix.DatabaseNotOpenException;
import COM.zenvenix.ExternalReference;
import COM.zenvenix.FatalApplicationException;
import COM.zenvenix.FatalInternalException;
import COM.zenvenix.IPersistent;
import COM.zenvenix.NoTransactionInProgressException;
import COM.zenvenix.ObjectException;
import COM.zenvenix.ObjectNotFoundException;
import COM.zenvenix.ObjectNotPersistenceCapableException;
import COM.zenvenix.ObjectNotPersistentException;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.ObjectStoreConstants;
import COM.zenvenix.ObjectStoreException;
import COM.zenvenix.Persistent;
import COM.zenvenix.Placement;
import COM.zenvenix.Session;
import COM.zenvenix.UpdateReadOnlyException;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;

/**
 * The object manager maintains the in-memory state of ObjectStore data.
 *
 * One manager exists for each Java thread that initializes the ObjectStore runtime, so more than one may exist for
 * a single Java VM.
 *
 */
public final class ObjectManager extends Session
		implements TypeCodeConstants, ObjectStoreConstants {
	Transaction tx;//Current transaction
	public Server sv;
	public ObjectTable OT;
	public SchemaManager schemaManager;

	// Host the session was created with; initialize(String, Properties) compares against it.
	private String serverHost;
	public ObjectAccess objectAccess;

	Pool theGOPool = new Pool(new GenericObjectFactory());

	private String productNameString;

	private String storageSystem;
	//保存系统大版本号
	private int storageSystemMajor;
	//保存系统小版本号
	private int storageSystemMinor;
	public int product;
	static boolean proNotAvailable = true;

	boolean createObjectsLazily = false;
	/**
	 * Arrays carry no lazy flag of their own, so lazily created arrays are tracked here; array
	 * equals and hashCode are identity based, so each array is its own key.
	 */
	private Hashtable lazyArrayRefObjects = null;
	/**
	 * Destroyed exported objects wait here for abort to restore them; finalizeCommit empties it.
	 */
	private Stack destroyedObjects = new Stack();
	private Properties plist = null;

	private int lastTransactionRetainType = 1; // RETAIN_STALE

	private static final String INCORRECT_SESSION =
			"Attempt to perform an operation on an object from another session.";

	int defaultAbortRetain = 1;//RETAIN_STALE
	private PersistentStringPool stringPool;//pool of persistent strings
	private ObjectReference flushedObjectReference;//reference of the object whose contents are being flushed

	public static final int ANY_ALIGNMENT = 0;

	/**
	 * Shared scratch buffer for string encoding and decoding; its contents are valid only until
	 * the next call that uses it.
	 */
	private char[] charBuffer = new char[128];

	private int newObjectCount = 0; //# uncommitted objects created in this transaction
	public ObjectManager(String host, Properties p, String name, boolean pool) {
		super(name, pool);
		int upper = 1;
		int type = 17;
		if(type==12648463) {
			upper++;
			type = 15;
		}
		//用于临时保存对象的引用结构。
		tempObjRef = ObjectReference.create(0, 0, 0, 0xC00000|type|upper<<16, 1);

		// Construction fails once the current time is past Version.expires.
		if (System.currentTimeMillis() > Version.expires)
			throw new FatalApplicationException(
					"\nThis release of ObjectStore PSE for Java has expired.\n");

		this.serverHost = host;
		plist = p;
		sv = Server.create(this, host);
		OT = new ObjectTable(this);
		registerSession();
		// Make stringPool optional based on its size
		int stringPoolSize = Integer.parseInt(
				getProperty("COM.zenvenix.stringPoolSize", "100"));

		// A stringPoolSize of 0 leaves stringPool null, and every use checks for null. A
		// non-numeric property value makes Integer.parseInt throw NumberFormatException.
		if(product != 1 && stringPoolSize != 0) {
			stringPool = new PersistentStringPool(stringPoolSize);
		}
	}

	public static ObjectReference _getObjRef(Object obj) {
		ObjectManager mgr = assureCurrent();
		mgr.assureTransactionCompatible(6);
		return mgr.getObjRef(obj, true);
	}

	void abort(int retainType) {
		// Read before tx is cleared below; it decides the argument to readableObjectCleanup at the
		// end.
		boolean commitAbort = tx.commitOrCheckpointInProgress;
		countAbort ++;

		// discard any strings in the string pool
		if(stringPool != null) stringPool.reset();

		// Iterate over the object table and perform abort processing for each object
		WeakCache.WeakCacheEnumeration objects = OT.getObjects();
		while (objects.hasMoreElements()) {
			Object obj = objects.nextElement();
			ObjectReference objRef = (ObjectReference)objects.currentKey();
			abortObject(obj, objRef, retainType);
		}

		// restore objects back to their "pre-destroy" state if not newly persistent
		while(!destroyedObjects.empty()) {
			// destroyObjectInternal removed these objects from the object table, so the loop above
			// never saw them. Only exported objects are pushed here, and they come off in reverse
			// order of destruction.
			ObjectAndReference entry = (ObjectAndReference) destroyedObjects.pop();
			Object obj = entry.obj;
			ObjectReference objRef = entry.ref;
			if(objRef.isNewlyPersistent()) {
				// newly persistent objects become transient again
				if(obj instanceof IPersistent) {
					IPersistent pobj = (IPersistent)obj;
					pobj.ODIsetState ((byte) 0);
					pobj.ODIsetRef (null);
				}
			} else {
				// Objects that existed before this transaction get their association back and lose
				// the destroyed flag, undoing destroyObjectInternal.
				OT.enterAssociation(objRef, obj, true);
				objRef.setDestroyed(false);
			}
		}

		tx = null;
		newObjectCount = 0;

		// Don't clean up the dirty objects if the retain type is RETAIN_UPDATE:
		// the objects should remain in the writable list.
		if(retainType != ObjectStore.RETAIN_UPDATE)
			OT.dirtyObjectCleanup (true);

		// readable objects are discarded if the retainType is RETAIN_STALE or RETAIN_HOLLOW
		if(retainType == ObjectStore.RETAIN_STALE ||
				retainType == ObjectStore.RETAIN_HOLLOW)

			OT.readableObjectCleanup(!commitAbort);

		if(lazyArrayRefObjects != null) {
			lazyArrayRefObjects.clear();
		}

		// begin() reads this to decide how to prepare cached objects for the next transaction.
		lastTransactionRetainType = retainType;
	}
	private void abortObject (Object obj, ObjectReference objRef, int retainType) {
		// restore object contents
		boolean isNewlyCreated = objRef.isNewlyPersistent();
		// Contents of objects created in this transaction are not restored, except for C++ peers.
		if(!isNewlyCreated || obj instanceof ICPlusPlus) {
			switch (retainType) {
			case ObjectStore.RETAIN_STALE:
			case ObjectStore.RETAIN_HOLLOW:
				// A readable object (no read barrier) is cleared. The read barrier is then set
				// whenever the object was writable or readable, so afterwards it is hollow.
				boolean readBarrier = hasReadBarrier(obj, objRef);
				if(! readBarrier) clearContents(obj);
				if(! hasWriteBarrier(obj, objRef) || !readBarrier)
					OT.adjustReadBarrier(obj, objRef, true);
				break;
			case ObjectStore.RETAIN_READONLY:
				// Only written objects are hollowed; objects that were merely read keep their
				// contents.
				if(!hasWriteBarrier(obj, objRef)) {
					clearContents(obj);
					OT.adjustReadBarrier(obj, objRef, true);
				}
				break;
			case ObjectStore.RETAIN_UPDATE:
			default:
				// do nothing
			}
		}

		// exported objects that were not newly exported keep their association
		if(objRef.isExported() && !objRef.isNewlyExported()) {
			adjustReadBarrier(obj, objRef, retainType);
			return;
		}

		// transient peers keep their association
		if(objRef.getRawSegmentId() == -3)
			return;

		// Objects created in this transaction, and every object under RETAIN_STALE, lose their
		// association; the rest are hollowed or kept according to retainType.
		if(isNewlyCreated || retainType == ObjectStore.RETAIN_STALE) {
			OT.removeAssociation(obj, false, false, true, true);
		} else {
			adjustReadBarrier(obj, objRef, retainType);
		}

		if(isNewlyCreated && (obj instanceof IPersistent)) {
			// newly persistent objects become transient again
			IPersistent pobj = (IPersistent)obj;
			pobj.ODIsetState ((byte) 0);
			pobj.ODIsetRef (null);
		}
	}

	/**
	 *  Acquire a read or write lock on an object to prevent cocurrent modification.
	 */
	public static void acquireLock(Object obj, int lockType, int timeout) {
		if(obj == null)
			Utilities.throwNullArgumentException("ObjectStore", "acquireLock", "object");

		checkAcquireLockArguments(lockType, timeout, "ObjectStore");

		ObjectManager mgr = assureCurrent();
		// Taken on the manager, the same lock the other static entry points hold around
		// per-session work.
		synchronized(mgr) {
			mgr.acquireLockObject(obj, lockType, timeout);
		}

	}
	private void acquireLockObject(Object obj, int lockType, int timeout) {
		assureTransactionCompatible(lockType);
		ObjectReference objRef = null;

		try {
			objRef = getObjRef(obj, true);
		} catch (ObjectNotPersistenceCapableException onpce) {
			// Callers get ObjectNotPersistentException for any object without a reference,
			// including objects that are not persistence-capable.
			throw new ObjectNotPersistentException(obj);
		}

		// Only lock type 6 is skipped this way; a type 7 lock always goes to the server.
		if(lockType == 6 && ! hasReadBarrier(obj, objRef))
			// contents already fetched, no need to lock
			return;

		sv.serverAcquireLock(objRef, lockType, timeout);
	}
	private void adjustReadBarrier(Object obj, ObjectReference objRef, int retainType) {
		switch(retainType) {
		case ObjectStore.RETAIN_STALE:
		case ObjectStore.RETAIN_HOLLOW:
			// objRef may be passed as null; the lookup then throws for an object with no
			// reference.
			if(objRef == null) objRef = getObjRef(obj, true);
			// Objects created in this transaction keep their contents and only have the read
			// barrier cleared; others are cleared and hollowed.
			if(objRef.isNewlyPersistent()) {
				OT.adjustReadBarrier(obj, objRef, false);
			} else {
				clearContents(obj);
				// set the read barrier
				OT.adjustReadBarrier(obj, objRef, true);
			}
			break;
		case ObjectStore.RETAIN_READONLY:
		case ObjectStore.RETAIN_UPDATE:
			// do nothing
			break;
		default:
			// Any other value throws, so an unchecked retainType fails here.
			throw new FatalInternalException("Invalid retainType " + retainType + " passed to evictObjectContents");
		}
	}
	private final ObjectReference associateObjectRef(Object obj, int dbId, int segId) {
		ObjectReference objRef = null;
		String string = null;

		// see if the string pool has an objectReference avialble
		if(stringPool != null && obj instanceof String) {
			string = (String) obj;
			// The pool is checked first; a hit reuses the reference already made for an equal
			// string in this database and segment.
			objRef = stringPool.find(string, dbId, segId);
		}
		// The lazy mark makes a second visit to obj during its own evictNewObject take the
		// noteAsPersistent path below, which ends recursion on reference cycles.
		if(objRef == null && createObjectsLazily && !isLazyObject(obj)) {
			try {
				noteLazyObject(obj);
				objRef = evictNewObject(obj, dbId, segId);
				// The new reference is cached in the pool until the pool is next reset at begin,
				// abort or commit.
				if(string != null && objRef != null)
					stringPool.put(string, objRef);
			} finally {
				// The mark is removed only while a transaction exists.
				if(tx != null) forgetLazyObject(obj);
			}
		}
		if(objRef == null)
			objRef = noteAsPersistent(dbId, segId, false, obj, 0);
		return objRef;
	}
	/**
	 *  Obtains the current session, as Session.assureCurrent() does.
	 *
	 * @return the current session
	 */
	public static ObjectManager assureCurrent() {
		return (ObjectManager) Session.assureCurrent();
	}
	static ObjectManager assureCurrent(int transactionType) {
		ObjectManager mgr = assureCurrent();
		if (transactionType != 0)
			mgr.assureTransactionCompatible(transactionType);
		return mgr;
	}
	void assureDatabaseCompatible(Database db, int desiredOpenMode) {
		int currentOpenMode = db.getOpenMode();
		if( (currentOpenMode != 7  && currentOpenMode != desiredOpenMode))
			throw new UpdateReadOnlyException(
					"Attempt to modify a read-only database.");
	}
	/**
	 * Ensures a transaction is in progress that is compatible with the intended access.
	 *
	 * @param intendedAccess
	 *            The intended access
	 *
	 * @exception COM.zenvenix.NoTransactionInProgressException
	 *                No transaction is in progress.
	 * @exception COM.zenvenix.UpdateReadOnlyException
	 *                An attempt to make updates in a read only transaction.
	 */
	public void assureTransactionCompatible(int intendedAccess) {
		if (tx == null)
			throw new NoTransactionInProgressException();

		// Transaction types 7 and 4 allow any access. Types 6 and 5 also allow an intendedAccess
		// of 6. Any other type allows only an intendedAccess equal to itself. For example a type 5
		// transaction accepts 5 and 6 but rejects 7.
		if( (tx.type != 7 && tx.type != 4) &&
				( (tx.type != 6 &&  tx.type != 5) ||
						intendedAccess != 6) && (tx.type !=  intendedAccess) )

			throw new UpdateReadOnlyException(
					"Attempt to make database modifications in a read-only transaction.");
	}
	void begin(Transaction t, boolean mustInit) {
		tx = t;
		newObjectCount = 0;

		// Discard any cached objects. after abort, this may already be empty
		if(stringPool != null)
			stringPool.reset();

		// Cleared so that segmentOfpreFlushContentsObject fails until a flushContents in this
		// transaction sets it again.
		flushedObjectReference = null;

		// possibly ajust the read barrier state of the cached objects
		switch (lastTransactionRetainType) {
		case ObjectStore.RETAIN_STALE :
		case ObjectStore.RETAIN_HOLLOW :
			OT.readableObjectCleanup(true);

			break;

		// There is no break after this case: after RETAIN_UPDATE the writable objects are hollowed
		// and then the RETAIN_READONLY handling below also runs.
		case ObjectStore.RETAIN_UPDATE :
			// Objects on the writable list must be reset to a hollow state:
			resetDirtiedObjects();

		case ObjectStore.RETAIN_READONLY :

			if(mustInit)
			{
				// hollow all readable objects whose contents are no longer
				// valid at the server.
				resetReadBarriers();
				OT.readableObjectCleanup (true);
			}
			break;

		default:
			// do nothing
		}
		// Runs for every retain type, after any hollowing done in the switch.
		OT.dirtyObjectCleanup (true);
	}
	/**
	 * Checks the arguments to
	 * <code>ObjectManager.acquireLock</code> for validity.
	 *
	 * @param lockType
	 *            The argument to the
	 *            <code>lockType</code> parameter
	 *
	 * @param timeoutMillis
	 *            The argument to the
	 *            <code>timeoutMillis</code> parameter
	 *
	 * @exception IllegalArgumentException
	 *                Thrown if either of its arguments are invalid
	 */
	static void checkAcquireLockArguments(int lockType, int timeoutMillis, String caller) {
		// Only lock types 6 and 7 are accepted.
		if (((lockType != 6) && (lockType != 7))) {
			throw new IllegalArgumentException("Invalid lockType argument to "+ caller +".acquireLock: " + lockType);
		}

		// -1 is the only negative timeout accepted; zero and positive values pass.
		if (timeoutMillis != -1 && timeoutMillis < 0) {
			throw new IllegalArgumentException("Invalid negative value for "	+
					"the timeoutMillis argument to "+ caller +".acquireLock: " + timeoutMillis);
		}
	}
	public ObjectManager checkCurrent () {
		assureActive("perform an operation on an object from");
		ObjectManager current = (ObjectManager) Session.getCurrent ();
		if (current == null) {
			// Instead of throwing a no session exception, just
			// join the current thread to this session.
			join ();
		} else if (current != this) {
			// An object from another session is rejected when the calling thread already belongs
			// to a different session.
			throw new ObjectStoreException(
				"Attempt to perform an operation from session " + current.getName() +
				" on an object from session " + getName () + ".");
		}
		return this;
	}
	/**
	 * Checks a retain argument for validity.
	 *
	 * @param retainType
	 *            The retain argument
	 * @param updateOK
	 *            Whether RETAIN_UPDATE is allowed
	 *
	 * @exception IllegalArgumentException
	 *                Thrown if its argument is invalid
	 */
	static void checkRetain(int retainType, boolean updateOK) {
		switch (retainType) {
		case ObjectStore.RETAIN_HOLLOW:
		case ObjectStore.RETAIN_READONLY:
		case ObjectStore.RETAIN_STALE:
			return;
		case ObjectStore.RETAIN_UPDATE:
			// Without updateOK, RETAIN_UPDATE falls through to the exception just like an unknown
			// value.
			if(updateOK) return;
		}
		throw new IllegalArgumentException("Invalid retain argument: " + retainTypeName(retainType));
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	public static void classBecome(Hashtable newToOldMap) {
		ObjectManager session = assureCurrent();
		session.assureTransactionCompatible(7);
		if (session != null) {
			synchronized (session) {
				// The check is repeated while holding the session lock.
				session.assureTransactionCompatible(7);
				session.sv.serverClassBecome(newToOldMap);
			}
		}
	}

	/**
	 * This method unconditionally clears the contents of the object and substitues default contents
	 * as used for object creation.
	 *
	 */

	private void clearContents(Object obj) {
		countClearContents ++;
		if (obj instanceof IPersistent) {
			IPersistent pObj = (IPersistent) obj;
			pObj.preClearContents();
			pObj.clearContents();
		} else if(Utilities.isArray(obj)) {
			Utilities.clearArray(obj);
		} else if (isPrefetchedObject(obj)) {
			// no need to guarantee default values
		} else {
			// Objects that are not IPersistent, arrays, strings or wrappers are rejected.
			throw new ObjectNotPersistenceCapableException(obj);
		}
	}
	void commit(int retainType) {
		countCommit ++;
		commitInternal(retainType, false);
	}
	void commitInternal(int retainType, boolean isSchemaTransaction) {
		checkRetain(retainType, true);
		boolean completed = false;
		try {
			enableLazyObjectCreation();
			// Starting schemaCommitted at isSchemaTransaction means a caller passing true, as
			// evictAll does, never triggers schemaManager.commitTransaction.
			boolean schemaCommitted = isSchemaTransaction;
			OT.initDirtyStack();

			while (true) {
				// Objects are popped until a null entry marks the bottom of the dirty stack. The
				// null is pushed back so that any objects the schema commit dirties land above it;
				// the same loop drains them before it meets the null a second time and stops.
				Object obj = OT.dirtyStack.pop();
				if (obj == null) {
					// mark end of loop
					OT.dirtyStack.push(null);
					if (!schemaCommitted) {
						// committing the schema may dirty further objects
						schemaManager.commitTransaction();
						schemaCommitted = true;
						continue;
					}
					completed = true;
					break;
				}
				evictObjectChanges(obj);
				adjustReadBarrier(obj, null, retainType);
			}
		} finally {
			// discard any remaining elements from dirty stack
			while (!OT.dirtyStack.empty()) {
				OT.dirtyStack.pop();
			}
			// The stack is drained and lazy creation switched off even when a flush throws, so a
			// failed commit leaves neither stale entries nor lazy mode for the next transaction.
			// dirtyObjectCleanup learns whether the loop finished.
			createObjectsLazily = false;
			// The dirty objects are cleaned up only if the commit finished
			// successfully.
			OT.dirtyObjectCleanup(completed);
		}
	}
	private final int computeArrayElementCount(Object theObject) {
		// Stays -1 for objects that are neither arrays nor strings.
		int elementCount = -1;
		if (Utilities.isArray(theObject))
			elementCount = Utilities.getArrayElementCount(theObject);
		// for a String the element count is its UTF8 length
		if (theObject instanceof String) {
			String string = (String) theObject;
			final int strLength = string.length();
			// The shared buffer may be longer than the string; strLength bounds what UTF8Length
			// reads.
			final char[] charBuf = getChars(string, strLength);
			elementCount = ObjectAccess.UTF8Length(charBuf, strLength);
		}
		return elementCount;
	}

	/**
	 * Creates an empty array of the element type and dimensions given by the object reference.
	 */
	Object createHollowArray(ObjectReference objRef) throws ClassNotFoundException {
		Object o = null;
		// Only the low 16 bits of the type code select the element type.
		int afTypeCode = objRef.getAFTypeCode() & 0xffff;
		int count = objRef.getArrayElementCount();
		int dimensions = objRef.getArrayDimensions();
		Class elementClass = null;
		if (afTypeCode == 15) {
			// have a slot of string objects?
			elementClass = stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"));
			// With element code 15 the element class is String and one dimension is removed from
			// the count.
			dimensions --;
		} else {

			elementClass = schemaManager.getClassDescriptor(afTypeCode);
		}
		if(dimensions == 1) {
			o = Array.newInstance(elementClass, count);
		} else {
			// only the first dimension is allocated
			int levels[] = new int[dimensions];
			// levels holds count followed by zeros, so for count 3 and 2 dimensions
			// Array.newInstance builds a 3-element array of zero-length arrays.
			levels[0] = count;
			Object[] oa = (Object[]) Array.newInstance(elementClass, levels);
			oa[0] = null;
			o = oa;
		}
		return o;
	}
	/**
	 * Creates a hollow object with the specified object reference.
	 *
	 */
	private Object createHollowObject (ObjectReference objRef)
	{
		Object newObject = null;
		countCreate ++;
		int afTypeCode = objRef.getAFTypeCode();

		// strings and wrappers are fetched at once, other objects stay hollow
		boolean hollow = false;

		if (isPrefetched(afTypeCode)) {
			try{
				newObject = fetchStringOrWrapper(objRef, afTypeCode);
			} catch (ObjectNotFoundException ex) {
				// the object no longer exists
				return null;
			}
		} else {
			try {

				// create object
				if (objRef.getArrayDimensions() > 0) {
					newObject = createHollowArray(objRef);
				} else {
					newObject = (schemaManager.getClassInfo(afTypeCode)).create();
				}

			} catch (ClassNotRegisteredException e) {
				// Setting COM.zenvenix.trapUnregisteredType to "true" turns a missing class into a
				// FatalApplicationException; by default an UnregisteredType stands in for the
				// object.
				if(Boolean.valueOf(getProperty("COM.zenvenix.trapUnregisteredType","false")).booleanValue()) {
					throw new FatalApplicationException(
							"Class information for class " +
									e.getClassName() +
									" is not available");
				}
				newObject = new UnregisteredType(objRef);
			} catch (ClassNotFoundException e) {
				if(Boolean.valueOf(getProperty("COM.zenvenix.trapUnregisteredType","false")).booleanValue()) {
					throw new FatalApplicationException(e.getMessage());
				}
				// A missing class found while building an array yields an empty UnregisteredType
				// array instead.
				newObject = new UnregisteredType[0];
			}
			hollow = true;
		}

		// Created objects are entered hollow; fetched strings and wrappers are entered readable.
		OT.enterAssociation(objRef, newObject, hollow);
		return newObject;
	}
	//立即对象直接解码返回
	private Object createHollowObject(byte[] p,int elemIndex){
		// Immediate objects are decoded from the reference bytes and never entered in the object
		// table.
		if(objectAccess.isImmediateObject(p, elemIndex)){
			return decodeImmediateObject(p,elemIndex);
		}
		ObjectReference or = ObjectReference.create(objectAccess,p,elemIndex);
		return createHollowObject(or);
	}
	Object createObjectFromObjRef(byte[] objRef,int offset){
		// Null and immediate references yield null, and so does a reference the object table does
		// not hold; unlike getJavaReference, no hollow object is created here.
		if (!objectAccess.isNull(objRef, offset) && !objectAccess.isImmediateObject(objRef, offset)) {
			return OT.findObject(objectAccess, objRef, offset);
		}
		return null;
	}
	/**
	 * create object with default content, return its object reference
	 */
	public ObjectReference createObjectWithDefaultContents(
			Placement placement, boolean exported,	int afTypeCode, boolean isArray, int num){

		ObjectReference objRef = null;
		Database db = null;
		Segment seg = null;
		if (!isArray) {
			// -1 marks a non-array, the same value computeArrayElementCount yields.
			num = -1;
		}
		if (placement instanceof Database) {
			db = (Database) placement;
		} else {
			seg = (Segment) placement;
			db = (Database) seg.getDatabase();
		}
		assureDatabaseCompatible(db, 7);
		countMigrateFull ++;
		// -2 is passed as the segment id when only a database is given, as migrateObject does.
		int segmentId = (seg != null ? seg.getSegmentId(): -2);
		int avTypeCode = schemaManager.getDefaultAVTypeCode(afTypeCode);
		// To create an empty object, which contains references to type infomation
		objRef = sv.serverCreateEmptyObject(db.getDatabaseId(), segmentId,
				avTypeCode, afTypeCode, num	, exported, 0);
		objRef.setNewlyPersistent(true);
		if (exported) {
			objRef.setNewlyExported(true);
		}

		/* Call with null returns an empty generic object, used just for
		 * storing a default version of the AS object.
		 */
		GenericObject go = GenericObject.allocate(this, objRef);
		// No Java object is associated with the reference; only default contents are stored.
		go.setDefaultContents();
		go.store(null);
		go.deallocate();
		return objRef;
	}

	/**
	 *	Creates and persits an emty object.  This is used as part of migrate(), when we need to have a
	 *	persistent reference that will not change, but the contents cannot be written back to the segment yet
	 *	(because it contains references to other transient objects or becasue we are in lazy create objects
	 */
	private ObjectReference createPersistentPlaceHolder(int dbId, int segId, boolean exported,
			Object obj, int location) {
		countMigrateEmpty++;
		return sv.serverCreateEmptyObject(dbId, segId, schemaManager.getAVTypeCode(obj),
				schemaManager.getAFTypeCode(obj), computeArrayElementCount(obj), exported, location);
	}
	/**
	 * Get the transaction associated with this session.
	 *
	 * @return The current transaction
	 * @exception COM.zenvenix.NoTransactionInProgressException
	 *                No transaction is in progress.
	 */
	public synchronized COM.zenvenix.Transaction currentTransaction() {
		assureActive("get the current transaction of");
		if (tx == null) {
			throw new NoTransactionInProgressException(
					"There is no transaction in progress for session "+
							getName()+".");
		}
		return tx;
	}

	/**
	 * Returns the database in which the specified persistent object is resident
	 *
	 * @param persistentObject
	 *            A persistent object
	 *
	 * @return The containing database
	 */
	public static Database databaseOf(Object persistentObject) {
		ObjectManager mgr = assureCurrent();
		mgr.assureTransactionCompatible(6);
		ObjectManager session = mgr;
		synchronized (session) {
			return session.dbOf(persistentObject);
		}
	}

	Database dbOf(Object obj) {
		ObjectReference objRef = getObjRef(obj, true);
		return (Database) sv.getDatabase(objRef.getDatabaseId());
	}

	private Object decodeImmediateObject(byte[] p,int elemIndex){
		return Utilities.decodeWrapperObject(objectAccess,p,elemIndex);
	}
	/**
	 *
	 * Fetches the object and all objects reachable from it.
	 * 调入此对象及其引用的所有对象的内容。
	 */
	public static void deepFetch(Object o) {
		// Take care of cases where we don't have to deepFetch at all
		if (o == null)
			return;

		if (!(o instanceof IPersistent) && !Utilities.isArray(o))
			return;

		// Arrays use findCurrent, so deep-fetching an array from a thread without a session does
		// nothing; IPersistent objects require a session.
		ObjectManager mgr =	(o instanceof IPersistent)? assureCurrent(): findCurrent();

		// findCurrent may return null
		if (mgr == null)
			return;

		if (! mgr.isPersistentObject(o)) {
			throw new ObjectStoreException( "deepFetch for transient objects not implemented yet. " +
			"Call migrate on the object first." );
		}

		// Both sets compare by identity, so distinct objects that are equal are each fetched.
		IdentitySet visitedHashTable = new IdentitySet (53);
		IdentitySet pendingHashTable = new IdentitySet (53);
		synchronized(mgr) {
			// Recursion is capped at depth 100. Objects reached deeper go into the pending set and
			// are fetched by this loop from a fresh depth, so the stack stays bounded on long
			// chains.
			mgr.deepFetchObject(o, visitedHashTable, pendingHashTable, 100);

			while (!pendingHashTable.isEmpty()) {
				mgr.deepFetchObject(pendingHashTable.pop(),
						visitedHashTable,
						pendingHashTable,
						100);
			}
		}
	}

	private void deepFetchObject(Object o,
			IdentitySet visitedHashTable,
			IdentitySet pendingHashTable,
			int depthCountdown){

		/* If depthCountdown == 0, the recursion is too deep.
 Add the object to the hashtable of pending objects.
		 */
		if (depthCountdown == 0) {
			pendingHashTable.put(o);
			return;
		}

		if (o instanceof IPersistent ) {
			// C++ peers are not traversed.
			if (o instanceof ICPlusPlus) {
				return;
			}
		}	else if (!Utilities.isArray(o)) {
			return;
		}


		// The visited check breaks reference cycles. An object is marked visited in
		// fetchObjectsReferencedBy, and only when it has references to follow.
		if (visitedHashTable.get(o) != null) {
			return;
		}

		countDeepFetch ++;

		GenericObject go = fetchOrMigrateObject(o);
		depthCountdown--;

		fetchObjectsReferencedBy(go, visitedHashTable, o,
				pendingHashTable, depthCountdown);
	}

	public static void deleteClass(String className) {
		ObjectManager session = assureCurrent();
		session.assureTransactionCompatible(7);
		ObjectManager session2 = session;
		if(session2 != null) {
			synchronized (session) {
				session.assureTransactionCompatible(7);
				session.sv.serverDeleteClass(className);
			}
		}
	}
	public static synchronized String describe(Object obj) {
		return assureCurrent().describeInternal(obj);
	}

	private String describeInternal(Object obj) {
		try {
			ObjectReference objRef = OT.findObjRef(obj);
			if (objRef == null)
				return "transient";
			else
				return ("{" +
						objRef.getDatabaseId() + ", " +
						objRef.getRawSegmentId() + ", " +
						objRef.getLocation() + ", " +
						objRef.getAFTypeCode() + ", " +
						objRef.getArrayDimensions() + ", " +
						objRef.getArrayElementCount() +
						(hasReadBarrier(obj, objRef) ? ", RB" : "") +
						(hasWriteBarrier(obj, objRef) ? ", WB" : "") + "}");
		} catch (ObjectException e){
			return "stale";
		}
	}

	/**
	 * Destroys a persistent object. C++ peers are deleted directly.
	 */
	public static void destroy(Object o) {
		if(o == null) return;

		// handle the C++ cases
		if (o instanceof ICPlusPlus) {
			((ICPlusPlus)o).delete();
			return;
		}
		// A transient IPersistent object is ignored, as is any other object when the thread has no
		// session.
		if (o instanceof IPersistent && isPersistent((IPersistent) o)) {
			assureCurrent().destroyObject(o);
			return;
		}
		if(isOTObject(o)) {
			ObjectManager session = findCurrent();
			if(session != null) {
				session.destroyObject(o);
			}
		}
	}

	// Destroy an object.
	private synchronized void destroyObject(Object o) {
		if (! isPersistentObject(o))
			return;		// not-persistent or stale

		if(tx != null || lastTransactionRetainType != ObjectStore.RETAIN_UPDATE)
			// don't need to do this check if we're in "easy abort" world
			// (no active transaction, previous transaction retained data)
			assureTransactionCompatible (7);

		ObjectReference objRef = getObjRef(o, true);
		if(o instanceof String && stringPool != null) {
			// The string leaves the pool so that a later equal string does not reuse the destroyed
			// reference.
			stringPool.remove((String) o, objRef);
		}
		// The local object state is changed before the server is asked to destroy the object.
		destroyObjectInternal(o, objRef);
		Database db = (Database) sv.getDatabase (objRef.getDatabaseId ());
		db.serverDestroyObject (objRef);
	}
	private void destroyObjectInternal(Object o, ObjectReference objRef)
	{
		// Objects created in this transaction keep their contents.
		if (! hasReadBarrier (o, objRef) &&
				! objRef.isNewlyPersistent()) {
			clearContents (o);
		}
		OT.adjustReadBarrier (o, objRef, true);
		OT.removeAssociation (o, true, true, true, true);
		// Only exported objects are kept for abort to restore.
		if (objRef.isExported()) {
			destroyedObjects.push (new ObjectAndReference(o, objRef));
		}
	}
	public static void destroyPeer(IPersistent peer) {
		assureCurrent().destroyPeerObject(peer);
	}

	private synchronized void destroyPeerObject(IPersistent peer) {
		// A segmentId of -3 marks a transient peer
		ObjectReference objRef = getObjRef(peer, true);
		// Transient peers can be destroyed without an update transaction.
		if(objRef.getRawSegmentId() != -3)
			assureTransactionCompatible (7);

		OT.adjustReadBarrier(peer, objRef, true);
		OT.removeAssociation(peer, true, true, true, true);
		if (objRef.isExported()) {
			destroyedObjects.push (new ObjectAndReference(peer, objRef));
		}
	}

	/**
	 * Indicates that a persistent object has been modified. An update must be
	 * in progress unless the previous transaction retained its objects with RETAIN_UPDATE.
	 */
	public static void dirty(IPersistent pobject) {
		ObjectManager mgr = assureCurrent();
		if (mgr.tx != null || mgr.lastTransactionRetainType != ObjectStore.RETAIN_UPDATE)
			// don't need to do this check if we're in "easy abort" world
			// (no active transaction, previous transaction retained data)
			mgr.assureTransactionCompatible(7);
		mgr.dirtyObject(pobject);
	}
	public static void dirty(Object obj) {
		ObjectManager s = findCurrent();
		// Without a session nothing happens.
		if (s != null) s.dirtyObject(obj);
	}
	private synchronized void dirtyObject(Object obj) {
		ObjectReference objRef = isPersistentObjectInternal(obj);
		if (objRef == null) return;
		// Outside a transaction, dirtying is allowed only after a RETAIN_UPDATE commit.
		boolean runStandAlone = (tx == null) && (lastTransactionRetainType == ObjectStore.RETAIN_UPDATE);
		if (!runStandAlone) assureTransactionCompatible(7);
		// Only an object that still has its write barrier is processed, so repeated dirty calls do
		// nothing more.
		if (hasWriteBarrier(obj, objRef)) {
			// C++ peers keep their write barrier.
			if((obj instanceof ICPlusPlus)) {
				return;
			}
			if (hasReadBarrier(obj, objRef)) {
				if (runStandAlone) {
					throw new
					ObjectException("Calling dirty() on a hollow object outside " +
							"a transaction is not allowed.");
				}
				// fetch the contents before the object becomes writable
				initializeObject(obj, true);
			}
			// exclusively lock the object on server
			if(ObjectStore.getLazyWriteLocking())
				assureDatabaseCompatible(dbOf(obj), 7);
			else
				sv.serverWriteLock(objRef);
			countDirty ++;
			// Reached after a server write lock or, with lazy write locking, after only the
			// database open mode has been checked.
			OT.makeWritable(obj);
		}
	}

	private void disableLazyObjectCreation() {
		createObjectsLazily = false;
	}
	/**
	 *  Make all refrences to <CODE>newObject</CODE> refer to
	 *  <CODE>oldObject</CODE>. Both objects must be persistent.
	 *  <CODE>newObject</CODE> is destroyed.
	 *
	 *  @param newObject This object is replaced by oldObject
	 *  @param oldObject This object takes the place of newObject
	 */
	private void doInstanceBecome(Object newObject, Object oldObject)	{

		assureTransactionCompatible(7);

		ObjectReference newObjRef;
		ObjectReference oldObjRef;

		if (newObject == null)
			Utilities.throwNullArgumentException("ObjectStore",
					"_instanceBecome", "otherObject");
		else if (oldObject == null)
			Utilities.throwNullArgumentException("ObjectStore",
					"_instanceBecome", "thisObject");

		// oldObject's contents are made resident before the references are swapped.
		fetchObject(oldObject, false);
		newObjRef = isPersistentObjectInternal(newObject);
		oldObjRef = isPersistentObjectInternal(oldObject);

		// both objects must be persistent
		if (oldObjRef == null || newObjRef == null)
			throw new ObjectNotPersistentException(
					"Both objects must be persistent in a call to ObjectStore._instanceBecome()");

		sv.serverInstanceBecome(newObjRef,oldObjRef);
		// remove the objRef's association with newObject
		// to enter a new association with oldObject

		//Save objref info and change ref association
		int location = newObjRef.location;
		int afcode = newObjRef.AFTypeCode;
		int avcode = newObjRef.AVTypeCode;
		// The location and type codes are saved before destroyObjectInternal removes newObject's
		// association.
		destroyObjectInternal(newObject,newObjRef);

		// dirtyObject must run while oldObject is still in the object table; after
		// removeAssociation it would find no reference and do nothing.
		dirtyObject(oldObject);
		OT.removeAssociation(oldObject, false, false, true, false);
		//restore objref info and change ref association
		oldObjRef.location = location;
		oldObjRef.AFTypeCode = afcode;
		oldObjRef.AVTypeCode = avcode;
		// oldObject now carries newObject's former location and type codes and is entered
		// writable, so it is treated as modified.
		OT.enterWritableAssociation(oldObjRef, oldObject);
		return ;
	}
	private void enableLazyObjectCreation() {
		createObjectsLazily = true;
		// The table is created once and kept; abort clears it.
		if(lazyArrayRefObjects == null)
			lazyArrayRefObjects = new Hashtable(53);
	}
	//从一个对象直接编码到Java传过来的Buffer里面。
	void encodeImmediateObject(byte[] p,int elemIndex,Object obj){
		Utilities.encodeWrapperObject(objectAccess,p,elemIndex,obj);
	}

	/**
	 * Writes any update to an Object back to the server, and potentially evicts
	 * its contents from memory.
	 * @param obj a database object
	 * @param retain ObjectStore.RETAIN_READONLY, ObjectStore.RETAIN_HOLLOW, or ObjectStore.RETAIN_STALE
	 */
	public static void evict(IPersistent obj, int retain){
		// RETAIN_UPDATE is rejected for eviction.
		checkRetain(retain, false);
		if(!isPersistent(obj))return;
		ObjectManager mgr = assureCurrent();
		synchronized(mgr) {
			// Without a transaction nothing is written back; the outside-transaction path only
			// clears and hollows.
			if(mgr.tx == null)
				mgr.evictObjectOutsideTransaction(obj, retain);
			else
				mgr.evictObject(obj, retain);
		}
	}
	/**
	 * Writes any updates to an object or peer back to the server and optionally
	 * evicts its contents from memory.
	 * @param obj an object or peer
	 * @param retain ObjectStore.RETAIN_READONLY, ObjectStore.RETAIN_HOLLOW, or ObjectStore.RETAIN_STALE.
	 */
	public static void evict(Object obj, int retain) {
		if(obj instanceof IPersistent) {
			evict((IPersistent) obj, retain);
			return;
		}
		checkRetain(retain, false);
		if(isOTObject(obj)){
			ObjectManager mgr = findCurrent();
			if(mgr != null) {
				synchronized(mgr) {
					if(mgr.tx == null)
						mgr.evictObjectOutsideTransaction(obj, retain);
					else
						mgr.evictObject(obj, retain);
				} // synch
			} // mgr
		} // is otobject
	}

	public static void evictAll( int retain){
		checkRetain(retain, false);
		ObjectManager mgr = findCurrent();
		if(mgr != null) {
			synchronized(mgr) {
				boolean noTx = mgr.tx == null;
				if(!noTx) {
					// Inside a transaction every dirty object is first written by a commit pass
					// that skips the schema commit; under RETAIN_READONLY nothing more is done.
					mgr.commitInternal(retain, true);
					if(retain == ObjectStore.RETAIN_READONLY) return;
				}

				Enumeration objects = mgr.OT.getObjects();
				while (objects.hasMoreElements()) {
					Object obj = objects.nextElement();
					if(noTx)
						mgr.evictObjectOutsideTransaction(obj, retain);
					else
						mgr.evictObject(obj, retain);
				}

			}
		}
	}

	private final ObjectReference evictNewObject(Object obj, int dbId, int segId) {
		ObjectReference objRef = null;
		GenericObject go = null;
		try {
			// tmpRef is a scratch reference at location 0; the reference kept for the object comes
			// from findObjRef or from createFullObject.
			ObjectReference tmpRef = ObjectReference.create(dbId, segId, 0,
					schemaManager.getAFTypeCode(obj), computeArrayElementCount(obj));

			if (isPrefetchedObject(obj)) {
				go = GenericObject.allocate(this, tmpRef);
			} else {
				go = GenericObject.softAllocate(this, tmpRef);
				// A null from softAllocate returns null, and associateObjectRef then falls back to
				// a placeholder from noteAsPersistent.
				if(go == null)
					return objRef;
			}

			flushContents(obj, go);
			// flushContents can reach obj again through a reference cycle. associateObjectRef then
			// skips lazy creation, because obj is marked lazy, and gives it a placeholder through
			// noteAsPersistent. In that case the contents are stored into that existing reference
			// instead of creating a second object.
			objRef = findObjRef(obj);
			if (objRef != null) {
				go.objRef = objRef;
				go.store(obj);
				OT.adjustReadBarrier(obj, objRef, false);
			} else {
				countMigrateFull ++;
				go.createFullObject(obj);
				objRef = go.objRef;
				OT.enterAssociation(objRef, obj, false);
				// Every object counted here must have its newly persistent flag cleared in
				// finalizeCommit, which decrements the count and throws if it goes negative.
				newObjectCount ++;
				objRef.setNewlyPersistent(true);
			}
		} catch(ObjectNotPersistenceCapableException onpce) {
			// appendPath adds each enclosing class name as the exception passes out of nested
			// flushes, so it records the chain of objects that led to the failure.
			onpce.appendPath(obj.getClass().getName());
			throw onpce;
		} finally {
			if (go != null) go.deallocate();
		}
		return objRef;
	}

	private void evictObject(Object obj, int retain){
		if(!isPersistentObject(obj)) return;
		evictObjectChanges(obj);
		adjustReadBarrier(obj, null, retain);
		countEvict ++;

		// Under RETAIN_STALE unexported objects also lose their association; exported ones keep
		// it.
		if(retain == ObjectStore.RETAIN_STALE &&
				!getObjRef(obj, true).isExported()) {
			// remove association if the object is not exported.
			OT.removeAssociation(obj, false, false, true);
		}

	}
	private void evictObjectChanges(Object obj) {
		ObjectReference objRef = getObjRef(obj, true);
		// if dirty,  
		if (!hasWriteBarrier(obj, objRef))
		{
			GenericObject go = null;
			try {
				go = GenericObject.allocate(this, objRef);
				flushContents(obj, go);
				go.store(obj);
				OT.adjustReadBarrier(obj, objRef, false);
			} catch(ObjectNotPersistenceCapableException onpce) {
				onpce.appendPath(obj.getClass().getName());
				throw onpce;
			} finally {
				if (go != null) go.deallocate();
			}
		}
	}
	private void evictObjectContents(Object obj, int retain){
		evictObjectChanges(obj);
		adjustReadBarrier(obj, null, retain);
	}
	private void evictObjectOutsideTransaction(Object obj, int retain) {
		// RETAIN_READONLY leaves the object untouched outside a transaction.
		if(!isPersistentObject(obj) || retain == ObjectStore.RETAIN_READONLY) {
			return;
		}

		// Contents are cleared without being written back, so changes made since the last commit
		// are lost.
		clearContents(obj);
		ObjectReference objRef = getObjRef(obj, true);
		OT.adjustReadBarrier(obj, objRef, true);

		if (retain == ObjectStore.RETAIN_STALE &&!objRef.isExported()) {
			OT.removeAssociation(obj, false, false, true);
		}
	}

	/**
	 * Exports a persistent object.
	 */
	public static void export(Object obj) {
		ObjectManager mgr = assureCurrent();
		mgr.assureTransactionCompatible(7);
		mgr.exportObject(obj);
	}
	private synchronized void exportObject(Object obj) {
		ObjectReference objRef = getObjRef (obj, true);
		boolean writable, hasRB;
		// Exporting an already exported object does nothing.
		if (objRef.isExported()) return;

		// disallow export for C++ objects
		if ((obj instanceof ICPlusPlus) &&
				!((ICPlusPlus) obj).exportable()) {
			throw new ObjectException("Attempt to export a C++ peer object.");
		}

		// perform pre-export processing for all persistent objects in the
		// containing segment
		flushLazyReferencesInSegment(objRef.getDatabaseId(), objRef.getSegmentId());

		Database db = (Database) sv.getDatabase(objRef.getDatabaseId());

		// Write and read state are captured before the association is replaced, so the exported
		// reference is entered in the same state.
		writable = !hasWriteBarrier(obj, objRef);
		hasRB = hasReadBarrier(obj, objRef);

		ObjectReference exportRef = db.serverExportObject(objRef);

		// remove old association and establish a new association
		OT.removeAssociation(obj, false, false, true, true);
		if(writable) {
			OT.enterWritableAssociation(exportRef, obj);
		} else {
			OT.enterAssociation(exportRef, obj, hasRB);
		}

		// The flags carry over so that abort and finalizeCommit treat the exported object as new
		// in this transaction.
		exportRef.setNewlyPersistent(objRef.isNewlyPersistent());
		exportRef.setNewlyExported(true);
	}
	public static void fetch(IPersistent pobject) {
		ObjectManager s = assureCurrent();
		s.assureTransactionCompatible(6);
		s.fetchObject(pobject, false);
	}

	public static void fetch(Object obj) {
		ObjectManager s = findCurrent();
		if (s != null) s.fetchObject(obj, false);
	}

	/**
	 * Fetches the object's contents if it is hollow.
	 */
	public final void fetchObject(Object obj){
		fetchObject(obj, false);
	}

	private synchronized void fetchObject(Object obj, boolean force) {
		ObjectReference objRef = isPersistentObjectInternal(obj);
		if (objRef == null) return;
		// A readable object is fetched again only when force is true, as forceFetchObject passes.
		if (!force && !hasReadBarrier(obj, objRef)) return;
		assureTransactionCompatible(6);
		// C++ peers are not fetched, although the transaction is still checked.
		if(obj instanceof ICPlusPlus) return;

		countFetch ++;
		initializeObject(obj, true);
		OT.adjustReadBarrier(obj, objRef, false);
	}
	private void fetchObjectsReferencedBy(GenericObject go,
			IdentitySet visited, Object obj, IdentitySet pending, int gen) {
		ObjectReferencesEnumeration objEnum = null;

		try {
			objEnum = schemaManager.getObjectReferencesEnumeration(
					go.AVTypeCode, go.objRef.getArrayElementCount());

			if (objEnum == null || !objEnum.hasMoreElements())
				return;

			// Mark the object visited!
			visited.put(obj);

			Object refObj;

			while (objEnum.hasMoreElements()) {
				int elementIndex = objEnum.nextElement();
				// Lazy references are not followed, so deep fetch stops at them.
				if(objEnum.isLazyRef()) continue;
				refObj = createObjectFromObjRef (go.rep, elementIndex);
				if (refObj != null) {
					deepFetchObject(refObj, visited, pending, gen);
				}
			}
		} finally {
			// go came from fetchOrMigrateObject and is released here on every path, including the
			// early return.
			go.deallocate ();
		}
	}
	private GenericObject fetchOrMigrateObject(Object obj) {
		GenericObject go = null;
		ObjectReference objRef = null;
		objRef = getObjRef(obj, true);
		// flush the contents if readable, otherwise fetch them
		if( ! hasReadBarrier(obj, objRef)) {
			go = GenericObject.allocate(this, objRef);
			// Flushing a readable object captures its in-memory state, unsaved changes included,
			// so the references followed are the ones the program sees.
			flushContents(obj, go);
			// make sure the typecode is properly set
			go.objRef.AVTypeCode = go.AVTypeCode;
		} else {
			assureTransactionCompatible(6);
			// The GenericObject is kept (releaseWriteLock false) so the caller can enumerate its
			// references; the caller must deallocate it.
			go = initializeObject(obj, false);
			OT.adjustReadBarrier(obj, false);
		}
		return go;
	}

	private Object fetchStringOrWrapper(ObjectReference objRef, int afTypeCode)
	{
		GenericObject go = null;
		Object obj = null;
		try {
			go = GenericObject.allocate(this, objRef);
			go.fetch();
			if (afTypeCode == 12648463) {
				final int strLength = go.objRef.getArrayElementCount();

				// decodeString accepts the char buffer so we don't have to create a temporary
				// object just to decode the string
				byte[] p = go.rep;
				// charBuffer is reused across calls and grown to a multiple of 128, so a 130-char
				// string gets a 256-char buffer. decodeString receives strLength, so the extra
				// capacity is ignored.
				final char[] charBuf = (strLength <= charBuffer.length ?
						charBuffer :	(charBuffer = new char[(strLength+127)&~127]));
				obj = ObjectAccess.decodeString(p, 0, strLength, charBuf);
			} else {
				obj = Utilities.decodeWrapperObject(go, afTypeCode);
			}
		} finally {
			if ( go != null ) go.deallocate();
		}
		return obj;
	}

	/**
	 * Final processing after calling commit on the server:
	 */
	void finalizeCommit(int retainType) {
		// Under RETAIN_STALE every object is visited, because unexported ones are dropped; other
		// retain types only need the readable objects.
		WeakCache.WeakCacheEnumeration objects = (retainType == ObjectStore.RETAIN_STALE ? OT.getObjects() : OT.getReadableObjects());
		boolean finalizeAll = !(retainType == ObjectStore.RETAIN_READONLY || retainType == ObjectStore.RETAIN_UPDATE);
		// Under RETAIN_READONLY and RETAIN_UPDATE the loop stops once every object created in this
		// transaction has lost its newly persistent flag.
		while (objects.hasMoreElements() && (newObjectCount > 0 || finalizeAll)) {
			Object o = objects.nextElement();
			ObjectReference objRef = (ObjectReference) objects.currentKey();

			if(objRef.isNewlyPersistent()) {
				objRef.setNewlyPersistent(false);
				newObjectCount --;
			}

			if (finalizeAll)
				finalizeObject(o, retainType, objRef);
		}

		// A negative count means more newly persistent flags were cleared than objects were
		// counted as new.
		if (newObjectCount < 0) {
			throw new FatalInternalException("Unexpected new object count:" + newObjectCount);
		}

		// Clear saved objects as they can't be un-destroyed
		destroyedObjects.removeAllElements ();
		if (retainType == ObjectStore.RETAIN_STALE) {
			OT.forgetStaleObjects();
		}
		if (retainType == ObjectStore.RETAIN_STALE || retainType == ObjectStore.RETAIN_HOLLOW) {
			OT.readableObjectCleanup(true);
		}	

		// begin() reads this, and so do dirty and destroy, which allow work outside a transaction
		// only after a RETAIN_UPDATE commit.
		lastTransactionRetainType = retainType;

		tx = null;

		// discard any strings in the pool of persistent string
		if(stringPool != null)
			stringPool.reset();
	}
	private void finalizeObject(Object obj, int retainType, ObjectReference objRef) {
		adjustReadBarrier(obj, objRef, retainType);
		if (retainType == ObjectStore.RETAIN_STALE) {
			if (!objRef.isExported()) {
				// Transient peers (raw segment -3) keep their association even under RETAIN_STALE.
				if(objRef.getRawSegmentId() != -3)
					OT.removeAssociation(obj, false, false, true, true);
			} else if (objRef.isNewlyExported()) {
				// Exported objects keep their association; only the newly exported flag is
				// cleared, so a later abort no longer treats them as new.
				objRef.setNewlyExported(false);
			}
		}
	}
	private static ObjectManager findCurrent() {
		return (ObjectManager)Session.getCurrent();
	}
	/**
	 * Finds the object reference associated with a specified object
	 *
	 * @param obj
	 *            An object without regard to its persistence or staleness
	 *
	 * @return The associated object reference, or null if obj is transient
	 */
	ObjectReference findObjRef(Object obj){
		return OT.findObjRef(obj);
	}
	/**
	 * Returns the object reference associated with a specified object.
	 *
	 * @param object
	 *            An object
	 *
	 * @param alloc
	 *            Passed on to the object table
	 *
	 * @return The object reference, or null
	 */
	ObjectReference findObjRef(Object object, boolean alloc) {
		return OT.findObjRef(object, alloc);
	}
	/**
	 *
	 * Return the object the object table holds for ref.
	 */
	public Object findObject(ObjectReference ref){
		return OT.findObject(ref);
	}
	/**
	 * Flushes contents to the segment associated with a specified GenericObject
	 * @param obj
	 *            A first class object
	 *
	 * @param go
	 *            The GenericObject containing state to be written
	 *
	 * @exception COM.zenvenix.ObjectNotPersistenceCapableException
	 *                The object is not persistence-capable
	 */
	void flushContents(Object obj, GenericObject go) {
		countFlushContents ++;
		if (obj instanceof IPersistent) {
			// The previous value is restored in finally, so a flush nested inside another flush
			// leaves the outer object's reference in place for segmentOfpreFlushContentsObject.
			ObjectReference saved = flushedObjectReference;
			try {
				IPersistent po = (IPersistent) obj;
				flushedObjectReference = go.getObjRef();
				po.preFlushContents();
				po.flushContents(go);
			} finally {
				flushedObjectReference = saved;
			}
		} else if (obj instanceof String) {
			final String string = (String) obj;
			final int strLength = string.length();
			final char[] charBuf = getChars(string, strLength);
			byte[] p = go.rep;
			// getChars returns the shared charBuffer, so the chars must be encoded before any
			// other call that reuses the buffer. The string is written at offset 0 of the
			// GenericObject data.
			ObjectAccess.encodeString(p, 0, charBuf, strLength);

		} else if (Utilities.isArray(obj)) {
			objectAccess.encodeArrayContents(go, obj);
		} else if (Utilities.isPrimitiveWrapperInstance(obj)) {
			Utilities.encodeWrapperObject(go, obj);
		} else {
			throw new ObjectNotPersistenceCapableException(obj);
		}
	}

	private void flushLazyReferencesInSegment(int dbId, int segId) {
		// Pass 0 walks readable objects, pass 1 writable ones.
		for (int i = 0; i < 2; i++) {
			WeakCache.WeakCacheEnumeration objects = i == 0 ?
					OT.getReadableObjects() : OT.getWritableObjects();

					while (objects.hasMoreElements()) {
						Object obj = objects.nextElement();
						ObjectReference objRef = (ObjectReference) objects.currentKey();
						if (objRef == null ||
								objRef.getDatabaseId() != dbId ||
								objRef.getSegmentId() != segId)
							continue;

						if (objRef.isArray())
							continue;

						// hollow the object if it isn't a primitive wrapper and has lazy references
						int typecode = objRef.getAFTypeCode();
						// Type codes 102 through 116 are skipped, the same range isPrefetched
						// fetches whole.
						if (typecode < 102 ||
								(typecode > 116))	{
							if (schemaManager.getClassInfo(
									objRef.getAFTypeCode()).getHasLazyRefs()) {
								// RETAIN_HOLLOW writes back a writable object's changes before
								// hollowing it.
								evictObject(obj, ObjectStore.RETAIN_HOLLOW);
							}
						}
					}
		}
	}
	/**
	 * The internal version of fetch() that fetches the object even if it is already readable.
	 * This code is useful when we know that the object has changed outside of this session
	 * and we want to refresh our copy.
	 */

	public void forceFetchObject(Object obj){
		fetchObject(obj, true);
	}

	private void forgetLazyObject(Object obj) {
		if(obj instanceof IPersistent) {
			Persistent.setLazyObject((IPersistent) obj, false);
		} else if (obj instanceof Object[]) {
			lazyArrayRefObjects.remove(obj);
		}
	}

	void forgetObjectsInDatabase(int databaseId, boolean destroy,
			boolean retainAsTransient) {
		if(stringPool != null) stringPool.reset();
		// Set to TRUE if the last transaction did not retain its objects readonly or for update.
		boolean inTransaction = ! (lastTransactionRetainType == ObjectStore.RETAIN_UPDATE ||
				lastTransactionRetainType == ObjectStore.RETAIN_READONLY);

		// retainAsTransient is accepted only when the last commit used RETAIN_UPDATE or
		// RETAIN_READONLY.
		if(inTransaction && retainAsTransient) {
			throw new ObjectStoreException("Attempt to call Database.close(retainAsTransient), but\n"+
					"the most recent call to Transaction.commit() did not\n" +
					"specify ObjectStore.RETAIN_UPDATE or ObjectStore.RETAIN_READONLY.");
		}

		WeakCache.WeakCacheEnumeration objects = OT.getObjects();
		while (objects.hasMoreElements()) {
			Object obj = objects.nextElement();
			ObjectReference objRef = (ObjectReference) objects.currentKey();
			if (objRef.getDatabaseId() != databaseId)
				continue;
			if (destroy) {
				destroyObjectInternal (obj, objRef);
			} else {
				// With retainAsTransient the fourth argument is false.
				OT.removeAssociation (obj, false, false, !retainAsTransient);
			}
			if(retainAsTransient && (obj instanceof IPersistent)) {
				// This object will remain behind as a transient object, need to clear its
				// persistent fields
				IPersistent pobj = (IPersistent) obj;
				pobj.ODIsetState ((byte) 0);
				pobj.ODIsetRef (null);
			}
		}
	}

	int forgetObjectsInSegment(int dbId, int segId, boolean destroy) {

		if(stringPool != null) stringPool.reset();
		Enumeration objects = OT.getObjects();
		int count = 0;
		while (objects.hasMoreElements()) {
			Object obj = objects.nextElement();
			ObjectReference objRef = findObjRef(obj);
			// The database is checked before the export test, and the segment after it.
			if (objRef == null || objRef.getDatabaseId() != dbId) continue;
			// exported objects are kept unless they are destroyed
			if (!destroy && objRef.isExported()) continue;
			if (objRef.getSegmentId() != segId) continue;
			count ++;
			// destroy the object or remove the association with this session
			if(destroy) {
				destroyObjectInternal(obj, objRef);
			} else {
				OT.removeAssociation(obj, false, false, true, true);
			}
		}
		// Number of objects in the segment that were forgotten or destroyed.
		return count;
	}
	public int forgetRetainedObjectsInSegment(int databaseId, int segId) {
		// After RETAIN_STALE no objects were retained, so nothing is forgotten and 0 is returned.
		if (lastTransactionRetainType == ObjectStore.RETAIN_STALE)
			return 0;
		return forgetObjectsInSegment(databaseId, segId, false);
	}
	/**
	 * Returns the auto-open mode of the current session.
	 */
	public static int getAutoOpenMode() {
		ObjectManager session = assureCurrent();
		synchronized(session){
			return ((ObjectManager)session).sv.serverGetAutoOpenMode();
		}
	}
	/**
	 *  The buckets whose union must contain the objectTable.
	 */
	public Enumeration getBuckets(){
		return OT.getBuckets();
	}
	private char[] getCharBuffer(int min) {
		if (min > charBuffer.length)
			charBuffer = new char[(min+127)&~127];
		return charBuffer;
	}
	/**
	 * Return a Java string as a char[], copied into the shared char buffer.
	 * @param string Java String
	 * @param length string length
	 * @return char[] with string contents
	 */
	private char[] getChars(final String string, final int length) {
		// is the current buffer too small to hold the string?
		if (length > charBuffer.length) {
			// Grown to the next multiple of 128: a 200-char string gets a 256-char buffer.
			charBuffer = new char[(length+127)&~127];
		}
		// The shared buffer is returned, not a copy; only the first length chars are valid and the
		// next call overwrites them.
		final char[] ret = charBuffer;
		string.getChars(0, length, ret, 0);
		return ret;
	}
	public synchronized int getClassAFTypeCode(String className) {
		return schemaManager.getClassAFTypeCode(className);
	}
	public synchronized Properties getCounters(boolean clear) {
		assureActive("getCounters");
		Properties p = new Properties();
		StringBuffer sb = new StringBuffer("COM.zenvenix.imp.ObjectManager.count");
		Utilities.putIntegerProperty(p, sb, "Fetch", countFetch);
		Utilities.putIntegerProperty(p, sb, "DeepFetch", countDeepFetch);
		Utilities.putIntegerProperty(p, sb, "Dirty", countDirty);
		Utilities.putIntegerProperty(p, sb, "Evict", countEvict);
		Utilities.putIntegerProperty(p, sb, "Commit", countCommit);
		Utilities.putIntegerProperty(p, sb, "Abort", countAbort);
		Utilities.putIntegerProperty(p, sb, "FlushContents", countFlushContents);
		Utilities.putIntegerProperty(p, sb, "ClearContents", countClearContents);
		Utilities.putIntegerProperty(p, sb, "InitializeContents", countInitializeContents);
		Utilities.putIntegerProperty(p, sb, "Create", countCreate);
		Utilities.putIntegerProperty(p, sb, "MigrateExported", countMigrateExported);
		Utilities.putIntegerProperty(p, sb, "MigrateEmpty", countMigrateEmpty);
		Utilities.putIntegerProperty(p, sb, "MigrateFull", countMigrateFull);
		Utilities.putIntegerProperty(p, sb, "ResolveLazyRefs", countResolveLazyRefs);
		Utilities.putIntegerProperty(p, sb, "GetLazyRefs", countGetLazyRefs);
		// Values are read before the reset, so a clearing call returns the counts accumulated up
		// to it.
		if (clear) {
			countFetch = 0;
			countDeepFetch = 0;
			countDirty = 0;
			countEvict = 0;
			countCommit = 0;
			countAbort = 0;
			countFlushContents = 0;
			countClearContents = 0;
			countInitializeContents = 0;
			countCreate = 0;
			countMigrateExported = 0;
			countMigrateEmpty = 0;
			countMigrateFull = 0;
			countResolveLazyRefs = 0;
			countGetLazyRefs = 0;
		}
		sv.serverGetCounters(p, clear);
		return p;
	}
	public Database getDatabase(int dbId) {
		return sv.getDatabase(dbId);
	}
	public static int getDefaultClassAVTypeCode(String className) {
		ObjectManager session = assureCurrent();
		synchronized(session){
			int classCode = session.schemaManager.getClassAFTypeCode(className);
			return session.schemaManager.getDefaultAVTypeCode(classCode);
		}
	}
	IPersistent getEmbeddedObject(byte[] p, int offset, IPersistent po) {
		int avTypeCode = schemaManager.getAVTypeCode(po);
		GenericObject go = GenericObject.allocateEmbedded(this, null, avTypeCode);
		System.arraycopy(p, offset, go.getData(), 0, Math.min(p.length, go.getData().length));
		initializeContents(po, go);
		go.deallocate();
		return po;
	}
	public static Object getExtRef(ExternalReference extref) {
		ObjectManager t = assureCurrent();
		t.assureTransactionCompatible(6);
		Object o = t.getExtRefObject(extref);
		return o;
	}
	private Object getExtRefObject(ExternalReference extref) {
		Database database = (Database) extref.getDatabase();
		int segmentId = extref.getSegmentId();
		int location = extref.getLocation();
		// (null, -1, -1) is what setExtRefObject writes for a null object, and it reads back as
		// null.
		if (database == null && segmentId == -1 && location == -1) {
			return null;
		}
		if (database != null && segmentId >= 0) {
			return getObject(database, segmentId, location);
		}

		// Any other combination with no database or a negative segment id is rejected.
		throw new ObjectNotFoundException("Invalid ExternalReference contents " +
				database + " " + segmentId + " " + location);
	}
	/**
	 * Checks the value of the property
	 * <code>COM.zenvenix.GC.assertNoRetainedReferences</code>
	 * .
	 *
	 * If the property has a value of "
	 * <code>true</code> " (ignoring case)
	 * then this method returns
	 * <code>true</code>
	 * ; otherwise, it returns
	 * <code>false</code>
	 * .
	 *
	 * @return true if the GC.assertNoRetainedReferences property is currently in effect.
	 */
	public final boolean getGCAssertNoRetainedReferences() {

		return getProperty("COM.zenvenix.GC.assertNoRetainedReferences", "false")
				.equalsIgnoreCase("true");
	}

	public Object getJavaReference(ObjectReference reference1)
	{
		int referenceSize = objectAccess.referenceSize;
		// The reference is encoded into a scratch buffer so the byte-based lookup below can be
		// reused.
		byte[] p = new byte[referenceSize];
		objectAccess.encodeObjRef(p, 0, reference1);
		return getJavaReference(p, 0);
	}
	public Object getJavaReference(byte[] p,int elemIndex){
		if (!objectAccess.isNull(p, elemIndex)) {
			// A resident object is returned as is, so each persistent object maps to one Java
			// object in this session; only a miss creates a hollow one.
			Object ref = OT.findObject(objectAccess, p, elemIndex);
			if (ref == null) {
				return createHollowObject(p, elemIndex);
			}
			return ref;
		}
		return null;
	}
	public static int getLazyRef(Object obj, COM.zenvenix.Segment seg) {
		ObjectManager session = assureCurrent();
		session.assureTransactionCompatible(6);
		return session.getLazyRefInternal(obj,
				((Database)seg.getDatabase()).getDatabaseId(), seg.getSegmentId(), true);
	}
	/**
	 * Returns a lazy reference to an object.
	 */
	public synchronized int getLazyRefInternal(Object obj, int dbId, int segId, boolean doCreate) {
		if (obj == null) {
			// Integer.MIN_VALUE stands for a null object, and resolveLazyRefInternal maps it back
			// to null.
			return Integer.MIN_VALUE;
		}

		countGetLazyRefs ++;
		ObjectReference objRef = getObjRef(obj, false);
		int lazyRef = sv.getLazyReference(objRef, dbId, segId, doCreate);
		return lazyRef;
	}
	/**
	 * Checks the property <code>COM.zenvenix.migrateUnexportedStrings</code>
	 * (default "true").
	 */

	public final boolean getMigrateUnexportedStrings() {
		return getProperty("COM.zenvenix.migrateUnexportedStrings", "true").equalsIgnoreCase("true");
	}

	/**
	 * A convenience method which calls <code>getObjRef</code> specifying
	 * true for its argument.
	 *
	 * @param object
	 *            An object without regard to its persistence or staleness
	 *
	 * @return The associated object reference
	 *
	 * @exception COM.zenvenix.ObjectNotPersistentException
	 *                The object is not persistent
	 * @exception COM.zenvenix.ObjectNotPersistenceCapableException
	 *                The object is not persistence capable
	 */
	public final ObjectReference getObjRef(Object object) {
		return getObjRef(object, true);
	}
	/**
	 * Obtains the object reference associated with a specified object
	 *
	 * @param obj
	 * An object without regard to its persistence or staleness
	 * @param allowOR
	 * 			Passed on to the object table
	 *
	 * @return The associated object reference
	 *
	 * @exception COM.zenvenix.ObjectNotPersistentException
	 *                The object is not persistent
	 * @exception COM.zenvenix.ObjectNotPersistenceCapableException
	 *                The object is not persistence capable
	 */
	public ObjectReference getObjRef(Object obj, boolean allowOR) {
		ObjectReference objRef = OT.findObjRef(obj, allowOR);
		if (objRef == null) {
			// Arrays, strings and wrappers can be persistent, so a missing reference for them
			// means not persistent; any other class without a reference is not
			// persistence-capable.
			if (obj instanceof IPersistent) {
				ClassInfo.get(obj.getClass().getName());
				throw new ObjectNotPersistentException(obj);
			} else if (Utilities.isArray(obj) || isPrefetchedObject(obj)) {
				throw new ObjectNotPersistentException(obj);
			} else {
				throw new ObjectNotPersistenceCapableException(obj);
			}
		} else {
			return objRef;
		}
	}
	/**
	 * Returns the object at the given segment and location of a database.
	 *
	 * @param db
	 * @param segmentId
	 * @param location
	 *
	 * @return The object associated with the specified arguments
	 */
	public synchronized Object getObject(Database db, int segmentId, int location) {
		assureTransactionCompatible(6);
		db.checkCurrent();
		byte[] p = sv.serverGetExtRef(db.getDatabaseId(),segmentId,location);
		return getJavaReference(p, 0);
	}

	public static ObjectReference getObjectReference(Object obj) {
		ObjectManager s = assureCurrent();
		synchronized(s){
			return s.getObjRef(obj, true);
		}
	}
	/**
	 * Returns the value of the property indicated by the specified key,
	 * from the session's properties or else from the system properties.
	 */
	public String getProperty(String key, String defaultvalue){
		String value = null;

		// Using values from the user specified Properties.
		if( plist != null ){
			// Session properties take precedence over system properties.
			value = plist.getProperty(key);
			if( value != null )
				return value;
		}
		try {
			return System.getProperty(key, defaultvalue);
		} catch (SecurityException se) {
			return defaultvalue;
		}
	}
	boolean hasReadBarrier(Object obj, ObjectReference objRef)
	{
		// IPersistent objects carry their barriers themselves; other objects keep them in their
		// ObjectReference.
		if(obj instanceof IPersistent)
			return Persistent.hasReadBarrier ((IPersistent) obj);
		return objRef.hasRB();
	}
	boolean hasWriteBarrier(Object obj, ObjectReference objRef)
	{
		if(obj instanceof IPersistent)
			return Persistent.hasWriteBarrier ((IPersistent) obj);
		return objRef.hasWB();
	}

	public synchronized boolean inTransaction() {
		assureActive("check for transaction in progress in");
		if (tx == null)
			return false;
		else
			return true;
	}

	/**
	 * If the current thread is not associated with a session,
	 * a new session with the specific host is created for this thread.
	 *
	 * @param hostName
	 *            The host computername running the ObjectStore server
	 * @return  Session is created, return true,
	 *				  Session already exists, return false,
	 * @exception IllegalArgumentException
	 *            if the current thread's session was created with a different host
	 */
	public static boolean initialize(String hostName, Properties properties) {
		Session globalSession = Session.getGlobal();
		ObjectManager session = findCurrent();
		// A thread without a session may not create one while a global session is active.
		if(globalSession != null && session == null)
			throw new ObjectStoreException(
					"Attempt to call ObjectStore.initialize() from a thread that is not associated "+
							"with a session while there is an active global session.");

		if(session == null) {
			Session newSession = Session.create(hostName, properties);
			newSession.join();
		} else if ((hostName == null && session.serverHost != null)
				|| (hostName != null && (session.serverHost
						== null || !hostName.equals(session.serverHost)))) {

			throw new IllegalArgumentException("Attempt to call ObjectStore.initialize() from a "
					+ "thread that is already associated with a session that was created with a " +
					"different host.  The host argument was " + hostName + " but session " +
					session.getName() + " was created with host " +
					session.serverHost + ".");
		} else {
			// Reached when the hosts match, two nulls counting as a match; the existing session is
			// kept and false is returned.
			return false;
		}
		return true;
	}

	/**
	 * Obtain the session for specified thread and associate with the
	 * current thread.
	 * @param thread
	 *            The thread that obtains a session
	 */
	public static boolean initialize(Thread thread) {
		return maybeJoinInternal(thread);
	}
	/**
	 * Calls the object-specific initializeContents() and postInitializeContents().
	 *
	 */

	private void initializeContents(Object obj, GenericObject go) {
		countInitializeContents ++;
		if (obj instanceof IPersistent) {
			IPersistent po = (IPersistent) obj;
			po.initializeContents(go);
			po.postInitializeContents();
		} else if (Utilities.isArray(obj)) {
			objectAccess.decodeArrayContents(go, obj);
		} else if (isPrefetchedObject(obj)) {
			throw new FatalInternalException(
					"Strings and primitive wrapppers are always pre-fetched and should not require initialization.");
		} else {
			throw new ObjectNotPersistenceCapableException(obj);
		}
	}

	private GenericObject initializeObject(Object obj, boolean releaseWriteLock){
		ObjectReference objRef = null;

		objRef = getObjRef (obj, true);
		GenericObject go = GenericObject.allocate (this, objRef);
		boolean initialized = false;
		try {
			try {
				go.fetch();
			} catch(DatabaseNotOpenException dnoe) {
				// Retry the call to go.fetch() if automatic open is on.
				int databaseOpenMode = ObjectStore.getAutoOpenMode();
				// With auto-open mode 99 the exception propagates; otherwise the database is opened in
				// that mode and the fetch is retried once.
				if (databaseOpenMode == 99) {
					throw dnoe;
				}
				((Database) sv.getDatabase (go.getObjRef ().getDatabaseId ())).open
				(databaseOpenMode);
				go.fetch();
			}
			// In case ref.AVTypeCode wasn't preset from other side.
			objRef.AVTypeCode = go.AVTypeCode;

			initializeContents(obj, go);
			initialized = true;
		} finally {
			if (!initialized) go.deallocate();
		}
		// When releaseWriteLock is true the GenericObject is released and null is returned;
		// otherwise the caller owns it and must deallocate it.
		if(releaseWriteLock)
		{
			go.deallocate();
			return null;
		}
		return go;
	}
	/**
	 * Make all references to <CODE>newObject</CODE> refer to
	 * <CODE>oldObject</CODE>. Both objects must be persistent.
	 * @param newObject This object is replaced by oldObject
	 * @param oldObject This object takes the place of newObject
	 */
	public static void instanceBecome(Object newObject, Object oldObject){
		ObjectManager session = assureCurrent();
		session.assureTransactionCompatible(7);
		ObjectManager session2 = session;
		if(session2 != null) {
			synchronized(session) {
				session.doInstanceBecome(newObject, oldObject);
			}
		}
	}
	/**
	 *  Returns <CODE>TRUE</CODE> if the specified object is known to be
	 *  destroyed.
	 *
	 * @param obj An object
	 * @return <CODE>TRUE</CODE> if the specified object is destroyed
	 */
	public static boolean isDestroyed(Object obj) {
		if (obj == null)
			return false;	// null can't be deleted!

		// Most objects will be first class objects, so we
		// get rid of them here.
		ObjectReference objRef;
		if (obj instanceof IPersistent)
		{
			IPersistent pobj = (IPersistent) obj;
			objRef = pobj.ODIgetRef ();
		}
		else if (isOTObject(obj))
		{
			ObjectManager s = findCurrent();
			if(s == null)
				return false;
			synchronized(s){
				objRef = s.OT.findObjRef(obj, false, false);
			}
		}	else	{
			return false;
		}

		if (objRef == null)
			return false;

		return objRef.isDestroyed ();
	}
	/**
	 * Returns <code>true</code> if this object has been exported.
	 *
	 * @param obj
	 *            A persistent object
	 */
	public static boolean isExported(Object obj) {
		ObjectManager s = assureCurrent();
		s.assureTransactionCompatible(6);
		return s.isExportedObject(obj);
	}
	private synchronized boolean isExportedObject(Object obj) {
		ObjectReference objRef = getObjRef(obj,true);
		return objRef.isExported();
	}
	/**
	 * Determines if a specified object contains no resident copy of the actual data
	 *
	 * @param obj
	 *            An object without regard to its persistence or staleness
	 */
	public boolean isHollowObject(Object obj) {
		ObjectReference objRef = null;
		if (obj instanceof IPersistent)
		{
			return Persistent.hasReadBarrier((IPersistent) obj);
		}
		else
		{
			objRef = OT.findObjRef(obj);
			if (objRef == null)
				return false;
			return objRef.hasRB();
		}
	}
	/**
	 * Returns true if the object is a primitive wrapper whose type can be
	 * encoded directly in a reference.
	 *
	 * @param obj
	 *            An object
	 */
	public boolean isImmediateObject(Object obj) {
		JavaPrimInfo primitiveInfo = Utilities.findPrimitiveWrapperInfo(obj);
		if (primitiveInfo != null) {
			// putJavaReference encodes such wrappers inline when they have no ObjectReference.
			if (objectAccess.isImmRefEncodable(primitiveInfo.typeCode))
				return true;
		}
		return false;
	}
	/**
	 * Checks whether the current thread has a session.
	 *
	 * @return true if this thread is initialized for ObjectStore access
	 */
	public static final boolean isInitialized()	{
		return (findCurrent() != null);
	}
	private boolean isLazyObject(Object obj) {
		if(obj instanceof IPersistent) {
			return Persistent.isLazyObject((IPersistent) obj);
		}
		if (obj instanceof Object[]) {
			return lazyArrayRefObjects.containsKey(obj);
		}
		return false;
	}


	/**
	 * Can Object associated with ObjectReference?
	 */
	static boolean isOTObject(Object obj){
		return (Utilities.isArray(obj) || obj instanceof String || Utilities.isPrimitiveWrapperInstance(obj));
	}

	/**
	 * Implementation of isDestroyed for this session
	 */
	public boolean isObjectDestroyed(Object obj) {
		if (obj == null)
			return false;	// null can't be deleted!

		// Most objects will be first class objects, so we
		// get rid of them here.
		ObjectReference objRef;
		if (obj instanceof IPersistent)
		{
			IPersistent pobj = (IPersistent) obj;
			objRef = pobj.ODIgetRef ();
		}
		else if (isOTObject(obj))
		{
			synchronized(this){
				objRef = OT.findObjRef(obj, false, false);
			}
		}	else	{
			return false;
		}

		if (objRef == null)
			return false;

		return objRef.isDestroyed ();
	}

	/**
	 * Returns true if the object has an object reference.
	 *
	 * It is callable outside of a transaction and answers based on the
	 * memory state of the object only.
	 * @param pobject	object without regard to its persistence or staleness
	 *
	 */

	public static boolean isPersistent(IPersistent pobject) {
		if (pobject == null)
			return false;

		ObjectReference objRef =  pobject.ODIgetRef ();
		if (objRef == null)
			return false;
		// An invalid reference is checked against the current session; getObjRef throws when this
		// session's table holds no reference for the object.
		if (objRef.isInvalid()) {
			// check the reference against the current session
			assureCurrent().getObjRef(pobject, true);
		}
		return true;
	}

	public static boolean isPersistent(Object obj) {
		if(obj == null)
			return false;

		if (obj instanceof IPersistent) {
			return isPersistent((IPersistent) obj);
		}
		ObjectManager session = assureCurrent();
		return session.isPersistentObject(obj);
	}
	/**
	 * Determines if an array is persistent.
	 *
	 * @param oa
	 *            An array object
	 */
	public static boolean isPersistent(Object[] oa) {

		if (oa == null)
			return false;
		ObjectManager s = assureCurrent();
		return s.isPersistentObject(oa);
	}

	/**
	 *	Internal version of isPersistent for this session.
	 */
	boolean isPersistentObject(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj instanceof IPersistent) {
			return isPersistent((IPersistent) obj);
		}
		return OT.isPersistent(obj);
	}
	/**
	 * Returns the object's reference, or null if it is not persistent;
	 * rejects persistent objects of another session.
	 */
	ObjectReference isPersistentObjectInternal(Object obj) {
		ObjectReference objRef = OT.findObjRef(obj, true, true);
		if (objRef == null) {
			return null;
		}
		if (obj instanceof IPersistent && !OT.isPersistentThisTable(obj)) {
			throw new ObjectStoreException(INCORRECT_SESSION);
		}
		return objRef;
	}
	/**
	 * Determines if the specified object is a persistent object associated
	 * with this session
	 * @param obj	object without regard to its persistence or staleness
	 */
	public synchronized boolean isPersistentThisSession(Object obj) {
		if (obj == null)
			return false;
		return OT.isPersistentThisTable(obj);
	}
	static boolean isPrefetched(int afTypecode) {
		// These codes are fetched whole in createHollowObject instead of being created hollow.
		if ((afTypecode == 12648463) ||
				(afTypecode >= 102 &&
						afTypecode <= 116)) {
			return true;
		}
		return false;
	}
	static boolean isPrefetchedObject(Object o) {
		if ((o instanceof String) || Utilities.isPrimitiveWrapperInstance(o))
			return true;
		return false;
	}
	/**
	 * Returns
	 * <code> true</code>
	 * if an object is known to be stale or destroyed, otherwise
	 * <code> false</code>.
	 *
	 * @param obj
	 *            An object without regard to its persistence or staleness
	 */
	public static boolean isStale(Object obj) {
		if (obj == null)
			return false;

		// Only IPersistent objects are ever reported stale.
		if (!(obj instanceof IPersistent)) {
			return false;
		} else {
			ObjectReference ref = ((IPersistent)obj).ODIgetRef();
			if (ref == null)
				return false;
			if (ref.isStale() || ref.isDestroyed())
				return true;
		}
		return false;
	}
	public static int languageInterfaceMajorRelease() {

		return 3;
	}

	public static int languageInterfaceMinorRelease() {

		return 0;
	}
	public static String languageInterfaceName() {

		return "Java interface " + Version.name + " (" + Version.build
			+ ")";
	}
	public static int majorRelease() {
		return assureCurrent().storageSystemMajor;
	}
	/**
	 * Makes an object persistent in the given database or segment.
	 *
	 * @param obj
	 *            The object to migrate
	 * @param seg the Database or Segment to place the object in
	 * @param doExport true to export the object
	 */
	public static void migrate(Object obj, Placement seg, boolean doExport) {
		ObjectManager t = assureCurrent();
		t.assureTransactionCompatible(7);
		t.migrateObject(obj, seg, doExport, 0);
	}
	public static void migrate(Object obj, Placement seg, boolean doExport, int location){
		ObjectManager t = assureCurrent();
		t.assureTransactionCompatible(7);
		t.migrateObject(obj, seg, doExport, location);
	}
	public static void migrateAndEvict( Object obj, COM.zenvenix.Segment seg) {
		ObjectManager t = assureCurrent();
		t.assureTransactionCompatible(7);
		ObjectManager session = t;
		synchronized(session) {
			session.evictNewObject(obj, ((Database)seg.getDatabase()).getDatabaseId(),
					seg.getSegmentId());
		}
	}

	// An object that is already persistent must match the requested placement and export;
	// otherwise it is noted as persistent.
	private synchronized void migrateObject(Object obj, Placement placement, boolean exported, int location)
	{
		Database db = null;
		Segment seg = null;
		ObjectReference at_objRef = null;

		if(placement instanceof Database) {
			db = (Database) placement;
		} else  {
			seg = (Segment) placement;
			db = (Database)seg.getDatabase();
		}

		if(obj instanceof ICPlusPlus) {
			throw new ObjectException("Attempt to migrate a C++ peer object.");
		}
		assureDatabaseCompatible(db, 7);

		at_objRef = findObjRef(obj);
		if (at_objRef != null) {
			// A database placement is compared using its default segment.
			if(seg == null) {
				seg = (Segment) db.getDefaultSegment();
			}
			int dbId = db.getDatabaseId();
			if(dbId != at_objRef.getDatabaseId()) {
				throw new IllegalArgumentException(
						"Incorrect object argument, " + obj + ", supplied to ObjectStore.migrate(). " +
								"The object is already persistent in database " +
								"\"" +
								((Database) sv.getDatabase(at_objRef.getDatabaseId())).getPath() +
								"\", segment " + at_objRef.getSegmentId() +
								", but the migration requested segment " + seg.getSegmentId() +
								" in database \"" + db.getPath() + ".");
			}
			if(seg.getSegmentId() != at_objRef.getSegmentId()) {
				throw new IllegalArgumentException(
						"Incorrect object argument, " + obj  + ", supplied to ObjectStore.migrate(). " +
								"The object is already persistent in segment " +
								at_objRef.getSegmentId() +
								" but the migration requested segment " + seg.getSegmentId() + ".");
			}
			if(exported != at_objRef.isExported()) {
				throw new IllegalArgumentException(
						"Incorrect export argument supplied to ObjectStore.migrate(). " +
								"The object is already persistent but " +
								(at_objRef.isExported() ?
										"is currenty exported." : "is not currently exported.") );
			}
			// Already persistent with the same database, segment and export flag: nothing to do.
			return;
		}
		if (exported) {
			countMigrateExported ++;
		}
		// -2 is passed as the segment id when only a database was given.
		noteAsPersistent(db.getDatabaseId(),
				(seg != null ? seg.getSegmentId() : -2), exported, obj, location);
	}
	public static int minorRelease() {
		return assureCurrent().storageSystemMinor;
	}
	private ObjectReference noteAsPersistent(int dbId, int segId, boolean exported, Object pobject, int location) {
		// The placeholder takes the object's current type codes and element count.
		ObjectReference objRef = createPersistentPlaceHolder(dbId, segId, exported, pobject, location);
		newObjectCount ++;
		objRef.setNewlyPersistent(true);
		// Entered writable, so the contents are written later from the object itself.
		OT.enterWritableAssociation(objRef, pobject);
		if (exported) {
			objRef.setNewlyExported(true);
		}
		if (isPrefetchedObject(pobject)) {
			// write strings and wrappers out at once
			evictObject(pobject, ObjectStore.RETAIN_READONLY);
		}
		return objRef;
	}
	private void noteLazyObject(Object obj) {
		if(obj instanceof IPersistent) {
			Persistent.setLazyObject((IPersistent) obj, true);
		} else if (obj instanceof Object[]) {
			lazyArrayRefObjects.put(obj, obj);
		}
	}
	public void notePeerAsPersistent(byte objRef[], IPersistent peerObject) {
		ObjectReference aReference = ObjectReference.create(objectAccess, objRef, 0);
		// Transient peers are not counted as new, matching finalizeCommit, which decrements only
		// for references marked newly persistent.
		if (aReference.getRawSegmentId() != -3) {
			newObjectCount ++;
			aReference.setNewlyPersistent(true);
		}

		// Establish an association with this peer object.
		OT.enterAssociation(aReference, peerObject, false);
	}
	/**
	 * Utility method for debugging.
	 *
	 * @param object
	 *            An object
	 */
	public static String objectIDString(Object object) {
		if (object instanceof Persistent) {
			return "" + object.getClass().getName() + "@" +
			Integer.toHexString(((Persistent)object).transientHashCode());
		}
		if (object instanceof IPersistent) {
			return "" + object.getClass().getName() + "@" +
			Integer.toHexString(System.identityHashCode(object));
		}
		if (object instanceof String) {
			return "String \"" + ((String) object) + "\"";
		}
		if (Utilities.isArray(object)) {
			return object.toString();
		}
		if (Utilities.isPrimitiveWrapperInstance(object)) {
			return "" + object.getClass().getName() + " " + object;
		}
		throw new ObjectNotPersistenceCapableException(object);
	}

	public static String productName() {
		return assureCurrent().productNameString;
	}
	public void putJavaReference(byte[] p,int elemIndex,Object obj,int dbId, int segId){
		if (obj == null) {
			objectAccess.encodeNull(p, elemIndex);
			return;
		}
		ObjectReference objRef = findObjRef(obj, false);
		// An object without a reference is either encoded inline, when it is an immediate wrapper,
		// or made persistent in dbId and segId through associateObjectRef.
		if (objRef == null) {
			if(isImmediateObject(obj)){
				encodeImmediateObject(p,elemIndex,obj);
				return;
			}
			objRef = associateObjectRef(obj, dbId,segId);
		}
		objectAccess.encodeObjRef(p,elemIndex,objRef);
	}
	public static void renameClass(String oldName, String newName) {
		ObjectManager session = assureCurrent();
		session.assureTransactionCompatible(7);
		ObjectManager session2 = session;
		if(session2 != null) {
			synchronized(session) {
				session.assureTransactionCompatible(7);
				session.sv.serverRenameClass(oldName, newName);
			}
		}
	}
	private void resetDirtiedObjects(){
		WeakCache.WeakCacheEnumeration e = OT.getWritableObjects();
		while(e.hasMoreElements()) {
			Object obj = e.nextElement();
			clearContents(obj);
			OT.adjustReadBarrier(obj, (ObjectReference) e.currentKey(), true);
		}
	}
	private void resetReadBarriers() {
		WeakCache.WeakCacheEnumeration readEnum = OT.getReadableObjects();
		while (readEnum.hasMoreElements()) {
			Object obj = readEnum.nextElement();
			ObjectReference objRef = (ObjectReference) readEnum.currentKey();
			// Objects on the readable list must have no read barrier; one that has it means the
			// list is inconsistent.
			if (hasReadBarrier(obj, objRef)) {
				throw new FatalInternalException(obj + " is on readable list but is not readable");
			}
			// Objects the server no longer reports valid are hollowed; the rest keep their
			// contents.
			if (! sv.objectValid(objRef) ){
				clearContents(obj);
				OT.adjustReadBarrier(obj, objRef, true);
			}
		}
	}
	// Given a database segment and location, return the object, create a hollow one if it isn't found.
	public static Object resolveLazyRef(COM.zenvenix.Segment seg, int location) {
		ObjectManager session = assureCurrent();
		session.assureTransactionCompatible(6);
		return session.resolveLazyRefInternal(
				((Database)seg.getDatabase()).getDatabaseId(), seg.getSegmentId(), location, false);
	}
	public static Object resolveLazyRef(COM.zenvenix.Segment seg, int location, int afTypeCode, int arrayElementCount) {
		ObjectManager session = assureCurrent();
		session.assureTransactionCompatible(6);
		return session.resolveLazyRefInternal(((Database)seg.getDatabase()).getDatabaseId(),
				seg.getSegmentId(), location, afTypeCode, arrayElementCount, false);
	}

	public synchronized Object resolveLazyRefInternal(int dbId, int segId, int location,
			int afTypeCode, int arrayElementCount, boolean migrate) {
		if (location == Integer.MIN_VALUE) {
			return null;
		}
		countResolveLazyRefs ++;
		// tempObjRef is one shared scratch reference; the method is synchronized so that calls on
		// this session never overlap while it is being filled.
		tempObjRef.setObjectAttributes (dbId, segId, location, afTypeCode);
		tempObjRef.setArrayElementCount (arrayElementCount);

		sv.elaborateObjectReference (tempObjRef, migrate);

		Object ref = OT.findObject (tempObjRef);
		// Returning the resident object keeps a single Java object per persistent object.
		if (ref != null) return ref;        // alias
		// A fresh reference is created because tempObjRef is overwritten by the next call.
		return createHollowObject (ObjectReference.create (
				tempObjRef.getDatabaseId(),
				tempObjRef.getRawSegmentId(),
				tempObjRef.getLocation(),
				tempObjRef.getAFTypeCode(),
				tempObjRef.getArrayElementCount()));
	}
	public synchronized Object resolveLazyRefInternal(int dbId, int segId, int location, boolean migrate) {
		// Type code 17 and element count 0 are passed when the caller gives no type information.
		return resolveLazyRefInternal(dbId, segId, location,
				17, 0, migrate);
	}
	public static String retainTypeName(int retainType) {
		switch(retainType) {
		case ObjectStore.RETAIN_STALE :
			return "ObjectStore.RETAIN_STALE";
		case ObjectStore.RETAIN_HOLLOW :
			return "ObjectStore.RETAIN_HOLLOW";
		case ObjectStore.RETAIN_READONLY :
			return "ObjectStore.RETAIN_READONLY";
		case ObjectStore.RETAIN_UPDATE :
			return "ObjectStore.RETAIN_UPDATE";
		default:
			return Integer.toString(retainType);
		}
	}
	private Segment segOf(ObjectReference objRef) {
		int segmentId = objRef.getSegmentId();
		Database db = (Database) sv.getDatabase(objRef.getDatabaseId());
		if(db.isOpen()) {
			return (Segment) db.getSegmentInternal(segmentId);
		}
		// Open the database if automatic open is on.
		int databaseOpenMode = ObjectStore.getAutoOpenMode();
		// Mode 99 leaves databases closed, as setAutoOpenMode documents, so an unopened database
		// throws here.
		if (databaseOpenMode == 99) {
			throw new DatabaseNotOpenException(db);
		}
		db.open(databaseOpenMode);
		return (Segment) db.getSegmentInternal(segmentId);
	}
	/**
	 * Underlying call from ObjectStore.segmentOf
	 * synch not needed because called from other synch'ed method
	 */
	public Segment segOf(Object obj) {
		// getObjRef throws an exception if obj is not persistent
		return segOf(getObjRef(obj, true));
	}

	/**
	 * Indicates the segment to which an object is assigned.
	 *
	 * @return object's segment.
	 *
	 */
	public static Segment segmentOf(Object obj) {
		ObjectManager s = assureCurrent();
		s.assureTransactionCompatible(6);
		ObjectManager session = s;
		synchronized(session) {
			ObjectReference objRef = s.getObjRef(obj, true);
			return s.segOf(objRef);
		}
	}
	/**
	 * Returns the segment of the object whose contents are currently being flushed.
	 */
	public synchronized COM.zenvenix.Segment segmentOfpreFlushContentsObject() {
		assureTransactionCompatible(6);
		// flushedObjectReference is set only while flushContents runs for an IPersistent.
		if(flushedObjectReference == null) {
			throw new ObjectStoreException("Not currently in the dynamic scope of a flushContents()");
		}
		return segOf(flushedObjectReference);
	}
	/**
	 * Specifies the auto-open mode for databases accessed by the current session.
	 *
	 * Accepted modes are 3, 6, 7 and 99. With 99, databases are not opened
	 * automatically and must be explicitly opened before being used.
	 */
	public static void setAutoOpenMode(int mode) {
		ObjectManager session = assureCurrent();
		synchronized(session){
			if (mode != 6 &&
					mode != 7 &&
					mode != 3 &&
					mode != 99 ) {
				throw new IllegalArgumentException(
						"Invalid auto-open mode: " + mode);
			}
			((ObjectManager)session).sv.serverSetAutoOpenMode(mode);
		}
	}
	void setEmbeddedObject(GenericObject go, int offset, IPersistent po) {
		int avTypeCode = schemaManager.getAVTypeCode(po);
		GenericObject embed = GenericObject.allocateEmbedded(this, go.getObjRef(), avTypeCode);
		flushContents(po, embed);
		byte[] p = go.getData();
		System.arraycopy(embed.getData(), 0, p, offset, Math.min(p.length, embed.getData().length));
		embed.deallocate();
	}
	/**
	 * Sets an External Reference.
	 *
	 * @param obj Object to be referenced.
	 * @param extref External Reference
	 *
	 */
	public static void setExtRef(Object obj, ExternalReference extref) {
		ObjectManager t = assureCurrent();
		t.assureTransactionCompatible(6);
		t.setExtRefObject(obj, extref);
	}
	private synchronized void setExtRefObject(Object obj, ExternalReference extref) {
		if (obj == null) {
			extref.setDatabase(null);
			// This triple is what getExtRefObject reads back as null.
			extref.setSegmentId(-1);
			extref.setLocation(-1);
		} else {
			ObjectReference objRef = getObjRef(obj, true);
			if (! isPersistentObject(obj)) {
				throw new ObjectNotPersistentException(obj);
			} else if (objRef.getRawSegmentId() == -3) {
				// Transient peers have no database location to record.
				throw new DatabaseException("The object " + obj + " is a transient peer");
			} else {
				extref.setDatabase(sv.getDatabase(objRef.getDatabaseId()));
				// The raw segment id is stored, the same value getExtRefObject passes back to
				// getObject.
				extref.setSegmentId(objRef.getRawSegmentId());
				extref.setLocation(objRef.getLocation());
			}
		}
	}

	public void setSMandOA(SchemaManager sm, ObjectAccess am){
		schemaManager = sm;
		objectAccess = am;
	}
	public void setStorageSystemInfo(String productName, String sSystem, int sMajor, int sMinor) {
		productNameString = productName;
		storageSystem = sSystem;
		storageSystemMajor = sMajor;
		// ObjectStore.majorRelease and minorRelease are static, so the last session to call this
		// sets them for every session; majorRelease() reads the per-session field instead.
		ObjectStore.majorRelease = sMajor;
		storageSystemMinor = sMinor;
		ObjectStore.minorRelease = sMinor;
	}

	/*
	 * Leaves the current session, terminating it based on the argument.
	 */
	public static void shutdown(boolean terminate) {
		ObjectManager ses = findCurrent();
		if (ses != null ) {
			ses.leaveAndMaybeTerminate(terminate);
		}
	}
	public static String storageSystemName() {
		return assureCurrent().storageSystem;
	}

	public void terminate(boolean terminate) {
		super.terminate(terminate);
	}
	protected void terminateInternal() {
		if(tx != null) {
			// The transaction is only marked aborted; no abort processing runs on the cached
			// objects.
			tx.aborted = true;
			tx = null;
		}
		sv.shutdown(this);

		schemaManager = null;
		theGOPool.clear ();
	}
	public void validateOT(){
		OT.validate(this);
	}
	/**
	 *	Returns the product of the current session.
	 */
	public static int whichProduct() {
		return assureCurrent().product;
	}
	// Debugging counters reported by getCounters()
	private int countFetch = 0;
	private int countDeepFetch = 0;
	private int countDirty = 0;
	private int countEvict = 0;
	private int countCommit = 0;
	private int countAbort = 0;
	private int countFlushContents = 0;
	private int countClearContents = 0;
	private int countInitializeContents = 0;
	private int countCreate = 0;
	private int countMigrateExported = 0;
	private int countMigrateEmpty = 0;
	private int countMigrateFull = 0;
	private int countResolveLazyRefs = 0;
	private int countGetLazyRefs = 0;
	private ObjectReference tempObjRef;

	// some java class variables
	static Class stringClass;
	/**
	 * A hash set compared by reference identity, with == and System.identityHashCode rather than
	 * equals; deep fetch uses it for visited and pending objects.
	 */
	public static class IdentitySet {

		/**

		 * The hash table data.

		 */

		private IdentitySetEntry table[];

		/**

		 * The total number of entries in the set.

		 */

		private int count;

		/**

		 * Rehashes the set when count exceeds this threshold.

		 */

		private int threshold;

		/**

		 * The load factor for the IdentitySet.

		 */

		private float loadFactor;

		/**

		 * Constructs a new, empty IdentitySet with the default initial capacity

		 * (101) and the default load factor (0.75).

		 */

		public IdentitySet() {
			this(101, 0.75f);
		}

		/**

		 * Constructs a new, empty IdentitySet with the specified initial

		 * capacity and the default load factor (0.75).

		 *

		 * @param      initialCapacity   the initial capacity.

		 */

		public IdentitySet(int initialCapacity) {
			this(initialCapacity, 0.75f);
		}

		/**

		 * Constructs a new, empty IdentitySet with the specified initial

		 * capacity and the specified load factor.

		 *

		 * @param      initialCapacity   the initial capacity.

		 * @param      loadFactor        the load factor.

		 */

		public IdentitySet(int initialCapacity, float loadFactor) {
			// Capacity and load factor must both be positive.
			if ((initialCapacity <= 0) || (loadFactor <= 0.0)) {
				throw new IllegalArgumentException();
			}
			this.loadFactor = loadFactor;
			table = new IdentitySetEntry[initialCapacity];
			threshold = (int)(initialCapacity * loadFactor);
		}

		/**

		 * Looks up an object by identity.

		 *

		 * @param      key   an object.

		 * @return     the key if it is in this set;

		 *             <code>null</code> otherwise.

		 */

		public Object get(Object key) {
			IdentitySetEntry tab[] = table;
			int hash = System.identityHashCode(key);
			// Masking the sign bit keeps the index non-negative for negative identity hashes.
			int index = (hash & 0x7FFFFFFF) % tab.length;
			for (IdentitySetEntry e = tab[index] ; e != null ; e = e.next) {
				if (e.object == key) {
					// The stored key itself is returned, so a non-null result means present.
					return key;
				}
			}
			return null;
		}

		/**

		 * Tests if this set is empty.

		 *

		 * @return  <code>true</code> if this set has no elements;

		 *          <code>false</code> otherwise.

		 */

		public boolean isEmpty() {
			return (count == 0) ? true : false;
		}

		/**
		 * Removes the head of the lowest non-empty bucket, so the order follows buckets, not
		 * insertion; returns null when empty.
		 */
		public Object pop() {
			IdentitySetEntry table[] = this.table;
			for(int index = 0 ; index < table.length ; index++) {
				if(table[index] != null) {
					IdentitySetEntry first = table[index];
					table[index] = first.next;
					count--;
					return first.object;
				}
			}
			return null;
		}

		/**

		 * Adds the specified <code>key</code> to this set.

		 *

		 * @param      key     the object to add.

		 * @return     the key if it was already in the set, otherwise <code>null</code>.

		 */

		public Object put(Object key) {

			// Makes sure the key is not already in the hashtable.
			IdentitySetEntry tab[] = table;
			int hash = System.identityHashCode(key);
			int index = (hash & 0x7FFFFFFF) % tab.length;
			for (IdentitySetEntry e = tab[index] ; e != null ; e = e.next) {
				if (e.object == key)
					return key;

			}

			// With capacity 53 and load factor 0.75 the threshold is 39; adding a 40th entry
			// rehashes to 107 buckets with threshold 80.
			if (count >= threshold) {
				// Rehash the table if the threshold is exceeded
				rehash();
				// The retry recomputes the index against the new table.
				return put(key);
			}

			// Creates the new entry.
			IdentitySetEntry e = new IdentitySetEntry();
			e.object = key;
			e.next = tab[index];
			tab[index] = e;
			count++;
			return null;
		}

		/**

		 * Rehashes the contents of the hashtable into a hashtable with a

		 * larger capacity. This method is called automatically when the

		 * number of keys in the hashtable exceeds this IdentitySet's capacity

		 * and load factor.

		 */

		protected void rehash() {
			int oldCapacity = table.length;
			IdentitySetEntry oldTable[] = table;

			// Capacity grows to 2n+1.
			int newCapacity = oldCapacity * 2 + 1;
			IdentitySetEntry newTable[] = new IdentitySetEntry[newCapacity];

			threshold = (int)(newCapacity * loadFactor);
			table = newTable;

			for (int i = oldCapacity ; i-- > 0 ;) {
				for (IdentitySetEntry old = oldTable[i] ; old != null ; ) {
					IdentitySetEntry e = old;
					old = old.next;

					int hash = System.identityHashCode(e.object);
					int index = (hash & 0x7FFFFFFF) % newCapacity;
					e.next = newTable[index];
					newTable[index] = e;
				}
			}
		}

		/**

		 * Returns the number of objects in this set.

		 *

		 * @return  the number of objects in this set.

		 */

		public int size()	{

			return count;

		}

		/**

		 * Hashtable entry
		 */

		static class IdentitySetEntry {

			Object     object;
			IdentitySetEntry next;

		}
	}
}
