package COM.zenvenix.odmg;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.imp.ObjectManager;

/**
 * The implementation of a general list class.  A ListOfObject can 
 * hold any number of objects.
 *
 * @see Collection
 */

public class ListOfObject extends CollectionImpl implements List
{
  // Registers the ClassInfo for this class with ODI.
  static ClassInfo LOOCI = ClassInfo.register(new ListOfObjectClassInfo());

  // Constructors as required for ODI persistence-by-reachability
  ListOfObject() {} 
  /**
   * Leaves coll null; ODI fills it in through initializeContents.
   */
  public ListOfObject(ClassInfo clinfo) {}


    /**
     * Constructs a new ListOfObject using the specified Database.
     */
    public ListOfObject(Database dbInitial) 
      { 
        // The server creates the underlying list in dbInitial. The hash code is taken once here
        // and then persisted.
        coll = (ObjectManager.assureCurrent().sv.serverCreateList(dbInitial));
        recomputeHashCode();
      }

    /**
     * Constructs a new ListOfObject wrapping the given list.
     *
     * @param list  a new list is built out of this list
     */
 
    private ListOfObject(List list) 
      {
        // Wraps a list the server already produced, so no new server list is created.
        coll = list;
        recomputeHashCode();
      }


  /**
   * Inserts the specified object into this list at the
   * specified location.
   *
   * @param pos the index starting from 0 to add the object
   * @param anObject the object to be added
   */
  public void add(int pos,Object anObject) throws ArrayIndexOutOfBoundsException
    {
	ObjectStore.fetch(this);
	// Fetch this first so that coll is loaded, then fetch coll itself before use.
	ObjectStore.fetch(coll);
        ((List) coll).add(pos, anObject);
    }

    /**
     * Appends list to the list given as input.
     *
     * @param list a list of objects to be added to this.
     */
  public void append(List list) 
    {
	ObjectStore.fetch(this);
	// list must be a ListOfObject, or the cast throws ClassCastException. Its server list is
	// appended to this one.
	ObjectStore.fetch(coll);
	ObjectStore.fetch(list);
        ((List) coll).append( (List) ((ListOfObject) list).coll );
    }
    
    /**
     * Copies elements from another list and creates a new list.
     * 
     * @param list the list to be copied
     * @return a new list containing the elements of this and list 
     */

  public List concat(List list) 
    {
	ObjectStore.fetch(this);
	ObjectStore.fetch(coll);
        // list must be a ListOfObject. concat leaves this list unchanged and returns the server
        // result wrapped in a new ListOfObject.
        ObjectStore.fetch(list);
        List ll = ((List) coll).concat( (List) ((ListOfObject) list).coll );
        return new ListOfObject( ll );
    }


  /**
   * Returns the object at the specified index (starting with 0) 
   * of this list.
   *
   * @param pos the index of the requested object.
   */
  public Object get(int pos) throws ArrayIndexOutOfBoundsException
    {
	ObjectStore.fetch(this);
	ObjectStore.fetch(coll);
        // Index checks and ArrayIndexOutOfBoundsException come from the server list.
        return ((List) coll).get(pos);
    }

  /**
   * Replaces the object at the specified location in this list
   * with the object.
   *
   * @param pos the location for the new object to replace
   * @param anObject the object that replaces the old object.
   */
  public void put(int pos,Object anObject) throws ArrayIndexOutOfBoundsException
    {
	ObjectStore.fetch(this);
	ObjectStore.fetch(coll);
        ((List) coll).put( pos, anObject );
    }
    
    /**
     * Removes the specified object from the list and shifts the objects
     * below it down one position.  The shift keeps the sequence 0 - (n-1)
     * true.  The size of the list is decremented after this removal.
     *
     * @param pos the index of the object to be removed from the list
     */
  public Object remove(int pos) throws ArrayIndexOutOfBoundsException
    {
	ObjectStore.fetch(this);
	ObjectStore.fetch(coll);
	// Removes by index. Collection.remove(Object), which is inherited, removes by value.
	return ((List) coll).remove(pos);
    }
}
