package COM.zenvenix.util;

import java.util.Enumeration;

/**
 * Snapshots the list's tick at creation and checks it on every call, so a change made other than
 * through this iterator throws ConcurrentModificationException.
 */
class OSVectorListIterator extends OSVectorIterator implements Enumeration, ListIterator {
   private OSVectorList vl;
   private int modificationTick;
OSVectorListIterator(OSVectorList l) {
   super(l);
   vl = l;
   // getTick fetches the list, so the snapshot comes from loaded state.
   modificationTick = vl.getTick();
   }
OSVectorListIterator(OSVectorList l, int i) {
   super(l, i);
   vl = l;
   modificationTick = vl.getTick();
   }
// ListIterator interface
public void add(Object o) {
   // The check runs before the change, and the tick is re-read after it, so the iterator's own
   // add, remove or set does not count as concurrent.
   checkStale();
   super.add(o);
   // the super implementation of add increments the modification tick...
   modificationTick = vl.getTick();         
   }
private void checkStale() {
   if (modificationTick != vl.getTick())
      throw new ConcurrentModificationException("OSVectorList modified while iterating");
   }
// Enumeration and Iterator interface
public boolean hasMoreElements() {
   checkStale();
   return super.hasMoreElements();
   }
// Enumeration and Iterator interface
public boolean hasNext() {
   checkStale();
   return super.hasNext();
   }
// ListIterator interface
public boolean hasPrevious() {
   checkStale();
   return super.hasPrevious();
   }
// Enumeration and Iterator interface
public Object next() {
   checkStale();
   return super.next();
   }
// Enumeration interface
public Object nextElement() {
   checkStale();
   return super.nextElement();
   }
// ListIterator interface
public int nextIndex() {
   checkStale();
   return super.nextIndex();
   }
// ListIterator interface
public Object previous() {
   checkStale();
   return super.previous();
   }
// ListIterator interface
public int previousIndex() {
   checkStale();
   return super.previousIndex();
   }
// Enumeration and Iterator interface
public void remove() {
   checkStale();
   super.remove();
   // the super implementation of remove increments the modification tick...
   modificationTick = vl.getTick();
   }
// ListIterator interface
public void set(Object o) {
   checkStale();
   super.set(o);
   // the super implementation of set increments the modification tick...
   modificationTick = vl.getTick();
   }
}
