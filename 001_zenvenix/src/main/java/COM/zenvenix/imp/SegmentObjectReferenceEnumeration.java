/*
 * Walks a segment's object references in batches: the server fills a byte buffer with packed
 * references following the last one returned, and nextElement decodes them one at a time. An
 * optional class filter limits results to the schema subclasses (AFTs) of that type, and that set
 * is extended whenever the database's schema class count changes. advance steps position by one
 * reference and refills the buffer when it runs out; a null buffer marks the end.
 */
package COM.zenvenix.imp;

import COM.zenvenix.util.BitSet;

import java.util.NoSuchElementException;

// Enumerates the object references stored in a segment.
public class SegmentObjectReferenceEnumeration
{
    private Segment segment;
    private int refSize;
    private byte buffer[];
    private int position;
    private int length;
    private ObjectReference last = null;
    private BitSet AFTs = null;
    private int sizes[] = null;
    private Class ofType = null;
    private boolean isUserDefinedType;
    private int schemaClassCount;
    static Class stringClass;
    
    public SegmentObjectReferenceEnumeration(Segment segment)
    {
        this(segment, null);
    }
        
    public SegmentObjectReferenceEnumeration(Segment segment, Class ofType)
    {
        Database database = (Database) segment.getDatabase();

        this.segment = segment;

        if (ofType != null) {
            this.ofType = ofType;
            isUserDefinedType = Utilities.isUserDefinedType(ofType);
            AFTs = segment.om.schemaManager.getAFTSubClasses(ofType, database);
            schemaClassCount = database.serverGetSchemaClassCount();
            // Array types and String get no per-type size table, so sizes stays null for them.
            if (!ofType.isArray() &&
                ofType != (stringClass != null 
                           ? stringClass : (stringClass = classForName ("java.lang.String")))) {
                sizes = segment.om.schemaManager.getAFTSizes(AFTs);
            }
        }

        refSize = segment.om.objectAccess.referenceSize;
        int bufferSize = segment.serverGetObjectsBufferSize();
        buffer = new byte[bufferSize * refSize];
        // Starting one reference before zero makes the first hasMoreElements call run advance,
        // which moves position to 0 and, because length is still 0, fetches the first batch.
        position = - refSize;
    }

    private void
    advance()
    {
        // Pick up schema classes added to the database since the last check.
        if (ofType != null && isUserDefinedType) {
            Database database = (Database) segment.getDatabase();
            int tempSchemaClassCount = database.serverGetSchemaClassCount();
            if (schemaClassCount != tempSchemaClassCount) {
                segment.om.schemaManager.extendAFTSubClasses(ofType, AFTs, database);
                schemaClassCount = tempSchemaClassCount;
                if (!ofType.isArray() &&
                    ofType != (stringClass != null 
                               ? stringClass : (stringClass = classForName ("java.lang.String")))) {
                    sizes = segment.om.schemaManager.getAFTSizes(AFTs);
                }
            }
        }
        position += refSize;
        // See if there is anything in the current buffer
        if (position < length) {
            return;
        }

        int nObjects;
        if (ofType == null)
            nObjects = segment.serverGetObjects(buffer, last);
        else
            nObjects = segment.serverGetObjects(buffer, last, AFTs, sizes, ofType.isArray());
        
        // See if there is anything in the buffer
        if (nObjects == 0) {
            // A null buffer ends the enumeration; position stays non-negative, so hasMoreElements
            // never calls advance again.
            buffer = null;
            return;
        }

        // Example: 3 references of 8 bytes give length 24; position then visits 0, 8 and 16, and
        // reaching 24 triggers the next fetch.
        length = nObjects * refSize;

        position = 0;
    }

    static Class classForName(String className) {
	Class result = null;
	try {
	    result = java.lang.Class.forName(className);
	} catch (ClassNotFoundException e) {
	    // The checked exception is rethrown as an error, so callers need no throws clause.
	    throw new NoClassDefFoundError(e.getMessage());
	}
	return result;
    }

    public boolean
    hasMoreElements()
    {
        // Fetch the first batch only once, before any element is read.
        if (position < 0)
            advance();

        if (buffer == null)
            return false;

        return true;
    }

    public ObjectReference
    nextElement()
    {
        if (!hasMoreElements())
            throw new NoSuchElementException("No more objects.");
        
	last = ObjectReference.create(segment.om.objectAccess, buffer, position);

        // last must be set before advance, because a refill asks the server for the references
        // after last.
        advance();
	
        return last;
    }
}
