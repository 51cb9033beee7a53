package COM.zenvenix.util;

import java.util.NoSuchElementException;

// OSHashBagIterator is an enumeration of an OSHashBag's elements.  We use a
// modification tick to determine if the dictionary has been modified since
// the Iterator was produced.

class OSHashBagIterator
    implements Iterator
{
  /** theBag is the OSHashBag we are iterating over */
  private OSHashBag theBag;

  /** hashIter is an iterator for the dictionary that theBag delegates to */
  private Iterator hashIter;

  /** countRemaining is the number of instances of the current object that
    * haven't been returned by next() yet
    */
  private int countRemaining;

  /** currentObject is the first instance of the current object that we
      have a reference to. */
  private Object currentObject;

  /** removed is true if remove() was just called (called once per object).
    * we use this to determine if remove() is legally called (remove()
    * should throw an exception if it's called twice in a row for one object)
    */
  private boolean removed;

  /**
   * The bag's tick when this iterator was made or last removed an element; any other change makes
   * every call throw.
   */
  private int modificationTick;

  // OSHashBagIterator object lifecycle

  /** Create iterator for <code>theBag</code>. */
  OSHashBagIterator( OSHashBag theBag)
  {
    this.theBag = theBag;
    hashIter = this.theBag.keyIterator();
    currentObject = null;
    countRemaining = 0;
    // Starting as removed makes remove() before the first next() throw.
    removed = true;
    modificationTick = theBag.getTick();
  }

  // Implementation

  private void checkTick()
  {
    if (modificationTick != theBag.getTick())
    {
      throw new ConcurrentModificationException("OSHashBag modified while iterating");
    }
  }

  /**
   * the elements of the bag are within countRemaining, or if
   * countRemaining is zero, within the hashtable.
   */

  /** Determines whether more elements exists to be iterated.
    @return true if more elements exists */
  public boolean hasNext()
  {
    checkTick();
    if (countRemaining > 0)
    {
      return true;
    }
    else
    {
      return hashIter.hasNext();
    }
  }

  /** Returns the next object  in this  iteration.
    @return next object in the iteration. */
  public Object next()
  {
    checkTick();
    if (countRemaining > 0)
    {
      // Hands back the same currentObject again without advancing hashIter.
      countRemaining--;
    }
    else
    {
      // get next object, set current object and count
      currentObject = hashIter.next();
      // Counts the copy returned now: if duplicateCount gives 3, countRemaining becomes 2 and the
      // next two calls return the same object.
      countRemaining = theBag.duplicateCount(currentObject) - 1;
    }

    // return object
    removed = false;
    return currentObject;
  }

  public void remove()
  {
    checkTick();
    if (removed)
      throw new NoSuchElementException("OSHashBagIterator.remove");

    removed = true;
    theBag.remove( currentObject);
    // Adopts the bag's new tick so this iterator's own removal does not trip checkTick on the next
    // call.
    modificationTick = theBag.getTick();
  }
}
