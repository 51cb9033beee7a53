/*
 * A cursor over an OSVector that serves as both Enumeration and ListIterator. nextindex is where
 * next() reads; lastindex is the position last returned by next() or previous(), or -1 when there
 * is none, and remove() and set() require it. Reads and writes go straight to the vector.
 */
package COM.zenvenix.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class OSVectorIterator implements Enumeration, ListIterator {
   private OSVector vector;
   private int nextindex;
   private int lastindex;

OSVectorIterator(OSVector v) {
   super();
   vector = v;
   nextindex = 0;
   lastindex = -1;
   
   }
OSVectorIterator(OSVector v, int i) {
   super();
   vector = v;
   nextindex = i;
   lastindex = -1;
   
   }

// ListIterator interface
public void add(Object o) {
   vector.insertElementAt(o, nextindex);
   // When the last returned element sits at the insertion point, it moves one place right, so
   // lastindex follows it.
   if (lastindex == nextindex) lastindex++;
   nextindex++;
   }
// Enumeration and Iterator interface
public boolean hasMoreElements() {
   // same thing
   return hasNext();
   }
// Enumeration and Iterator interface
public boolean hasNext() {
   if (nextindex >= vector.size())
      return false;
   else
      return true;   
   }
// ListIterator interface
public boolean hasPrevious() {
   if (nextindex <= 0)
      return false;
   else
      return true;
   }
// Enumeration and Iterator interface
public Object next() {
try {
   lastindex = nextindex;
   return vector.elementAt(nextindex++);
   }
catch (IndexOutOfBoundsException e) {
   throw new NoSuchElementException("OSVectorIterator");
   }
   }
// Enumeration interface
public Object nextElement() {
   return next();
   }
// ListIterator interface
public int nextIndex() {
   return nextindex;
   }
// ListIterator interface
public Object previous() {
try {
   lastindex = --nextindex;
   return vector.elementAt(nextindex);
   }
catch (IndexOutOfBoundsException e) {   
   throw new NoSuchElementException("OSVectorIterator");
   }
   }
// ListIterator interface
public int previousIndex() {
   return nextindex - 1;
   }
// Enumeration and Iterator interface
public void remove() {
   if (lastindex == -1)
      throw new NoSuchElementException("OSVectorIterator");
   vector.removeElementAt(lastindex);
   // After next() the removed element lay before the cursor, so the cursor steps back; after
   // previous() it lay at the cursor and nextindex stays. For example, next() at 2 leaves
   // nextindex 3, and remove() makes it 2.
   if (lastindex < nextindex) nextindex--;
   lastindex = -1;
   }
// ListIterator interface
public void set(Object o) {
   if (lastindex == -1)
      throw new NoSuchElementException("OSVectorIterator");
   vector.setElementAt(o, lastindex);
   }   
}
