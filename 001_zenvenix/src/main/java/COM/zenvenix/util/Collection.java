/*
 * Collection contract used within this package, built on this package's own Collection and
 * Iterator types instead of the java.util ones. It declares the usual add, remove, query, bulk and
 * toArray operations, and implementations such as DynamicExtent may support only some of them.
 */
package COM.zenvenix.util;

/**
 *  Collection interface used by this package in place of <b>java.util.Collection</b>.
 */

public interface Collection
{
    public boolean add(Object object);
    public boolean addAll(Collection other);
    public void clear();
    public boolean contains(Object object);
    public boolean containsAll(Collection other);
    public boolean equals(Object object);
    public int hashCode();
    public boolean isEmpty();
    public Iterator iterator();
    public boolean remove(Object object);
    public boolean removeAll(Collection other);
    public boolean retainAll(Collection other);
    public int size();
    public Object[] toArray();
}
