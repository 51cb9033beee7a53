package COM.zenvenix.util;

/**
  * A view of the Map as a Collection.
  */
class OSTreeMapCollectionView implements Collection {

    private int viewWhat;
    private OSTreeMap map;

    /**
     * viewWhat is one of OSTreeMap.KEYS, VALUES or ENTRIES. The view holds no data of its own, so
     * map changes show through it.
     */
    OSTreeMapCollectionView(OSTreeMap map, int viewWhat) {
	this.map = map;
	this.viewWhat = viewWhat;
    }

    /**
     * Not supported for Map views.
     */
    public boolean add(Object o) {
	throw new UnsupportedOperationException(
	    "Collection.add not supported by Map views");
    }

    /**
     * Not supported for Map views.
     */
    public boolean addAll(Collection c) {
	throw new UnsupportedOperationException(
	    "Collection.addAll not supported by Map views");
    }

    /**
     * Clears the map.
     */
    public void clear() {
	map.clear();
    }

    /**
     * Is o contained by the view?
     */
    public boolean contains(Object o) {
	switch (viewWhat) {
	 case OSTreeMap.KEYS:
	    return map.containsKey(o);
	 case OSTreeMap.VALUES:
	    return map.contains(o);
	 case OSTreeMap.ENTRIES:
	    if (o instanceof Map.Entry) {
		Map.Entry e = (Map.Entry)o;
		Object key = e.getKey();
		// An entry counts only if its key is present and its value equals the map's value for that
		// key.
		if (map.containsKey(key) &&
		    (e.getValue() == null ? map.get(key) == null : e.getValue().equals(map.get(key)))) {
		    return true;
		} else {
		    return false;
		}
	    } else {
		return false;
	    }
	}

	// shouldn't come to this, so keep the compiler happy
	return false;
    }

    /*
     * Does the view contain all of the objects in the collection?
     */
    public boolean containsAll(Collection c) {
	Iterator i = c.iterator();
	while (i.hasNext()) {
	    if (!contains(i.next()))
		return false;
	}
	return true;
    }

    /**
     * Check two CollectionViews for equality.
     */
    public boolean equals(Object e) {
	if (this == e)
	    return true;
	if (!(e instanceof Collection))
	    return false;

	Collection c = (Collection)e;
	// Equal when the sizes match and every element of e is contained here. Order is ignored.
	if (c.size() == map.size() && containsAll((Collection)e))
	    return true;

	return false;
    }

    /**
     * Generate the hash code for this CollectionView.
     */
    public int hashCode() {
	int sumOfHashCodes = 0;
	Iterator i = iterator();
	while (i.hasNext()) {
	    Object o = i.next();
	    // Sum of element hash codes, which is independent of order just as equals is.
	    sumOfHashCodes += o.hashCode();
	}
	return sumOfHashCodes;
    }

    /**
     * Is the view empty?
     */
    public boolean isEmpty() {
	return map.isEmpty();
    }

    /**
     * Return an iterator of this view.
     */
    public Iterator iterator() {
	return new OSTreeMapIterator(map, viewWhat);
    }

    /**
     * Remove an object from the view (that is really a Map remove).
     */
    public boolean remove(Object o) {
	switch (viewWhat) {
	 case OSTreeMap.KEYS:
	    if (map.containsKey(o)) {
		map.remove(o);
		return true;
	    } else {
		return false;
	    }
	 case OSTreeMap.VALUES:
	    Iterator i = iterator();
	    while (i.hasNext()) {
		// Values are matched by equals, and only the first match is removed.
		Object v = i.next();
		if (v == o || (o != null && o.equals(v))) {
		    i.remove();
		    return true;
		}
	    }
	    return false;
	 case OSTreeMap.ENTRIES:
	    if (contains(o)) {
		Map.Entry e = (Map.Entry)o;
		map.remove(e.getKey());
		return true;
	    } else {
		return false;
	    }
	}

	// shouldn't come to this, so keep the compiler happy
	return false;
    }

    /**
     * Remove a collection of objects from the collectionView using the
     * remove method for each.
     */
    public boolean removeAll(Collection c) {
	boolean retval = false;
	Iterator i = c.iterator();
	while (i.hasNext()) {
	    if (remove(i.next()))
		retval = true;
	}
	return retval;
    }

    /**
     * "Retain" all of the objects specified in c.  All non-common
     * objects are removed.
     */
    public boolean retainAll(Collection c) {
	boolean retval = false;
	Iterator i = iterator();
	// Removal goes through the iterator rather than the map.
	while (i.hasNext()) {
	    if (!c.contains(i.next()))
 	    {
		retval = true;
		i.remove();
	    }
	}
	return retval;
    }
    
    /**
     * Return the size of the CollectionView.
     */
    public int size() {
	return map.size();
    }

    /**
     * Return the CollectionView as an array.
     */
    public Object[] toArray() {
	// The array is sized from map.size() before iterating, so the map must not change during the
	// copy.
	Object[] theArray = new Object[size()];
	Iterator i = iterator();
	int nElements = 0;
	while (i.hasNext()) {
	    theArray[nElements++] = i.next();
	}
	return theArray;
    }
}
