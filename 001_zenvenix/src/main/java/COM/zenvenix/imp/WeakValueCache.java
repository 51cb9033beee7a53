package COM.zenvenix.imp;

/**
 * A cache whose elements are held through weak references, so an
 * element may disappear from the cache whenever the Java Virtual
 * Machine reclaims it.  Scavenged buckets are marked by linking them
 * to ScavengedBucketImpl.theInstance.
 */

public final class WeakValueCache
    extends WeakCache
{
    /**
     * Instantiate a cache containing up to size entries, or so.
     */
    public WeakValueCache(ObjectManager objectManager, int size)
    {

        super(objectManager, size);

        table = new HashBucket [Primes.nextPrime(size)];
        reorgThreshold = (int) (0.75f * table.length);
    }


    boolean compareKeys(Object key1, Object key2)
    {
        return key1.equals(key2);
    }


    int computeHashCode(Object key)
    {
        return key.hashCode();
    } 


    Object getElement(HashBucket bucket)
    {
        return bucket.getElement();
    }
    
    
    int getHash(HashBucket bucket)
    {
        return getKey(bucket).hashCode();
    }


    Object getKey(HashBucket bucket)
    {
        return bucket.getKey();
    }


    HashBucket getNext(HashBucket bucket)
    {
        return bucket.getNext();
    }
    

    HashBucket getOtherNext(HashBucket bucket)
    {
        return bucket.getNext2();
    }
    

    boolean getOtherScavenged(HashBucket bucket)
    {
        return bucket.getNext2() == ScavengedBucketImpl.theInstance;
    }
    
    
    boolean getScavenged(HashBucket bucket)
    {
        return bucket.getNext() == ScavengedBucketImpl.theInstance;
    }
    
    
    void initialize(HashBucket bucket, Object key, Object element)
    {
        bucket.initialize(key, element);
    }

    
    void setElement(HashBucket bucket, Object value)
    {
        bucket.setElement(value);
    }

    
    void setNext(HashBucket bucket, HashBucket value)
    {
        bucket.setNext(value);
    }
    

    void setOtherScavenged(HashBucket bucket, boolean value)
    {
        if (value)
        {
            bucket.setNext2(ScavengedBucketImpl.theInstance);
        }
        else
        {
            bucket.setNext2(null);
        }
    }
    
    
     void setScavenged(HashBucket bucket, boolean value)
    {
        if (value)
        {
            bucket.setNext(ScavengedBucketImpl.theInstance);
        }
        else
        {
            bucket.setNext(null);
        }
    }
    

}


// end of file WeakValueCache.java
