package COM.zenvenix.odmg;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.imp.ObjectManager;

/**
 * The implementation of a generic bag class.  A BagOfObject can 
 * hold any number of objects
 *
 * @see Collection
 * @see ListOfObject
 * @see SetOfObject
*/
public class BagOfObject extends CollectionImpl implements Bag
{

    // Registers the ClassInfo for this class with ODI.
    static ClassInfo BOOCI = ClassInfo.register(new BagOfObjectClassInfo());

    // Constructors as required for ODI persistence-by-reachability
    BagOfObject() {}
    /**
     * Leaves coll null; it is filled in by initializeContents when ODI loads the object.
     */
    public BagOfObject(ClassInfo clinfo) {}

    /**
     * Constructs a new BagOfObject using the specified Database.
     */

    public BagOfObject(Database db) 
      {
        // The server creates the underlying bag in db. The hash code is taken once here and then
        // stored as a persistent field.
        coll = (ObjectManager.assureCurrent().sv.serverCreateBag(db));
        recomputeHashCode();
      }

    /**
     * Constructs a new BagOfObject wrapping the given bag.
     *
     * @param bag  a new bag is built out of this bag
     */
 
    private BagOfObject(Bag bag) 
      {
        // Wraps a bag the server already produced, so no new server bag is created.
        coll = bag;
        recomputeHashCode();
      }


    /**
     * Constructs a Bag containing the difference of this bag and the 
     * input bag as a parameter.  This new bag will not contain the 
     * objects which are common to this and the input bag.
     *
     * @param anotherBag the bag of objects to be subtracted from this bag
     * @return the difference of this and anotherBag
     */
    public Bag difference(Bag anotherBag)
      {
        // Fetch the objects and call the implementation
        // of this method.  Assume that anotherBag is a BagOfObject.
	ObjectStore.fetch(this);
	// Fetch this first so that coll is loaded, then fetch coll itself before calling into it.
	ObjectStore.fetch(coll);
	ObjectStore.fetch(anotherBag);
        // anotherBag must be a BagOfObject; any other Bag throws ClassCastException.
        Bag bb = ((Bag) coll).difference( (Bag) ((BagOfObject) anotherBag).coll );
        // The server result is wrapped in a new BagOfObject, and this bag is left as it was.
        return new BagOfObject( bb );
      }
    
    /**
     * Constructs a Bag containing the intersection of this bag and the
     * input bag as a parameter.  This new bag will only contain the
     * objects which are common to this and the input bag.
     *
     * @param anotherBag the other bag of objects
     * @return the intersection of this and anotherBag
     */
    public Bag intersection(Bag anotherBag)
      {
        // Fetch and cast, then call the implementation method
        // of the same name.  Assume that anotherBag is a BagOfObject
	ObjectStore.fetch(this);
	ObjectStore.fetch(coll);
	ObjectStore.fetch(anotherBag);
        // anotherBag must be a BagOfObject, or the cast throws ClassCastException.
        Bag bb = ((Bag) coll).intersection( (Bag) ((BagOfObject) anotherBag).coll );
        return new BagOfObject( bb );
      }
    
    /**
     * Returns the number of times an element occurs in this bag.
     *
     * @param elementObject the element to be counted
     * @return the number of times elementObject is in this
     */
    public int occurences(Object elementObject)
      {
	ObjectStore.fetch(this);
	ObjectStore.fetch(coll);
        return ((Bag) coll).occurences(elementObject);
      }
    
    /**
     * Constructs a Bag containing the union of this bag and the input bag
     * as a parameter.
     *
     * @param anotherBag the other bag of objects
     * @return the union of this and anotherBag
     */
    public Bag union(Bag anotherBag)
      {
        // Fetch and cast, then call the implementation method
        // of the same name.  Assume that anotherBag is a BagOfObject
	ObjectStore.fetch(this);
	ObjectStore.fetch(coll);
	ObjectStore.fetch(anotherBag);
        // anotherBag must be a BagOfObject; the result is a new wrapper and this bag is unchanged.
        Bag bb = ((Bag) coll).union( (Bag) ((BagOfObject) anotherBag).coll );
        return new BagOfObject( bb );
      }

}
