/*
 * Keeps one database file as an object table that maps each oid to the offset, capacity, size and
 * type code of the object's bytes, and holds a transaction's creates, writes and deletes in memory
 * until commit. After init, createDatabase or openDatabase takes the file lock, reads or writes
 * the header and table, and clears the pending changes; begin, commit and abort then bracket each
 * transaction. Reads look at the pending records before the file. Commit turns pending changes
 * into table entries and first-fit allocations, lists the byte writes with the header last, and
 * passes them to flushWrites. The file locks live in a static table shared by every instance in
 * the JVM.
 */
package COM.zenvenix.imp.pro;

import COM.zenvenix.DatabaseException;
import COM.zenvenix.DatabaseLockedException;
import COM.zenvenix.DatabaseNotFoundException;
import COM.zenvenix.ObjectNotFoundException;
import COM.zenvenix.Session;
import COM.zenvenix.imp.ObjectAccess;
import COM.zenvenix.imp.ObjectReference;
import COM.zenvenix.imp.ObjectReferencesEnumeration;
import COM.zenvenix.imp.Utilities;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

/**
 * The storage of one database file: an object table that maps each object id (oid) to the
 * place, size and type code of the object's bytes in the file.
 *
 * File layout: a header of HEADER_SIZE bytes at offset 0 (magic, version, commit number, header
 * object oid, flags, the offset and capacity of the table, the number of table entries), then
 * object records and the table, wherever free space was found.  A table entry is four ints:
 * offset (-1 for a free entry), capacity, size and type code.  Oid 0 is never used.
 *
 * Everything created, written or deleted in a transaction is kept in memory until commit,
 * so abort only forgets it.  Commit turns the changes into writes at file offsets and hands
 * them to flushWrites, which writes them in place; ObjectTableWithRecovery logs them first.
 */
public class ObjectTable {

    /**
     * headerBytes encodes eight ints (32 bytes); the rest of the 64 stays zero, and a new file's
     * table starts right after it.
     */
    static final int HEADER_SIZE = 64;
    /**
     * Four ints per entry, so the entry of oid n sits at tableOffset + n * 16.
     */
    static final int ENTRY_SIZE = 16;
    /**
     * readTable rejects any file whose first two ints are not MAGIC and VERSION.
     */
    private static final int MAGIC = 0x5A564442;
    private static final int VERSION = 1;
    /**
     * Set in newFlags by upgradeComplete and written with the next commit's header.
     */
    private static final int UPGRADED_FLAG = 1;

    SchemaManager schemaManager;
    ObjectAccess8ByteObjRefFormat objectAccess;
    boolean useLocking;
    boolean useFsync;

    /**
     * A subclass of java.io.RandomAccessFile, since flushWrites passes it to applyWrites; null
     * while no database is open.
     */
    RandomAccessFile file;
    String path;
    /**
     * Canonical path of the jvmLocks entry this instance holds, or null; unlock uses it.
     */
    private String lockKey;

    // committed state
    private int commitNumber;
    private int headerOid;
    private int flags;
    private int tableOffset;
    /**
     * A capacity of 0 means no table has been written yet.
     */
    private int tableCapacity;	// in entries
    /**
     * Counts oid 0, so a new database starts at 1.
     */
    private int committedEntries;
    /**
     * Parallel arrays indexed by oid; after grow they can be longer than committedEntries, and an
     * offset of -1 marks a free entry.
     */
    private int[] offsets = new int[0];
    private int[] capacities = new int[0];
    private int[] sizes = new int[0];
    private int[] types = new int[0];
    /**
     * Free oids are reused last-in first-out by createObject.
     */
    private Stack freeOids = new Stack();	// committed free entries
    /**
     * Kept sorted by offset by allocate and release, with adjacent extents merged.
     */
    private Vector freeSpace = new Vector();	// int[]{offset, length}, by offset
    /**
     * The first byte past every used extent; allocate appends here when no free extent fits.
     */
    private int fileEnd;

    // the transaction's changes
    private boolean inTransaction = false;
    /**
     * committedEntries plus the oids createObject added in this transaction; startChanges resets
     * it.
     */
    private int entries;			// oids below this may be live
    /**
     * createObject, writeObject and doInstanceBecome put records here, and deleteObject removes
     * them, so an oid is never in both written and deleted.
     */
    private Hashtable written = new Hashtable();	// Integer oid -> Record
    /**
     * Used as a set: key and value are the same Integer.
     */
    private Hashtable deleted = new Hashtable();	// Integer oid -> Integer oid
    /**
     * Lets abort push the reused oids back onto freeOids.
     */
    private Vector takenOids = new Vector();	// taken from freeOids
    /**
     * Pending header values; commit compares them with headerOid and flags to tell whether
     * anything changed.
     */
    private int newHeaderOid;
    private int newFlags;

    // counters
    private int countRead, countWrite, countCreate, countDelete, countCommit, countAbort;

    /**
     * The bytes and type code an object is given in the current transaction.
     */
    private static class Record {
        byte[] data;
        int type;
        Record(byte[] data, int type) { this.data = data; this.type = type; }
    }

    // The file locks this JVM holds, by canonical path. A file lock is held once per JVM, so
    // the sessions of this JVM share it: readers with readers, a writer alone.
    private static Hashtable jvmLocks = new Hashtable();

    /**
     * One per locked canonical path: readers counts the shared holders, writer marks an exclusive
     * one, and closing lockFile's channel releases the lock.
     */
    private static class JvmLock {
        java.io.RandomAccessFile lockFile;
        FileLock lock;
        int readers;
        boolean writer;
    }

    public ObjectTable() {
    }

    /**
     * @param useLocking lock the database file against other sessions and processes
     * @param useFsync force each commit to the disk
     */
    public void init(SchemaManager sm, ObjectAccess8ByteObjRefFormat oa,
                     boolean useLocking, boolean useFsync) {
        // Must run before createDatabase or openDatabase, because lock reads useLocking and
        // applyWrites reads useFsync.
        schemaManager = sm;
        objectAccess = oa;
        this.useLocking = useLocking;
        this.useFsync = useFsync;
    }

    /* Databases */

    public void createDatabase(String path) throws IOException {
        // Closing first also releases the lock of the database that was open.
        if (file != null) {
            closeDatabase();
        }
        File f = new File(path);
        // Opening in "rw" creates the file if it is absent, so lock can open it; it is closed at
        // once.
        new java.io.RandomAccessFile(f, "rw").close();
        // Creation writes, so the lock is exclusive.
        lock(path, true);
        boolean created = false;
        try {
            new File(path + ".log").delete();
            file = new RandomAccessFile(path, "rw", true);
            // Any old contents are dropped; the file is rebuilt from the header alone.
            file.setLength(0);
            this.path = path;
            commitNumber = 0;
            headerOid = 0;
            flags = 0;
            // With tableCapacity 0 no table space is reserved; the first commit that adds an entry
            // allocates one.
            tableOffset = HEADER_SIZE;
            tableCapacity = 0;
            // Oid 0 takes the first entry and its offset of -1 keeps it free.
            committedEntries = 1;
            offsets = new int[1];
            offsets[0] = -1;
            capacities = new int[1];
            sizes = new int[1];
            types = new int[1];
            freeOids.removeAllElements();
            freeSpace.removeAllElements();
            fileEnd = HEADER_SIZE;
            Vector writes = new Vector();
            // The header goes through flushWrites, as every commit's writes do.
            writes.addElement(new Object[] { new Integer(0), headerBytes() });
            flushWrites(writes);
            startChanges();
            created = true;
        } finally {
            // On any failure the lock taken above is released by closeDatabase.
            if (!created) {
                closeDatabase();
            }
        }
    }

    public void openDatabase(String path, boolean forUpdate, boolean forUpgrade)
        throws IOException {
        if (file != null) {
            closeDatabase();
        }
        // Checked before locking: a shared lock opens the file in "r" and would fail with a plain
        // IOException, and an exclusive one in "rw" would create the file.
        if (!new File(path).isFile()) {
            throw new DatabaseNotFoundException("The database " + path + " was not found.");
        }
        // Opening for update takes the exclusive lock; readers share one.
        lock(path, forUpdate);
        boolean opened = false;
        try {
            // recover runs before the header and table are read, so what it leaves in the file is
            // what readTable sees.
            recover(path);
            file = new RandomAccessFile(path, forUpdate ? "rw" : "r", false);
            this.path = path;
            readTable();
            startChanges();
            opened = true;
        } finally {
            if (!opened) {
                closeDatabase();
            }
        }
    }

    public void closeDatabase() throws IOException {
        closeDatabase(Session.getCurrent());
    }

    public void closeDatabase(Session s) throws IOException {
        if (file != null) {
            try {
                // The finally releases the lock even when closing the file throws.
                file.close(s);
            } finally {
                file = null;
                unlock();
            }
        } else {
            // The lock can be held with no file, as when openDatabase fails between lock and
            // opening the file.
            unlock();
        }
        // Only pending changes are dropped; the committed arrays stay until the next readTable.
        path = null;
        written.clear();
        deleted.clear();
        takenOids.removeAllElements();
    }

    public void destroyDatabase() throws IOException {
        // Taken before closeDatabase sets path to null.
        String p = path;
        closeDatabase();
        new File(p).delete();
        new File(p + ".log").delete();
    }

    public int databaseGetHeader() {
        // The pending value, so a header set in this transaction is seen before commit.
        return newHeaderOid;
    }

    public void databaseSetHeader(int oid) {
        newHeaderOid = oid;
    }

    public long databaseGetSizeInBytes() {
        try {
            return (file == null) ? 0 : file.length();
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Read the table again if another session or process committed since it was read.
     */
    public void resync() {
        // Rereading clears the pending state through startChanges, so it is skipped while writes
        // or deletes are pending.
        if (file == null || !written.isEmpty() || !deleted.isEmpty()) {
            return;
        }
        try {
            // Skips magic and version and compares the commit number at offset 8, which every
            // commit of another session or process increases.
            file.seek(0);
            file.readInt();
            file.readInt();
            if (file.readInt() != commitNumber) {
                readTable();
                startChanges();
            }
        } catch (IOException e) {
            throw new DatabaseException("Could not read the database " + path + ": " + e);
        }
    }

    /* Transactions */

    public void begin(int txType) {
        inTransaction = true;
        // resync may reread the table; startChanges then starts from the committed state either
        // way.
        resync();
        startChanges();
    }

    public void abort() throws IOException {
        countAbort++;
        // Walking takenOids backwards restores the stack: if createObject popped b then a,
        // takenOids is [b, a], and pushing a then b puts b back on top.
        for (int i = takenOids.size() - 1; i >= 0; i--) {
            freeOids.push(takenOids.elementAt(i));
        }
        // entries returns to committedEntries, so oids appended in this transaction are handed out
        // again.
        startChanges();
        inTransaction = false;
    }

    public void commit() throws IOException {
        countCommit++;
        // Nothing changed: no write is made and the commit number stays.
        if (file == null || (written.isEmpty() && deleted.isEmpty() &&
                             newHeaderOid == headerOid && newFlags == flags)) {
            startChanges();
            inTransaction = false;
            return;
        }
        Vector writes = new Vector();
        Vector freed = new Vector();
        // New oids need slots; grow gives them an offset of -1.
        grow(entries);
        Hashtable changed = new Hashtable();
        for (Enumeration e = deleted.keys(); e.hasMoreElements(); ) {
            int oid = ((Integer) e.nextElement()).intValue();
            // Only an oid that had committed space frees an extent; an oid created and deleted in
            // the same transaction never had one.
            if (oid < committedEntries && offsets[oid] >= 0) {
                freed.addElement(new int[] { offsets[oid], capacities[oid] });
            }
            offsets[oid] = -1;
            capacities[oid] = sizes[oid] = types[oid] = 0;
            changed.put(new Integer(oid), Boolean.TRUE);
        }
        for (Enumeration e = written.keys(); e.hasMoreElements(); ) {
            Integer key = (Integer) e.nextElement();
            int oid = key.intValue();
            Record r = (Record) written.get(key);
            int len = r.data.length;
            boolean live = oid < committedEntries && offsets[oid] >= 0;
            // An extent is reused when big enough: capacity 40 with 32 new bytes writes in place
            // and keeps capacity 40; 48 new bytes get a fresh 48-byte extent and the old 40 are
            // freed.
            if (!live || capacities[oid] < len) {
                if (live) {
                    freed.addElement(new int[] { offsets[oid], capacities[oid] });
                }
                // Extents are released only after every allocation of this commit, so new bytes
                // never land on space the previous committed state still uses.
                offsets[oid] = allocate(len);
                capacities[oid] = len;
            }
            sizes[oid] = len;
            types[oid] = r.type;
            // An empty object gets no write; allocate(0) reserves nothing.
            if (len > 0) {
                writes.addElement(new Object[] { new Integer(offsets[oid]), r.data });
            }
            changed.put(key, Boolean.TRUE);
        }
        // The table is moved when it runs out: 600 entries over a capacity of 0 give capacity 1200
        // (19200 bytes), of which only 600 * 16 bytes are written.
        if (entries > tableCapacity) {
            if (tableCapacity > 0) {
                // The old table's extent is released after the new one is allocated, so the two
                // never overlap.
                freed.addElement(new int[] { tableOffset, tableCapacity * ENTRY_SIZE });
            }
            tableCapacity = Math.max(1024, entries * 2);
            tableOffset = allocate(tableCapacity * ENTRY_SIZE);
            byte[] table = new byte[entries * ENTRY_SIZE];
            for (int oid = 0; oid < entries; oid++) {
                putEntry(table, oid * ENTRY_SIZE, oid);
            }
            writes.addElement(new Object[] { new Integer(tableOffset), table });
        } else {
            // Otherwise only the entries of deleted or written oids are rewritten in place.
            for (Enumeration e = changed.keys(); e.hasMoreElements(); ) {
                int oid = ((Integer) e.nextElement()).intValue();
                byte[] entry = new byte[ENTRY_SIZE];
                putEntry(entry, 0, oid);
                writes.addElement(new Object[] { new Integer(tableOffset + oid * ENTRY_SIZE), entry });
            }
        }
        // The in-memory committed state moves on before the bytes are written.
        committedEntries = entries;
        headerOid = newHeaderOid;
        flags = newFlags;
        commitNumber++;
        // The header, with the new commit number, is the last write of the list.
        writes.addElement(new Object[] { new Integer(0), headerBytes() });
        for (int i = 0; i < freed.size(); i++) {
            release((int[]) freed.elementAt(i));
        }
        // Deleted oids become reusable only once their deletion is committed.
        for (Enumeration e = deleted.keys(); e.hasMoreElements(); ) {
            freeOids.push(e.nextElement());
        }
        try {
            flushWrites(writes);
        } finally {
            // Pending state is cleared even when writing throws.
            startChanges();
            inTransaction = false;
        }
    }

    /**
     * Write each {Integer offset, byte[] bytes} of writes into the file, then force the file to
     * the disk if useFsync.
     */
    protected void flushWrites(Vector writes) throws IOException {
        applyWrites(file, writes);
    }

    /**
     * Called by openDatabase before the file is read.  Nothing to do here.
     */
    protected void recover(String path) throws IOException {
    }

    void applyWrites(java.io.RandomAccessFile f, Vector writes) throws IOException {
        // Writes go in list order, so the commit's header lands after its objects and table; the
        // one sync covers them all.
        for (int i = 0; i < writes.size(); i++) {
            Object[] w = (Object[]) writes.elementAt(i);
            byte[] bytes = (byte[]) w[1];
            f.seek(((Integer) w[0]).intValue());
            f.write(bytes, 0, bytes.length);
        }
        if (useFsync) {
            f.getFD().sync();
        }
    }

    /* Objects */

    public int createObject(int size, int typeCode, int location) throws IOException {
        countCreate++;
        int oid;
        // Committed free oids are reused first and recorded for abort.
        if (!freeOids.empty()) {
            Integer o = (Integer) freeOids.pop();
            takenOids.addElement(o);
            oid = o.intValue();
        } else {
            oid = entries++;
        }
        // Oids at or above 0xFFFFFF are refused.
        if (oid >= 0xFFFFFF) {
            throw new DatabaseException("The database " + path + " is full.");
        }
        // A new object starts as size zero bytes and is live at once through written.
        written.put(new Integer(oid), new Record(new byte[size], typeCode));
        return oid;
    }

    public void writeObject(int oid, int typeCode, byte[] rep, int length, int segment)
        throws IOException {
        countWrite++;
        // The copy keeps later changes to the caller's buffer out of the record.
        byte[] data = new byte[length];
        System.arraycopy(rep, 0, data, 0, length);
        Integer key = new Integer(oid);
        // Writing an oid deleted in this transaction makes it live again.
        deleted.remove(key);
        written.put(key, new Record(data, typeCode));
    }

    /**
     * Read up to length bytes of the object into rep.
     * @return the object's type code
     */
    public int readObject(int oid, byte[] rep, int length) throws IOException {
        countRead++;
        checkLive(oid);
        // Only min(length, size) bytes are copied; the rest of rep is left as it was.
        Record r = (Record) written.get(new Integer(oid));
        if (r != null) {
            System.arraycopy(r.data, 0, rep, 0, Math.min(length, r.data.length));
            return r.type;
        }
        file.seek(offsets[oid]);
        file.readFully(rep, 0, Math.min(length, sizes[oid]));
        return types[oid];
    }

    public int getObjectSize(int oid) throws IOException {
        checkLive(oid);
        return sizeOf(oid);
    }

    public void deleteObject(int oid, boolean destroy) throws IOException {
        checkLive(oid);
        countDelete++;
        Integer key = new Integer(oid);
        // Pending writes are dropped; the deletion reaches the file only at commit.
        written.remove(key);
        deleted.put(key, key);
    }

    /**
     * Throw ObjectNotFoundException unless oid is the id of a live object.
     */
    public void checkLive(int oid) {
        if (!isLive(oid)) {
            throw new ObjectNotFoundException("the object " + oid + " does not exist in the database " + path + ".");
        }
    }

    /**
     * Throw ObjectNotFoundException unless a reference of type typeCode to oid can be followed:
     * oid is live and holds an object of that type, or of any type for a lazy reference (17).
     */
    public void validate(int oid, int typeCode) throws IOException {
        checkLive(oid);
        if (typeCode != 17 && typeOf(oid) != typeCode) {
            throw new ObjectNotFoundException("the object " + oid + " of type " + typeCode + " does not exist in the database " + path + ".");
        }
    }

    public int getStorageOffset(int oid) {
        // Returns 0 for pending or free objects; offset 0 is the header, so no object's bytes
        // start there.
        return (oid < committedEntries && offsets[oid] >= 0) ? offsets[oid] : 0;
    }

    public int getArrayElementCount(int oid, int typeCode) {
        // For example, 40 bytes of 8-byte elements give 5.
        return sizeOf(oid) / objectAccess.arrayElementSize(typeCode);
    }

    public ObjectReference getObjRef(int oid, int dbId) throws IOException {
        checkLive(oid);
        int type = typeOf(oid);
        // countOf gives 0 for a type code that is not an array.
        return ObjectReference.create(dbId, 0, oid, type, countOf(oid, type));
    }

    public ObjectReference getObjRef(int oid, int dbId, ObjectReference ref) throws IOException {
        checkLive(oid);
        int type = typeOf(oid);
        ref.setObjectAttributes(dbId, 0, oid, type);
        // Unlike the other overload, the count is set only for arrays.
        if (Utilities.isArrayTypeCode(type)) {
            ref.setArrayElementCount(countOf(oid, type));
        }
        return ref;
    }

    /**
     * @return the first live oid after after, or -1
     */
    public int nextValidOid(int after) throws IOException {
        // Scans up to entries, so oids created in this transaction are included and deleted ones
        // skipped.
        for (int oid = after + 1; oid < entries; oid++) {
            if (isLive(oid)) {
                return oid;
            }
        }
        return -1;
    }

    /**
     * @return the first live oid after after whose size is one of sizes, or -1
     */
    public int nextValidOid(int after, int[] sizes) throws IOException {
        // With sizes {8, 16}, live objects of 24 bytes are passed over.
        for (int oid = nextValidOid(after); oid != -1; oid = nextValidOid(oid)) {
            int size = sizeOf(oid);
            for (int i = 0; i < sizes.length; i++) {
                if (sizes[i] == size) {
                    return oid;
                }
            }
        }
        return -1;
    }

    /**
     * Make newOid hold the contents of oldOid, so references to newOid reach them.
     */
    public void doInstanceBecome(int newOid, int oldOid) {
        checkLive(newOid);
        checkLive(oldOid);
        // readObject uses oldOid's pending record if it has one; newOid gets a pending copy of
        // those bytes and that type, and oldOid is left as it is.
        byte[] data = new byte[sizeOf(oldOid)];
        try {
            int type = readObject(oldOid, data, data.length);
            written.put(new Integer(newOid), new Record(data, type));
        } catch (IOException e) {
            throw new DatabaseException("Could not read the database " + path + ": " + e);
        }
    }

    public void upgradeComplete() throws IOException {
        // Takes effect at the next commit through newFlags.
        newFlags |= UPGRADED_FLAG;
    }

    /**
     * Mark every object reachable from the database header, then delete the others.
     * @return "Unreferenced Objects": the number of objects deleted
     */
    public Properties GC(Properties control) {
        // Sized by entries, so oids created in this transaction can be marked.
        boolean[] marked = new boolean[entries];
        Stack todo = new Stack();
        // Starts from the pending header oid; when it is 0 nothing is marked and every live object
        // is deleted.
        todo.push(new Integer(newHeaderOid));
        try {
            while (!todo.empty()) {
                int oid = ((Integer) todo.pop()).intValue();
                // Ids out of range, already marked or not live are skipped, so cycles and dangling
                // references end the walk.
                if (oid <= 0 || oid >= entries || marked[oid] || !isLive(oid)) {
                    continue;
                }
                marked[oid] = true;
                byte[] rep = new byte[sizeOf(oid)];
                int type = readObject(oid, rep, rep.length);
                ObjectReferencesEnumeration refs =
                    schemaManager.getObjectReferencesEnumeration(type, countOf(oid, type));
                while (refs != null && refs.hasMoreElements()) {
                    int pos = refs.nextElement();
                    // A lazy reference holds the oid as a plain int at pos; other references are
                    // decoded by objectAccess, skipping nulls and immediate values.
                    if (refs.isLazyRef()) {
                        if (!objectAccess.isLazyNull(rep, pos)) {
                            todo.push(new Integer(ObjectAccess.decodeInt(rep, pos)));
                        }
                    } else if (!objectAccess.isNull(rep, pos) &&
                               !objectAccess.isImmediateObject(rep, pos)) {
                        todo.push(new Integer(objectAccess.decodeObjRefLocation(rep, pos)));
                    }
                }
            }
            int unreferenced = 0;
            for (int oid = 1; oid < entries; oid++) {
                if (!marked[oid] && isLive(oid)) {
                    // deleteObject only records the deletion; it reaches the file at commit.
                    deleteObject(oid, true);
                    unreferenced++;
                }
            }
            Properties results = new Properties();
            results.put("Unreferenced Objects", Integer.toString(unreferenced));
            return results;
        } catch (IOException e) {
            throw new DatabaseException("Could not read the database " + path + ": " + e);
        }
    }

    /**
     * @return the number of free entries in the table
     */
    public int getNDeadOTEs() {
        // Oids that createObject has taken in this transaction are not counted.
        return freeOids.size();
    }

    public void getCounters(Properties p, boolean clear) {
        StringBuffer sb = new StringBuffer("COM.zenvenix.imp.pro.ObjectTable.count");
        Utilities.putIntegerProperty(p, sb, "Read", countRead);
        Utilities.putIntegerProperty(p, sb, "Write", countWrite);
        Utilities.putIntegerProperty(p, sb, "Create", countCreate);
        Utilities.putIntegerProperty(p, sb, "Delete", countDelete);
        Utilities.putIntegerProperty(p, sb, "Commit", countCommit);
        Utilities.putIntegerProperty(p, sb, "Abort", countAbort);
        // All six counters are reset only after being reported.
        if (clear) {
            countRead = countWrite = countCreate = countDelete = countCommit = countAbort = 0;
        }
    }

    /* Private */

    private boolean isLive(int oid) {
        // Oid 0 and oids at or past entries are never live.
        if (oid <= 0 || oid >= entries) {
            return false;
        }
        Integer key = new Integer(oid);
        if (deleted.containsKey(key)) {
            return false;
        }
        // A pending record makes an oid live; otherwise its committed entry must have an offset of
        // at least 0.
        return written.containsKey(key) || (oid < committedEntries && offsets[oid] >= 0);
    }

    private int sizeOf(int oid) {
        // Pending records win over the committed entry, here and in typeOf.
        Record r = (Record) written.get(new Integer(oid));
        return (r != null) ? r.data.length : sizes[oid];
    }

    private int typeOf(int oid) {
        Record r = (Record) written.get(new Integer(oid));
        return (r != null) ? r.type : types[oid];
    }

    private int countOf(int oid, int type) {
        // Non-array objects have an element count of 0.
        return Utilities.isArrayTypeCode(type) ? sizeOf(oid) / objectAccess.arrayElementSize(type) : 0;
    }

    /**
     * Forget the transaction's changes.
     */
    private void startChanges() {
        // Also ends each commit and abort, so the next transaction starts from the committed
        // values.
        written.clear();
        deleted.clear();
        takenOids.removeAllElements();
        entries = committedEntries;
        newHeaderOid = headerOid;
        newFlags = flags;
    }

    private void grow(int n) {
        if (offsets.length >= n) {
            return;
        }
        // Growth at least doubles: length 4 grown for 5 becomes 8.
        int len = Math.max(n, offsets.length * 2);
        offsets = copy(offsets, len);
        capacities = copy(capacities, len);
        sizes = copy(sizes, len);
        types = copy(types, len);
        // Slots from committedEntries up are marked free, so uncommitted oids have no committed
        // offset.
        for (int i = committedEntries; i < len; i++) {
            offsets[i] = -1;
        }
    }

    private static int[] copy(int[] a, int len) {
        int[] b = new int[len];
        System.arraycopy(a, 0, b, 0, Math.min(a.length, len));
        return b;
    }

    private void putEntry(byte[] buf, int pos, int oid) {
        // Entry layout: offset, capacity, size, type code.
        ObjectAccess.encodeInt(buf, pos, offsets[oid]);
        ObjectAccess.encodeInt(buf, pos + 4, capacities[oid]);
        ObjectAccess.encodeInt(buf, pos + 8, sizes[oid]);
        ObjectAccess.encodeInt(buf, pos + 12, types[oid]);
    }

    private byte[] headerBytes() {
        byte[] h = new byte[HEADER_SIZE];
        int[] values = { MAGIC, VERSION, commitNumber, headerOid, flags,
                         tableOffset, tableCapacity, committedEntries };
        for (int i = 0; i < values.length; i++) {
            ObjectAccess.encodeInt(h, i * 4, values[i]);
        }
        return h;
    }

    /**
     * Read the header and the table, and find the free entries and the free space.
     */
    private void readTable() throws IOException {
        byte[] h = new byte[HEADER_SIZE];
        file.seek(0);
        file.readFully(h);
        // The other fields are not trusted until magic and version match.
        if (ObjectAccess.decodeInt(h, 0) != MAGIC || ObjectAccess.decodeInt(h, 4) != VERSION) {
            throw new DatabaseException("The file " + path + " is not a database.");
        }
        commitNumber = ObjectAccess.decodeInt(h, 8);
        headerOid = ObjectAccess.decodeInt(h, 12);
        flags = ObjectAccess.decodeInt(h, 16);
        tableOffset = ObjectAccess.decodeInt(h, 20);
        tableCapacity = ObjectAccess.decodeInt(h, 24);
        committedEntries = ObjectAccess.decodeInt(h, 28);
        // Only committedEntries entries are read, not the whole capacity; with no table the bytes
        // stay zero.
        byte[] table = new byte[committedEntries * ENTRY_SIZE];
        if (tableCapacity > 0) {
            file.seek(tableOffset);
            file.readFully(table);
        }
        offsets = new int[committedEntries];
        capacities = new int[committedEntries];
        sizes = new int[committedEntries];
        types = new int[committedEntries];
        freeOids.removeAllElements();
        // Used extents are the header, the table's full capacity and each live object's capacity;
        // the gaps between them become free space.
        Vector used = new Vector();
        used.addElement(new int[] { 0, HEADER_SIZE });
        if (tableCapacity > 0) {
            used.addElement(new int[] { tableOffset, tableCapacity * ENTRY_SIZE });
        }
        offsets[0] = -1;
        for (int oid = 1; oid < committedEntries; oid++) {
            int pos = oid * ENTRY_SIZE;
            offsets[oid] = ObjectAccess.decodeInt(table, pos);
            capacities[oid] = ObjectAccess.decodeInt(table, pos + 4);
            sizes[oid] = ObjectAccess.decodeInt(table, pos + 8);
            types[oid] = ObjectAccess.decodeInt(table, pos + 12);
            if (offsets[oid] < 0) {
                freeOids.push(new Integer(oid));
            } else if (capacities[oid] > 0) {
                used.addElement(new int[] { offsets[oid], capacities[oid] });
            }
        }
        int[][] extents = new int[used.size()][];
        used.copyInto(extents);
        java.util.Arrays.sort(extents, new java.util.Comparator() {
            public int compare(Object a, Object b) {
                // Subtraction is enough as offsets are not negative.
                return ((int[]) a)[0] - ((int[]) b)[0];
            }
        });
        freeSpace.removeAllElements();
        int end = 0;
        for (int i = 0; i < extents.length; i++) {
            // For extents {0,64} and {100,20}, free space gets {64,36} and fileEnd becomes 120;
            // space past the last extent is covered by fileEnd, not freeSpace.
            if (extents[i][0] > end) {
                freeSpace.addElement(new int[] { end, extents[i][0] - end });
            }
            // The max keeps end right when one extent lies inside another.
            end = Math.max(end, extents[i][0] + extents[i][1]);
        }
        fileEnd = end;
    }

    /**
     * @return the offset of length bytes of free space, first fit, else at the end of the file
     */
    private int allocate(int length) {
        if (length == 0) {
            return fileEnd;
        }
        for (int i = 0; i < freeSpace.size(); i++) {
            int[] f = (int[]) freeSpace.elementAt(i);
            // First fit takes the front of the extent: allocating 20 from {64,36} returns 64 and
            // leaves {84,16}.
            if (f[1] >= length) {
                int offset = f[0];
                f[0] += length;
                f[1] -= length;
                if (f[1] == 0) {
                    freeSpace.removeElementAt(i);
                }
                return offset;
            }
        }
        // No fit: the extent is appended, and the file grows when it is written.
        int offset = fileEnd;
        fileEnd += length;
        return offset;
    }

    /**
     * Give back an extent {offset, length}, joining it with its free neighbours.
     */
    private void release(int[] extent) {
        if (extent[1] <= 0) {
            return;
        }
        int i = 0;
        // Finds the first free extent at or after the released one, keeping freeSpace in offset
        // order.
        while (i < freeSpace.size() && ((int[]) freeSpace.elementAt(i))[0] < extent[0]) {
            i++;
        }
        int[] f = new int[] { extent[0], extent[1] };
        if (i < freeSpace.size()) {
            int[] next = (int[]) freeSpace.elementAt(i);
            // Releasing {80,20} between {64,16} and {100,20} first joins the next one to make
            // {80,40}, then the previous one to make {64,56}.
            if (f[0] + f[1] == next[0]) {
                f[1] += next[1];
                freeSpace.removeElementAt(i);
            }
        }
        if (i > 0) {
            int[] prev = (int[]) freeSpace.elementAt(i - 1);
            if (prev[0] + prev[1] == f[0]) {
                prev[1] += f[1];
                return;
            }
        }
        freeSpace.insertElementAt(f, i);
    }

    /**
     * Take the file lock of path for this session when locking is on: shared to read, exclusive
     * to update.  The sessions of this JVM share one lock.
     */
    private void lock(String path, boolean exclusive) throws IOException {
        if (!useLocking) {
            return;
        }
        // The canonical path makes different spellings of one file share one entry.
        String key = new File(path).getCanonicalPath();
        // Synchronized on the shared table, since every instance in the JVM uses it.
        synchronized (jvmLocks) {
            JvmLock l = (JvmLock) jvmLocks.get(key);
            if (l != null) {
                // Within the JVM, an exclusive request or an exclusive holder is refused;
                // otherwise another reader joins.
                if (exclusive || l.writer) {
                    throw new DatabaseLockedException("The database " + path +
                        " is locked by another session.");
                }
                l.readers++;
            } else {
                l = new JvmLock();
                // A shared lock needs a readable channel and an exclusive one a writable channel,
                // hence the mode.
                l.lockFile = new java.io.RandomAccessFile(key, exclusive ? "rw" : "r");
                try {
                    // tryLock returns null when another process holds an overlapping lock and
                    // throws when this JVM does; both are refused the same way.
                    l.lock = l.lockFile.getChannel().tryLock(0, Long.MAX_VALUE, !exclusive);
                } catch (OverlappingFileLockException e) {
                    l.lock = null;
                }
                if (l.lock == null) {
                    l.lockFile.close();
                    throw new DatabaseLockedException("The database " + path +
                        " is locked by another process.");
                }
                l.writer = exclusive;
                l.readers = exclusive ? 0 : 1;
                jvmLocks.put(key, l);
            }
            // Recorded so unlock finds the entry; a second lock on the same instance would
            // overwrite it.
            lockKey = key;
        }
    }

    private void unlock() throws IOException {
        if (lockKey == null) {
            return;
        }
        synchronized (jvmLocks) {
            JvmLock l = (JvmLock) jvmLocks.get(lockKey);
            // A writer, or the last reader, removes the entry and closes the file, which releases
            // the lock; other readers only lower the count.
            if (l != null && (l.writer || --l.readers == 0)) {
                jvmLocks.remove(lockKey);
                l.lockFile.close();
            }
            // Cleared so a later unlock does nothing.
            lockKey = null;
        }
    }
}
