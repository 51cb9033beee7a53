/*
 * Provides one shared HashBucket object, theInstance, whose every operation calls die() and so
 * ends in a FatalInternalException.
 */
package COM.zenvenix.imp;

import COM.zenvenix.FatalInternalException;

// Implementation of the HashBucket interface that throws an error for all
// operations, because they are not supposed to be called.
//
class ScavengedBucketImpl implements HashBucket 
{
    /**
     * Single instance created when the class loads; the class holds no state, so this one object
     * serves every use.
     */
    static HashBucket theInstance = new ScavengedBucketImpl();
    
    // Cannot call these
    public Object check () {
        die(); return null;
    }

    /**
     * The trailing return null in each getter only satisfies the compiler, because die() is
     * declared void even though it always throws.
     */
    private void die() {
        throw new FatalInternalException("Attempt to use a scavenged bucket");
    }

    public Object         getElement     () {die(); return null;}
    public Object         getKey         () {die(); return null;}
    public HashBucket     getNext        () {die(); return null;}
    public HashBucket     getNext2       () {die(); return null;}
    public HashBucket     getNextInChain () {die(); return null;}
    public HashBucket     getPrevInChain () {die(); return null;}
            
    public void initialize  (Object key, Object element)   {die();}
    public void makeChained (HashBucket head)              {die();}
    public void setElement  (Object e)                   {die();}
    public void setNext     (HashBucket next)            {die();}
    public void setNext2    (HashBucket next)            {die();}
    public void setNextInChain (HashBucket next)         {die();}
    public void setPrevInChain (HashBucket prev)         {die();}
    public void unchain        ()                          {die();}

}
