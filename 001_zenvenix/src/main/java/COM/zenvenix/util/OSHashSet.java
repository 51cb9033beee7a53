package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.GenericObject;
import COM.zenvenix.IPersistent;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.imp.Utilities;

import java.io.Serializable;

/** OSHashSet is a set implementation which uses an OSDictionary as its
container; its iterators detect concurrent modification.
*/
public class OSHashSet
    extends OSAbstractSet
    implements IPersistent, Cloneable, Set, FastContains, Serializable
{
  //------------------------------------------------------------------------
  // Constructors.
  //------------------------------------------------------------------------

  public OSHashSet()
  {
	  dict = new OSHashtable();
	  modificationTick = 0;
  }

  public OSHashSet(int initialCapacity)
  {
		dict = new OSHashtable(initialCapacity);
		modificationTick = 0;
  }

  /**
    For use by OSHashSetInfo for class evolution
  */
  protected OSHashSet(ClassInfo classinfo)
  {
    // The contents are set later by initializeContents().
  }

  //------------------------------------------------------------------------
  // Methods.
  //------------------------------------------------------------------------

  public boolean add(Object o)
  {
    ObjectStore.fetch(this); // fetch
    // throw exception if 'o' is null.
    if (o == null)
      Utilities.throwNullArgumentException( "OSHashSet", "add", "o");
    // Each element is stored as both key and value; put returns null only for a new key, so a
    // duplicate add leaves dirty state and tick alone.
    boolean isAdded = (dict.put(o, o) == null);

    if (isAdded)
    {
      ObjectStore.dirty(this);
      modificationTick++;
    }

    return isAdded;
  }

  public void clear()
  {
    // The tick is bumped even when the set is already empty.
    ObjectStore.dirty(this);
    dict.clear();
    modificationTick++;
  }

  public void clearContents()
  {
    // dict stays null until initializeContents runs again; any call needing it before then fails.
    dict = null; // garbage
    modificationTick = 0;
  }

  public void clearDestroyed()
  {
    ObjectStore.dirty(this);
    dict.clearDestroyed();
    modificationTick++;
  }

  public boolean contains(Object o)
  {
    ObjectStore.fetch(this);
    return dict.containsKey(o);
  }

  public void flushContents(GenericObject gob)
  {
    // Indices 1 and 2 follow OSHashSetInfo's field order: dict first, then modificationTick.
    gob.setClassField(1, dict, OSHSI);
    gob.setIntField(2, modificationTick, OSHSI);
  }

  /** getTick guarantees freshness before returning the
      modification tick.
  */
  int getTick()
  {
     // Fetching first makes the tick reflect the stored state rather than a stale in-memory copy.
     ObjectStore.fetch(this);
     return modificationTick;
  }

  public void initializeContents(GenericObject gob)
  {
    dict = (OSDictionary)gob.getClassField(1, OSHSI);
    modificationTick = gob.getIntField(2, OSHSI);
  }

  public boolean isEmpty()
  {
    ObjectStore.fetch(this);
    return dict.isEmpty();
  }

  public Iterator iterator()
  {
    // The iterator records the current tick; any later change not made through that iterator makes
    // it throw.
    return new OSHashSetIterator(this);
  }

  Iterator keyIterator()
  {
    ObjectStore.fetch(this);
    return dict.keys();
  }

  public void preDestroyPersistent()
  {
    ObjectStore.fetch( this);
    // The set's dictionary is destroyed together with the set.
    ObjectStore.destroy(dict);
  }

  public boolean remove(Object o)
  {
    ObjectStore.fetch(this); // fetch
    boolean isRemoved = (dict.remove(o) != null);

    if ( isRemoved)
    {
      // prepare for dirty since something will change
      ObjectStore.dirty(this);
      modificationTick++;
    }

    return isRemoved;
  }

  public int size()
  {
	  ObjectStore.fetch(this);
	  return dict.size();
  }
  
  public Object[] toArray()
  {
	  // The array length comes from size(); elements follow the dictionary's key order.
	  Object [] result = new Object[size()];
	  Iterator iter = iterator();
	  int i = 0;
	  while(iter.hasNext())
	  {
		  result[i++] = iter.next();
	  }
	  return result;
  }
  

  //------------------------------------------------------------------------
  // Datamembers.
  //------------------------------------------------------------------------

  /** modificationTick keeps track of the modification count.
      modificationTick is announced as
      a field but accessed as a datamember.  <b> For use by
      OSHashSetIterators, should not be publicly accessed.
      for internal use only. </b> */
  private int modificationTick;

  /** dict is our OSDictionary implementation which does the
      real work of actually containing the objects. */
  private OSDictionary dict;

  /**
   * Registered when the class initializes, so the store knows the layout before any instance is
   * read or written.
   */
  static private final ClassInfo OSHSI = ClassInfo.register(new OSHashSetInfo());
}
