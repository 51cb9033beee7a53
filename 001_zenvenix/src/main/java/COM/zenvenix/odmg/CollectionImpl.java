package COM.zenvenix.odmg;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.GenericObject;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.imp.ObjectReference;

import java.util.Enumeration;

/**
CollectionImpl is the super-class for all implementation classes holding collections of objects.
It delegates every collection operation to the underlying collection after fetching it,
and stores the hash code and the underlying collection as persistent fields.
*/

class CollectionImpl implements Collection
{
  
  /**
  * Simple class & instance variables
  * ObjectReference we are pointing at
  * The current state of the ObjectReference
  */

  private int theHashCode;
  
  /**
   * The server-side collection that every operation forwards to. It is stored as persistent field
   * 2 and is null after clearContents.
   */
  protected Collection coll;

  /**
   * Transient, so the ODI reference and state are kept only at runtime and are never among the
   * stored fields.
   */
  private transient ObjectReference ref;
  public transient byte objectState;

  // Registers the ClassInfo for this class with ODI.
  static ClassInfo CICO = ClassInfo.register(new CollectionImplClassInfo());

  // Constructors: default and the initial ClassInfo constructor
  public CollectionImpl()
  {
  }

  /** This is the initializing ClassInfo constructor */
  public CollectionImpl(ClassInfo info) { }

  public ObjectReference ODIgetRef()
  {
      return ref;
  }

  public byte ODIgetState()
  {
      return objectState;
  }

  public void ODIsetRef(ObjectReference ref)
  {
      this.ref = ref;
  }

  public void ODIsetState(byte state)
  {
      this.objectState = state;
  }
 
    public void preDestroyPersistent() 
    {
    }

 
  /**
  * Local version of Collection method
   * @param obj A reference to the object to be added to THIS
   */
  public void add(Object obj)
  {
    // Order matters: fetching this loads coll, and coll must then be fetched itself before it is
    // used.
    ObjectStore.fetch(this);
    ObjectStore.fetch(coll);
    coll.add(obj);
  }


  // Drops the reference to the underlying collection
  public void clearContents()
  {
    // After this, every method that uses coll throws NullPointerException until initializeContents
    // sets it again.
    coll = null;
  }


  /**
  * Local version of Collection method
   * @param obj A reference to the object to see if THIS contains.
   */
  public boolean contains(Object obj)
    {
      ObjectStore.fetch(this);
      ObjectStore.fetch(coll);
      return coll.contains(obj);
    }
  
  /**
  * Local version of Collection method
  */
  public Enumeration elements()
  {
    ObjectStore.fetch(this);
    ObjectStore.fetch(coll);
    return coll.elements();
  }

  /**
  * Local version of Collection method
   * @param predString A string describing the qualities of a distinct object
   */
  public boolean existsElement(String predString)
    {
      ObjectStore.fetch(this);
      ObjectStore.fetch(coll);
      return coll.existsElement(predString);
    }
  
  // Store the instance data
  public void flushContents( GenericObject host )
  {
    // Field numbers follow the order of the fields array in CollectionImplClassInfo, where
    // theHashCode is 1 and coll is 2.
    host.setIntField( 1, theHashCode, CICO );
    host.setClassField( 2, coll, CICO );
  }


  /**
   * Returns the stored hash code.
   */
  public int hashCode()
  {
    // The fetch makes sure theHashCode has been loaded. It holds the identity hash from creation,
    // so it stays the same across later loads.
    ObjectStore.fetch(this);
    return theHashCode;
  }


  public void initializeContents( GenericObject host )
  {
    // Must read the same field numbers that flushContents writes.
    theHashCode = host.getIntField( 1, CICO );
    coll = (Collection) host.getClassField( 2, CICO );
  }


  /**
   * Local version of collection method.
   */
  public boolean isEmpty()
    {
      ObjectStore.fetch(this);
      ObjectStore.fetch(coll);
      return coll.isEmpty();
    }

  // We do not need some of the namesake methods in ClassInfo
  public void postInitializeContents() { }
  public void preClearContents() { }
  public void preFlushContents() { }


  /** 
  * Constructs a collection containing the objects that 
  * satisfy the query.
  *
  @param sPredicate A query string
  @return A collection returned by running query
  */
    public Collection query(String sPredicate)
      {
        ObjectStore.fetch(this);
        ObjectStore.fetch(coll);
        return coll.query(sPredicate);
      }

  // store a new hashcode
  protected void recomputeHashCode() { theHashCode = super.hashCode(); }


  /**
  * Local version of collection method
   * @param obj An object reference to be removed from THIS
   */
  public Object remove(Object obj)
    {
      ObjectStore.fetch(this);
      ObjectStore.fetch(coll);
      return coll.remove(obj);
    }
  
  /**
  * Selects the entries of THIS that meet the query string.
  * @param predString A Query string describing the entry/entries to be found
  */
  public Enumeration select(String predString)
    {
      ObjectStore.fetch(this);
      ObjectStore.fetch(coll);
      return coll.select(predString);
    }
  
  /**
  Selects a single object from the collection that meets
  some predicate (Boolean function).
  @param predString A Boolean function describing properties that
              must be met for the input object to be selected.
  @return An object in the collection that meets predString.
  */
  public Object selectElement(String predString)
    {
      ObjectStore.fetch(this);
      ObjectStore.fetch(coll);
      return coll.selectElement(predString);
    }
  
   /**
  * Local version of Collection method
   */
  public int size()
    {
      ObjectStore.fetch(this);
      ObjectStore.fetch(coll);
      return coll.size();
    }
}
