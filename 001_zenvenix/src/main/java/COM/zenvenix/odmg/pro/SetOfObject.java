/*
 * Implements a set over the shared vector-backed collection by turning duplicates off, so add
 * skips any element already present by identity. The set operations copy this set through clone,
 * then add or remove elements of the argument, which must itself be a SetOfObject for the casts to
 * succeed.
 */
package COM.zenvenix.odmg.pro;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.odmg.Database;
import COM.zenvenix.odmg.Set;
import COM.zenvenix.util.OSVector;

////////////////////////
// class SetOfObject
////////////////////////
public class SetOfObject extends CollectionImpl implements Set
{
   // class info for SetOfObject
   // NOTE:  need to register
   //   "COM.zenvenix.odmg.pro.SetOfObjectClassInfo" instance here
   static ClassInfo SOOCI;

    static
    {
        SetOfObjectClassInfo soocIntFoo = new SetOfObjectClassInfo();
        SOOCI = ClassInfo.register(soocIntFoo);
    }

  // this default constructor is required for all persistent
  // classes
  public SetOfObject()
  {
  }

  // required for initial set-up in each PJ implementation
  public SetOfObject(ClassInfo ci)
  {
  }

  // constructor to create a new, empty collection in the
  // specified db
  public SetOfObject(Database db)
  {
    vect = new OSVector();
    // With duplicates off, every add first checks contains.
    allowDuplicates = false;
    recomputeHashCode();
  }
  
  protected Object clone()
  {
    ObjectStore.fetch(this);
    ObjectStore.fetch(vect);
    CollectionImpl newSet = new SetOfObject((Database)null);
    int s;
    for (s=0; s < vect.size(); s++)
    {
      newSet.add(vect.elementAt(s));
    }
    return newSet;
  }
  
  public Set difference(Set h)
  {
    SetOfObject diffSet = (SetOfObject) clone();
    ObjectStore.fetch(h);
    ObjectStore.fetch(((SetOfObject)h).vect);
    int s;
    for (s=0; s < ((SetOfObject)h).vect.size(); s++)
    {
      diffSet.remove(((SetOfObject)h).vect.elementAt(s));
    }
    
    return diffSet;
  }

  public Set intersection(Set s2)
  {
    // Removal happens on the copy while the loop walks this set's own vector, so the loop's
    // indices are not shifted; for example, {a, b, c} with {b} keeps {b}.
    SetOfObject newSet = (SetOfObject) clone();
    ObjectStore.fetch(s2);
    ObjectStore.fetch(((SetOfObject)s2).vect);
    Object obj;
    int s;
    for (s=0; s < vect.size(); s++)
    {
      obj = vect.elementAt(s);
      if (!s2.contains(obj))
      {
        newSet.remove(obj);
      }
    }
    
    return newSet;
  }

  public boolean properSubsetOf(Set s2)
  {
    ObjectStore.fetch(this);
    ObjectStore.fetch(vect);
    // Equal sizes rule out a proper subset; otherwise this is a plain subset test, so {a} of {a,
    // b} is true and {a, b} of {c} is false.
    if (this.size() == s2.size())
    {
      return false;
    }
    
    return this.subsetOf(s2);
  }

  public boolean properSupersetOf(Set s2)
  {
    return s2.properSubsetOf(this);
  }

  public boolean subsetOf(Set s2)
  {
    ObjectStore.fetch(this);
    ObjectStore.fetch(vect);
    boolean isSubset = true;
    int s;
    // Scans every element without stopping early, so an empty set is a subset of any set.
    for (s=0; s < vect.size(); s++)
    {
      if (!s2.contains(vect.elementAt(s)))
      {
        isSubset = false;
      }
    }
    return isSubset;
  }

  public boolean supersetOf(Set s2)
  {
    return s2.subsetOf(this);
  }

  public Set union(Set h)
  {
    SetOfObject newSet = (SetOfObject) clone();
    ObjectStore.fetch(h);
    ObjectStore.fetch(((SetOfObject)h).vect);
    int s;
    for (s=0; s < ((SetOfObject)h).vect.size(); s++)
    {
      // Elements already in the copy are skipped, so {a, b} union {b, c} gives {a, b, c}.
      newSet.add(((SetOfObject)h).vect.elementAt(s));
    }

    return newSet;   
  }
}
