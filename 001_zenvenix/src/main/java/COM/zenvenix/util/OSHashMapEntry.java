package COM.zenvenix.util;

// A simple class for holding key, value pairs.

class OSHashMapEntry implements Map.Entry
  {
    // Implementation

    OSHashMapEntry( Object key, Object value)
      {
        // Entries are read-only pairs; setValue always throws.
        this.theKey = key;
        this.theValue = value;
      }

    // MapEntry interface

    public boolean equals( Object o)
      {
        // Equal to any Map.Entry with equal key and value, where null matches only null; this
        // agrees with hashCode below.
        if (o instanceof Map.Entry)
          {
            Map.Entry e = (Map.Entry)o;
            if (theKey == null)
              { // Must test to avoid expansive equals() requests to null.
                if (e.getKey() != null)
                  return false;
                // else fall through after key test.
              }
            else
              {
                if (!theKey.equals( e.getKey()))
                  return false;
              }
            if (theValue == null)
              { // Must test to avoid expansive equals() requests to null.
                if (e.getValue() != null)
                  return false;
                // else fall through after value test.
              }
            else
              {
                if (!theValue.equals( e.getValue()))
                  return false;
              }
              
            return true;
          }
        else
          return false;
      }

    public Object getKey()
      {
        return theKey;
      }

    public Object getValue()
      {
        return theValue;
      }

    public int hashCode()
      {
        // XOR of key and value hashes, with 0 for null; an entry whose key equals its value hashes
        // to 0.
        return ((theKey == null ? 0: theKey.hashCode()) ^
                (theValue == null ? 0: theValue.hashCode()));
      }

    public Object setValue( Object value)
      {
        throw new UnsupportedOperationException( "Map.Entry.setValue");
      }

    // Data

    /** Key associated with this entry. */
    Object theKey;

    /** Value associated with this entry. */
    Object theValue;
  }
