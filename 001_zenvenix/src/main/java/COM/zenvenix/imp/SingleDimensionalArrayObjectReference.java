/*
 * Object reference for a one-dimensional array that also keeps an element count, which is reported
 * as the array length and appended to the type name.
 */
package COM.zenvenix.imp;

class SingleDimensionalArrayObjectReference extends ObjectReference {

  private int arrayElementCount;

  SingleDimensionalArrayObjectReference(int rdbid,
                                        int rid,
                                        int roffs,
                                        int rtc,
                                        int size) {
    super(rdbid, rid, roffs, rtc);
    arrayElementCount = size;
  }

  private String elemenTypeString(SchemaManager schemaMgr) {
    // Only the low 16 bits of the type code select the element type name; for example, code
    // 0x10005 looks up type 5.
    int c = AFTypeCode&0xffff;
    return schemaMgr.getTypeName(c);
  }
  public int getArrayDimensions() {
    return 1;
  }
  public int getArrayElementCount() {
    return arrayElementCount;
  }
  public boolean isArray() {
    return true;
  }

  public void setArrayElementCount(int count) {
    arrayElementCount=count;
  }

  /**
   * One specific type code yields "String" with no count; every other code gives the element name
   * plus the count, such as "name[4]".
   */
  String typeString(SchemaManager schemaMgr) {
    return (AFTypeCode==12648463) ? "String" :
        elemenTypeString(schemaMgr) + "[" + arrayElementCount + "]" ;
  }
}
