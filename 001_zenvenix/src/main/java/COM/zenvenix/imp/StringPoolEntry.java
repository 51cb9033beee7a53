/*
 * Pool entry pairing a string with an object reference, linked by next and prev pointers; equality
 * needs the same string, database id and segment id, while the hash uses only the string.
 */
package COM.zenvenix.imp;

class StringPoolEntry {

  String string;
  ObjectReference objRef;         // where get and set our info
  StringPoolEntry next, prev;     // linked list pointers

  StringPoolEntry (String string, ObjectReference objRef) {

    this.string = string;
    this.objRef = objRef;
  }
  public boolean equals(Object obj) {
    StringPoolEntry x = (StringPoolEntry) obj;
    return (string.equals(x.string) &&
            objRef.databaseId == x.objRef.databaseId &&
            (objRef.segmentId == x.objRef.segmentId));
  }

  public int hashCode() {
    return string.hashCode();
  }

  /**
   * Overwrites the string and the reference's ids in place and returns this same entry.
   */
  StringPoolEntry set(String string, int dbid, int segmentId) {
    this.string = string;
    objRef.databaseId = dbid;
    objRef.segmentId = segmentId;
    return this;
  }
}
