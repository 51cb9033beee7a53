package COM.zenvenix.imp;

/**
 * Class MultiDimensionalArrayObjectReference has AF equal to the underlying
 * AF type and a "dimensions" field indicating the type and dimensions of
 * data in the array. Types may be primitives or object references.
 */
final class MultiDimensionalArrayObjectReference extends SingleDimensionalArrayObjectReference {
    private int arrayDimensions;

    MultiDimensionalArrayObjectReference(int AFTypeCode, int elementCount,
                                         int objectNumber, int segmentNumber,
                                         int clusterNumber, int arrayDimensions) {
        super(AFTypeCode, elementCount, objectNumber, segmentNumber, clusterNumber);
        this.arrayDimensions = arrayDimensions;
    }

    public int getArrayDimensions() {
        return arrayDimensions;
    }

    /** 
     * typeString: used in place of the superclass typeString for
     * multidimensional arrays.
     */
    String typeString(SchemaManager sm) {
        // A low half of 15 is printed as a String array showing the first dimension's count. For
        // example, 4 elements and 3 dimensions give "String[4][][]".
        if ((AFTypeCode & 0xffff) == 15) {
            String t = "[" + super.getArrayElementCount() + "]";

           // NB: we have already paid with 
           // "[" + super.getArrayElementCount() + "]"; I.e., 1st dimension.
            for (int i = 1; i < arrayDimensions; i++){
                t = t + "[]";
            }
            return "String" + t ;
        }
        String t = "";
        // Otherwise one "[]" is added per dimension after the first. For example, 3 dimensions add
        // "[][]" to the superclass string.
        for (int i = 1; i < arrayDimensions; i++){
            t = t + "[]";
        }
        return super.typeString(sm) + t;
    }
}
