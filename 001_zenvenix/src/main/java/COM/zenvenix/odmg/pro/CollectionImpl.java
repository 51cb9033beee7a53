/*
 * Holds the state and operations shared by the bag, set, list and array collections: a vector of
 * elements, a duplicates flag and a stored hash code. Most operations fetch this object and then
 * its vector through ObjectStore before reading them. flushContents and initializeContents move
 * the three persistent fields to and from a GenericObject by field numbers 1 to 3, matching the
 * order in CollectionImplClassInfo's field table. The query methods throw ODMGException.
 */
package COM.zenvenix.odmg.pro;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.GenericObject;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.imp.ObjectReference;
import COM.zenvenix.odmg.Collection;
import COM.zenvenix.odmg.ODMGException;
import COM.zenvenix.util.OSVector;

import java.util.Enumeration;

///////////////////////
// class CollectionImpl
///////////////////////
class CollectionImpl implements Collection
{
  /**
   * Set from the identity hash when a collection is created, so it does not change as elements are
   * added or removed; it is persisted as field 1.
   */
  private int theHashCode;
  protected OSVector vect;
  protected boolean allowDuplicates;
  /**
   * Both this and objectState are transient, so flushContents never writes them; defaultValues
   * resets both.
   */
  private transient ObjectReference ref;
  public transient byte objectState;

  // class info for CollectionImpl
  // NOTE:  need to register
  // "COM.zenvenix.odmg.pro.CollectionImplClassInfo" instance here
  static ClassInfo CICO;

  static
  {
    CollectionImplClassInfo cicoIntFoo = new CollectionImplClassInfo();
    CICO = ClassInfo.register(cicoIntFoo);
  }


  // this default constructor is required for all persistent
  // classes
  public CollectionImpl()
  {
  }

  // required for initial set-up in each PJ implementation
  public CollectionImpl(ClassInfo ci)
  {
    super();
  }

  public ObjectReference ODIgetRef()
  {
      return ref;
  }
  
  public byte ODIgetState()
  {
      return objectState;
  }

  public void ODIsetRef(ObjectReference objRef)
  {
      ref = objRef;
  }

  public void ODIsetState(byte newState)
  {
      objectState = newState;
  }

  // type checking on object members is not supported in this
  // encapsulation
  public void add(Object obj)
  {
    ObjectStore.fetch(this);
    ObjectStore.fetch(vect);
    if (allowDuplicates)
    {
      vect.addElement(obj);
    }
    else
    {
      // Without duplicates, each add scans the whole vector first, so adding n elements costs on
      // the order of n squared comparisons.
      if (!contains(obj))
      {
        vect.addElement(obj);
      }
    }
  }

  public void clearContents()
  {
    // After this call, vect stays null until initializeContents sets it again.
    vect = null;
  }

  public boolean contains(Object key)
  {
    ObjectStore.fetch(this);
    ObjectStore.fetch(vect);
    int s;
    boolean found = false;
    for (s=0; s < vect.size() && found == false; s++)
    {
      // Compares by reference identity, not equals, so two equal strings that are different
      // objects do not match.
      if (vect.elementAt(s) == key)
      {
        found = true;
      }
    }
    return found;
  }

  protected void defaultValues()
  {
    ref = null;
    objectState = 0;
  }

  public Enumeration elements()
  {
    ObjectStore.fetch(this);
    ObjectStore.fetch(vect);
    return vect.elements();
  }

  public boolean existsElement(String predicateStr)
  {
    throw new ODMGException("ODMG queries are not yet supported.");
  }

  public void flushContents(GenericObject go)
  {
    go.setIntField(1,theHashCode,CICO);
    go.setClassField(2,vect,CICO);
    go.setBooleanField(3,allowDuplicates,CICO);
  }
  
  public int hashCode()
  {
    // Only this object is fetched, since the hash code is kept in a field of its own and the
    // vector is not read.
    ObjectStore.fetch(this);
    return theHashCode;
  }

  public void initializeContents(GenericObject go)
  {
    theHashCode = go.getIntField(1,CICO);
    vect = (OSVector) go.getClassField(2,CICO);
    allowDuplicates = go.getBooleanField(3,CICO);
  }

  public boolean isEmpty()
  {
    ObjectStore.fetch(this);
    ObjectStore.fetch(vect);
    return vect.isEmpty();
  }

  // If transients are used, recreate those fields after
  // retrieval in this method.
  public void postInitializeContents()
  {
  }

  public void preClearContents()
  {
  }

  public void preDestroyPersistent()
  {
  }

  public void preFlushContents()
  {
  }

  public Collection query(String predicateStr)
  {
    throw new ODMGException("ODMG queries are not yet supported.");
  }

  // Resets the stored hash code to the identity hash code.
  protected void recomputeHashCode()
  {
    // super.hashCode is Object's identity hash of this instance.
    theHashCode = super.hashCode();
  }


  public Object remove(Object key)
  {
    ObjectStore.fetch(this);
    int s;
    Object removedObj = null;
    ObjectStore.fetch(vect);
    boolean found = false;
    for (s=0; s < vect.size() && found == false; s++)
    {
      // Only the first identical element is removed, so removing a from [a, b, a] leaves [b, a]
      // and returns a; an absent key returns null.
      if (vect.elementAt(s) == key)
      {
        found = true;
        vect.removeElementAt(s);
      }
    }
    if (found)
    {
      removedObj = key;
    }

    return removedObj;
  }

  public Enumeration select(String predicateStr)
  {
    throw new ODMGException("ODMG queries are not yet "
      + "supported.");
  }

  public Object selectElement(String predicateStr)
  {
    throw new ODMGException("ODMG queries are not yet "
      + "supported.");
  }

  public int size()
  {
    ObjectStore.fetch(this);
    ObjectStore.fetch(vect);
    return vect.size();
  }
}
