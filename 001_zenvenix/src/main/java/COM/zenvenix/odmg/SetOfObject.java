package COM.zenvenix.odmg;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.imp.ObjectManager;

/**
 * The implementation of a generic set class.  A SetOfObject can 
 * hold any number of objects
 *
 * @see Collection
 * @see ListOfObject
 * @see BagOfObject
*/
public class SetOfObject extends CollectionImpl implements Set
{
    // Registers the ClassInfo for this class with ODI.
    static ClassInfo SCI = ClassInfo.register(new SetOfObjectClassInfo());

    // Constructors as required for ODI persistence-by-reachability
    SetOfObject() {}
    /**
     * Leaves coll null; ODI fills it in through initializeContents.
     */
    public SetOfObject(ClassInfo clinfo) {}

    /**
     * Constructs a new SetOfObject using the specified Database.
     */

    public SetOfObject(Database db) 
      { 
        // Have the server create a new set. 
        // Set it to be the Set field of this SetOfObject.
        coll = (ObjectManager.assureCurrent().sv.serverCreateSet(db));
        // The hash code is taken once, after coll is set, and is stored as a persistent field from
        // then on.
        recomputeHashCode();
      }

    /**
     * Constructs a new SetOfObject wrapping the given set.
     *
     * @param set  a new set is built out of this set
     */
 
    private SetOfObject(Set set) 
      {
        // Wraps a set the server already produced, so no new server set is created.
        coll = set;
        recomputeHashCode();
      }


    /**
     * Constructs a Set containing the difference of this set and the input set
     * as a parameter.  This new set will not contain the objects which are 
     * common to this and the input set.
     *
     * @param anotherSet the set of objects to be subtracted from this set
     * @return the difference of this and anotherSet
     */

    public Set difference(Set anotherSet)
      {
        // Fetch the objects and call the implementation
        // of this method.  Assume that anotherSet is a SetOfObject.
	ObjectStore.fetch(this);
	// Fetch this first so that coll is loaded, then fetch coll itself before use.
	ObjectStore.fetch(coll);
	ObjectStore.fetch(anotherSet);
        // anotherSet must be a SetOfObject; any other Set throws ClassCastException.
        Set ss = ((Set) coll).difference( (Set) ((SetOfObject) anotherSet).coll );
        // The server result is wrapped in a new SetOfObject, and this set is left as it was.
        return new SetOfObject( ss );
      }
    
 
     /**
     * Constructs a Set containing the intersection of this set and the
     * input set as a parameter.  This new set will only contain the
     * objects which are common to this and the input set.
     *
     * @param anotherSet the other set of objects
     * @return the intersection of this and anotherSet
     */

    public Set intersection(Set anotherSet)
      {
        // Fetch and cast, then call the implementation method
        // of the same name.  Assume that anotherSet is a SetOfObject
	ObjectStore.fetch(this);
	ObjectStore.fetch(coll);
	ObjectStore.fetch(anotherSet);
        // anotherSet must be a SetOfObject; the result is a new wrapper and this set is unchanged.
        Set ss = ((Set) coll).intersection( (Set) ((SetOfObject) anotherSet).coll );
        return new SetOfObject( ss );
      }
    

    /**
     * Compares this set of keys to another to see whether the key set is a
     * proper subset.
     *
     * @param anotherSet is the other set to compare
     * @return whether this collection is a proper subset of anotherSet
     */

    public boolean properSubsetOf(Set anotherSet)
      {
        // Fetch and cast, then call the implementation method
        // of the same name.  Return the result.
	ObjectStore.fetch(this);
	ObjectStore.fetch(coll);
	ObjectStore.fetch(anotherSet);
        // anotherSet must be a SetOfObject. The comparison is made between the two server sets,
        // not between the wrappers.
        return ((Set) coll).properSubsetOf( (Set) ((SetOfObject) anotherSet).coll );
      }

    
     /**
     * Compares this set of keys to another to see the key set is a
     * proper superset.
     *
     * @param anotherSet is the other set to compare
     * @return whether this collection is a proper superset of anotherSet
     */

    public boolean properSupersetOf(Set anotherSet)
      {
        // Fetch and cast, then call the implementation method
        // of the same name.  Return the result.
	ObjectStore.fetch(this);
	ObjectStore.fetch(coll);
	ObjectStore.fetch(anotherSet);
        // anotherSet must be a SetOfObject, or the cast throws ClassCastException.
        return ((Set) coll).properSupersetOf( (Set) ((SetOfObject) anotherSet).coll );
      }


     /**
     * Compares this set of keys to another set to see whether the key set is a
     * subset.
     *
     * @param anotherSet is the other set to compare
     * @return whether this collection is a subset of anotherSet
     */

    public boolean subsetOf(Set anotherSet)
      {
        // Fetch and cast, then call the implementation method
        // of the same name.  Return the result.
	ObjectStore.fetch(this);
	ObjectStore.fetch(coll);
	ObjectStore.fetch(anotherSet);
        // anotherSet must be a SetOfObject. Equal sets count as subsets here, unlike
        // properSubsetOf.
        return ((Set) coll).subsetOf( (Set) ((SetOfObject) anotherSet).coll );
      }


    /**
     * Compares this set of keys to another to see the key set is a
     * superset.
     *
     * @param anotherSet is the other set to compare
     * @return whether this collection is a superset of anotherSet
     */

    public boolean supersetOf(Set anotherSet)
      {
        // Fetch and cast, then call the implementation method
        // of the same name.  Return the result.
	ObjectStore.fetch(this);
	ObjectStore.fetch(coll);
	ObjectStore.fetch(anotherSet);
        // anotherSet must be a SetOfObject. Equal sets count as supersets here, unlike
        // properSupersetOf.
        return ((Set) coll).supersetOf( (Set) ((SetOfObject) anotherSet).coll );
      }
 
   /**
     * Constructs a set containing the union of this set and the input set
     * as a parameter.
     *
     * @param anotherSet the other set of objects
     * @return the union of this and anotherSet
     */

    public Set union(Set anotherSet)
      {
        // Fetch and cast, then call the implementation method
        // of the same name.  Assume that anotherSet is a SetOfObject
	ObjectStore.fetch(this);
	ObjectStore.fetch(coll);
	ObjectStore.fetch(anotherSet);
        // anotherSet must be a SetOfObject; the result is a new wrapper and this set is unchanged.
        Set ss = ((Set) coll).union( (Set) ((SetOfObject) anotherSet).coll );
        return new SetOfObject( ss );
      }
}
