/*
 * A hash-table entry that holds strong references to its key and element. Two single links serve
 * collision chains, and a doubly linked list across all entries serves enumeration. makeChained
 * splices this bucket in right after a given bucket, and unchain removes it and clears both links
 * so it can be chained again.
 */
package COM.zenvenix.imp;

import COM.zenvenix.FatalInternalException;

/**
 * Class NonWeakBucketImpl implements the HashBucket interface.
 */
public final class NonWeakBucketImpl implements HashBucket {
    private Object key, element;
    private HashBucket next = null, next2 = null; // for chaining
    private HashBucket nextInChain = null, prevInChain = null; // for fast enumeration

    public Object check() {
        return element;
    }

    public Object getElement() {
        return element;
    }

    public Object getKey() {
        return key;
    }

    public HashBucket getNext() {
        return next;
    }

    public HashBucket getNext2() {
        return next2;
    }

    public HashBucket getNextInChain() {
        return nextInChain;
    }

    public HashBucket getPrevInChain() {
        return prevInChain;
    }

    public void initialize(Object key, Object element) {
        this.key = key;
        this.element = element;
    }

    public void makeChained(HashBucket bucket) {
        // Refuses a bucket that is still linked, since splicing it in again would leave its old
        // neighbours pointing at it.
        if ((nextInChain != null) || (prevInChain != null)) {
            throw new FatalInternalException("NonWeakBucketImpl.makeChained: nextInChain/prevInChain not null");
        }
        nextInChain = bucket.getNextInChain();
        prevInChain = bucket;
        bucket.setNextInChain(this);
        // The given bucket may be last in the list, in which case there is no successor whose back
        // link needs updating.
        if (nextInChain != null) {
            nextInChain.setPrevInChain(this);
        }
    }

    public void setElement(Object o) {
        element = o;
    }

    public void setNext(HashBucket hb) {
        next = hb;
    }

    public void setNext2(HashBucket hb) {
        next2 = hb;
    }

    public void setNextInChain(HashBucket hb) {
        nextInChain = hb;
    }

    public void setPrevInChain(HashBucket hb) {
        prevInChain = hb;
    }

    public void unchain() {
        if (prevInChain != null) {
            prevInChain.setNextInChain(nextInChain);
        }
        if (nextInChain != null) {
            nextInChain.setPrevInChain(prevInChain);
        }
        nextInChain = prevInChain = null;
    }
}
