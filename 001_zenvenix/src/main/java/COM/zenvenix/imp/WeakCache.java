package COM.zenvenix.imp;

import COM.zenvenix.FatalInternalException;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * A hashed cache of buckets whose elements (WeakValueCache) or keys (WeakKeyCache) are held
 * weakly, so the Java Virtual Machine may reclaim them.  Subclasses say how a bucket is read:
 * one bucket can sit in a WeakValueCache and a WeakKeyCache at once, chained through next in
 * the one and next2 in the other.
 *
 * A weak bucket (WeakBucketImpl) holds its element weakly; a strong one (NonWeakBucketImpl)
 * holds it strongly.  Readable and writable entries are held strongly, each on its list, which
 * runs through the buckets' chain links.  makeReadable and makeWeak return the bucket now in
 * the cache, makeWritable the one that was in it before; the caller passes both to
 * findAndReplaceBucket of the other cache, which swaps whichever of the two it holds for the
 * other one.  Entries whose weak part was reclaimed are dropped when the table grows.
 */
public abstract class WeakCache {

    HashBucket[] table;

    int reorgThreshold;

    private int count;

    // heads of the readable and writable lists
    private HashBucket readableHead = new NonWeakBucketImpl();
    private HashBucket writableHead = new NonWeakBucketImpl();

    // set once this cache keeps lists, so that remove leaves the other cache's lists alone
    private boolean keepsLists = false;

    /**
     * The subclass makes the table, of about initialSize slots.
     */
    WeakCache(ObjectManager objectManager, int initialSize) {
    }

    abstract boolean compareKeys(Object key0, Object key1);
    abstract int computeHashCode(Object key);
    abstract Object getElement(HashBucket bucket);
    abstract int getHash(HashBucket bucket);
    abstract Object getKey(HashBucket bucket);
    abstract HashBucket getNext(HashBucket bucket);
    abstract void initialize(HashBucket bucket, Object key, Object element);
    abstract void setNext(HashBucket bucket, HashBucket next);
    abstract void setScavenged(HashBucket bucket, boolean scavenged);

    private int slot(int hash, int length) {
        return (hash & 0x7FFFFFFF) % length;
    }

    /**
     * Enter an initialized bucket.
     */
    void put(HashBucket bucket) {
        if (count >= reorgThreshold) {
            reorganize();
        }
        int i = slot(computeHashCode(getKey(bucket)), table.length);
        setNext(bucket, table[i]);
        table[i] = bucket;
        count++;
    }

    /**
     * Return the element under key, or null.
     */
    Object get(Object key) {
        HashBucket b = findBucket(key);
        return (b == null) ? null : getElement(b);
    }

    /**
     * Return the live bucket under key, or null.
     */
    HashBucket findBucket(Object key) {
        for (HashBucket b = table[slot(computeHashCode(key), table.length)]; b != null; b = getNext(b)) {
            Object k = getKey(b);
            if (k != null && getElement(b) != null && compareKeys(key, k)) {
                return b;
            }
        }
        return null;
    }

    /**
     * Remove the entry under key and return its element, or null if there is none.
     */
    Object remove(Object key) {
        HashBucket b = findBucket(key);
        if (b == null) {
            return null;
        }
        Object element = getElement(b);
        unlink(b);
        if (keepsLists) {
            b.unchain();
        }
        return element;
    }

    /**
     * Where the bucket under key is a or b, put the other one in its place.
     */
    void findAndReplaceBucket(Object key, HashBucket a, HashBucket b) {
        int i = slot(computeHashCode(key), table.length);
        HashBucket prev = null;
        for (HashBucket cur = table[i]; cur != null; prev = cur, cur = getNext(cur)) {
            if (cur == a || cur == b) {
                HashBucket other = (cur == a) ? b : a;
                setNext(other, getNext(cur));
                if (prev == null) {
                    table[i] = other;
                } else {
                    setNext(prev, other);
                }
                setScavenged(cur, true);
                return;
            }
        }
    }

    /** The class of the buckets that hold readable entries. */
    Class readableReferenceBucketClass() {
        return NonWeakBucketImpl.class;
    }

    /** A new bucket that holds its element weakly. */
    HashBucket createSingle() {
        return new WeakBucketImpl();
    }

    /**
     * Hold the entry under key strongly, on the readable list.
     * @return the bucket now in the cache
     */
    HashBucket makeReadable(Object key) {
        HashBucket b = makeStrong(key);
        b.unchain();
        b.makeChained(readableHead);
        return b;
    }

    /**
     * Hold the entry under key strongly, on the writable list.
     * @return the bucket that was in the cache before
     */
    HashBucket makeWritable(Object key) {
        HashBucket old = findBucket(key);
        HashBucket b = makeStrong(key);
        b.unchain();
        b.makeChained(writableHead);
        return old;
    }

    /**
     * Hold the entry of bucket (under key) weakly, off the lists.
     * @return the bucket now in the cache
     */
    HashBucket makeWeak(Object key, HashBucket bucket) {
        if (bucket == null) {
            bucket = lookup(key);
        }
        bucket.unchain();
        if (bucket instanceof WeakBucketImpl) {
            return bucket;
        }
        HashBucket weak = createSingle();
        initialize(weak, getKey(bucket), getElement(bucket));
        replace(bucket, weak);
        return weak;
    }

    /**
     * Empty the readable list, if success.
     */
    void resetReadableList(boolean success) {
        if (success) {
            resetList(readableHead);
        }
    }

    /**
     * Empty the writable list, if weak.
     */
    void resetWritableList(boolean weak) {
        if (weak) {
            resetList(writableHead);
        }
    }

    /** All buckets. */
    Enumeration buckets() {
        return snapshot().elements();
    }

    /** The keys of all entries, in the order of elements(). */
    Enumeration keys() {
        final Enumeration e = snapshot().elements();
        return new Enumeration() {
            public boolean hasMoreElements() {
                return e.hasMoreElements();
            }
            public Object nextElement() {
                return getKey((HashBucket) e.nextElement());
            }
        };
    }

    /** The elements of all entries. */
    WeakCacheEnumeration elements() {
        return new WeakCacheEnumeration(snapshot());
    }

    /** The elements on the readable list. */
    WeakCacheEnumeration readableElements() {
        return new WeakCacheEnumeration(listSnapshot(readableHead));
    }

    /** The elements on the writable list. */
    WeakCacheEnumeration writableElements() {
        return new WeakCacheEnumeration(listSnapshot(writableHead));
    }

    private HashBucket lookup(Object key) {
        HashBucket b = findBucket(key);
        if (b == null) {
            throw new FatalInternalException("WeakCache: no entry for " + key);
        }
        return b;
    }

    private HashBucket makeStrong(Object key) {
        keepsLists = true;
        HashBucket b = lookup(key);
        if (b instanceof NonWeakBucketImpl) {
            return b;
        }
        HashBucket strong = new NonWeakBucketImpl();
        initialize(strong, getKey(b), getElement(b));
        replace(b, strong);
        return strong;
    }

    private void replace(HashBucket old, HashBucket bucket) {
        findAndReplaceBucket(getKey(old), old, bucket);
    }

    private void unlink(HashBucket bucket) {
        int i = slot(getHash(bucket), table.length);
        HashBucket prev = null;
        for (HashBucket cur = table[i]; cur != null; prev = cur, cur = getNext(cur)) {
            if (cur == bucket) {
                if (prev == null) {
                    table[i] = getNext(cur);
                } else {
                    setNext(prev, getNext(cur));
                }
                setScavenged(cur, true);
                count--;
                return;
            }
        }
    }

    private void resetList(HashBucket head) {
        HashBucket b;
        while ((b = head.getNextInChain()) != null) {
            b.unchain();
        }
    }

    private Vector snapshot() {
        Vector v = new Vector(count);
        for (int i = 0; i < table.length; i++) {
            for (HashBucket b = table[i]; b != null; b = getNext(b)) {
                v.addElement(b);
            }
        }
        return v;
    }

    private Vector listSnapshot(HashBucket head) {
        Vector v = new Vector();
        for (HashBucket b = head.getNextInChain(); b != null; b = b.getNextInChain()) {
            v.addElement(b);
        }
        return v;
    }

    /**
     * Drop the entries whose weak part was reclaimed, and grow the table when it is still more
     * than half full.
     */
    private void reorganize() {
        Vector live = new Vector(count);
        for (int i = 0; i < table.length; i++) {
            for (HashBucket b = table[i]; b != null; b = getNext(b)) {
                if (getKey(b) != null && getElement(b) != null) {
                    live.addElement(b);
                }
            }
        }
        int size = table.length;
        if (live.size() * 2 > size) {
            size = Primes.nextPrime(size * 2 + 1);
        }
        table = new HashBucket[size];
        reorgThreshold = (int) (0.75f * size);
        count = 0;
        for (int j = live.size() - 1; j >= 0; j--) {
            HashBucket b = (HashBucket) live.elementAt(j);
            int i = slot(getHash(b), size);
            setNext(b, table[i]);
            table[i] = b;
            count++;
        }
    }

    /**
     * Enumerates the elements of a snapshot of buckets, skipping the reclaimed ones, so the cache
     * may change while it runs.  currentKey() is the key of the element last returned.
     */
    public class WeakCacheEnumeration implements Enumeration {
        private Vector buckets;
        private int index = 0;
        private Object nextElement;
        private Object nextKey;
        private Object currentKey;

        WeakCacheEnumeration(Vector buckets) {
            this.buckets = buckets;
        }

        public boolean hasMoreElements() {
            while (nextElement == null && index < buckets.size()) {
                HashBucket b = (HashBucket) buckets.elementAt(index++);
                nextElement = getElement(b);
                nextKey = getKey(b);
            }
            return nextElement != null;
        }

        public Object nextElement() {
            if (!hasMoreElements()) {
                throw new NoSuchElementException("WeakCacheEnumeration");
            }
            Object e = nextElement;
            currentKey = nextKey;
            nextElement = null;
            nextKey = null;
            return e;
        }

        public Object currentKey() {
            return currentKey;
        }
    }
}
