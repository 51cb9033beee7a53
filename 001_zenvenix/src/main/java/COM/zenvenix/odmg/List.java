package COM.zenvenix.odmg;

/**
* This interface defines the ODMG collection of type List.
* A linear, indexed list that emulates the functionality of a
* growable array.  List objects reference other objects.
*
* @see Collection
*/
public interface List extends Collection
{

    /**
     * Inserts the specified object into this list at the
     * specified location.
     *
     * @param location the index starting from 0 to add the object
     * @param obj the object to be added
     */
    void add(int location,Object obj) throws ArrayIndexOutOfBoundsException;
    
    /**
     * Appends list to the list given as input.
     *
     * @param list a list of objects to be added to this.
     */
    void append(List list);
    
    /**
     * Copies elements from another list and creates a new list.
     * 
     * @param list the list to be copied
     * @return a new list containing the elements of this and list 
     */
    List concat(List list);
    
    /**
     * Returns the object at the specified index (starting with 0) 
     * of this list.
     *
     * @param location the index of the requested object.
     */
    Object get(int location) throws ArrayIndexOutOfBoundsException;
    
    /**
     * Replaces the object at the specified location in this list
     * with the object.
     *
     * @param location the location for the new object to replace
     * @param obj the object that replaces the old object.
     */
    void put(int location,Object obj) throws ArrayIndexOutOfBoundsException;
    
    /**
     * Removes the specified object from the list and shifts the objects
     * below it down one position.  The shift keeps the sequence 0 - (n-1)
     * true.  The size of the list is decremented after this removal.
     *
     * @param pos the index of the object to be removed from the list
     */
    Object remove(int pos) throws ArrayIndexOutOfBoundsException;
}
