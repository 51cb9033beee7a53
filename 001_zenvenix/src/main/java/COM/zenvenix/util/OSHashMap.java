/*
 * Persistent hash map that adds a modification tick to OSHashtable. Successful put, remove and
 * removeValue calls mark the object dirty in the object store and bump the tick, and clear bumps
 * it too. The tick is saved as int field 1 in flushContents and restored in initializeContents,
 * each after the superclass has handled its own contents. getTick fetches the object first, so
 * callers compare against the stored count.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.GenericObject;
import COM.zenvenix.ObjectStore;

public class OSHashMap
   extends OSHashtable
   implements Map
   {
       public OSHashMap() {
           super();
           modificationTick = 0;
       }
       
       /**
        @param initialCapacity the initialCapacity of the underlying hash table.
        */
       
       public OSHashMap(int initialCapacity) {
           super(initialCapacity);
           modificationTick = 0;
       }
       
       /** For use by OSHashMapInfo for class evolution
        */
       
       protected OSHashMap(ClassInfo classinfo) {
           // Sets no tick here; initializeContents later reads it from field 1.
           super(classinfo);
       }
       
       public synchronized void clear()
       {
           modificationTick++;
           super.clear();
       }
       
       public void clearContents() {
           super.clearContents();
           // After the superclass releases its contents, the tick goes back to 0.
           modificationTick = 0;
       }
       
       /**
        * Key sets must match first, then each value; e.g. {a→null} equals another {a→null}, but
        * fails against a map without a at the key-set check.
        */
       public boolean equals(Object o)
       {
           if (o == this) return true;
           if (! (o instanceof Map)) return false;
           Map p = (Map)o;
           
           Set s1 = keySet();
           Set s2 = p.keySet();
           
           if (! s1.equals(s2)) return false;
           
           Iterator i = s1.iterator();
           while (i.hasNext()) {
               Object o1 = i.next();
               
               Object v1 = get(o1);
               if (v1 == null) {
                   if (p.get(o1) != null) return false;
               } else {
                   if (! v1.equals(p.get(o1))) return false;
               }
           }
           
           return true;
       }
       
       public void flushContents(GenericObject gob) {
           super.flushContents(gob);
           gob.setIntField(1, modificationTick, classinfo);
       }
       
       /** getTick guarantees freshness before returning the
        * modification tick.
        */
       
       int getTick() {
           ObjectStore.fetch(this);
           return modificationTick;
       }
       
       /**
        * Throws, so an OSHashMap cannot serve as a key in a hashed collection.
        */
       public int hashCode()
       {
           throw new UnsupportedOperationException("OSHashMap.hashCode");
       }
       
       public void initializeContents(GenericObject gob) {
           super.initializeContents(gob);
           modificationTick = gob.getIntField(1, classinfo);
       }
       
       public synchronized Object put(Object key, Object value) {
           // Dirties and bumps the tick on every call, even when the same value replaces itself.
           Object ret = super.put(key, value);
           // dirty contents
           ObjectStore.dirty(this);
           modificationTick++;
           return ret;
       }
       
       public synchronized Object remove(Object key) {
           Object result = super.remove(key);
           // A null result means nothing was removed, so the object stays clean and the tick stays
           // unchanged.
           if (result != null) {
               // dirty contents
               ObjectStore.dirty(this);
               modificationTick++;
           }
           
           return result;
       }
       
       public synchronized boolean removeValue(Object value)
       {
           if (super.removeValue(value)) {
               // Dirty -- if it worked.
               ObjectStore.dirty(this);
               modificationTick++;
               return true;
           }
           else return false;
       }
       
       /**
        * Built from the identity hash, because Object.toString would call hashCode, which throws
        * here.
        */
       public String toString() {
           return getClass().getName() + "@" +
           Integer.toHexString(System.identityHashCode(this));
       }
       
       /**
        * Registered once at class load and passed to every GenericObject field read and write.
        */
       private final static ClassInfo classinfo =
           ClassInfo.register(new OSHashMapInfo());
       
       /** modificationTick keeps track of the modification count.
        <b>
        For use by subclasses that may also need to keep track of a
        mod tick
        for internal use only
        </b>
        */
       
       int modificationTick;
   }
