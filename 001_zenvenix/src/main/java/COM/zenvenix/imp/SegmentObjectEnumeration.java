package COM.zenvenix.imp;

import COM.zenvenix.ObjectNotFoundException;
import COM.zenvenix.SegmentNotFoundException;
import COM.zenvenix.StaleEnumeratorException;
import COM.zenvenix.util.BitSet;

import java.util.NoSuchElementException;

/**
 * Enumerates the Java objects of a segment in batches from the server, skipping objects that are
 * no longer current and resuming each batch after the last object returned.
 */
public
class SegmentObjectEnumeration extends COM.zenvenix.SegmentObjectEnumeration
{
    private Segment segment;
    private ObjectManager om;
    private Transaction txn;
    private byte buffer[];
    private Object objects[];
    private int position = -1;
    private int nObjects = 0;
    private ObjectReference last = null;
    private BitSet AFTs = null;
    private int sizes[] = null;
    private Class ofType = null;
    private boolean isUserDefinedType;
    private int schemaClassCount;
    static Class stringClass;

    SegmentObjectEnumeration(Segment segment)
    {
        this(segment, null);
    }
        
    SegmentObjectEnumeration(Segment segment, Class ofType)
    {
        Database database = (Database) segment.getDatabase();

        // A destroyed segment is refused at once.
        if (segment.isDestroyed())
            throw new SegmentNotFoundException(database, segment.getSegmentId());
        
        this.segment = segment;
        om = segment.om;
        om.checkCurrent();
        // The transaction is captured so checkTransaction can notice when it changes.
        txn = (Transaction) Transaction.current();
        
        if (ofType != null) {
            this.ofType = ofType;
            isUserDefinedType = Utilities.isUserDefinedType(ofType);
            AFTs = om.schemaManager.getAFTSubClasses(ofType, database);
            schemaClassCount = database.serverGetSchemaClassCount();
            // Sizes are fetched only for non-array types other than String, otherwise sizes stays
            // null.
            if (!ofType.isArray() &&
                ofType != (stringClass != null 
                           ? stringClass : (stringClass = 
                                            classForName ("java.lang.String")))) {
                sizes = om.schemaManager.getAFTSizes(AFTs);
            }
        }
        int bufferSize = segment.serverGetObjectsBufferSize();
	byte referenceSize = om.objectAccess.referenceSize;
        // buffer holds packed references of referenceSize bytes each, one slot per entry of
        // objects.
        buffer = new byte[bufferSize * referenceSize];
        objects = new Object[bufferSize];
    }

    private void
    advance()
    {
        // Pick up schema classes added to the database since the last check.
        if (ofType != null && isUserDefinedType) {
            Database database = (Database) segment.getDatabase();
            int tempSchemaClassCount = database.serverGetSchemaClassCount();
            if (schemaClassCount != tempSchemaClassCount) {
                om.schemaManager.extendAFTSubClasses(ofType, AFTs, database);
                schemaClassCount = tempSchemaClassCount;
                if (!ofType.isArray() &&
                    ofType != (stringClass != null 
                               ? stringClass : (stringClass = classForName ("java.lang.String")))) {
                    sizes = om.schemaManager.getAFTSizes(AFTs);
                }
            }
        }
        position++;
        // See if there is anything in the current buffer
        while (position < nObjects) {
            if (checkCurrent())
                // Stop at the first object that is still current.
                return;
            position++;
        }

        // last is the object most recently returned by nextElement, or null before the first, so
        // the server continues after it.
        if (ofType == null)
            nObjects = segment.serverGetObjects(buffer, last);
        else
            nObjects = segment.serverGetObjects(buffer, last, AFTs, sizes, ofType.isArray());
        
        // See if there is anything in the buffer
        if (nObjects == 0) {
            // A null objects array marks the end of the enumeration.
            objects = null;
            return;
        }
        position = 0;

	byte referenceSize = om.objectAccess.referenceSize;
	int bufferPosition = 0;

        // Instantiate Java Object references for the new objects
        for (int i = 0; i < nObjects; i ++) {
            ObjectReference.create(om.objectAccess, buffer, bufferPosition);
            objects[i] = om.getJavaReference(buffer, bufferPosition);
	    bufferPosition += referenceSize;
        }
        
        // Clear out the old Java Objects in the array
        for (int i = nObjects; i < objects.length; i ++) {
            objects[i] = null;
        }
    }

    private boolean
    checkCurrent()
    {
        try {
            // findObjRef throws ObjectNotFoundException for an object that is no longer present,
            // and that is reported as false.
            om.findObjRef(objects[position], true);
            return true;
        }
        catch (ObjectNotFoundException e) {
            // ignore
        }
        return false;
    }

    private void
    checkTransaction()
    {
        // A new transaction continues the enumeration, but an aborted old one makes it stale.
        if (Transaction.current() != txn) {
            if (txn.isAborted())
                throw new StaleEnumeratorException("SegmentObjectEnumeration");
            txn = (Transaction) Transaction.current();
            // The batch is fetched again under the new transaction, resuming after last, while an
            // enumeration not yet started waits to fetch on first use.
            if (position >= 0) {
                position = -1;
                nObjects = 0;
                advance();
            }
        }
    }

    static Class classForName(String className) {
	Class result = null;
	try {
	    result = java.lang.Class.forName(className);
	} catch (ClassNotFoundException e) {
	    // A missing class is reported as NoClassDefFoundError.
	    throw new NoClassDefFoundError(e.getMessage());
	}
	return result;
    }

    public boolean
    hasMoreElements()
    {
        synchronized(om.checkCurrent()) {
            checkTransaction();

            return hasMoreElementsInternal();
        }
    }

    private boolean
    hasMoreElementsInternal()
    {
        // position is -1 only before the first batch.
        if (position < 0)
            advance();

        if (segment.isDestroyedInternal())
            throw new SegmentNotFoundException(segment.getDatabase(),
                                               segment.getSegmentId());

        if (objects == null)
            return false;

        if (checkCurrent())
            // The object is still current.
            return true;
        
        // Fetch the next object
        advance();

        if (objects == null)
            return false;

        return true;
    }

    public boolean
    hasNext()
    {
        return hasMoreElements();
    }

    private boolean isUserDefinedType() {
        if (ofType == (stringClass != null 
                       ? stringClass : (stringClass = classForName ("java.lang.String")))) {
            return false;
        }
        Class tempType;
        if (ofType.isArray()) {
            tempType = Utilities.getArrayClassElementType(ofType);
        } else {
            tempType = ofType;
        }
        if  (tempType.isInterface()) {
            return true;
        }
        if  (Utilities.getPrimitiveOrWrapperTypeCode(tempType) == 0) {
            return true;
        }
        return false;
    }

    public Object
    next()
    {
        return nextElement();
    }
        
    public Object
    nextElement()
    {
        synchronized(om.checkCurrent()) {
            checkTransaction();

            if (!hasMoreElementsInternal())
                throw new NoSuchElementException("No more objects.");

            Object object = objects[position];
            // last is set before advance so the next server call resumes after this object.
            last = om.findObjRef(object, true);
            advance();
            return object;
        }
    }
}
