package COM.zenvenix.util;

import java.util.NoSuchElementException;

//OSHashSetIterator is an enumeration of an OSHashSet's elements.  We use a
//modification tick to determine if the dictionary has been modified since
//the Iterator was produced.

class OSHashSetIterator
    implements Iterator
{
  // OSHashSetIterator object lifecycle

  // Create iterator for <code>theSet</code>.
  OSHashSetIterator( OSHashSet theSet)
  {
    this.theSet = theSet;
    hashIter = this.theSet.keyIterator();
    currentObject = null;
    // Starting as removed makes remove() before the first next() throw.
    removed = true;
    modificationTick = theSet.getTick();
  }

  // Implementation

  private void checkStale()
  {
    // Checked on every call, including hasNext, so a change is reported even when no further
    // element is requested.
    if (modificationTick != theSet.getTick())
      {
        throw new ConcurrentModificationException(
            "OSHashSet modified while iterating");
      }
  }

  // Determines whether more elements exists to be iterated.
  // @return true if more elements exists
  public boolean hasNext()
  {
    checkStale();
    return hashIter.hasNext();
  }

  // Returns the next object  in this  iteration.
  // @return next object in the iteration.
  public Object next()
  {
    checkStale();
    removed = false;
    currentObject = hashIter.next();
    return currentObject;
  }

  // Removes the element from the iteration.
  // There must be an object being iterated.
  // @exception NoSuchElementException next has not been called before remove
  public void remove()
  {
    checkStale();
    if (removed)
      {
        throw new NoSuchElementException( "OSHashSetIterator.remove");
      }
    removed = true;
    // The set holds each element once, so removing by value deletes exactly the element last
    // returned.
    theSet.remove( currentObject);
    // Adopts the set's new tick so this iterator's own removal does not trip checkStale on the
    // next call.
    modificationTick = theSet.getTick();
  }

  // Data

  // theSet is the OSHashSet we are iterating over.
  private OSHashSet theSet;

  // hashIter iterates over the keys of the set's dictionary.
  private Iterator hashIter;

  // currentObject is current object that has been returned by next() and
  // not removed by remove()
  private Object currentObject;

  // removed is true if remove() has been called for the current object.
  // When next() returns an object, removed has been set to false so
  // we can ensure remove hasn't already been called for this same object
  // in a row.
  private boolean removed;


  /**
   * The set's tick when this iterator was made or last removed an element; any other change makes
   * every call throw.
   */
  private int modificationTick;
}
