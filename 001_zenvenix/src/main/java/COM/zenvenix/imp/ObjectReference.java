package COM.zenvenix.imp;

import COM.zenvenix.FatalInternalException;
import COM.zenvenix.Session;

/**
 * Identifies a persistent object by database id, segment id and location,
 * together with its type code and barrier flags.  Array references are
 * represented by subclasses of this class.
 */
public class ObjectReference {

	int AFTypeCode;

	int AVTypeCode;

	int databaseId;

	int segmentId;

	int location;

	final static int RBbit = 1;
	final static int WBbit = 1 << 1;
	final static int staleBit = 1 << 2;
	final static int destroyedBits = 1 << 3;
	final static int newBit = 1 << 4;
	final static int NEWLY_EXPORTED_BIT = 1 << 5;

	short flags;

	final static int IMMEDIATE_DATABASE_ID = -1;

    public final static int DEFAULT_SEGMENT_ID = -2;
	
	final static int SINGLETON_ARRAY_COUNT = -1;

	final static ObjectReference nullReference = new ObjectReference(-1, 0, 0, 0);

	private final static String nullOIDString = "<null>";

	protected ObjectReference(int databaseId, int segmentId, int location, int typeCode) {
		this.databaseId = databaseId;
		this.segmentId = segmentId;
		this.location = location;
		AFTypeCode = typeCode;
	}

	/**
	 * Return a <database|segment|location> representation of a persistent
	 * object.  Useful for debug and queries.
	 */
	public final String OIDString() {
		if (AFTypeCode == 0)
			return nullOIDString;
		else
			return new StringBuffer("<").append(databaseId).append("|").append(segmentId).append("|").append(location).append(">").toString();
	}

	public static ObjectReference create(int databaseId, int segmentId, int location, int objectType, int arrayCount) {

		// The array dimensions are encoded in the type code
		int arrayDimensions = (objectType >>> 16) & 0x003f;
		switch (arrayDimensions) {
			case 0:
				return new ObjectReference(databaseId, segmentId, location, objectType);
			case 1:
				return new SingleDimensionalArrayObjectReference(databaseId, segmentId, location, objectType, arrayCount);
			default:
				return new MultiDimensionalArrayObjectReference(databaseId, segmentId, location, objectType, arrayCount, arrayDimensions);
		}
	}

	public static ObjectReference create(ObjectAccess objectAccess, byte[] ObjectData, int offset) {
		return create(
			objectAccess.decodeObjRefDatabaseId(ObjectData, offset),
			objectAccess.decodeObjRefSegmentId(ObjectData, offset),
			objectAccess.decodeObjRefLocation(ObjectData, offset),
			objectAccess.decodeObjRefTypeCode(ObjectData, offset),
			objectAccess.decodeObjRefArrayElementCount(ObjectData, offset));
	}

	public static ObjectReference create(ObjectReference orig) {

		return create(orig.databaseId, orig.segmentId, orig.location, orig.AFTypeCode, orig.getArrayElementCount());
	}

	/**
	 * Create a lazy reference object in the same database and segment as
	 * this one, whose location is read from ObjectData at offset.
	 */
	public ObjectReference createLazyReference(ObjectAccess objectAccess, byte[] ObjectData, int offset) {
		return new ObjectReference(
			this.databaseId,
			this.segmentId,
			ObjectAccess.decodeInt(ObjectData, offset),
			17);
	}
	/**
	 * Object references are equivalent if they have the same location,
	 * database id, segment id and type code.
	 */
	public boolean equals(Object obj) {
		ObjectReference oRef = (ObjectReference) obj;
		if (oRef.location == this.location && oRef.databaseId == this.databaseId && oRef.segmentId == this.segmentId && oRef.AFTypeCode == this.AFTypeCode)
			return true;
		else
			return false;
	}

	public final int getAFTypeCode() {
		return AFTypeCode;
	}

	/**
	 * Get the number of dimensions.  1 for a single dimensions, 2 for a 2d array, etc
	 * 0 for non-arrays
	 */
	public int getArrayDimensions() {
		return 0;
	}

	/**
	 * Return the array element count, i.e. for a 5x3x4 array this
	 * would return 60.  Non-arrays return SINGLETON_ARRAY_COUNT.
	 */
	public int getArrayElementCount() {
		return SINGLETON_ARRAY_COUNT;
	}

	public final int getDatabaseId() {
		return databaseId;
	}

	final int getExportId() {
		if (location >= 0)
			throw new FatalInternalException("getExportId() on an unexported ObjectReference");
		else
			return location;
	}

	public final int getLocation() {
		return location;
	}

	/**
	 * Return the shared null reference.
	 */
	public static ObjectReference getNull() {
		return nullReference;
	}

	public final int getRawSegmentId() {
		return segmentId;
	}

	public final int getSegmentId() {
		if (location < 0) {
			return ObjectManager.assureCurrent().sv.serverGetSegmentId(this);
		} else {
			return segmentId;
		}
	}

	public final int getStorageOffset() {

		return ObjectManager.assureCurrent().sv.serverGetStorageOffset(this);
	}

	final boolean hasRB() {
		if ((flags & RBbit) == 0) {
			return false;
		} else {
			return true;
		}
	}

	final boolean hasWB() {
		if ((flags & WBbit) == 0) {
			return false;
		} else {
			return true;
		}
	}

	public int hashCode() {
		return databaseId ^ segmentId ^ location;
	}

	/**
	 * Is this a reference to an array?
	 */
	public boolean isArray() {
		return false;
	}

	public final boolean isDestroyed() {
		if ((flags & destroyedBits) != destroyedBits) {
			return false;
		} else {
			return true;
		}
	}

	final boolean isExported() {
		if (location >= 0) {
			return false;
		} else {
			return true;
		}
	}
	public final boolean isInvalid() {
		if ((flags & (staleBit | destroyedBits)) == 0) {
			return false;
		} else {
			return true;
		}
	}
	
	public final boolean isNewlyExported() {
		if ((flags & NEWLY_EXPORTED_BIT) == 0) {
			return false;
		} else {
			return true;
		}
	}
	final boolean isNewlyPersistent() {
		if ((flags & newBit) == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Is this a null reference.
	 *
	 */
	public final boolean isNull() {
		if (AFTypeCode != 0) {
			return false;
		} else {
			return true;
		}
	}

	public final boolean isStale() {
		if ((flags & staleBit) == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Set the number of elements in the array.  A non-array reference
	 * only accepts negative counts.
	 */
	public void setArrayElementCount(int count) {
		if (count >= 0) {
			throw new FatalInternalException("Attempt to setArrayElementCount() of a non-array ObjectReference.");
		}
	}

	final void setDestroyed(boolean D) {
		flags = (short)(D ? (flags | destroyedBits) : (flags & ~destroyedBits));
	}

	final void setNewlyExported(boolean E) {
		if (E)
			flags |= NEWLY_EXPORTED_BIT;
		else 
			flags &= ~NEWLY_EXPORTED_BIT;
	}
	
	final void setNewlyPersistent(boolean NP) {
		flags = (short)(NP ? (flags | newBit) : (flags & ~newBit));
	}

	public final void setObjectAttributes(int databaseId, int segmentId, int location, int typeCode) {
		this.databaseId = databaseId;
		this.segmentId = segmentId;
		this.location = location;
		AFTypeCode = typeCode;
	}

	public final void setObjectId(int databaseId, int segmentId, int location) {
		this.databaseId = databaseId;
		this.segmentId = segmentId;
		this.location = location;
	}

	final void setRB(boolean value) {
		flags = (short)(value ? (flags | RBbit) : (flags & ~RBbit));
	}

	final void setStale(boolean value) {
		flags = (short)(value ? (flags | staleBit) : (flags & ~staleBit));
	}

	final void setWB(boolean value) {
		flags = (short)(value ? (flags | WBbit) : (flags & ~WBbit));
	}

	/**
	 * Return the type of the persistent object.
	 */
	public String typeString() {
		return typeString(((ObjectManager) Session.getCurrent()).schemaManager);
	}

	/**
	 * Return the type of the persistent object, using the given schema manager.
	 */
	String typeString(SchemaManager sm) {
		if (AFTypeCode == 0)
			return "";
		else
			return sm.getTypeName(AFTypeCode);
	}

	/**
	 * Return a ( type )<database|segment|location> representation of a persistent
	 * object.  Useful for debug and queries.
	 */
	public final String typedOIDString() {
		if (AFTypeCode == 0)
			return nullOIDString;
		else
			return new StringBuffer("( ").append(this.typeString()).append(" )").append(OIDString()).toString();
	}

}
