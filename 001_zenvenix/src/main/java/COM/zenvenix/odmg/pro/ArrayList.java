/*
 * Gives a collection index-based access to its backing vector: positional insert, read, overwrite
 * and removal, each guarded by checkIndex, which accepts 0 through size minus one. The static
 * initializer registers this class's class info once, when the class is first initialized.
 */
package COM.zenvenix.odmg.pro;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.ObjectStore;

////////////////////
// class ArrayList
////////////////////
class ArrayList extends CollectionImpl
{
   // class info for ArrayList
   // NOTE:  need to register
   //   "COM.zenvenix.odmg.pro.ArrayListClassInfo" instance here
   static ClassInfo ALCI;

    static
    {
        ArrayListClassInfo alcIntFoo = new ArrayListClassInfo();
        ALCI = ClassInfo.register(alcIntFoo);
    }

  public void add(int index, Object element)
  {
    // Indices 0 to size are valid; index size appends at the end.
    ObjectStore.fetch(this);
    ObjectStore.fetch(vect);
    // For size 3, add(3, x) skips the check and appends, while add(4, x) reaches checkIndex and
    // throws.
    if (index != vect.size())
    {
      checkIndex(index);
    }
    vect.insertElementAt(element,index);
  }
  
  public void checkIndex(int index)
    throws ArrayIndexOutOfBoundsException
  {
    ObjectStore.fetch(this);
    ObjectStore.fetch(vect);
    // Negative indices fail here as well.
    if (index >= 0 && index < vect.size())
    {
      return;
    }

    throw new ArrayIndexOutOfBoundsException(index +
      " is not within the array bounds of this list.");
  }

  public Object get(int index)
    throws ArrayIndexOutOfBoundsException
  {
    checkIndex(index);
    ObjectStore.fetch(this);
    ObjectStore.fetch(vect);
    return vect.elementAt(index);
  }

  public void put(int index, Object element)
  {
    checkIndex(index);

    ObjectStore.fetch(this);
    ObjectStore.fetch(vect);
    vect.setElementAt(element,index);
  }

  /**
   * Later elements shift down by one, so every index past the removed one changes.
   */
  public Object remove(int index)
    throws ArrayIndexOutOfBoundsException
  {
    Object obj;

    checkIndex(index);
    ObjectStore.fetch(this);
    ObjectStore.fetch(vect);
    obj = vect.elementAt(index);
    vect.removeElementAt(index);
    return obj;
  }

}
