package COM.zenvenix.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/** 
*   A typed map uses a hashtable to implement its data structure.
*   TypedMap implements the Map interface. Methods throw
*   ClassCastException is the input keys or values are of wrong class.
*   If allowed, null keys and values of the proper class may
*   be inserted into the Map.
*
*   <p> For details specific to the usage of TypedMaps,
*   see the descriptions of each method in
*   this class. </p>
*
  */
public class TypedMap 
   implements Map, Cloneable, Serializable
{
   /**
    * Hashtable rejects null keys and values, so when nullkeys or nullvalues is set, a null is
    * stored as this map's privatenull instance and mapped back on the way out.
    */
   private Hashtable table;
   private Class keytype;
   private Class valuetype;
   boolean nullkeys;
   boolean nullvalues;
   /**
    * PrivateNull inherits identity equals and hashCode, so each map's sentinel matches only
    * itself.
    */
   PrivateNull privatenull;
 
   /**
    * Constructs and initializes a table to contain <code>capacity</code> elements.
    * @param capacity <p>The initial size of the table.</p> 
    * @param keytype <p>The class which all keys entered into this table must match or extend.</p> 
    * @param valuetype <p>The class which all values in this table must match or extend.</p>
    * @param nullkeys <p>True if this Map may contain a null key.</p> 
    * @param nullvalues <p>True if this Map may contain null values.</p>
    */
   public TypedMap (int capacity, Class keytype, Class valuetype,
		    boolean nullkeys, boolean nullvalues)
   {
      this.table=new Hashtable(capacity);
      this.keytype = keytype;
      this.valuetype = valuetype;
      this.nullkeys = nullkeys;
      this.nullvalues = nullvalues;
      this.privatenull= new PrivateNull ();
   }

   // duplicate API from Map for Javadoc
   // Semantics remain the same

   /**
    *  Clears this Map, leaving it with no elements.
    */
   public void clear()
   {
      table.clear();
   }

   /**
    * Checks to see if <code>value</code> is a value in this Map.
    * @param value <p>An object, must be of the same type or subtype
    * as specified by <code>Map.valuetype</code>.</p> 
    * @exception ClassCastException <p>If <code>value</code> does not match
    * or extend <code>Map.valuetype</code></p>
    */
   public boolean contains(Object value)
   {
      // Checks values, not keys, as Hashtable.contains does; with nullvalues false a null argument
      // reaches the Hashtable and throws NullPointerException.
      return(table.contains(inputValue(value)));
   }

   /**
    * Checks to see if <code>key</code> is a key in this Map.
    * @param key <p>An object, must be of the same type or subtype
    * as specified by <code>Map.keytype</code>.</p> 
    * @exception ClassCastException <p>If <code>key</code> does not match
    * or extend <code>Map.keytype</code></p>
    */
   public boolean containsKey(Object key)
   {
      return(table.containsKey(inputKey(key)));
   }

   /** 
    * Checks to see if <code>value</code> is a value in this Map.
    * @param value  <p>An object, must be of the same type or subtype
    * as specified by <code>Map.valuetype</code>.</p> 
    * @exception ClassCastException <p>If <code>value</code> does not match
    */
   public boolean containsValue(Object value)
   {
      return(table.contains(inputValue(value)));
   }

   /**
    * Returns an enumeration of the values in this Map.
    *
    * <p> The enumeration values are typed; the elements in the
    * enumeration will match or extend the specified value type. </p>
    */
   public Enumeration elements()
   {
      // The wrapper turns the sentinel back into null; 1 selects values, 0 keys.
      return(new TypedMapEnumerator (table.elements(),1));
   }

   public Set entries()
   {
      // Mode 2 selects entries; keySet uses 0 and values uses 1.
      return (new TypedMapSetView (this, 2));
   }

   /**
    * Compares the specified object to this Map for equality.
    *
    * <p>This implementation first checks if <code>o</code> is
    * this Map; if so it returns true.  Then, it checks if
    * <code>o</code> is a Map; if not, it returns false.
    * Otherwise the key sets of both Maps must be equal and
    * each key must map to equal values in both Maps.
    *
    * @param o <p>object to be compared for equality with this Map.</p>
    *
    * @return <tt>true</tt>
    * if the specified object is equal to this Map.
    */
   public boolean equals(Object o)
   {
      if (o==this)
	 return(true);
      if (!(o instanceof Map))
	 return(false);
      Map t = (Map) o;
      // Once the key sets match, each key is looked up in both maps; two null results count as
      // equal.
      Set s = keySet();
      Set s2 = t.keySet();
      if (!(s.equals(s2)))
	 return(false);
      for (Iterator setmember = s.iterator(); setmember.hasNext(); )
      {
	 Object nextelement = setmember.next();
	 //both of these could return null, the net effect of which 
	 //is they return equal
	 if (this.get(nextelement) == null)
	 {
	    if(t.get(nextelement) != null)
	       return(false);
	 }
	 else
	    if (!(this.get(nextelement).equals(t.get(nextelement))))
	       return(false);
      }
      return(true);
   }

   /**
    * Returns the value associated with <code>key</code> 
    *
    * @param key <p>An object, must be of the same type or subtype
    * as specified by <code>Map.keyype</code>.</p>
    * @exception ClassCastException <p>If <code>key</code> does not match
    * or extend <code>Map.keytype</code></p>
    * @exception NullPointerException <p> If <code>key</code> is
    * null and nullkeys is false. </p>
    */
   public Object get (Object key)
   {
      // The key is type-checked first, so a key of the wrong class throws ClassCastException
      // instead of returning null.
      return(outputValue(table.get(inputKey(key))));
   }

   /**
    * Returns the hashcode value for this Map. The hash code of a Map
    * is defined to be the sum of the hashcodes of each entry in the
    *  Map's entries() view.
    *
    * <p> This implementation iterates over entries(), calling
    * hashCode() on each element, adding up the results.</p>
    *
    * @return <tt>int</tt> the hash code value for this Map
    */
   public int hashCode()
   {
      // Addition is order-independent, so the result does not depend on Hashtable iteration order;
      // overflow simply wraps.
      int h = 0;
      Iterator i = entries().iterator();
      while (i.hasNext()) 
	 h += i.next().hashCode();
      return(h);
   }

   /**
    * Converts <code>key</code> into a key suitable for use for
    * storage in Hashtable for our private use.
    */
   private Object inputKey(Object key)
   {
      // A null key skips the type check; it becomes the sentinel only when nullkeys is set,
      // otherwise Hashtable rejects it with NullPointerException.
      if (key != null && !(keytype.isInstance (key)))
	 throw new ClassCastException ("Key is not of class " + keytype);
      if (nullkeys&&key==null)
	 return(privatenull);
      else
	 return(key);
   }
   
   private Object inputValue(Object value)
   {
      if (value != null && !(valuetype.isInstance (value)))
	 throw new ClassCastException ("Value is not of class " +
				       valuetype);
      // Values follow the same rule under nullvalues.
      if (nullvalues&&value==null)
	 return(privatenull);
      else
	 return(value);
   }
   
   /**
    * Is this Map empty?
    */
   public boolean isEmpty()
   {
      return (table.isEmpty());
   }

   /**
    * Returns a Set view of the keys contained in this Map.
    *
    * <p> The view is backed by the Map, so changes to the set are
    * reflected in the map.
    *
    * <p> Note, the keys of the Map correspond to the elements of the Set.
    */
   public Set keySet()
   {
      // A new view on each call, backed by this map.
      return (new TypedMapSetView (this, 0));
   }

   /**
    * Returns an enumeration of the keys in this Map.
    *
    * <p> The enumeration elements are typed; the elements in the
    * enumeration will match or extend the specified key type. </p>
    */
   public Enumeration keys()
   {
      return (new TypedMapEnumerator (table.keys(), 0));
   }

   /**
    * Converts <code>key</code> fetched from our internal key storage
    * to the <code>key</code> visible to the user.
    */
   Object outputKey(Object key)
   {
      // Identity comparison: only this map's own sentinel maps back to null.
      if (nullkeys&&key==privatenull)
	 return(null);
      else
	 return(key);
   }

   /**
    * Converts <code>value</code> fetched from our internal key
    * storage to the <code>value</code> visible to the user.
    */
   Object outputValue(Object value)
   {
      if (nullvalues&&value==privatenull)
	 return(null);
      else
	 return(value);
   }

   /**
    * Place a key/value pair into this Map.
    *
    * Returns the previous value, or null. Therefore we don't
    * distinguish between a null being stored and there not
    * being a stored value.
    *
    * @param key <p>An object, must be of the same type or subtype
    * as specified by <code>Map.keyype</code>.</p>
    *
    * @param value <p>An object, must be of the same type or subtype
    * as specified by <code>Map.valuetype</code>.</p>
    * @exception ClassCastException <p>If <code>key</code> does not match
    * or extend <code>Map.keytype</code></p> or <code>value</code> does not match
    * or extend <code>Map.valuetype</code></p>
    * @exception NullPointerException <p> If <code>key</code> is
    * null and nullkeys is false, or <code>value</code> is null and
    * nullvalues is false.
    */
   public Object put (Object key, Object value)
   {
      // The key is checked before the value, and both are checked before the table changes; a
      // stored-null previous value also comes back as null.
      return (outputValue(table.put (inputKey(key),inputValue(value))));
   }

   public void putAll(Map t)
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Remove the value associated with <code>key</code>
    *
    * @param key <p>An object, must be of the same type or subtype
    * as specified by <code>Map.keyype</code>.</p>
    * <b>Note:</b> We don't distinguish between a no value being found and an actual
    * null value being found. Therefore, if null was originally
    * specified as the value of this key, null will be
    * returned.
    * @exception ClassCastException <p>If <code>key</code> does not match
    * or extend <code>Map.keytype</code></p>
    */
   public Object remove (Object key)
   {
      return(outputValue(table.remove (inputKey(key))));
   }

   /**
    * Returns the number of entries in this Map.
    *
    * @return <tt>int</tt> the number of entries in this Map
   */
   public int size()
   {
      // Entries holding the sentinel count like any other.
      return(table.size());
   }

   /**
    * Returns a Collection view of the values contained in this Map.
    *
    * <p> The Collection is backed by the Map, so changes to the
    * Collection are reflected in the Map.
    *
    * <p> The Collection
    * supports element removal, which removes the corresponding
    * mapping from the Map, via the <tt>Iterator.remove</tt>,
    * <tt>Collection.remove</tt>, <tt>removeAll</tt>,
    * <tt>retainAll</tt> and <tt>clear</tt> operations.  It does not
    * support the <tt>add</tt> or <tt>addAll</tt> operations.
    *
    * @return a collection view of the values contained in this map.
   */
   public Collection values()
   {
      // Mode 1 selects values; the view holds no copy and reads this map on each call.
      return (new TypedMapCollectionView (this, 1));
   }
   

   class TypedMapEnumerator
      implements Enumeration
   {
      private Enumeration enumerator;
      private int enumeratewhat;

      TypedMapEnumerator (Enumeration e, int w)
      {
	 enumerator=e;
	 enumeratewhat=w;
	 // Only 0 (keys) and 1 (values) are valid; checking here keeps the default branch of
	 // nextElement unreachable.
	 if (!((enumeratewhat==0)||(enumeratewhat==1)))
	    throw new java.lang.IllegalArgumentException ("unrecognized enumeration flag in TypedMapEnumerator");
      }
      
      public boolean hasMoreElements()
      {
	 return(enumerator.hasMoreElements());
      }
      public Object nextElement()
      {
	 switch (enumeratewhat)
	 {
	 // Each element passes through outputKey or outputValue, so callers never see the sentinel.
	 case 0 : return (outputKey(enumerator.nextElement()));
	 case 1 : return (outputValue(enumerator.nextElement()));
	 default : throw new java.lang.IllegalArgumentException ("unrecognized enumeration flag in TypedMapEnumerator");
	 }
      }
   }


   class PrivateNull
      implements Serializable
      {
      }
}
