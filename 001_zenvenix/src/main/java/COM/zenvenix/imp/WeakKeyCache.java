/*
 * Specializes WeakCache by filling in its bucket hooks, so that keys are matched by identity and
 * hashed with System.identityHashCode. Each key is stored in the bucket's element slot, and its
 * value in the key slot, so the getKey and getElement hooks read the slots crosswise. The next2
 * link serves as the chain pointer and next as the other one. A bucket is marked scavenged by
 * pointing the matching link at the shared ScavengedBucketImpl instance, which replaces that link.
 * Replacing a value or making a bucket readable or writable is refused with a
 * FatalInternalException.
 */
package COM.zenvenix.imp;

import COM.zenvenix.FatalInternalException;

/**
 * A "Weak Key Hashed Cache"
 */

public final class WeakKeyCache extends WeakCache
{   

    public WeakKeyCache (ObjectManager objectManager, int initialSize)
        {

        super (objectManager, initialSize);

        table = new HashBucket[Primes.nextPrime (initialSize)];

        // The table is reorganized at three quarters full; for a table length of 101 this gives
        // 75, because 75.75 is truncated.
        reorgThreshold = (int) (0.75F * table.length);
        }

    boolean compareKeys (Object key0, Object key1)
        {

        return (key0 == key1) ? true : false;
    }

    int computeHashCode (Object key)
        {

        return System.identityHashCode (key);
    }


    Object getElement (HashBucket bucket)
        {

        return  bucket.getKey();
    }
    /**
     * The hash is taken from the stored key in the element slot; a null there yields -1 rather
     * than a hash.
     */
    int getHash (HashBucket bucket)
        {

        Object element = bucket.getElement();
        
        return (element == null) ? -1 : System.identityHashCode (element);
    }


    Object getKey (HashBucket bucket)
        {

        return  bucket.getElement();
    }

    /**
     * Chain links go through next2, leaving next free for the other list.
     */
    HashBucket getNext (HashBucket bucket)
        {

        return  bucket.getNext2();
    }

    HashBucket getOtherNext (HashBucket bucket)
        {

        return  bucket.getNext();
    }

    /**
     * Scavenged status is shown only by identity with the shared ScavengedBucketImpl sentinel, not
     * by a flag.
     */
    boolean getOtherScavenged (HashBucket bucket)
        {

        return  (bucket.getNext() != ScavengedBucketImpl.theInstance) ? false
            : true;
    }

    boolean getScavenged (HashBucket bucket)
        {

        return  (bucket.getNext2() != ScavengedBucketImpl.theInstance) ? false
            : true;
    }

    // the key is held weakly as the bucket's element
    void initialize (HashBucket newBucket, Object key, Object element)
        {

        // Arguments are passed swapped, matching the crosswise getKey and getElement hooks.
        newBucket.initialize (element, key);
    }

	HashBucket makeReadable(Object key)
	{
		throw new FatalInternalException("WeakKeyCache.makeReadable called");
	}

	HashBucket makeWritable(Object key)
	{
		throw new FatalInternalException("WeakKeyCache.makeWritable called");
	}

    void setElement (HashBucket bucket, Object element)
        {

        throw new FatalInternalException ("called WeakKeyCache.setElement()");
    }

    void setNext (HashBucket bucket, HashBucket newNext)
        {

        bucket.setNext2 (newNext);
    }

    void setOtherScavenged (HashBucket bucket, boolean scavenged)
        {

        if (scavenged)
            bucket.setNext (ScavengedBucketImpl.theInstance);
        else
            bucket.setNext (null);
    }

    /**
     * Clearing the mark sets next2 to null, so any chain link held there is lost as well.
     */
    void setScavenged (HashBucket bucket, boolean scavenged)
        {

        if (scavenged)
            bucket.setNext2 (ScavengedBucketImpl.theInstance);
        else
            bucket.setNext2 (null);
    }
}
