/*
 * Answers Collection calls by delegating to the backing TypedMap, with viewWhat choosing the
 * behaviour. Nothing is copied: size, emptiness and clear go straight to the map. Iteration and
 * bulk operations go through TypedMapIterator and the map's remove, so removing from the view
 * removes mappings.
 */
package COM.zenvenix.util;

import java.util.Enumeration;

/**
* A Collection view of the keys, values or entries (viewWhat 0, 1 or 2)
* of a TypedMap. The view is backed by the map; <code>add</code> and
* <code>addAll</code> are not supported.
*/
class TypedMapCollectionView implements Collection
{

   private TypedMap map;
   private int viewWhat;

   TypedMapCollectionView (TypedMap m, int w) {
      super();
      map = m;
      viewWhat = w;
   }

   public boolean add(Object o) {
            throw new UnsupportedOperationException("Collection.add not supported by Map views");
   }

   public boolean addAll(Collection c) { 
            throw new UnsupportedOperationException("Collection.addAll not supported by Map views");
   }

   public void clear() {
      map.clear();
   }

   public synchronized boolean contains(Object o) {
      switch(viewWhat) {
         case 0:
            return map.containsKey(o);
            
         case 1:
            return map.containsValue(o);
         
         case 2:
            // An entry matches only if its key is present and its value equals the stored one,
            // with null on both sides counting as equal; containsKey comes first so that an absent
            // key is not mistaken for a null value.
            if (!(o instanceof Map.Entry))
               return(false);
            Map.Entry e = (Map.Entry)o;

            if (map.containsKey(e.getKey()) &&
               (e.getValue() == null ? map.get(e.getKey()) == null : e.getValue().equals(map.get(e.getKey()))))
               return(true);
      }
      return false;
   }

   public synchronized boolean containsAll(Collection c) {
      Iterator e = c.iterator();  
      while (e.hasNext())
               if (!contains(e.next()))
                  return(false);
      return(true);
   }

   public synchronized boolean equals(Object o)
   {
      if (this == o)
      {
         return(true);
      }
      if (!(o instanceof Collection))
      {
         return(false);
      }
      Collection c = (Collection) o;
      // Equal when the other collection has as many elements as the map has mappings and each of
      // them is contained here; order is ignored.
      if ((c.size()==map.size())&&(containsAll(c)))
      {
         return(true);
      }
      return(false);
   }

   public synchronized int hashCode() {
      int h = 0;
      Iterator e = iterator();
      while (e.hasNext())
      {
         h += e.next().hashCode();
      }
      return(h);
   }
   
   public boolean isEmpty() {
     return map.isEmpty();
   }

   public synchronized Iterator iterator() {
     return new TypedMapIterator (map, viewWhat);
   }

   public synchronized boolean remove(Object o) {
      switch(viewWhat) {
         case 0:
            if (!map.containsKey(o)) {
               return(false);
            }
            map.remove(o);
            return (true);
            
         case 1: 
            // Values have no index, so the keys are scanned and the first key whose value equals
            // o, or is null like o, is removed; only one mapping goes even if several keys share
            // that value.
            for (Enumeration keys = map.keys(); keys.hasMoreElements(); ) {
               Object k = keys.nextElement();         
               Object v = map.get(k); 
               if ((v == o) || ((v != null) && v.equals(o))) {
                  map.remove(k);
                  return(true);
               }
            }
            return(false);

         case 2:
            if (!(o instanceof Map.Entry))
               return(false);
            Map.Entry e = (Map.Entry)o;
   
            if (map.containsKey(e.getKey()) &&
            (e.getValue() == null ? map.get(e.getKey()) == null : e.getValue().equals(map.get(e.getKey())))) {
               map.remove(e.getKey());
               return(true);
            }
            else
               return(false);
      }
      
      return(false);
   }

   public synchronized boolean removeAll(Collection c) {
      boolean result = false;
      Iterator e = c.iterator();  
      while (e.hasNext())
         if (remove(e.next()))
            result = true;
      return(result);
   }           

   public synchronized boolean retainAll(Collection c) { 
      boolean result = false;
      Iterator e = iterator();  
      while (e.hasNext())
      {
         if (!(c.contains(e.next()))) {
            result = true;
            // Removing through the iterator drops the key it just returned from the map.
            e.remove();
         }
      }
      return(result);
   }

   public int size() {
      return map.size();
   }

   public synchronized Object[] toArray() {
   Object[] result = new Object[size()];
   Iterator e = iterator();
   // The array is sized from size() before iterating, so it has one slot per mapping.
   for (int i=0; e.hasNext(); ) {
      result[i++] = e.next();
   }
   return(result);
   }

}
