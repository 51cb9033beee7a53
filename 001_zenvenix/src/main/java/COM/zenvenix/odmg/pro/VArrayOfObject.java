package COM.zenvenix.odmg.pro;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.odmg.Collection;
import COM.zenvenix.odmg.Database;
import COM.zenvenix.odmg.VArray;
import COM.zenvenix.util.OSVector;

////////////////////////
// class VArrayOfObject
////////////////////////
public class VArrayOfObject extends ArrayList implements VArray
{
   // class info for VArrayOfObject
   // NOTE:  need to register
   //   "COM.zenvenix.odmg.pro.VArrayOfObjectClassInfo" instance here
   static ClassInfo VAOOCI;

    static
    {
        VArrayOfObjectClassInfo vaoocIntFoo = new VArrayOfObjectClassInfo();
        VAOOCI = ClassInfo.register(vaoocIntFoo);
    }

  // this default constructor is required for all persistent
  // classes
  public VArrayOfObject()
  {
  }

  // required for initial set-up in each PJ implementation
  public VArrayOfObject(ClassInfo ci)
  {
  }

  // constructor to create a new, empty collection in the
  // specified db
  public VArrayOfObject(Database db)
  {
    vect = new OSVector();
    allowDuplicates = true;
    recomputeHashCode();
  }

  protected Object clone()
  {
    ObjectStore.fetch(this);
    ObjectStore.fetch(vect);
    // The copy shares element references and keeps duplicates, since allowDuplicates is true.
    Collection newArray = new VArrayOfObject((Database)null);
    int s;
    for (s=0; s < vect.size(); s++)
    {
      newArray.add(vect.elementAt(s));
    }
    return newArray;
  }

  /**
   * Sets the element count to newSize, after which checkIndex accepts 0 to newSize-1.
   */
  public void resize(int newSize)
  {
    ObjectStore.fetch(this);
    ObjectStore.fetch(vect);
    vect.setSize(newSize);
  }
}
