package COM.zenvenix.util;

/*
 *	Collection view onto OSHashtable content for keys, elements and entries
 */
class OSHashtableCollectionView implements Collection
{
	/**
	 * One of OSHashtable.KEYS, VALUES or ENTRIES, chosen at construction.
	 */
	int viewWhat;
	OSHashtable dict;

	OSHashtableCollectionView(OSHashtable odic, int forWhat)
	{
		dict = odic;
		viewWhat = forWhat;
	}

    /**
     * Adding is not supported by map views.
     *
     * @param o the element to add.
     * @throws UnsupportedOperationException always.
     */
    public boolean add(Object o)
    {
	throw new UnsupportedOperationException(
		"Collection.add not supported by Map views");
    }

    /**
     * Adding is not supported by map views.
     * @param c the collection to add.
     * @throws UnsupportedOperationException always.
     */
    public boolean addAll(Collection c)
    {
	throw new UnsupportedOperationException(
		"Collection.addAll not supported by Map views");
    }


    /**
     * Clear all elements from this Collection view.
     */
    public void clear()
    {
	// Clears the whole table, whichever kind of view this is.
	dict.clear();
    }


    /**
     * Returns <tt>true</tt> if this collection view contains the
     * specified element.
     *
     * @param o the element whose presence in this collection is to be tested.
     * @return <tt>true</tt> if this collection contains the specified value.
     */
    public synchronized boolean  contains(Object o)
    {
	switch(viewWhat)
	{
	case OSHashtable.KEYS:
		return dict.containsKey(o);

	case OSHashtable.VALUES:
		return dict.contains(o);

	case OSHashtable.ENTRIES:
		if (!(o instanceof Map.Entry))
		    return false;
		Map.Entry e = (Map.Entry)o;
		// Entries match by key lookup plus value equality, not by entry identity.
		if (dict.containsKey(e.getKey()) &&
		    e.getValue().equals(dict.get(e.getKey())))
		    return true;
		else
		    return false;
	}
	// this should not occur
	return false;
    }

    /**
     * Checks if all of the elements in the specified collection are in this
     * collection view
     *
     * @param c the collection to be checked for containment in this
     *		collection.
     * @return <tt>true</tt> if this contains all of the objects in the
     *		specified collection.
     */
    public synchronized boolean containsAll(Collection c)
    {
	// must be true if empty.
	for (Iterator i = c.iterator(); i.hasNext(); ) {
		if (!contains(i.next()))
			return false;
	}
	return true;
    }


    /**
     * Compares the specified object with this collection for equality.
     *
     * @param o the object to compare for equality.
     * @return <tt>true</tt> if the specified object is a collection of the
     *		same size whose elements are all contained in this collection.
     */
    public synchronized boolean equals(Object o)
    {
	if (this == o)
	    return true;
	if (!(o instanceof Collection))
	    return false;
	Collection c = (Collection)o;
	// Equality ignores order and holds for a same-sized collection whose elements are all
	// contained in this view.
	if (c.size() == dict.size() && containsAll(c))
	    return true;
	return false;
    }

    /**
     * Returns a hash code value for this collection according to
     * the following definition (from java.lang.Object):
     * "Whenever it is invoked on the same object more than once during
     * an execution of a Java application, the hashCode method must
     * consistently return the same integer, provided no information
     * used in equals comparisons on the object is modified.
     * This integer need not remain consistent from one execution
     * of an application to another execution of the same application."
     *
     * @return the hash code value.
     * @see java.lang.Object#hashCode()
     * @see java.lang.Object#equals(java.lang.Object)
     * @see #equals(java.lang.Object)
     */
    public synchronized int hashCode()
    {
	int hc = 0;
	// Summing element hash codes gives a result independent of iteration order, consistent with
	// equals.
	for (Iterator i=iterator(); i.hasNext(); ) {
	    hc += i.next().hashCode();
	}
	return hc;
    }

    /**
     * Returns <tt>true</tt> if this collection is empty.
     *
     * @return <tt>true</tt> if this collection is empty.
     */
    public boolean isEmpty()
    {
	return dict.isEmpty();
    }


    /**
     * Iterator on collection view
     *
     * @return Iterator to traverse Collection view
     */
    public synchronized Iterator iterator()
    {
	return new OSHashtableIterator(dict, viewWhat);
    }


    /**
     * Removes a single instance of the specified element from this
     * collection view if it is present.
     *
     * @param o element to be removed from this collection.
     * @return <tt>true</tt> if the specified element was removed.
     */
    public synchronized boolean remove(Object o)
    {
	switch(viewWhat)
	{
    	case OSHashtable.KEYS:
	    // Stored values are never null because put rejects null, so a null result means the key
	    // was absent.
	    if (dict.remove(o) == null)
		return false;
	    else
		return true;

	case OSHashtable.VALUES:
	    // Only the first entry holding an equal value is removed.
	    return dict.removeValue(o);

	case OSHashtable.ENTRIES:
	    if (!(o instanceof Map.Entry))
		return false;
	    Map.Entry e = (Map.Entry)o;
	    // The entry is removed only if the key is present and currently maps to an equal value.
	    if (dict.containsKey(e.getKey()) &&
		e.getValue().equals(dict.get(e.getKey()))) {
		dict.remove(e.getKey());
		return true;
	    }
	    else
		return false;
	}
	return false;
    }

    /**
     * Removes all this collection's elements that are also contained in the
     * specified collection.
     *
     * @param c the elements to be removed from the collection.
     * @return <tt>true</tt> if this collection changed as a result of the
     *		call.
     */
    public synchronized boolean removeAll(Collection c)
    {
        boolean changed = false;
	for (Iterator i = c.iterator(); i.hasNext(); ) {
	    if (remove(i.next()))
		changed = true;
	}
	return changed;
    }


    /**
     * Retains only the elements in this collection that are contained
     * in the specified collection. In other
     * words, removes from this Collection all of its elements that are not
     * contained in the specified Collection.
     *
     * @param c the elements to be retained in this collection.
     * @return <tt>true</tt> if this Collection changed as a result of the call.
     */

    public synchronized boolean retainAll(Collection c)
    {
	boolean changed = false;
	Iterator i = iterator();
	while(i.hasNext()) {
	    if (!c.contains(i.next()))
	    {
		changed = true;
		// Removal goes through the iterator's own remove.
		i.remove();
	    }
	}
        return changed;
    }


    /**
     * Returns the number of elements in this collection view.
     * @return the number of elements in this collection view.
     */
    public int size()
    {
	return dict.size();
    }


    /**
     * Returns an array containing all of the elements in this
     * collection.
     *
     * @return an array containing all of the elements in this collection.
     */
    public synchronized Object[] toArray()
    {
	// The array is sized from size() before iterating, which assumes the table does not change
	// during the copy.
	Object [] result = new Object[size()];
	int i = 0;
	for (Iterator it=iterator(); it.hasNext(); ) {
	    result[i++] = it.next();
	}
	return result;
    }

}
