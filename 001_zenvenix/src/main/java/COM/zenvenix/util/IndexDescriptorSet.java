package COM.zenvenix.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * an implementation of Set for IndexDescriptor used by IndexedCollections.
 *            Makes semantic implications of the definition explicit.
 */
public class IndexDescriptorSet implements java.lang.Cloneable, Set, java.io.Serializable {

    /**
     * Never holds two equal descriptors, because add checks contains first. equals and hashCode
     * rely on this.
     */
    private Vector descriptors;

    /**
     * Constructor for an IndexDescriptorSet
     *              The capacity is filled in lazily and may involve copying for large indexes
     */
    public IndexDescriptorSet() {
        this.descriptors = new Vector(5);
    }

    /**
     * Constructor for an IndexDescriptorSet
     */
    public IndexDescriptorSet(int size) {
        this.descriptors = new Vector(size);
    }

    private IndexDescriptorSet(Vector descriptors) {
        this.descriptors = descriptors;
    }

    /**
     * adds a IndexDescriptor to this collection.
     * @param o An IndexDescriptor. Must be non-null.
     * @return true if the IndexDescriptor was added, false if the IndexDescriptor is already in the set.
     */
    public boolean add(Object o) {
        // The cast rejects non-descriptors with ClassCastException before anything is stored.
        IndexDescriptor d = (IndexDescriptor) o;
        //PENDING: implement vector.contains() in terms of vector.elements().  If we were smart, that would also let us implement all of this more efficiently!
        if (this.descriptors.contains(o)) {
            return false;
        }

        this.descriptors.addElement(o);
        return true;
    }

    /**
     * adds a Collection of IndexDescriptor to this collection.
     * @param c A Collection containing only instances of Object.
     * @return true if the Collection contained elements not in the set (and had those elements added to it).
     */
    public boolean addAll(Collection c) {
        //since the collection is taking O(N) time, no sense being too careful here
        if (c.isEmpty()) {
            // An empty collection returns false without iterating.
            return false;
        }

        boolean ans = false;
        for (Iterator e = c.iterator(); e.hasNext();) {
            // add is evaluated before || so every element is still added after ans becomes true.
            ans = this.add(e.next()) || ans;
        }

        return ans;
    }

    /**
     * removes all elements from the Collection
     */
    public void clear() {
        this.descriptors.removeAllElements();
    }

    /**
     * clone this Collection with a reference-copy of the IndexDescriptors
     */
    public Object clone() {
        // Copies the Vector only. The descriptors themselves are shared with the original.
        return new IndexDescriptorSet((Vector) descriptors.clone());
    }

    /**
     * true if the specified element is in this Collection
     */
    public boolean contains(Object o) {
        return this.descriptors.contains(o);
    }

    /**
     * true if every element in the specified Collection is in this Collection
     * objects may be shared between sets.
     */
    public boolean containsAll(Collection c) {
        for (Iterator i = c.iterator(); i.hasNext();) {
            if (!this.contains(i.next())) {
                return false;
            }
        }

        return true;
    }

    /**
     * true if the specified Collection is also a Set (and contains the same elements as this Collection)
     */
    public boolean equals(Object o) {
        //overridden to ensure set semantics
        if (this == o) {
            return true;
        }
        //PENDING: containsAll() should be implemented much more efficiently-- in terms of elements()!
        if (!(o instanceof Set)) {
            return false;
        }
        Set s = (Set) o;
        // With no duplicates, equal size plus containment means both hold the same elements. The
        // size test runs first because it is cheap.
        if ((s.size() != this.size()) || !this.containsAll(s)) {
            return false;
        }
        return true;
    }

    /**
     * hash code override... sum of hash codes of the elements
     */
    public int hashCode() {
        // A sum is independent of Vector order, so equal sets get equal hashes.
        int h = 0;
        for (Iterator e = this.iterator(); e.hasNext();) {
            h += e.next().hashCode();
        }
        return h;
    }

    /**
     * true if there are no elements in this Collection
     */
    public boolean isEmpty() {
        return this.descriptors.isEmpty();
    }

    /**
     * returns true if there exists an IndexDescriptor d in this IndexDescriptorSet such that d.isSupersetOf(descriptor) (@see IndexDescriptor) is true
     * @param descriptor an IndexDescriptor
     */
    public boolean isSupersetOf(IndexDescriptor descriptor) {
        // True as soon as any one descriptor covers the argument.
        for (Iterator d = this.iterator(); d.hasNext();) {
            if (((IndexDescriptor) d.next()).isSupersetOf(descriptor)) {
                return true;
            }
        }

        return false;
    }

    /**
     * returns true if there is an isSupersetOf() (@see IndexDescriptor) mapping for each IndexDescriptor in the specified IndexDescriptorSet to some IndexDescriptor in this IndexDescroptorSet
     * @param others an IndexDescriptorSet
     */
    public boolean isSupersetOf(IndexDescriptorSet others) {
        // An empty argument set yields true.
        for (Iterator d = others.iterator(); d.hasNext();) {
            if (!this.isSupersetOf((IndexDescriptor) d.next())) {
                return false;
            }
        }

        return true;
    }

    /**
     * @return an Iterator over the elements in this Collection
     */
    public Iterator iterator() {
        // Wraps an enumeration over a copy of the Vector, so removals through the iterator or
        // the set during a walk do not make it skip elements.
        return new IndexDescriptorIterator(((Vector) this.descriptors.clone()).elements());
    }

    /**
     * class implementing the Iterator interface for IndexDescriptorSets
     */
    class IndexDescriptorIterator implements Iterator {

        Enumeration enumeration;
        IndexDescriptor current;

        IndexDescriptorIterator(Enumeration e) {
            this.enumeration = e;
            this.current = null;
        }

        /**
         * true if there is a "next" element to retrieve
         */
        public boolean hasNext() {
            return this.enumeration.hasMoreElements();
        }

        /**
         * return the next element (and advance the Iterator)
         */
        public Object next() {
            this.current = (IndexDescriptor) this.enumeration.nextElement();
            return this.current;
        }

        /**
         * remove the most recently visited element
         */
        public void remove() {
            // Allowed once per next(). A second remove without another next() throws.
            if (this.current != null) {
                IndexDescriptorSet.this.remove(this.current);
                this.current = null;
                return;
            }

            throw new NoSuchElementException("no current element to remove in IndexDescriptorIterator.remove");
        }
    }

    /**
     * removes the parameter element from the collection if it is present
     */
    public boolean remove(Object o) {
        return this.descriptors.removeElement(o);
    }

    /**
     * removes each of the objects in the parameter Collection
     */
    public boolean removeAll(Collection c) {
        if (c.isEmpty()) {
            return false;
        }

        boolean ans = false;
        for (Iterator i = c.iterator(); i.hasNext();) {
            // remove is evaluated before || so every element is removed even after ans becomes
            // true.
            ans = remove(i.next()) || ans;
        }

        return ans;
    }

    /**
     * retains only the elements in this collection that are contained in the specified collection
     */
    public boolean retainAll(Collection c) {
        // True if anything was removed. An empty c empties the set.
        boolean ans = false;
        // iterate over a copy so removals do not make the walk skip elements
        for (Iterator i = ((IndexDescriptorSet) this.clone()).iterator(); i.hasNext();) {
            Object o = i.next();
            if (!c.contains(o)) {
                ans = true;
                this.remove(o);
            }

        }
        return ans;
    }

    /**
     * the number of elements in the Collection
     */
    public int size() {
        return this.descriptors.size();
    }

    /**
     * @return a copy of the Collection's contents in an Object [] array.
     */
    public Object[] toArray() {
        // Sized from size() before the walk, so the set must not change during it.
        Object[] ans = new Object[this.size()];

        int i = 0;
        for (Iterator e = this.iterator(); e.hasNext();) {
            ans[i++] = e.next();
        }

        return ans;
    }
}
