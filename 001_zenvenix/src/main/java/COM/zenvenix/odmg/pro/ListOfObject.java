package COM.zenvenix.odmg.pro;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.odmg.Collection;
import COM.zenvenix.odmg.Database;
import COM.zenvenix.odmg.List;
import COM.zenvenix.util.OSVector;

//////////////////////////
// class ListOfObject
//////////////////////////
public class ListOfObject extends ArrayList implements List
{
   // class info for ListOfObject
   // NOTE:  need to register
   //   "COM.zenvenix.odmg.pro.ListOfObjectClassInfo" instance here
   static ClassInfo LOOCI;

    static
    {
        ListOfObjectClassInfo loocIntFoo = new ListOfObjectClassInfo();
        LOOCI = ClassInfo.register(loocIntFoo);
    }

  // this default constructor is required for all persistent
  // classes
  public ListOfObject()
  {
  }

  // required for initial set-up in each PJ implementation
  public ListOfObject(ClassInfo ci)
  {
  }

  // constructor to create a new, empty collection in the
  // specified db
  public ListOfObject(Database db)
  {
    vect = new OSVector();
    // Duplicates are allowed, so every add appends.
    allowDuplicates = true;
    recomputeHashCode();
  }

  /**
   * Appends toAppend's elements at the end, in order. toAppend must be a ListOfObject or the cast
   * throws ClassCastException.
   */
  public void append(List toAppend)
  {
    ObjectStore.fetch(this);
    ObjectStore.fetch(vect);
    ObjectStore.fetch(toAppend);
    ObjectStore.fetch(((ListOfObject)toAppend).vect);
    int s;
    for (s=0; s < ((ListOfObject)toAppend).vect.size(); s++)
    {
      this.add(((ListOfObject)toAppend).vect.elementAt(s));
    }
  }

  protected Object clone()
  {
    ObjectStore.fetch(this);
    ObjectStore.fetch(vect);
    // The new list shares element references with this one.
    Collection newList = new ListOfObject((Database)null);
    int s;
    for (s=0; s < vect.size(); s++)
    {
      newList.add(vect.elementAt(s));
    }
    return newList;
  }

  /**
   * Leaves this list unchanged. The result holds this list's elements, then l's elements.
   */
  public List concat(List l)
  {
    List newList = (ListOfObject) this.clone();
    newList.append(l);
    return newList;
  }
}
