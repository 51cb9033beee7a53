package COM.zenvenix.util;

//@BeginJavadoc(label="description")
//
// Sets model the mathematical notion of set, i.e. a collection
// with no duplicates and no implied ordering.
//
// A request to add an object, o,
// to this set will take the following actions:
//  * if this set is transient, o will be added according
//    to the normal rules for Java collections.
//  * if this set is persistent
//    and o is persistent, o will be added according to
//    the normal rules for Java collections.
//  * if this set is persistent, o is transient
//    and o can be persisted by reachability
//    o's state will be written out to the data store.
//  * if this set is persistent, o is transient
//    and o can not be persisted by reachability,
//    a ClassCastException will be thrown.
//
// Exceptions are the same as for java.util.Set.
//
//@EndJavadoc
public interface Set
   extends Collection
{
   // duplicate API from Collection for Javadoc.
   // Semantics remain the same.
   boolean add(java.lang.Object o);
   boolean addAll(Collection c);
   void clear();
   boolean contains(java.lang.Object o);
   boolean containsAll(Collection c);
   /**
    * Equality depends on contents alone since a set has no order; equal sets must return equal
    * hashCode values.
    */
   boolean equals(java.lang.Object o);
   int hashCode();
   boolean isEmpty();
   /**
    * Iteration order is unspecified; callers must not rely on it.
    */
   Iterator iterator();
   /**
    * Returns true only if the set held the object.
    */
   boolean remove(java.lang.Object o);
   boolean removeAll(Collection c);
   boolean retainAll(Collection c);
   int size();
   Object[] toArray();

}
