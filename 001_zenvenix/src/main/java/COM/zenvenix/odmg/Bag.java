package COM.zenvenix.odmg;

/**
 * This interface defines the ODMG collection of type Bag.
 *
 * @see Collection
 */
public interface Bag extends Collection
{
    Bag difference(Bag anotherBag);
    Bag intersection(Bag anotherBag);
    /**
     * A bag may hold the same object more than once; this returns its count.
     */
    int occurences(Object elementObject);
    Bag union(Bag anotherBag);
}
