package COM.zenvenix.odmg;

/**
 * This interface defines the ODMG collection of type Set, a
 * collection that implements the methods of a mathematical set.
 *
 * @see Collection
 */
public interface Set extends Collection
{

    /**
     * Constructs a Set containing the difference of this set and the input set
     * as a parameter.  This new set will not contain the objects which are 
     * common to this and the input set.
     *
     * @param anotherSet the set of objects to be subtracted from this set
     * @return the difference of this and anotherSet
     */
    Set difference(Set anotherSet);
    
    /**
     * Constructs a Set containing the intersection of this set and the 
     * input set as a parameter.  This new set will only contain the 
     * objects which are common to this and the input set.
     *
     * @param anotherSet the other set of objects
     * @return the intersection of this and anotherSet
     */
    Set intersection(Set anotherSet);

    /**
     * Compares this set of keys to another to see whether the key set is a
     * proper subset.
     *
     * @param anotherSet is the other set to compare
     * @return whether this collection is a proper subset of anotherSet
     */
    boolean properSubsetOf(Set anotherSet);

    /**
     * Compares this set of keys to another to see the key set is a
     * proper superset.
     *
     * @param anotherSet is the other set to compare
     * @return whether this collection is a proper superset of anotherSet
     */
    boolean properSupersetOf(Set anotherSet);

    /**
     * Compares this set of keys to another set to see whether the key set is a
     * subset.
     *
     * @param anotherSet is the other set to compare
     * @return whether this collection is a subset of anotherSet
     */
    boolean subsetOf(Set anotherSet);

    /**
     * Compares this set of keys to another to see the key set is a
     * superset.
     *
     * @param anotherSet is the other set to compare
     * @return whether this collection is a superset of anotherSet
     */
    boolean supersetOf(Set anotherSet);
	
    /**
     * Constructs a set containing the union of this set and the input set
     * as a parameter.
     *
     * @param anotherSet the other set of objects
     * @return the union of this and anotherSet
     */
    Set union(Set anotherSet);
};
