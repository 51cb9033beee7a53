/*
 * Caches object references for strings per database and segment as a least-recently-used list.
 * find looks an entry up through the hashtable with a reused key and moves a hit to the front, put
 * adds a new entry at the front, and push drops the tail once the count exceeds the pool size. The
 * hashtable and the doubly linked list share entries, but remove only touches the hashtable.
 */
package COM.zenvenix.imp;

import java.util.Hashtable;

class PersistentStringPool {
    
    Hashtable poolEntrySet;

    // Reused as the lookup key to avoid the overhead of "new"
    private final StringPoolEntry key 
        = new StringPoolEntry(null, ObjectReference.create(0, 0, 0, 0, 0));

    private int stringPoolSize;
    private int count;
    private StringPoolEntry first;
    private StringPoolEntry last;

    PersistentStringPool(int pss) {
        // A floor of 2 means prune always runs with at least three linked entries, so last.prev is
        // never null there.
        stringPoolSize = Math.max(pss, 2);
        poolEntrySet = new Hashtable(stringPoolSize);
    }

    ObjectReference find(String s, int databaseId, int segmentId) {
        // key is one shared mutable object, so each find or remove overwrites the previous lookup
        // key.
        key.set(s, databaseId, segmentId);
        StringPoolEntry spe = (StringPoolEntry)poolEntrySet.get(key);
        if (spe != null) {
            noteUse(spe);
            return spe.objRef;
        }
        else
            return null;
    }

    private void noteUse(StringPoolEntry spe) {
        if (spe == first)  // already at front.
            return;

        // spe is not first here, so its prev is non-null; a middle entry has both neighbours.
        if (spe == last) {
            last = spe.prev;
            last.next = null;
        }
        else {
            spe.prev.next = spe.next;
            spe.next.prev = spe.prev;
        }
        spe.next = first;
        first.prev = spe;
        first = spe;
        first.prev = null;
    }

    private void prune() {
        --count;
        // Example: with size 2, the third push makes count 3 and removes the oldest entry from
        // both structures.
        poolEntrySet.remove(last);
        last = last.prev;
        last.next = null;
    }

    private void push(StringPoolEntry newEntry) {
        ++count;
        if ( first == null ) 
            last = newEntry;
        else {
            newEntry.next = first;
            first.prev = newEntry;
        }
        first = newEntry;
        first.prev = null;
        if (count > stringPoolSize)
            prune();
    }

    void put(String s,
             ObjectReference or) {
        StringPoolEntry spe = new StringPoolEntry(s, or);
        poolEntrySet.put(spe, spe);
        push(spe);
    }

    void remove(String s,
                ObjectReference or) {
        // the entry stays in the linked structure
        // and eventually drops off the end
        key.set(s, or.databaseId, or.segmentId);
        poolEntrySet.remove(key);
    }

    void reset() {
        poolEntrySet.clear();
        count = 0;
        last = first = null;
    }

}
