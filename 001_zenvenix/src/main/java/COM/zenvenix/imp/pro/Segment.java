package COM.zenvenix.imp.pro;

import COM.zenvenix.DatabaseNotOpenException;
import COM.zenvenix.SegmentException;
import COM.zenvenix.imp.ObjectManager;
import COM.zenvenix.imp.ObjectReference;
import COM.zenvenix.imp.Utilities;
import COM.zenvenix.util.BitSet;

import java.io.IOException;
import java.util.Properties;

//////////////////////////////////////////////////////////////////////////////////////////////////////
// guts of COM.zenvenix.Segment implemented here

public final class Segment extends
   COM.zenvenix.imp.Segment
{

    // the only segment id used in Pro
    public final static int THE_SEGMENT_ID = 0;

    Server sv;

    /**
     * Keeps the Server so segment operations can reach its current database and its object table.
     */
    Segment (Server server, Database parent, int segmentId, ObjectManager manager) {
	super(parent, segmentId, manager);
	sv = server;
    }



    // Segment

    public final void serverAcquireLock (int lockType, int timeoutSeconds)
    {
	// check if db is open
	if (sv.currentDatabase == null) {
	    throw new DatabaseNotOpenException("Attempt to acquire a lock on a segment when database is not open.");
	}
	// more checks, guts of this done inside
	if (lockType == 7) {
	    // A lockType of 7 needs an update transaction, and every other lock type needs only read
	    // access. Nothing is locked here; only these access checks run, and timeoutSeconds is not
	    // used.
	    sv.currentDatabase.assureUpdate("acquire an update lock on a segment");
	} else {
	    sv.currentDatabase.assureRead("acquire a lock on a segment");
	}
    }

    public final void serverDestroy ()
    {
	throw new SegmentException("Destroying a segment is not supported in the Pro version.");
    }

    public Properties serverGC (Properties pr)
    {
	return database.GC(pr);
    }

    /**
     * Finds the first valid object after nextRef, starting from the beginning when nextRef is
     * null. It encodes that object's reference into ref at offset 0 and returns 1, or returns 0
     * when no object follows.
     */
    public final int serverGetObjects (byte[] ref,
				       ObjectReference nextRef)
    {
	Transaction.assure("get objects in segment");

	if (sv.currentDatabase == null) {
	    throw new DatabaseNotOpenException("Attempt to get object in segment when database is not open.");

	}

	try {
	    // find an object after the argument ref
	    int after;
	    int oid;
	    ObjectReference newRef;
	    if (nextRef == null) {
		after = -1;
	    } else {
		after = nextRef.getLocation();
	    }

	    oid = sv.objectTable.nextValidOid(after);
	    if (oid == -1) {
		// no more objects
		return 0;
	    }

	    newRef = sv.objectTable.getObjRef(oid, sv.currentDatabase.getDatabaseId());

	    // put objref from newRef into ref
	    om.objectAccess.encodeObjRef(ref, 0, newRef);


	} catch (IOException e) {
	    // IOFailure always throws, so the return below is reached only after a successful encode.
	    sv.IOFailure(e);
	}

	// object created
	return 1;
    }

    /**
     * Works like the method above, but skips candidates until one passes the typecode filter in
     * tc. Each rejected object becomes nextRef, so the next pass searches past it. The loop ends
     * on a match (returns 1) or when the table runs out (returns 0).
     */
    public final int serverGetObjects (byte[] ref, ObjectReference nextRef,
				       BitSet tc, int[] notTc,
				       boolean ootiForClass)
    {
	Transaction.assure("get objects in segment");

	if (sv.currentDatabase == null) {
	    throw new DatabaseNotOpenException("Attempt to get object in segment when database is not open.");

	}

	try {
	    // there are two cases
	    // 1. !ootiForClass: return non-array objects whose typecode is in the bitset
	    // 2. ootiForClass: return array objects whose element typecode is in the bitset

	    // if "want string objects" bit is set, string objects match in case 1
	    // and are skipped in case 2.

	    boolean searchArraysOnly = (notTc != null);

	    // The string flag is the tc bit at the element typecode of the string type, not the bit at
	    // the string typecode itself.
	    boolean wantString = tc.get(Utilities.arrayElementTypeCode(Utilities.getStringTypeCode()));
	    boolean foundOne = false;

	    // find an object after the argument ref
	    int after;
	    int oid;
	    ObjectReference newRef;
	    while (!foundOne) {
		if (nextRef == null) {
		    after = -1;
		} else {
		    after = nextRef.getLocation();
		}

		// a special case
		if (searchArraysOnly && !wantString && !ootiForClass) {
		    // Only in this combination is notTc passed to the object table; otherwise every valid
		    // oid is fetched and filtered below.
		    oid = sv.objectTable.nextValidOid(after, notTc);
		} else {
		    oid = sv.objectTable.nextValidOid(after);
		}
		if (oid == -1) {
		    // no more objects
		    return 0;
		}

		newRef = sv.objectTable.getObjRef(oid, sv.currentDatabase.getDatabaseId());

		int typecode = newRef.getAFTypeCode();

		// string check applies always
		if (wantString && Utilities.isStringTypeCode(typecode)) {
		    if (!ootiForClass) {
			// put objref from newRef into ref
			om.objectAccess.encodeObjRef(ref, 0, newRef);
			// and its' a match
			foundOne = true;
		    } else {
			// strings are not wanted when looking for array elements, next
			nextRef = newRef;
		    }
		} else {
		    if (ootiForClass) {
			// if it is an array get the elements type code
			if (Utilities.isArrayTypeCode(typecode)) {
			    // From here on the element typecode, not the array typecode, is tested against tc.
			    typecode = Utilities.arrayElementTypeCode(typecode);
			} else {
			    // not an array, next
			    nextRef = newRef;
			    continue;
			}
		    } else {
			if (Utilities.isArrayTypeCode(typecode)) {
			    // we don't want arrays and this is one
			    nextRef = newRef;
			    continue;
			}
		    }
		    // Typecodes beyond the bitset's length count as not wanted, and the search moves on.
		    if (typecode > tc.length()) {
			// it is too big
			nextRef = newRef;
			continue;
		    } else {
			if (tc.get(typecode)) {
			    // we found one!
			    // put objref from newRef into ref
			    om.objectAccess.encodeObjRef(ref, 0, newRef);
			    // yes, we have one
			    foundOne = true;
			} else {
			    // keep on searching
			    nextRef = newRef;
			}
		    }
		}
	    }
	    // object created
	    return 1;
	} catch (IOException e) {
	    sv.IOFailure(e);
	}
	// Reached only if IOFailure returns, which it never does because it always throws.
	return 1;
    }

    public final int serverGetSizeInBytes ()
    {
	return (int) database.serverGetSizeInBytes();
    }

}
