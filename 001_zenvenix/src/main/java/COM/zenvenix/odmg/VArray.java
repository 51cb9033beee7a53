package COM.zenvenix.odmg;

/**
 * This interface defines the ODMG collection of type VArray, 
 * a variable length array.
 *
 * @see Collection
 * @see List
 */
public interface VArray extends Collection
{
    /**
     * Inserts the specified object into this VArray at the
     * specified location.
     *
     * @param location the index starting from 0 to add the object
     * @param obj the object to be added
     */
    
    void add(int location,Object obj) throws ArrayIndexOutOfBoundsException;
    
    /**
     * Returns the object at the specified index (starting with 0) 
     * of this VArray.
     *
     * @param location the index of the requested object.
     */
    
    Object get(int location) throws ArrayIndexOutOfBoundsException;
    
    /**
     * Replaces the object at the specified location in this VArray
     * with the object.
     *
     * @param location the location for the new object to replace
     * @param obj the object that replaces the old object.
     */
    
    void put(int location,Object obj) throws ArrayIndexOutOfBoundsException;

    /**
     * Removes the specified object from the VArray and shifts the objects
     * below it down one position.  The shift keeps the sequence 0 - (n-1)
     * true.  The size of the VArray is decremented after this removal.
     *
     * @param pos the index of the object to be removed from the VArray
     */
    Object remove(int pos) throws ArrayIndexOutOfBoundsException;

     /** 
       * Changes the size of the VArray.
       * @param thesize the new size of this array.
       */
    void resize(int thesize);

}
