package COM.zenvenix.odmg;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.imp.ObjectManager;

/**
 * A variable length array of java.lang.Objects.
 *
 @see List
 @see VArray
 */

public class VArrayOfObject extends CollectionImpl implements VArray
{
    // Registers the ClassInfo for this class with ODI.
    static ClassInfo VAOOCI = ClassInfo.register(new VArrayOfObjectClassInfo());

    // Constructors as required for ODI persistence-by-reachability
    VArrayOfObject() {}
    /**
     * Leaves coll null; ODI fills it in through initializeContents.
     */
    public VArrayOfObject(ClassInfo clinfo) {}

    /**
     * Constructs a new VArrayOfObject using the specified Database.
     */

    public VArrayOfObject(Database db) 
      { 
        // The server creates the underlying array in db. The hash code is taken once here and then
        // persisted.
        coll = (ObjectManager.assureCurrent().sv.serverCreateVArray(db));
        recomputeHashCode();
      }

    /**
     * Inserts the specified object into this VArrayOfObject at the
     * specified location.
     *
     * @param location the index starting from 0 to add the object
     * @param anObject the object to be added
     */
    
    public void add(int location,Object anObject) throws ArrayIndexOutOfBoundsException
      {
	ObjectStore.fetch(this);
	// Fetch this first so that coll is loaded, then fetch coll itself before use.
	ObjectStore.fetch(coll);
        ((VArray) coll).add( location, anObject );
      }
    
    /**
     * Returns the object at the specified index (starting with 0) 
     * of this VArrayOfObject.
     *
     * @param location the index of the requested object.
     */

     public Object get(int location) throws ArrayIndexOutOfBoundsException
       {
	ObjectStore.fetch(this);
	ObjectStore.fetch(coll);
        // Index checks and ArrayIndexOutOfBoundsException come from the server array.
        return ((VArray) coll).get( location );
      }
     
    /**
     * Replaces the object at the specified location in this VArrayOfObject
     * with the object.
     *
     * @param location the location for the new object to replace
     * @param anObject the object that replaces the old object.
     */
    
    public void put(int location,Object anObject) throws ArrayIndexOutOfBoundsException
      {
	ObjectStore.fetch(this);
	ObjectStore.fetch(coll);
        ((VArray) coll).put( location, anObject );
      }

    /**
     * Removes the object at the specified index from the VArrayOfObject.
     * @param pos the index of the object to be removed.
     */
   public Object remove(int pos) throws ArrayIndexOutOfBoundsException
     {
	ObjectStore.fetch(this);
	ObjectStore.fetch(coll);
       // Removes by index. Collection.remove(Object), which is inherited, removes by value.
       return ((VArray) coll).remove(pos);
     }
    
    /** 
     * Changes the size of the VArray.
     * @param thesize the new size of this array.
     */
   public void resize(int thesize)
     {
       ObjectStore.fetch(this);
       // The new size is passed to the server array unchecked.
       ObjectStore.fetch(coll);
       ((VArray) coll).resize( thesize );
     }
}
