package COM.zenvenix.imp;

import COM.zenvenix.FatalInternalException;

import sun.misc.Ref;

/**
 * A weak key hash bucket
 */

 final class WeakBucketImpl extends Ref 
                           implements HashBucket
 {

 /**
  * Held strongly. Only the Ref referent set through setThing can be cleared. WeakKeyCache stores
  * its key in the referent and its element here.
  */
 private Object key;
  private HashBucket next = null;
  private HashBucket next2 = null;  // scavenged list
  private HashBucket nextInChain = null;
  private HashBucket prevInChain = null;

/**
 * This method returns the cache value for this bucket.
* @return java.lang.Object This is the cache value.
 */
public Object getElement ()
        {
        // Returns null once the referent has been cleared.
        return check();
    }

  /**
    * Get the key.
   */
  public Object getKey()
  {
    return key;
  }

	public HashBucket getNext (){ 
		return this.next;
	};
	
	public HashBucket getNext2 (){
		return this.next2;
	};
	
	public HashBucket getNextInChain (){
		return this.nextInChain;
	};
	
	public HashBucket getPrevInChain (){
		return this.prevInChain;
	};

/**
 * This method initializes a new weak bucket.
 *
* @param java.lang.Object key The key.
 * @param java.lang.Object element The element that is stored in this bucket.
 */
  public void initialize (Object key, Object element) {
 		setThing (element);
		this.key = key;
    }

	
	/**
	 * Inserts this bucket directly after lowerBucket in the doubly linked chain. lowerBucket's old
	 * successor must be read before lowerBucket is relinked to this bucket.
	 */
	public void makeChained (HashBucket lowerBucket)
	{
		// get pointers from the previous bucket
		nextInChain = lowerBucket.getNextInChain();
		prevInChain = lowerBucket;

		// pointer surgery
		lowerBucket.setNextInChain(this);
		if (nextInChain != null)
			nextInChain.setPrevInChain(this);
		}

public Object reconstitute()
{
    throw new FatalInternalException("WeakBucketImpl.reconstitute() is not supported");
}

/**
     * This method sets the new element. 
     *
    * @param java.lang.Object element
     */
  public void setElement (Object element)
        {
        setThing (element);
    }

	public void setNext (HashBucket bucket) {this.next = bucket;};

	public void setNext2 (HashBucket bucket) {this.next2 = bucket;};

	public void setNextInChain (HashBucket chainBucket){
		this.nextInChain = chainBucket;
	};

	public void setPrevInChain (HashBucket chainBucket){
		this.prevInChain = chainBucket;
	};
	
	public void unchain()
	{

	{
		// link neighbours to each other
		if (prevInChain != null)
			prevInChain.setNextInChain(nextInChain); 
		if (nextInChain != null)
			nextInChain.setPrevInChain(prevInChain); 

		// Clearing both links makes a repeated unchain a no-op.
		nextInChain = null;
		prevInChain = null;
		}
}
  }
