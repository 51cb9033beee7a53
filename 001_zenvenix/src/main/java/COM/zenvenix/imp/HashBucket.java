package COM.zenvenix.imp;

/**
 * A bucket sits in its slot's next and next2 lists and also in one doubly linked chain over all
 * buckets, which enumeration walks.
 */
public interface HashBucket {
    Object getKey();
    Object getElement();
    void setElement(Object e);
    HashBucket getNext();		// for chaining
    HashBucket getNext2();      // for double chaining
    void initialize(Object key, Object element);
    HashBucket getNextInChain(); // for fast enumeration (all buckets)
    HashBucket getPrevInChain(); // for fast enumeration (all buckets)
    void setNextInChain(HashBucket nic); // used to link into the chain
    void setPrevInChain(HashBucket pic);
    void setNext(HashBucket next);
    void setNext2(HashBucket next);
    Object check();
    void unchain();
    void makeChained(HashBucket newOne);
}
