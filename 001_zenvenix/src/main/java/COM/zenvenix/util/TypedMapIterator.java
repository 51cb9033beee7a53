/*
 * Steps through the map's key enumeration and, by iterateWhat, returns each key, its value looked
 * up with map.get, or a new OSHashMapEntry of both; remove() deletes the key most recently
 * returned.
 */
package COM.zenvenix.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
* Iterates over the keys, values or entries (iterateWhat 0, 1 or 2)
* of a TypedMap.
*/
class TypedMapIterator implements Iterator
{
   private TypedMap map;
   
   private int iterateWhat;
   private Enumeration keyEnum;

   TypedMapIterator(TypedMap m, int w) {
      map = m;
      keyEnum = map.keys();
      iterateWhat = w;
      if (!((iterateWhat==0)||(iterateWhat==1)||(iterateWhat==2)))
         throw new java.lang.IllegalArgumentException("unrecognized case in TypedMapIterator: "+ iterateWhat);
   }

   // "this" marks that there is no current element
   private Object currentKey = this;

   public boolean hasNext() {
      return keyEnum.hasMoreElements();
   }

   public Object next() {
      currentKey = keyEnum.nextElement();
      
         switch(iterateWhat)
         {
         case 0:
               return currentKey;

         case 1:
               return map.get(currentKey);
         
         case 2:
               return new OSHashMapEntry(currentKey, map.get(currentKey));
         
         default:
               return null;
         }
   }

   public void remove() {
         // The iterator itself marks that there is no current element, which leaves null free as a
         // real key. So remove() fails before any next() and when it is called twice in a row.
         if (currentKey == this)

                  throw new NoSuchElementException("iterator.remove() called with no current element");
         map.remove(currentKey);
         currentKey = this;
         
   }
   
}
