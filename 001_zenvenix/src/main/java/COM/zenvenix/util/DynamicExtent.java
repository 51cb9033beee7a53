/*
 * Presents an existing Iterator as a Collection, and iterator() is its only working operation.
 * iterator() hands back the very object given to the constructor. Every other declared method
 * throws UnsupportedOperationException, including size, isEmpty and contains. equals and hashCode
 * are not overridden, so two extents are equal only when they are the same object.
 */
package COM.zenvenix.util;

/**
 * A collection view over the objects produced by an iterator. Only
 * iteration is supported.
 */
public class DynamicExtent implements Collection
{
    private Iterator iter;

    /**
     * Create a dynamic extent over the given iterator.
     */
    public DynamicExtent(Iterator iter)
    {
        // Keeps the iterator exactly as given: no copy is made, and null is not rejected.
        this.iter = iter;
    }

    /**
     * Unsupported
     */
    public boolean add(java.lang.Object o)
    {
        throw new UnsupportedOperationException("COM.zenvenix.util.DynamicExtent.add() not implemented.");
    }

    /**
     * Unsupported
     */
    public boolean addAll(Collection c)
    {
        throw new UnsupportedOperationException("COM.zenvenix.util.DynamicExtent.addAll() not implemented.");
    }

    /**
     * Unsupported
     */
    public void clear()
    {
        throw new UnsupportedOperationException("COM.zenvenix.util.DynamicExtent.clear() not implemented.");
    }

    /**
     * Unsupported
     */
    public boolean contains(java.lang.Object o)
    {
        throw new UnsupportedOperationException("COM.zenvenix.util.DynamicExtent.contains() not implemented.");
    }

    /**
     * Unsupported
     */
    public boolean containsAll(Collection c)
    {
        throw new UnsupportedOperationException("COM.zenvenix.util.DynamicExtent.containsAll() not implemented.");
    }

    /**
     * Unsupported
     */
    public boolean isEmpty()
    {
        throw new UnsupportedOperationException("COM.zenvenix.util.DynamicExtent.isEmpty() not implemented.");
    }

    /**
     * Return an iterator over the collection items.
     */
    public Iterator iterator()
    {
        // Returns the same object on every call, not a new iterator, so this extent offers no way
        // to restart iteration.
        return iter;
    }

    /**
     * Unsupported
     */
    public boolean remove(java.lang.Object o)
    {
        throw new UnsupportedOperationException("COM.zenvenix.util.DynamicExtent.remove() not implemented.");
    }

    /**
     * Unsupported
     */
    public boolean removeAll(Collection c)
    {
        throw new UnsupportedOperationException("COM.zenvenix.util.DynamicExtent.removeAll() not implemented.");
    }

    /**
     * Unsupported
     */
    public boolean retainAll(Collection c)
    {
        throw new UnsupportedOperationException("COM.zenvenix.util.DynamicExtent.retainAll() not implemented.");
    }

    /**
     * Unsupported
     */
    public int size()
    {
        // size is unsupported as well, so callers must count by walking the iterator.
        throw new UnsupportedOperationException("COM.zenvenix.util.DynamicExtent.size() not implemented.");
    }

    /**
     * Unsupported
     */
    public java.lang.Object[] toArray()
    {
        throw new UnsupportedOperationException("COM.zenvenix.util.DynamicExtent.toArray() not implemented.");
    }
}
