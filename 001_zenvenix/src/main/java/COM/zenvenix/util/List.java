/*
 * Declares an ordered, position-addressed Collection. Besides the Collection operations, it offers
 * insertion, lookup, removal and replacement by index, forward and backward searches from a given
 * index, range removal, and list iterators that can start at a position.
 */
package COM.zenvenix.util;

public interface List
    extends Collection {

    void add(int index, Object element);

    boolean add(Object element);

    boolean addAll(int index, Collection collection);

    boolean addAll(Collection collection);

    void clear();

    boolean contains(Object element);

    boolean containsAll(Collection collection);

    boolean equals(Object other);

    Object get(int index);

    int hashCode();

    int indexOf(Object element);

    int indexOf(Object element, int index);

    boolean isEmpty();

    Iterator iterator();

    int lastIndexOf(Object element);

    int lastIndexOf(Object element, int index);

    ListIterator listIterator();

    ListIterator listIterator(int index);

    Object remove(int index);

    boolean remove(Object element);

    boolean removeAll(Collection collection);

    void removeRange(int from, int to);

    boolean retainAll(Collection collection);

    Object set(int index, Object element);

    int size();

    Object[] toArray();
}
