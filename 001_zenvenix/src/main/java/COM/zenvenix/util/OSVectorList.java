package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.GenericObject;
import COM.zenvenix.ObjectStore;

/**
 * <p>The OSVectorList is a persistent capable List built on OSVector.
 * Changes to the list are counted in modificationTick, so that the
 * list iterators it hands out can detect modification during an
 * iteration and throw a ConcurrentModificationException.</p>
 *
 * <p>The methods that change the list are synchronized.</p>
 *
* @see OSVector
 */


public class OSVectorList extends OSVector implements List {

    /**
     * classinfo is also the key passed to getIntField and setIntField below.
     */
    private static final ClassInfo classinfo = ClassInfo.register(new OSVectorListInfo());

    /**
    * Counts the modifications of the OSVectorList so that
    * ListIterators can tell whether the list changed under them.
    */
    int modificationTick;

    /**
    * Used by OSVectorListInfo.create(); the fields are set later
    * by initializeContents().
    */
    protected OSVectorList(ClassInfo i) {
        super();
    }

    /**
    * Constructs an empty list.
    */
    public OSVectorList() {
        super();
        modificationTick = 0;
    }

    /**
    * Constructs an empty list with the given initial size.
    * @param size int
    */
    public OSVectorList(int size) {
        super(size);
        modificationTick = 0;
    }

    /**
    * Constructs an empty list with the given initial size and increment.
    * @param cap int
    * @param inc int
    */
    public OSVectorList(int cap, int inc) {
        super(cap, inc);
        modificationTick = 0;
    }

    /**
    * Appends the element to the end of the list and counts the
    * modification.
    * @param   o Object to be stored
    */
    public synchronized void addElement(Object o) {
       // The tick is bumped only after super returns, so a change that throws leaves it unchanged.
       super.addElement(o);
       modificationTick++;
    }

    /**
    * Clears the contents and resets the modification counter.
    */
    public void clearContents() {
       super.clearContents();
       modificationTick = 0;
    }

    /**
    * This method checks for equality of list order and contents. Values
    * derived from the equals method of each non-null contained element.
    * @return boolean
    * @param o Object
    * @see java.lang.Object#equals(Object)
    */
    public boolean equals(Object o) {
       // Any List with the same elements in the same order is equal; a null element equals only
       // null.
       if ( o == this) return true;
       if ( !(o instanceof List)) return false;
       List l = (List) o;
       if ( size() != l.size()) return false;
       for ( int i = 0; i < size(); i++)
          {
                Object first = get(i);
                Object second = l.get(i);
                if ( first == null ? second != null : !first.equals(second)) return false;
          }
       return true;
    }

    public void flushContents(GenericObject g) {
       super.flushContents(g);
       // Index 1 is modificationTick, the only field OSVectorListInfo declares; initializeContents
       // must read the same index.
       g.setIntField(1, modificationTick, classinfo);
    }

    /**
     * Fetches first so the tick reflects the stored object and iterators compare against current
     * state.
     */
    int getTick() {
       ObjectStore.fetch(this);
       return modificationTick;
    }

    /**
     * Because this throws, an OSVectorList cannot serve as a key or element in hash-based
     * collections.
     */
    public int hashCode() {
                throw new UnsupportedOperationException("OSVectorList.hashCode");
    }

    public void initializeContents(GenericObject g) {
       super.initializeContents(g);
       modificationTick = g.getIntField(1, classinfo);
    }

    public synchronized void insertElementAt(Object o, int i) {
       super.insertElementAt(o, i);
       modificationTick++;
    }

    public synchronized ListIterator listIterator() {
       return new OSVectorListIterator(this);
    }

    public synchronized ListIterator listIterator(int i) {
       // i may equal size(), which starts the iterator after the last element.
       if (i < 0 || i > size())
          throw new IndexOutOfBoundsException("listIterator(" + i + ")");
       return new OSVectorListIterator(this, i);
    }

    public synchronized void removeAllElements() {
       super.removeAllElements();
       modificationTick++;
    }

    public synchronized void removeElementAt(int i) {
       super.removeElementAt(i);
       modificationTick++;
    }

    public synchronized void setElementAt(Object o, int i) {
       super.setElementAt(o, i);
       ObjectStore.dirty(this);
       modificationTick++;
    }

    /**
     * setSize counts as one modification whether it grows or shrinks the list.
     */
    public synchronized void setSize(int i) {
       super.setSize(i);
       modificationTick++;
    }
}
