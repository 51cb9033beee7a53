/*
 * Implements the storage-independent part of a database segment: argument, session and transaction
 * checks wrap calls to the abstract server* methods that subclasses supply. Many public operations
 * lock the session object returned by om.checkCurrent() and check transaction compatibility before
 * delegating. The destroyed and tx fields cache whether the segment was found destroyed in the
 * current transaction, which checkSegment, destroy and isDestroyedInternal share. check and
 * showSeg walk every object reference through SegmentObjectReferenceEnumeration and wrap each one
 * in a GenericObject that is fetched when needed, used, then deallocated.
 */
package COM.zenvenix.imp;

import COM.zenvenix.DatabaseNotOpenException;
import COM.zenvenix.DatabaseOpenException;
import COM.zenvenix.FatalApplicationException;
import COM.zenvenix.SegmentException;
import COM.zenvenix.SegmentNotFoundException;
import COM.zenvenix.Session;
import COM.zenvenix.UpdateReadOnlyException;
import COM.zenvenix.tools.Accumulator;
import COM.zenvenix.util.BitSet;
import COM.zenvenix.util.DynamicExtent;
import COM.zenvenix.util.Iterator;
import COM.zenvenix.util.query.Query;

import java.io.PrintStream;
import java.util.Properties;

public
abstract
class Segment extends COM.zenvenix.Segment
{
    public static final int TRANSIENT_SEGMENT_ID = -3;
    protected int segmentId;
    protected Database database;
    protected ObjectManager om;
    /**
     * destroyed is trusted only while om.tx still equals the transaction stored in tx; a different
     * or null transaction forces a fresh server check.
     */
    private boolean destroyed;
    private Transaction tx;

    protected
    Segment(Database database, int segmentId, ObjectManager om)
    {
        this.database = database;
        this.segmentId = segmentId;
        this.om = om;
    }

    public Properties
    GC()
    {
        // Delegates with an empty Properties object.
        return GC(new Properties());
    }

    public Properties
    GC(Properties properties)
    {
        synchronized (om.checkCurrent()) {
            // When whichProduct() returns 1 the call fails at once, before the transaction and
            // open-database checks.
            if (ObjectManager.whichProduct () == 1)
                throw new FatalApplicationException ("\nCOM.odi.Database.GC" +
                                                     " is not available in" + 
                                                     " ObjectStore PSE for" + 
                                                     " Java.\nYou must" + 
                                                     " upgrade to" + 
                                                     " ObjectStore PSE Pro for" + 
                                                     " Java.");

            // GC requires that no transaction is in progress and that this database is closed;
            // both checks run before serverGC is reached.
            Transaction.assureNoTransaction();
            if (database.isOpen())
                throw new DatabaseOpenException(getDatabase());
            return serverGC(properties);
        }
    }

    public void
    acquireLock(int lockType, int wait)
    {
        // Arguments are validated before the session lock is taken, so bad lock arguments fail
        // without touching session state.
        ObjectManager.checkAcquireLockArguments(lockType, wait, "Segment");
        synchronized (om.checkCurrent()) {
            om.assureTransactionCompatible(lockType);
            serverAcquireLock(lockType, wait);
        }
    }

    public boolean
    check(PrintStream logStream)
    {
        synchronized (om.checkCurrent()) {
            om.assureTransactionCompatible(6);

            // Every object is checked even after a failure; result only records whether any check
            // returned false.
            boolean result = true;
            SegmentObjectReferenceEnumeration sore =
                new SegmentObjectReferenceEnumeration(this);
            while (sore.hasMoreElements()) {
                ObjectReference objRef = sore.nextElement();
                // The reference's AVTypeCode is refreshed from the database's current schema for
                // its AFTypeCode before the GenericObject is built from it.
                objRef.AVTypeCode =
                    om.schemaManager.getDatabaseCurrentAVTypeCode(database, 
                                                                  objRef.getAFTypeCode());
                GenericObject obj = GenericObject.allocate(om, objRef);
                // Data is fetched only when there is no mapping table or it has more than one
                // entry; a single-entry table skips the fetch.
                if (obj.mappingTable == null || obj.mappingTable.length > 1) {
                    obj.fetch();
                }
                if (!obj.check(logStream))
                    result = false;
                // Each wrapper is released before the next reference is read, so only one
                // GenericObject is held at a time.
                obj.deallocate();
            }
            return result;
        }
    }

    /**
     * Returns the server's answer for this segment id, which isInternal reports and destroy treats
     * as an internal segment. A destroyed flag set in the same non-null transaction throws at once
     * without a server call; a flag from another transaction is cleared and the server is asked
     * again. A SegmentNotFoundException from the server sets destroyed before it propagates.
     */
    private boolean
    checkSegment()
    {
        if (destroyed) {
            if (om.tx == tx && tx != null)
                throw new SegmentNotFoundException("The segment is " + 
                                                   "destroyed.");
            else
                destroyed = false;
        }

        tx = om.tx;
        try {
            return database.serverCheckSegment(segmentId);
        } 
        catch (SegmentNotFoundException e) {
            destroyed = true;
            throw e;
        }
    }

    public void
    destroy()
    {
        synchronized (om.checkCurrent()) {
            om.assureTransactionCompatible(7);
            if (database.getOpenMode() != 7)
                throw new UpdateReadOnlyException("Attempt to destroy a" + 
                                                  " segment in a database" + 
                                                  " that was open" + 
                                                  " read-only.");
            if (checkSegment())
                throw new SegmentException("Attempt to destroy an internal" + 
                                           " segment.");

            // Objects of this segment are dropped from the session's bookkeeping before the server
            // deletes the segment.
            om.forgetObjectsInSegment(database.getDatabaseId(), segmentId, true);
            serverDestroy();
            // Recording the current tx with the flag makes later checkSegment calls in this
            // transaction throw SegmentNotFoundException without asking the server.
            destroyed = true;
            tx = om.tx;
        }
    }

    public COM.zenvenix.Database
    getDatabase()
    {
        if (!database.isOpen())
            throw new DatabaseNotOpenException(database);
        return database;
    }

    public COM.zenvenix.SegmentObjectEnumeration
    getObjects()
    {
        return new SegmentObjectEnumeration(this);
    }

    public COM.zenvenix.SegmentObjectEnumeration
    getObjects(Class ofType)
    {
        if (ofType == null)
            Utilities.throwNullArgumentException ("Segment", "getObjects", "ofType");
        return new SegmentObjectEnumeration(this, ofType);
    }

    public COM.zenvenix.Segment
    getSegment()
    {
        return this;
    }

    public int
    getSegmentId()
    {
        return segmentId;
    }

    public Session
    getSession()
    {
        // Returns null rather than the session when om is no longer active.
        synchronized(om) {
            if (om.isActive())
                return om;
            return null;
        }
    }

    public int
    getSizeInBytes()
    {
        synchronized(om.checkCurrent()) {
            om.assureTransactionCompatible(6);
            return serverGetSizeInBytes();
        }
    }

    public boolean
    isDestroyed()
    {
        synchronized(om.checkCurrent()) {
            om.assureTransactionCompatible(6);
            // A SegmentNotFoundException is turned into true; the boolean that checkSegment
            // returns is ignored here.
            try {
                checkSegment();
                return false;
            } 
            catch (SegmentNotFoundException e) {
                return true;
            }
        }
    }

    boolean
    isDestroyedInternal()
    {
        // Uses the cached flag only inside the transaction that recorded it; otherwise falls back
        // to isDestroyed, which takes the session lock and asks the server.
        if (om.tx != tx || tx == null)
            return isDestroyed();
        return destroyed;
    }

    public boolean
    isInternal()
    {
        synchronized(om.checkCurrent()) {
            return checkSegment();
        }
    }

    public abstract void
    serverAcquireLock(int lockType, int wait);

    public abstract void
    serverDestroy();
            
    public abstract Properties
    serverGC(Properties prop);

    public abstract int
    serverGetObjects(byte buffer[], ObjectReference lastObject);

    public abstract int
    serverGetSizeInBytes();

    /**
     * Default batch size of one reference per serverGetObjects call;
     * SegmentObjectReferenceEnumeration multiplies it by the reference size to size its buffer.
     */
    public int
    serverGetObjectsBufferSize()
    {
        return 1;
    }

    /**
     * Filtered variant: AFTs, sizes and isArray come from the enumeration's type filter, and sizes
     * is null for array types and String.
     */
    public abstract int
    serverGetObjects(byte buffer[], 
                     ObjectReference lastObject, 
                     BitSet AFTs, 
                     int sizes[], 
                     boolean isArray);

    /**
     * Uses the same AVTypeCode refresh and fetch rule as check, then prints the object and adds it
     * to the shared accumulator.
     */
    private void
    showObj(ObjectReference objRef, 
            PrintStream logStream, 
            boolean doDetail, 
            boolean recurseDetail, 
            Accumulator accumulator)
    {
        objRef.AVTypeCode =
            om.schemaManager.getDatabaseCurrentAVTypeCode(database, 
                                                          objRef.getAFTypeCode());
        GenericObject obj = GenericObject.allocate(om, objRef);
        if (obj.mappingTable == null || obj.mappingTable.length > 1) 
            obj.fetch();
        obj.showObj(objRef, logStream, accumulator, doDetail, recurseDetail);
        obj.deallocate();
    }

    public void
    showSeg(PrintStream logStream, 
            boolean doDetail, 
            boolean recurseDetail, 
            Query q)
    {
        synchronized(om.checkCurrent()) {
            om.assureTransactionCompatible(6);

            Accumulator accumulator = new Accumulator();

            int size = getSizeInBytes();

            // Kilobytes round up: 1500 bytes gives (1500 + 1023) / 1024 = 2, so any nonzero
            // remainder counts as a whole kilobyte.
            logStream.println("Segment: " + segmentId + "\nSize: " + size + 
                              " (" + ((size + 1023)/1024) + " Kbytes)");
            if (doDetail) {
                logStream.println("\n                                     Total");
                logStream.println("OID        Data Offset  Elements     Bytes  Type\n");
            }

            // With a query, only matching objects of its element type in this segment are listed,
            // and each is printed in detail even when doDetail is false, though the column header
            // is then not printed.
            if (q != null) {
                DynamicExtent ex =
                    new DynamicExtent(getObjects(q.getElementType()));
                Iterator iterator = q.iterator(ex);
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    ObjectReference objRef = om.findObjRef(obj);
                    showObj(objRef, logStream, true, recurseDetail, accumulator);
                }
            } 
            else {
                SegmentObjectReferenceEnumeration sore =
                    new SegmentObjectReferenceEnumeration(this);
                while (sore.hasMoreElements()) {
                    ObjectReference objRef = sore.nextElement();
                    showObj(objRef, logStream, doDetail, recurseDetail, accumulator);
                }
            }
            // Totals are printed once, after every object has been shown.
            accumulator.dump(logStream);
            logStream.println("");
        }
    }
}
