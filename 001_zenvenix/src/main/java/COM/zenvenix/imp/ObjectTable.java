package COM.zenvenix.imp;

import COM.zenvenix.FatalInternalException;
import COM.zenvenix.IPersistent;
import COM.zenvenix.ObjectException;
import COM.zenvenix.ObjectNotFoundException;
import COM.zenvenix.Persistent;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

/**
 * Maps object references to Java objects and back, and keeps track of the
 * read and write barriers of the objects it holds.  IPersistent instances
 * store their reference themselves; other objects are looked up through a
 * weak key cache.
 */
public final class ObjectTable {

	private WeakValueCache refToObject;

	private WeakKeyCache weakObjectToRef;

	// Objects made writable during commit processing; a null entry marks the bottom.
	Stack dirtyStack = new Stack();

	public static boolean debug = Boolean.getBoolean("COM.zenvenix.debugWeakReferences");

	private ObjectReference objRefParm = ObjectReference.create(0, 0, 0, 0, 0);

	ObjectTable(ObjectManager om) {

		//NOTE: paths are coded separately for IPersistent and other Java
		//	Object instances so that only the needed structures are updated.
		refToObject = new WeakValueCache(om, 27 * 3 + 20);
		weakObjectToRef = new WeakKeyCache(om, 27 * 3 + 20);
	}

	void adjustReadBarrier(Object lp, ObjectReference o, boolean weak) {
		boolean persistent = lp instanceof IPersistent;

		// Look up the reference if the caller did not supply one
		if (o == null)
			o = findObjRef(lp, true, true);
		if (persistent) {
			IPersistent lpp = (IPersistent) lp;
			if (!weak)
				refToObject.makeReadable(o);
			else {
				HashBucket hb = refToObject.findBucket(o);
				refToObject.makeWeak(o, hb);
			}
			Persistent.setReadBarrier(lpp, weak);
			Persistent.setWriteBarrier(lpp, true);
		} else {
			boolean immutable = o.AFTypeCode == 12648463 || (o.AFTypeCode >= 102 && o.AFTypeCode <= 116);
			HashBucket hb1 = refToObject.findBucket(o);
			Object wObject = null;
			HashBucket hb2 = null;

			if (!weak)
				hb2 = refToObject.makeReadable(o);
			else
				hb2 = refToObject.makeWeak(o, hb1);
			o.setRB(immutable ? false : weak);
			o.setWB(true);

			// Keep the key cache pointing at the current bucket
			if (hb1 != hb2)
				weakObjectToRef.findAndReplaceBucket(lp, hb1, hb2);
		}
	}

	void adjustReadBarrier(Object lp, boolean weak) {
		adjustReadBarrier(lp, null, weak);
	}

	/**
	 * Remove the Object <-> Objectreference association
	 * from this ObjectTable and mark the reference as destroyed.
	 */
	void destroyAssociation(Object refObj) {

		removeAssociation(refObj, true, true, true, true);
	}
	void dirtyObjectCleanup(boolean weak) {

		refToObject.resetWritableList(weak);
	}

	/**
	 * @param weak if false, the object is entered as readable; otherwise it is
	 * entered weakly with a read barrier.
	 */
	void enterAssociation(ObjectReference o, Object lp, boolean weak) {

		Object wObject = null;
		HashBucket hb = null;

		if (!weak) {
			try {
				hb = (HashBucket) refToObject.readableReferenceBucketClass().newInstance();
			} catch (Exception e) {

				throw new FatalInternalException("Couldn't instantiate an instance of " + refToObject.readableReferenceBucketClass());
			}
		} else
			hb = refToObject.createSingle();
		hb.initialize(o, lp);

		refToObject.put(hb);

		if (lp instanceof IPersistent)
			((IPersistent) lp).ODIsetRef(o);
		else {
			// Still have to handle the weak referencing
			weakObjectToRef.put(hb);
			if (debug)
				if (weakObjectToRef.get(lp) != o) {
					throw new FatalInternalException("Couldn't get back " + lp);
				}
		}
		adjustReadBarrier(lp, o, weak);
	}

	/**
	 * Enter an Object <-> Objectreference association and make the
	 * object writable.
	 */
	void enterWritableAssociation(ObjectReference o, Object lp) {

		HashBucket hb = new NonWeakBucketImpl();
		hb.initialize(o, lp);

		refToObject.put(hb);
		if (lp instanceof IPersistent)
			((IPersistent) lp).ODIsetRef(o);
		else {
			weakObjectToRef.put(hb);
			if (debug) {
				if (weakObjectToRef.get(lp) != o) {
					throw new FatalInternalException("Couldn't get back " + lp);
				}
			}
		}
		makeWritable(lp);
	}

	/**
	 * Locate an ObjectReference using a Java Object as the search
	 * key, checking that it is neither destroyed nor stale.
	 */
	ObjectReference findObjRef(Object lp) {

		return findObjRef(lp, true, true);
	}

	ObjectReference findObjRef(Object lp, boolean checkForStaleness) {

		return findObjRef(lp, checkForStaleness, true);
	}

	/**
	 * Locate an ObjectReference using a Java Object as the search
	 * key.  If error is true a destroyed reference throws, and if
	 * dangling is true a stale reference throws.
	 */
	public ObjectReference findObjRef(Object o, boolean error, boolean dangling) {

		// The ObjectIdentifier could be null
		ObjectReference ret = null;
		if (o instanceof IPersistent)
			ret = ((IPersistent) o).ODIgetRef();
		else {
			ret = (ObjectReference) weakObjectToRef.get(o);
		}
		if (ret == null)
			return ret;
		else if (error && ret.isDestroyed())
			throw new ObjectNotFoundException("Attempt to access a destroyed persistent object: " + ObjectManager.objectIDString(o));
		else if (dangling && ret.isStale())
			throw new ObjectException("Attempt to access a stale persistent object: " + ObjectManager.objectIDString(o));
		else
			return ret;
	}

	synchronized Object findObject(ObjectAccess objectAccess, byte[] ObjectData, int offset) {

		objRefParm.setObjectAttributes(
			objectAccess.decodeObjRefDatabaseId(ObjectData, offset),
			objectAccess.decodeObjRefSegmentId(ObjectData, offset),
			objectAccess.decodeObjRefLocation(ObjectData, offset),
			objectAccess.decodeObjRefTypeCode(ObjectData, offset));
		return findObject(objRefParm);
	}

	Object findObject(ObjectReference o) {

		Object obj = refToObject.get(o);

		if (obj != null) {
			if (obj instanceof IPersistent) {
				return obj;
			} else if (weakObjectToRef.get(obj) == null) {

				// The object is no longer in the key cache; drop the entry
				refToObject.remove(o);
				return null;
			}
		}
		return obj;
	}

	void forgetStaleObjects() {

		Enumeration enmr = weakObjectToRef.elements();
		Enumeration eKeysEnmr = weakObjectToRef.keys();
		ObjectReference curObjRef;
		Object curJavaObject;
		while (enmr.hasMoreElements()) {
			curObjRef = (ObjectReference) enmr.nextElement();
			curJavaObject = eKeysEnmr.nextElement();
			if (curObjRef.isExported() == false)
				weakObjectToRef.remove(curJavaObject);
		}
	}

	Enumeration getBuckets() {

		return refToObject.buckets();
	}

	WeakCache.WeakCacheEnumeration getObjects() {

		return refToObject.elements();
	}
	WeakCache.WeakCacheEnumeration getReadableObjects() {

		return refToObject.readableElements();
	}
	WeakCache.WeakCacheEnumeration getWritableObjects() {

		return refToObject.writableElements();
	}

	boolean hasReadBarrier(Object lpObject) {

		if (lpObject instanceof IPersistent)
			throw new FatalInternalException("OT.hasReadBarrier() invoked on a subclass of IPersistent");
		ObjectReference o = findObjRef(lpObject, true);

		if (o != null)
			return o.hasRB();
		else
			return false;
	}

	boolean hasWriteBarrier(Object lpObject) {

		if (lpObject instanceof IPersistent)
			throw new FatalInternalException("OT.hasWriteBarrier() invoked on a subclass of IPersistent");
		ObjectReference o = findObjRef(lpObject, true);
		if (o != null)
			return o.hasWB();
		else
			return false;
	}

	void initDirtyStack() {
		// The dirty stack holds the objects themselves, starting with the
		// currently writable ones above a null marker.

		if (!dirtyStack.empty())
			throw new FatalInternalException("dirty stack was not empty at start of transaction commit.");
		dirtyStack.push(null);
		for (Enumeration dirtyEnmr = refToObject.writableElements(); dirtyEnmr.hasMoreElements();)
			dirtyStack.push(dirtyEnmr.nextElement());
	}
	boolean isPersistent(Object lpObject) {

		if (findObjRef(lpObject, true) == null)
			return false;
		else
			return true;
	}

	/**
	 * Makes sure that the Object is persistent according to this ObjectTable.
	 */
	boolean isPersistentThisTable(Object lpObject) {

		if (lpObject instanceof IPersistent) {
			if (refToObject.get(((IPersistent) lpObject).ODIgetRef()) != lpObject)
				return false;
			else
				return true;
		} else if (weakObjectToRef.get(lpObject) == null)
			return false;
		else
			return true;
	}

	void makeWritable(Object o) {

		ObjectReference objref = findObjRef(o, true);
		HashBucket hb = refToObject.makeWritable(objref);

		/** Take care of the writable cache. */
		if (dirtyStack.size() > 0)
			dirtyStack.push(o);
		if (o instanceof IPersistent) {
			IPersistent lpp = (IPersistent) o;
			Persistent.setReadBarrier(lpp, false);
			Persistent.setWriteBarrier(lpp, false);
		} else {
			HashBucket hb2 = null;
			objref.setRB(false);
			objref.setWB(false);

			hb2 = refToObject.findBucket(objref);

			// Keep the key cache pointing at the current bucket
			if (hb2 != hb)
				weakObjectToRef.findAndReplaceBucket(o, hb2, hb);
		}
	}

	void readableObjectCleanup(boolean success) {

		refToObject.resetReadableList(success);
	}

	void removeAssociation(Object o) {

		removeAssociation(o, false, false, true, true);
	}

	/**
	 * Remove the Object <-> Objectreference association
	 * from this ObjectTable and set the stale bit.
	 */
	void removeAssociation(Object o, boolean key, boolean destroy, boolean RW) {
		removeAssociation(o, key, destroy, RW, true);
	}
	/**
	 * Remove the Object <-> Objectreference association
	 * from this ObjectTable.  The reference is marked destroyed if destroy
	 * is true, otherwise stale if setStale is true.  If key is true the
	 * entry in the weak key cache is kept.
	 */
	void removeAssociation(Object o, boolean key, boolean destroy, boolean RW, boolean setStale) {

		ObjectReference objref = findObjRef(o, true);

		/* Table could contain an invalid pair.
		Throw exception before we do anything else. */
		if (refToObject.remove(objref) == null)
			throw new FatalInternalException("Invalid association found in the ObjectTable for object:" + o);
		if (o instanceof IPersistent) {
			IPersistent lpp = (IPersistent) o;
			Persistent.setReadBarrier(lpp, RW);
			Persistent.setWriteBarrier(lpp, RW);
		} else {
			// Check if wanting to delete the key <-> hash entry
			if (key == false)
				weakObjectToRef.remove(o);
			objref.setRB(RW);
			objref.setWB(RW);
		}
		if (destroy) {
			objref.setDestroyed(true);
		} else if (setStale) {
			objref.setStale(true);
		}
	}

	void setReadBarrier(Object lpObject, boolean rbValue) {

		if (lpObject instanceof IPersistent) {
			throw new FatalInternalException("OT.setReadBarrier() invoked on a subclass of IPersistent");
		}
		ObjectReference o = findObjRef(lpObject, true);

		if (o == null) {

			if (rbValue) {
				throw new FatalInternalException("Attempt to set a read barrier on a transient object.");
			} else {
				return;
			}
		} else {
			o.setRB(rbValue);
		}
	}
	void validate(ObjectManager sm) {

		boolean sets_built = false, redo = true;
		Hashtable readable = null;
		Hashtable writable = null;

		while (redo) {

			int readableCount = 0;
			int writableCount = 0;
			int objRefStrCnt = 0;
			int objRefCnt = 0;
			if (sets_built) {
				readable = new Hashtable();
				writable = new Hashtable();
				redo = false;
			}

			// Traverse all readable objects and count them.
			Object thisObject = null;
			for (WeakCache.WeakCacheEnumeration en = getReadableObjects(); en.hasMoreElements();) {
				thisObject = (Object) en.nextElement();
				if (thisObject == null)
					continue;
				// check that it has no read barrier
				if (sm.hasReadBarrier(thisObject, (ObjectReference) en.currentKey()))
					throw new FatalInternalException(String.valueOf(thisObject) + " is on readable list but has read barrier");
				if (sets_built) {
					readable.put(thisObject, thisObject);
				}
				readableCount++;
			}

			// Traverse all writable objects and count them.
			for (WeakCache.WeakCacheEnumeration en = getWritableObjects(); en.hasMoreElements();) {
				thisObject = (Object) en.nextElement();

				ObjectReference tmpRef = (ObjectReference) en.currentKey();
				if (sm.hasWriteBarrier(thisObject, tmpRef) || sm.hasReadBarrier(thisObject, tmpRef))
					throw new FatalInternalException(String.valueOf(thisObject) + " is on writable list but has read or write barrier up");
				else if (!sm.hasWriteBarrier(thisObject, tmpRef) && sm.hasReadBarrier(thisObject, tmpRef))
					throw new FatalInternalException(String.valueOf(thisObject) + " is on writable list but has read barrier");
				if (sets_built) {
					writable.put(thisObject, thisObject);
				}
				writableCount++;
			}

			// Traverse the objects table and count its readable and writable objects.
			Object tmpObject = null;
			for (WeakCache.WeakCacheEnumeration en = getObjects(); en.hasMoreElements();) {
				tmpObject = en.nextElement();
				if (tmpObject == null)
					continue;
				ObjectReference tmpRef = (ObjectReference) en.currentKey();
				if (Utilities.isPrimitiveWrapperInstance(tmpObject) || tmpObject instanceof String)
					continue;

				if (!sm.hasWriteBarrier(tmpObject, tmpRef)) {
					if (sets_built)
						if (writable.get(tmpObject) == null)
							throw new FatalInternalException(String.valueOf(tmpObject) + " is writable but not on the writable list.");
					objRefCnt++;
				} else if (!sm.hasReadBarrier(tmpObject, tmpRef)) {
					if (sets_built)
						if (readable.get(tmpObject) == null)
							throw new FatalInternalException(String.valueOf(tmpObject) + " is readable but not on the readable list.");
					objRefStrCnt++;
				}
			}
			if ((!sets_built) && ((readableCount != objRefStrCnt) || (writableCount != objRefCnt)))
				sets_built = true;
			else
				redo = false;
		}
	}
}
