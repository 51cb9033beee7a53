/*
 * Holds one persistent object's data as a byte array, rep, taken from the object manager's pool
 * and sized by the schema manager. Typed getters and setters use mappingTable to turn a field
 * number into a byte offset in rep. allocate and softAllocate take an instance from the pool and
 * bind it to an object reference and type code, and deallocate gives it back. Subclasses supply
 * serverStore and serverCreateFullObject; store and createFullObject wrap them, and on an
 * ObjectNotExportedException they scan the references, then either migrate unexported strings or
 * throw for a non-string, and retry at most once. check validates every stored reference, and
 * showObj prints and tallies the object for a segment listing.
 */
package COM.zenvenix.imp;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.FatalInternalException;
import COM.zenvenix.IPersistent;
import COM.zenvenix.ObjectException;
import COM.zenvenix.ObjectNotExportedException;
import COM.zenvenix.tools.Accumulator;
import COM.zenvenix.tools.AccumulatorEntry;

import java.io.PrintStream;

/**
 * Implements PoolElement so that theGOPool can chain instances through next and reuse them. The
 * per-object state is set by initialize each time an instance is handed out, not by the
 * constructor.
 */
public abstract class
GenericObject extends COM.zenvenix.GenericObject implements PoolElement {
	/**
	 * Value type code that selects the schema layout, the mapping table and the reference
	 * positions. allocate takes the schema default for the AF type code when the reference carries
	 * 0.
	 */
	protected int			AVTypeCode;
	/**
	 * Raw field bytes; every typed accessor reads and writes here at an offset taken from
	 * mappingTable.
	 */
	protected byte[] 		rep;
    /**
     * Written only by setSize; getSize reports rep.length and never reads this.
     */
    protected int	    	length;
	/**
	 * Indexed by field number plus ClassInfo.fieldNumberOffset, it gives a byte offset into rep;
	 * it is fetched for AVTypeCode in initialize.
	 */
	protected int []		mappingTable;
	protected ObjectManager	objectManager;
    /**
     * Pool chain link, read and written only through getNext and setNext.
     */
    PoolElement				next;
	/**
	 * Owning object's identity; its database and segment ids go with every reference-field write
	 * so the manager knows where the holder lives.
	 */
	protected ObjectReference objRef;


	// Modes for checkForUnexportedReference
	private final static int	FIND_OBJECTS = 1;
	/**
	 * MIGRATE_STRINGS rewrites an unexported string reference as a fresh copy placed in this
	 * object's database and segment, while FIND_OBJECTS only classifies a reference.
	 */
	private final static int	MIGRATE_STRINGS = 2;
	/**
	 * THROW_NON_STRING_EXCEPTION lets unexported strings pass and throws for any other unexported
	 * reference; THROW_ANY_EXCEPTION throws for both.
	 */
	private final static int	THROW_NON_STRING_EXCEPTION = 3;
	private final static int	THROW_ANY_EXCEPTION = 4;

	// Results of checkForUnexportedReference
	private final static int	FOUND_STRING = 1;
	/**
	 * FOUND_STRING and FOUND_NON_STRING are returned only for unexported references that cross
	 * database or segment; FOUND_NOTHING covers everything else.
	 */
	private final static int	FOUND_NON_STRING = 2;
	private final static int	FOUND_NOTHING = 3;


	/**
	 * Scratch reference shared by both getLazyObjectReferenceField overloads; each call overwrites
	 * its attributes before building the reference it returns.
	 */
	private ObjectReference tempObjRef;

	protected GenericObject(ObjectManager _objectManager) {
		super();

		// Build the type code of the scratch reference from its element
		// type code and number of dimensions.
		int nDims = 1;
		// With nDims at 1 and 17 in the low bits, the type code passed below is 0xC00000 | 0x11 |
		// (1 << 16) = 0xC10011.
		int sizeofObjRef = 17;
		if (sizeofObjRef == 0xC1000F) {
			nDims++;
			sizeofObjRef = 15;
		}

		tempObjRef = ObjectReference.create(0, 0, 0,
                                            0xC00000 | sizeofObjRef | (nDims << 16), 1);

		// Only the manager is bound here; objRef, AVTypeCode and mappingTable stay unset until
		// initialize runs.
		objectManager = _objectManager;
	}

    /*
	 * Allocate memory in the specified object manager for a persistent object
	 * with the specified object reference.
     */
	public static final GenericObject
	allocate(ObjectManager objectManager, ObjectReference objRef) {
		// Passes doNotBlock false; softAllocate is the same call with true.
		return GenericObject.allocate(objectManager, objRef, false);
	}

	private static final GenericObject
	allocate(ObjectManager objectManager, ObjectReference objRef,
             boolean doNotBlock)
	{
		int AVTypeCode = objRef.AVTypeCode;

		// A zero value type code means the reference names only its AF type, so the schema's
		// default layout for that type is used.
		if (AVTypeCode == 0) {
			AVTypeCode = objectManager.schemaManager.
							getDefaultAVTypeCode(objRef.AFTypeCode);
		}

		// Allocate the right size memory segment...
		int	      objSize = objectManager.schemaManager.
                                linearRepSize(
							AVTypeCode,	objRef.getArrayElementCount()
                              );

		// The pool hands back an instance whose buffer fits objSize; when doNotBlock is true it
		// may return null instead of waiting.
		GenericObject theObject =
			(GenericObject) objectManager.theGOPool.get(objectManager, objSize,
													    doNotBlock);
		// A null result from a non-blocking request is passed straight to the caller without being
		// initialized.
		if (theObject != null) {
			theObject.initialize(objectManager, objRef, AVTypeCode);
		}
		return theObject;
	}


	/*
	 * Allocate a generic object for an embedded object.
     */
	static GenericObject
	allocateEmbedded(ObjectManager objectManager,
                     ObjectReference objRef, int AVTypeCode) {

		// An embedded object is never an array, so the element count passed for sizing is 0.
		int objSize = objectManager.schemaManager.
							linearRepSize(AVTypeCode, 0);

		GenericObject theObj =
			(GenericObject) objectManager.theGOPool.get(objectManager, objSize,
													    false);
		// Binds the pooled instance to the embedded object's reference and the caller's type code;
		// unlike allocate, no default type code is looked up.
		theObj.initialize(objectManager, objRef, AVTypeCode);

		return theObj;
	}
	/**
	 * Writes text of the form: object of type T in database "path", segment S, location L. It is
	 * used once for each side of the cross-segment message.
	 */
	private void appendObjectName(StringBuffer buf, ObjectReference obj) {
		buf.append("object of type ");
		buf.append(obj.typeString(objectManager.schemaManager));
		buf.append(" in database \"");
		buf.append(objectManager.sv.getDatabase(obj.getDatabaseId()).getPath());
		buf.append("\", segment ");
		buf.append(obj.getSegmentId());
		buf.append(", location ");
		buf.append(obj.getLocation());

	}

    /*
	 * Verify every reference in the object, reporting invalid ones to out.
     */
	boolean check(PrintStream out) {
		// Stays true only if every reference verifies.
		boolean result = true;

		ObjectReferencesEnumeration refs	=
		  objectManager.schemaManager.getObjectReferencesEnumeration(AVTypeCode,
                objRef.getArrayElementCount());

		// A null enumeration means the layout has no reference positions, so nothing can be
		// invalid.
		if (refs == null) {
			return result;
		}

		int position;
		while (refs.hasMoreElements()) {
			position = refs.nextElement();

			// The non-short-circuit & keeps verifying after a failure, so every bad reference gets
			// its own report.
			result = result & (refs.isLazyRef() ?
			  verifyLazyReference(out, position) :
			  verifyReference(out, position));
		}

		return result;
	}

	/*
	 * Utility routine for store
     */
	private int checkForUnexportedReference(int position, int mode) {
		// Null and immediate values point at no stored object, so they can never cross a segment
		// boundary.
		if (objectManager.objectAccess.isNull(rep, position) ||
            objectManager.objectAccess.isImmediateObject(rep, position)
           ) {
			return FOUND_NOTHING;
		}

		ObjectReference	refObj =
          ObjectReference.create(objectManager.objectAccess, rep, position);
		// A reference is acceptable if its target is exported or lives in the same database and
		// raw segment as this object.
		if (refObj.isExported() ||
            ((refObj.getDatabaseId() == objRef.getDatabaseId()) &&
		     (refObj.getRawSegmentId() == objRef.getRawSegmentId()))) {
			// All is OK.
			return FOUND_NOTHING;
		}

		// A string is recognised only by comparing the target's AF type code with one fixed value.
		boolean isString = refObj.AFTypeCode == 12648463;	// susceptable to typecode encoding change.

		if (mode == FIND_OBJECTS) {
			if (isString) {
				return FOUND_STRING;
			} else {
				return FOUND_NON_STRING;
			}
		}

		if (mode == MIGRATE_STRINGS) {
			if (!isString) {
				return FOUND_NON_STRING;
			}
			// Reads the current string and stores a new String with the same characters in this
			// position, tagged with this object's database and segment, so the reference becomes
			// local on retry.
			String oldString = (String) objectManager.getJavaReference(rep,
                   position);
			objectManager.putJavaReference(rep,
                                           position,
			                  new String(oldString),
                                           objRef.getDatabaseId(),
                                           objRef.getSegmentId());
			return FOUND_STRING;
		}

		// In this mode an unexported string is skipped so that the scan reaches the first
		// non-string and throws for it.
		if (isString && mode == THROW_NON_STRING_EXCEPTION) {
			// Ignore this one.
			return FOUND_STRING;
		}

		// Try to construct an exception.
		StringBuffer exceptionBuffer = new StringBuffer();

		exceptionBuffer.append("Attempt to refer to an unexported object in another segment.\n");

		exceptionBuffer.append("The ");
		appendObjectName(exceptionBuffer, objRef);
		exceptionBuffer.append(" refers to the ");
		appendObjectName(exceptionBuffer, refObj);
		exceptionBuffer.append(".");

	    // The exception carries the Java object found for the unexported target alongside the
	    // message.
	    Object referredByObject = objectManager.findObject(refObj);

	    throw new ObjectNotExportedException(exceptionBuffer.toString(), referredByObject);

	}

	/* Transform the generic object to the persistent object.
	 */

	public void createFullObject(Object auxData) {
		// Becomes true once a fix-up pass has run; a second ObjectNotExportedException after that
		// ends in FatalInternalException.
		boolean retrySucceeded = false;

		while (true) {
			try {
				serverCreateFullObject(0);
				return;
			} catch (ObjectNotExportedException ex) {
				if (retrySucceeded) {
					// We have already retried once after fixing up
					// unexported references; give up now.
					throw new FatalInternalException("Already retried");
				}
				// Either migrates strings and returns, so the loop retries, or throws itself; an
				// exception thrown here leaves this method, since it is raised inside the catch
				// block.
				unexportedObjectReferenced(auxData);
				retrySucceeded = true;
			}
		}
	}

	public void deallocate() {
		// A null manager means there is no pool to return the instance to, so nothing is done.
		if (objectManager != null) {
			objectManager.theGOPool.ret(this);
		}
    }

    private void explainBadReference(PrintStream out,
                                     ObjectReference targetRef,
                                     String preface,
									 int position) {
		out.println("");
		// For arrays, position is a byte offset, so it is divided by the reference size; for
		// example, position 24 with a reference size of 8 is reported as element 3.
		if (Utilities.isArrayTypeCode(objRef.AFTypeCode)) {
			int	eltNum = position / objectManager.objectAccess.referenceSize;
			out.print("The array element " + eltNum);
		} else {
			out.print("The data member at offset "+position);
		}
		out.println(" in the object" + objRef.OIDString() + "\nof type " +
					objRef.typeString(objectManager.schemaManager) +
					" contains the invalid reference to " +
					targetRef.OIDString() + ".\n" +
					"The reference is invalid because " + preface);
    }

    public abstract void fetch();

	/**
	 * Array fields are stored as references, so the manager turns the stored reference into the
	 * Java array.
	 */
	public final Object getArrayField(int field, ClassInfo ci) {
		return objectManager.
            getJavaReference(rep,
                             mappingTable[field + ci.fieldNumberOffset]);
	}

	public Object getAuxData() {
		return objectManager;
    }
    
	public final boolean getBooleanField(int field, ClassInfo ci) {
		// Any nonzero byte reads as true; setBooleanField writes only 1 or 0.
		return (rep[mappingTable[field + ci.fieldNumberOffset]] == 0) ?
            false : true;
	}

	public final byte getByteField(int field, ClassInfo ci) {
		return rep[mappingTable[field + ci.fieldNumberOffset]];
	}

	public final char getCharField(int field, ClassInfo ci) {
		byte[] locRep = rep;
		int fieldIndex = mappingTable[field + ci.fieldNumberOffset];

        // Two bytes, high byte first: bytes 0x12 and 0x34 give the char 0x1234.
        return (char) ((short) ((locRep[fieldIndex] << 8) |
                                (locRep[fieldIndex + 1] & 0xff)));
    }

	public final Object getClassField(int field, ClassInfo ci) {
		return objectManager.
			            getJavaReference(rep,
							 mappingTable[field + ci.fieldNumberOffset]);
	}

	// For internal use do not publish.
    // Gives raw access to the object's data.
    public byte[] getData() {
		return rep;
    }

	public final double getDoubleField(int field, ClassInfo ci) {
		return ObjectAccess.
			decodeDouble(rep, mappingTable[field + ci.fieldNumberOffset]);
	}

	public final Object
    getEmbeddedArrayField(int field, ClassInfo ci, Object array) {
		// Embedded field descriptors are taken from ci.getFields() at index field - 1, not through
		// fieldNumberOffset, which is used only for the byte offset.
		ArrayField f = (ArrayField) ci.getFields()[field - 1];

		if (!f.isEmbedded()) {
			throw new IllegalArgumentException(
				"getEmbeddedClassField() on non-embedded field:" +
                f.getName());
		}
		// The caller supplies the array, and decodeArrayContents fills it from rep; the same array
		// is returned.
		if (!f.verifyEmbeddedArray(array)) {
			throw new
                IllegalArgumentException("the type of the array argument:" +
                                         array.getClass() +
                                         "is incompatible with the " +
                                         "embedded array field declaration: " +
                                         f.getTypeName());
		}
		objectManager.objectAccess.
        decodeArrayContents(this,
							mappingTable[field + ci.fieldNumberOffset],
                            array);
		return array;
	}

	public final Object
    getEmbeddedClassField(int field, ClassInfo ci, IPersistent someObject) {
		ClassField f = (ClassField) ci.getFields()[field - 1];
		if (!f.isEmbedded()) {
			throw new IllegalArgumentException("getEmbeddedClassField() " +
				"on non-embedded field:" + f.getName());
		}
		String refType = f.getClassName();
		String objType = someObject.getClass().getName();
		// The match is on exact class name, so an instance of a subclass of the declared type is
		// rejected.
		if (!refType.equals(objType)) {
			throw new IllegalArgumentException(
					"The declared type of the embedded field \"" +
					refType + "\" differs from the type of the \"" +
					someObject + "\" argument.");

		}
		int index = mappingTable[field + ci.fieldNumberOffset];
		// The caller's object is passed to the manager along with the field's offset, and the
		// manager's result is returned.
		return objectManager.getEmbeddedObject(rep, index, someObject);
	}

    /**
     * Used by get code. This is an internal method that should probably not
     * be published.
     */
    public final int getFieldOffset(int field, ClassInfo ci) {
        return  mappingTable[field + ci.fieldNumberOffset];
    }

	public final float getFloatField(int field, ClassInfo ci) {
		return ObjectAccess.
			decodeFloat(rep, mappingTable[field + ci.fieldNumberOffset]);
	}

	/* for interpreted data:  */
    public Class getGenericObjectClass() throws ClassNotFoundException {
		return objectManager.schemaManager.getClassDescriptor(objRef.AFTypeCode);
	}

	public final int getIntField(int field, ClassInfo ci) {
		return ObjectAccess.
			decodeInt(rep, mappingTable[field + ci.fieldNumberOffset]);
	}

	public final Object getInterfaceField(int field, ClassInfo ci) {
		return objectManager.
			            getJavaReference(rep,
							 mappingTable[field + ci.fieldNumberOffset]);
	}

    /**
     * This overload takes a raw byte offset rather than a field number, and it elaborates with
     * true, while the field-number overload passes false.
     */
    public final ObjectReference getLazyObjectReferenceField(int fieldOffset) {
		if (objectManager.objectAccess.isLazyNull(rep, fieldOffset)) {
			return null;
		}
	
		// A lazy reference stores only a 4-byte oid; database and segment are taken from this
		// object, so the target is always in the same segment.
		int oid = ObjectAccess.decodeInt(rep, fieldOffset);

       	tempObjRef.setObjectAttributes(objRef.getDatabaseId(), 
                                  objRef.getSegmentId(), 
                                  oid, 
                                  17);
		// The scratch reference is filled in by the server before a new reference is created from
		// it; a later call overwrites the scratch.
		objectManager.sv.elaborateObjectReference(tempObjRef, true);
		return ObjectReference.create(tempObjRef);
	}

    public final ObjectReference getLazyObjectReferenceField(int field, ClassInfo ci) {
            int fieldOffset = getFieldOffset(field, ci);
            if (objectManager.objectAccess.isLazyNull(rep, fieldOffset)) {
                    return null;
            }
	
            // reuses temporary object ref and returns a copy of it
            tempObjRef.setObjectAttributes(objRef.getDatabaseId(), objRef.getSegmentId(), getIntField(field, ci), 17 );
            // Same steps as the offset overload, but the oid is read through getIntField and
            // elaboration passes false.
            objectManager.sv.elaborateObjectReference(tempObjRef, false);

            return ObjectReference.create(tempObjRef);
	}


    public final long getLongField(int field, ClassInfo ci) {
        return ObjectAccess.
            decodeLong(rep, mappingTable[field + ci.fieldNumberOffset]);
    }

    public PoolElement getNext() {
		return next;
	}

	public final ObjectReference getObjRef() {
		return objRef;
	}

	public final
    ObjectReference getObjectReferenceField(int field, ClassInfo ci) {
		int position = mappingTable[field + ci.fieldNumberOffset];
		// Immediate values are tested before null, and both yield null, so a caller cannot tell
		// them apart here.
		if (objectManager.objectAccess.isImmediateObject(rep, position)) {
			return null;	// Immediate values are not references.
		}
		if (objectManager.objectAccess.isNull(rep, position)) {
			return null;
		}

		return ObjectReference.create(objectManager.objectAccess, rep, position);
    }


	public final short getShortField(int field, ClassInfo ci) {
		byte[]	locRep = rep;
		int fieldIndex = mappingTable[field + ci.fieldNumberOffset];
        // Sign extension of the high byte is cut off by the short cast: bytes 0xFF and 0xFE give
        // 0xFFFFFFFE, which reads back as -2.
        return (short) ((locRep[fieldIndex] << 8) |
                        (locRep[fieldIndex + 1] & 0xff));
	}

    /**
     * Reports the buffer's capacity, not the length stored by setSize.
     */
    public int getSize() {
		return rep.length;
    }

	public final String getStringField(int field, ClassInfo ci) {
		return (String) objectManager.
			            getJavaReference(rep,
							 mappingTable[field + ci.fieldNumberOffset]);
	}



    /**
     * This method is for interpreted use of generic objects; it allocates
     * the object's data buffer.
     */
    public void initialize(int objSize) {
		// Replaces any previous buffer with a fresh zeroed one of objSize bytes.
		rep = new byte[objSize];
    }

	private void
	initialize(ObjectManager objectManager, ObjectReference objRef, int AVTypeCode) {
		this.objRef = objRef;
		this.AVTypeCode = AVTypeCode;
		// objectManager here is the parameter, which shadows the field; the field keeps the value
		// given to the constructor.
		mappingTable = objectManager.schemaManager.getMappingTable(AVTypeCode);
	}

	public void makeReferencesNull() {
		ObjectReferencesEnumeration refs =
             objectManager.
             schemaManager.
             getObjectReferencesEnumeration(AVTypeCode,
                                            objRef.getArrayElementCount());

		if (refs == null) {
			return;
        }
        
		while (refs.hasMoreElements()) {
			int position = refs.nextElement();

			// Lazy references have their own null encoding, separate from the one used for full
			// references.
			if (refs.isLazyRef()) {
				objectManager.objectAccess.encodeLazyNull(rep, position);
			} else {
				objectManager.objectAccess.encodeNull(rep, position);
			}
		}
	}

	/*
	 * Create the full object
     */
	protected abstract void serverCreateFullObject(int fmt);

	public abstract int serverStorageSize();

	/*
	 * Store the object.
     */
	protected abstract void serverStore(int fmt);

	public final void
    setArrayField(int field, Object value, ClassInfo ci) {
		// The owning object's database and segment ids go with the value so the manager can encode
		// the reference relative to where this object lives.
		objectManager.
            putJavaReference(rep,
                             mappingTable[field + ci.fieldNumberOffset],
                             value,
                             objRef.databaseId,
                             objRef.getSegmentId());
	}

	// Only verifies that the object manager is unchanged.
	public void setAuxData(Object objectManager) {
		// Compares identity, not equality; the instance's manager is never changed by this call.
		if (objectManager != this.objectManager) {
			throw new FatalInternalException("wrong ObjectManager");
		}
	}


	public final void
	setBooleanField(int field, boolean value, ClassInfo ci) {
		// Writes 1 for true and 0 for false.
		rep[mappingTable[field + ci.fieldNumberOffset]] =
            value ? (byte) 1 : (byte) 0;
	}

	public final void
	setByteField(int field, byte value, ClassInfo ci) {
		byte[] locRep = rep;
		locRep[mappingTable[field + ci.fieldNumberOffset]] = value;
	}


	public final void
	setCharField(int field, char value, ClassInfo ci) {
		byte[]	locRep = rep;
		int fieldIndex = mappingTable[field + ci.fieldNumberOffset];
		// Stored high byte first, matching getCharField: 'A' (0x0041) becomes bytes 0x00 and 0x41.
		short   cvalue = (short) value;
        locRep[fieldIndex++] = (byte) (cvalue >>> 8);
        locRep[fieldIndex]   = (byte) cvalue;
    }

	public final void
	setClassField(int field, Object value, ClassInfo ci) {
		objectManager.putJavaReference(rep,
                                       mappingTable[field + ci.fieldNumberOffset],
                                       value,
                                       objRef.databaseId,
                                       objRef.getSegmentId());
	}


	public void setData(byte[] values) {
		rep = values;
    }

	public void setDefaultContents() {

		// Zeroes every byte, so rep must already be allocated through allocate, initialize(int) or
		// setData.
		final int len = rep.length;
		final byte[] locRep = rep;

		int i = 0;
		for (i = 0; i < len; i++) {
			locRep[i] = 0;
		}

		// Object references must then be written in their null encoding;
		// the schema manager enumeration gives us their positions.
		makeReferencesNull();
	}

	public final void
	setDoubleField(int field, double value, ClassInfo ci) {
		byte[] locRep = rep;
		int fieldIndex = mappingTable[field + ci.fieldNumberOffset];

		// The raw IEEE bits are split into two ints, high half at the field offset and low half
		// four bytes later.
		long bits = Double.doubleToLongBits(value);
		ObjectAccess.encodeInt(locRep, fieldIndex, (int) (bits >>> 32));
        ObjectAccess.encodeInt(locRep, fieldIndex + 4, (int) bits);
    }

	public final void
	setEmbeddedArrayField(int field, Object array, ClassInfo ci) {
		// Same checks as getEmbeddedArrayField; encodeArrayContents then copies the array's
		// elements into rep at the field's offset.
		ArrayField f = (ArrayField) ci.getFields()[field - 1];

		if (!f.isEmbedded()) {
			throw new IllegalArgumentException(
                "getEmbeddedClassField() on non-embedded field:" +
                f.getName());
		}
		if (!f.verifyEmbeddedArray(array)) {
			throw new
                IllegalArgumentException("the type of the array argument:" +
                                         array.getClass() +
                                         "is incompatible with the " +
                                         "embedded array field declaration: " +
                                         f.getTypeName());
		}
		objectManager.objectAccess.
            encodeArrayContents(this,
                                mappingTable[field + ci.fieldNumberOffset],
                                array);
	}

	public final void
	setEmbeddedClassField(int field, IPersistent someObject, ClassInfo ci) {
		ClassField f = (ClassField) ci.getFields()[field - 1];
		if (!f.isEmbedded()) {
			throw new IllegalArgumentException(
            "getEmbeddedClassField() on non-embedded field:" + f.getName());
		}
		String refType = f.getClassName();
		String objType = someObject.getClass().getName();
		// Exact class-name equality, as in getEmbeddedClassField.
		if (!refType.equals(objType)) {
			throw new IllegalArgumentException(
				"The declared type of the embedded field \"" +
                refType + "\" differs from the type of the \"" +
                someObject + "\" argument.");
		}
		// The manager receives this object itself, not only rep, along with the field's offset.
		objectManager.
            setEmbeddedObject(this,
                              mappingTable[field + ci.fieldNumberOffset],
                              someObject);
    }

	public final void
	setFloatField(int field, float value, ClassInfo ci) {
		ObjectAccess.encodeFloat(rep,
                                 mappingTable[field + ci.fieldNumberOffset],
                                 value);
	}


	public final void
	setIntField(int field, int value, ClassInfo ci) {
		ObjectAccess.encodeInt(rep,
                               mappingTable[field + ci.fieldNumberOffset],
                               value);
	}


	public final void
	setInterfaceField(int field, Object value, ClassInfo ci) {
		objectManager.putJavaReference(rep,
                                       mappingTable[field + ci.fieldNumberOffset],
                                       value,
                                       objRef.databaseId,
                                       objRef.getSegmentId());
	}


    public final void setLongField(int field, long value, ClassInfo ci) {
		ObjectAccess.
            encodeLong(rep, mappingTable[field + ci.fieldNumberOffset], value);
    }

	public void setNext(PoolElement next) {
		this.next = next;
	}


	public final void
	setShortField(int field, short value, ClassInfo ci) {
		byte[] locRep = rep;
		int fieldIndex = mappingTable[field + ci.fieldNumberOffset];

		// High byte first: 0x1234 writes 0x12 then 0x34.
		locRep[fieldIndex++] = (byte) (value >>> 8);
		locRep[fieldIndex]   = (byte) value;
	}

    public void setSize(int length) {
        // Only records the value; rep is neither resized nor reallocated.
        this.length = length;
    }

	public final void
	setStringField(int field, String value, ClassInfo ci) {
		// Strings go through the reference path, so they are written as references relative to
		// this object's database and segment.
		setClassField(field, value, ci);
	}

	void
	showObj(ObjectReference segObj, PrintStream out,
            Accumulator acc, boolean verbose, boolean sizeGreaterThanZero)
    {
		String typeName;

		// The server-side storage size is what the accumulator tallies for each type name.
		int slen = serverStorageSize();


        // Path for Arrays.
        if (Utilities.isArrayTypeCode(AVTypeCode)) {
            // First trim off the array bit.
            int fieldAfTypeCode = AVTypeCode & 0xFFFF;
            // The element count comes from segObj, the reference being listed, whereas the string
            // dump below uses objRef's count.
            int dim = segObj.getArrayElementCount();

            // This tells us how many square brackets to apply.
            int nSubscripts = (AVTypeCode >>> 16) & 0x3F;

            boolean isString = false;
            // A string buffer is recognised either by the whole type code or by the low 16 bits;
            // any other element type name comes from the schema.
            if ((AVTypeCode == 12648463) || (fieldAfTypeCode == 15)) {
                typeName="java.lang.String";
                nSubscripts--;		// String buffers have one less than total
                if (nSubscripts == 0) {
                    isString = true;
                }
            }
            else {
                typeName=
                    objectManager.schemaManager.getTypeName(fieldAfTypeCode);
            }

            // One pair of brackets per remaining subscript: with 2 in bits 16 to 21 and a
            // non-string element, the name gets "[][]".
            for (int i=0; i<nSubscripts; i++) {
                typeName=typeName + "[]";
            }

            // Sizes are summed under the final decorated type name, so different array depths are
            // tallied apart.
            acc.Accumulate(typeName, slen);

            if (verbose) {

                // Columns are OID (12, padded on one side), storage offset, element count and size
                // (10 each, padded on the other), then the type name.
                out.println(

                    AccumulatorEntry.padOrTruncate(segObj.OIDString(), 12,true) +
                    AccumulatorEntry.padOrTruncate(Integer.toString(segObj.
                                                                    getStorageOffset()), 10, false) +
                    AccumulatorEntry.padOrTruncate(Integer.toString(dim), 10, false) +
                    AccumulatorEntry.padOrTruncate(Integer.toString(slen), 10, false) +
                    "  " + typeName

                                   );

                if (sizeGreaterThanZero) {
                    if (isString) {
                        // Decodes objRef's element count of characters from offset 0 into a fresh
                        // char buffer.
                        int eltCount = objRef.getArrayElementCount();
                        char[] buf = new char[eltCount];
                        out.println("  Value" +
                                    ": \"" +
                                    ObjectAccess.
                                    decodeString(rep, 0, eltCount,buf) + "\"");

                    }

                    else if ( (fieldAfTypeCode > 0) /* is primitive np */ &&
                              (fieldAfTypeCode <= 15) ||
                              (fieldAfTypeCode >= 102) &&
                              (fieldAfTypeCode <= 116)) {
                        // Element types in the ranges 1 to 15 and 102 to 116 print no contents;
                        // since && binds tighter than ||, the test reads as (1..15) or (102..116).
                        ; // Don't do anything
                    }
                    else {
                        out.println(" Contains references to: ");
                        // Steps through byte offsets one reference at a time: with dim 3 and
                        // reference size 8 it visits 0, 8 and 16.
                        for (int i = 0;
                             i < (dim * objectManager.objectAccess.referenceSize);
                             i += objectManager.objectAccess.referenceSize) {
                            if (objectManager.objectAccess.isNull(rep, i)) {
                                out.println("  " + i + ": null");
                            }
                            else {
                                ObjectReference member = ObjectReference.
                                    create(objectManager.objectAccess, rep, i);
                                out.println("  " + i + ": " +
                                            member.OIDString());
                            }
                        }
                    }

                }
            }
        }

        // Else non Arrays.
			else {
				// Non-arrays take their name straight from segObj, with no bracket handling.
				typeName =
					segObj.typeString(objectManager.schemaManager);

				acc.Accumulate(typeName, slen);

				if (verbose) {

					out.println(

                    AccumulatorEntry.padOrTruncate(segObj.OIDString(), 12, true) +
                    AccumulatorEntry.padOrTruncate(Integer.toString(segObj.
                                                                    getStorageOffset()), 10, false) +
					// No element count for non-arrays.
                    AccumulatorEntry.padOrTruncate("", 10, false) +
                    AccumulatorEntry.padOrTruncate(Integer.toString(slen), 10, false) +
                    "  " + typeName

                                   );

                    if (sizeGreaterThanZero) {
                        // The same two type-code ranges as the array path suppress the reference
                        // dump.
                        if ( (AVTypeCode > 0) /* is primitive np */ &&
                              (AVTypeCode <= 15) ||
                              (AVTypeCode >= 102) &&
                              (AVTypeCode <= 116)) {
                            ; // Don't do anything
                        }
                        else {

                            ObjectReferencesEnumeration refs  =
                            objectManager.
                            schemaManager.
                            getObjectReferencesEnumeration(AVTypeCode, 0);

                            // No reference positions for this layout, so there is nothing more to
                            // print.
                            if (refs == null) {
                                return;
                            }

                            // Prints the header only when at least one reference position exists.
                            boolean	foundFirst = true;
                            int i;
                            while (refs.hasMoreElements()) {
                                i = refs.nextElement();

								if (foundFirst) {
									out.println(" Contains references to: ");
									foundFirst = false;
								}

                                // A lazy position counts as null under either null encoding; other
                                // positions are checked only against the full null encoding.
                                if ((refs.isLazyRef() &&
									 objectManager.objectAccess.
                                     isLazyNull(rep, i)) ||
                                    objectManager.objectAccess.isNull(rep, i)) {

                                    out.println("  " + i + ": null");
                                }
								else if (refs.isLazyRef()) {
									// Lazy references are printed as their raw oid after "::"
									// instead of being resolved.
									out.println("  " + i +
												"::" +
                                                ObjectAccess.
                                                decodeInt(rep, i));

								} else if (objectManager.objectAccess.isImmediateObject(rep, i)) {
									// An immediate value is decoded and printed as its wrapped
									// value, not as an OID.
									out.println("  " + i +
                                                ": " +
                                        Utilities.
                                                decodeWrapperObject(objectManager.
                                                objectAccess,
                                                rep, i));

								} else {
									ObjectReference member = ObjectReference.
										create(objectManager.objectAccess, rep, i);
									out.println("  " + i + ": " +
												member.OIDString());
								}
                            }
						}
					}
				}
			}
        }

	/**
	 * Non-blocking allocation; the result may be null when the pool cannot supply memory at once.
	 */
	static final GenericObject softAllocate(ObjectManager objectManager, ObjectReference objRef) {
		return allocate(objectManager, objRef, true);
    }

    /*
	 * Save the generic object state back to the persistent object.
     */
	public void store(Object auxData) {
		// Same single-retry scheme as createFullObject, wrapped around serverStore.
		boolean retrySucceeded = false;

		while (true) {
			try {
				serverStore(0);
				return;
			} catch (ObjectNotExportedException ex) {
				if (retrySucceeded) {
					// We have already retried once after fixing up
					// unexported references; give up now.
					throw new FatalInternalException("Already retried");
				}
				// On return, serverStore runs once more; if it fails again, FatalInternalException
				// ends the loop.
				unexportedObjectReferenced(auxData);
				retrySucceeded = true;
			}
		}
	}

	/**
	 * Runs after a failed store or create. The contents are flushed first, and then the non-lazy
	 * references are scanned. The method returns only after migrating strings or finding no
	 * reference positions; in every other case it throws.
	 */
	private void unexportedObjectReferenced(Object auxData) {
		ObjectReferencesEnumeration refs	=
			objectManager.schemaManager.
			            getObjectReferencesEnumeration(AVTypeCode,
                                                       objRef.getArrayElementCount());

		// With no reference positions there is nothing to fix, and the caller's retry will decide
		// the outcome.
		if (refs == null) {
			return;
		}


		// We need to flush the contents first.
		objectManager.flushContents(auxData, this);

		// The manager's setting decides whether unexported strings may be copied into this segment
		// or must be reported.
		boolean canMigrateUnexportedStrings =
			objectManager.getMigrateUnexportedStrings();

		// Each non-lazy position is checked in throw-any mode, so the first unexported reference
		// raises ObjectNotExportedException; reaching the end means none was found.
		if (!canMigrateUnexportedStrings) {
			// There is no hope of a retry.  We can only output the
			// exceptions now
			while (refs.hasMoreElements()) {
				int position = refs.nextElement();
				if (!refs.isLazyRef()) {
					checkForUnexportedReference(position, THROW_ANY_EXCEPTION);
				}
			}
			throw new FatalInternalException("No unexported objects found.");

		} else {
			boolean foundString = false;
			boolean foundNonString = false;

			// Phase1:	Find if there is an unexported string
			// lookahead.

			while (refs.hasMoreElements() &&
				   (!foundString || !foundNonString)) {
				// Lazy positions are skipped since they hold only a same-segment oid.
				int position = refs.nextElement();
				if (!refs.isLazyRef()) {
					switch(checkForUnexportedReference(position, FIND_OBJECTS)) {
					case FOUND_NOTHING:
						break;

					case FOUND_STRING:
						foundString = true;
						break;

					case FOUND_NON_STRING:
						foundNonString = true;
						break;
					}
				}
			}

			// Well, we tried. Nothing really special happened.
			// Running the retry won't help.
			if (!foundString && !foundNonString) {
				// Neither kind was found, so a retry would fail the same way.
				throw new FatalInternalException("No unexported objects found.");
			}

			// Phase2:	Now either migrate the strings, or throw
			// for the first non-string
			refs.reset();

			int action;
			// A single non-string blocks migration: the second pass then throws at the first
			// non-string and skips the strings. Only when every unexported reference is a string
			// are they migrated.
			if (foundNonString) {
				action = THROW_NON_STRING_EXCEPTION;
			} else {
				action = MIGRATE_STRINGS;
			}

			// Runs over every position again after reset, since the first pass may have stopped
			// early once both kinds were seen.
			while (refs.hasMoreElements()) {
				int position = refs.nextElement();
				if (!refs.isLazyRef()) {
					checkForUnexportedReference(position, action);
				}
			}

		}
	}


	private boolean
	verifyLazyReference(PrintStream out, int position) {
		// A lazy null is accepted without asking the server.
		if (objectManager.objectAccess.isLazyNull(rep, position)) {
			return true;
		}
		// The lazy reference is rebuilt relative to this object's reference before validation.
		ObjectReference member = objRef.createLazyReference(objectManager.objectAccess, rep, position);
		try {
			// Validation failures come back as ObjectException; the message becomes the reason
			// text in the report.
			objectManager.sv.validate(member, true);
			return true;
		}
		catch(ObjectException e) {
			explainBadReference(out, member, e.getMessage(), position);
			return false;
		}
	}

	private boolean
	verifyReference(PrintStream out, int position) {
		// Null and immediate values are accepted without asking the server.
		if (objectManager.objectAccess.isNull(rep, position)) {
			return true;
		}
		else if (objectManager.objectAccess.isImmediateObject(rep, position)) {
			return true;
		} else {
			ObjectReference member =
				ObjectReference.create(objectManager.objectAccess, rep, position);
			try {
				// Full references are validated with false, lazy ones with true.
				objectManager.sv.validate(member, false);
				return true;
			}
			catch(ObjectException e) {
				explainBadReference(out, member, e.getMessage(), position);
				return false;
			}
		}
	}
}
