/*
 * Implements an unordered bag with duplicates over the shared vector-backed collection. The set
 * operations build fresh bags through clone and add, and cast their argument to BagOfObject, so
 * another Bag implementation raises ClassCastException. Membership and counting compare by
 * reference identity.
 */
package COM.zenvenix.odmg.pro;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.odmg.Bag;
import COM.zenvenix.odmg.Collection;
import COM.zenvenix.odmg.Database;
import COM.zenvenix.util.OSVector;

////////////////////////
// class BagOfObject
////////////////////////
public class BagOfObject extends CollectionImpl implements Bag
{
   // class info for BagOfObject
   // NOTE:  need to register
   //   "COM.zenvenix.odmg.pro.BagOfObjectClassInfo" instance here
   static ClassInfo BOOCI;

    static
    {
        BagOfObjectClassInfo boocIntFoo = new BagOfObjectClassInfo();
        BOOCI = ClassInfo.register(boocIntFoo);
    }

  // this default constructor is required for all persistent
  // classes
  public BagOfObject()
  {
  }

  // required for initial set-up in each PJ implementation
  public BagOfObject(ClassInfo ci)
  {
  }

  // constructor to create a new, empty collection in the
  // specified db
  public BagOfObject(Database db)
  {
    vect = new OSVector();
    // Because duplicates are allowed, add appends without first scanning for an existing entry.
    allowDuplicates = true;
    recomputeHashCode();
  }

  protected Object clone()
  {
    ObjectStore.fetch(this);
    ObjectStore.fetch(vect);
    // The copy gets a fresh identity-based hash code rather than this bag's.
    Collection newBag = new BagOfObject((Database)null);
    int s;
    for (s=0; s < vect.size(); s++)
    {
      newBag.add(vect.elementAt(s));
    }
    return newBag;
  }
  
  public Bag difference(Bag h)
  {
    // Each element of h removes one matching occurrence, so [a, a, b] minus [a] gives [a, b].
    BagOfObject diffBag = (BagOfObject) clone();
    ObjectStore.fetch(h);
    ObjectStore.fetch(((BagOfObject)h).vect);
    int s;
    for (s=0; s < ((BagOfObject)h).vect.size(); s++)
    {
      diffBag.remove(((BagOfObject)h).vect.elementAt(s));
    }
    
    return diffBag;
  }

  public Bag intersection(Bag h)
  {
    BagOfObject newBag = new BagOfObject((Database)null);
    ObjectStore.fetch(this);
    ObjectStore.fetch(vect);
    ObjectStore.fetch(h);
    ObjectStore.fetch(((BagOfObject)h).vect);

    Object obj1;
    int s;
    for (s=0; s < vect.size(); s++)
    {
      obj1 = vect.elementAt(s);
      // Each distinct element of this bag appears at most once in the result, so [a, a, b] with
      // [a, c] gives [a].
      if (this.contains(obj1) && h.contains(obj1)
        && !newBag.contains(obj1))
      {
        newBag.add(obj1);
      } 
    }
    
    return newBag;
  }
  
  public int occurences(Object o)
  {
    ObjectStore.fetch(this);
    ObjectStore.fetch(vect);
    int s,count=0;
    for (s=0; s < vect.size(); s++)
    {
      // Counts identical references only, so an equal but distinct object is not counted.
      if (vect.elementAt(s) == o)
      {
        count++;
      }
    }
    
    return count;
  }
  
  public Bag union(Bag h)
  {
    // Counts add up, so [a] union [a, b] gives [a, a, b].
    BagOfObject newBag = (BagOfObject) clone();
    ObjectStore.fetch(h);
    ObjectStore.fetch(((BagOfObject)h).vect);
    int s;
    for (s=0; s < ((BagOfObject)h).vect.size(); s++)
    {
      newBag.add(((BagOfObject)h).vect.elementAt(s));
    }

    return newBag;   
  }
}
