package COM.zenvenix;

import COM.zenvenix.util.Iterator;

import java.util.Enumeration;

/**
	Enumerates a collection of top level objects of a segment. 
    @see Segment#getObjects
    @see Segment#getObjects(Class type)
*/
public abstract class SegmentObjectEnumeration
  implements Enumeration, Iterator {

    /**
	Allocator
    */
    protected SegmentObjectEnumeration() {}

    /**
	Not supported.
	@exception UnsupportedOperationException SegmentObjectEnumeration.remove() is not implemented
    */
    public void remove() {
	// Always throws, so code using the Iterator view cannot delete segment objects through this
	// enumeration.
	throw
	    new COM.zenvenix.util.UnsupportedOperationException(
				"COM.zenvenix.SegmentObjectEnumeration.remove() not implemented");
    }

    /**
      Determines if this SegmentObjectEnumeration has more elements.
    @return False if this SegmentObjectEnumeration is closed or is empty.
    */

    public abstract boolean hasMoreElements();
    /**
     * Iterator form of hasMoreElements. Both views are abstract, so a subclass must implement each
     * and keep the two consistent.
     */
    public abstract boolean hasNext();

    /**
      Return the value of an element in the Enumeration.
    @return Value of the element
    */

    public abstract Object nextElement();
    /**
     * Iterator counterpart of nextElement.
     */
    public abstract Object next();

} // end SegmentObjectEnumeration
