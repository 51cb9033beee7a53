/*
 * Describes an array-typed schema field and writes its type into a schema type encoding. A field
 * is built with a name, an element type code, an optional element class name and a dimension
 * count. makeEmbedded turns it into a fixed-length, single-dimension embedded array, which changes
 * both the prefix encodeType writes and what verifyEmbeddedArray accepts. encodeType writes the
 * array prefix and then hands the element type to SchemaManager, while getTypeName builds a
 * Java-style name such as "int[][]".
 */
package COM.zenvenix.imp;

import COM.zenvenix.FatalInternalException;
import COM.zenvenix.SchemaException;

public class ArrayField extends Field {

    // The ODI spec uses the term type to really mean primitive type.
    private byte   elementType;        // e.g. an int[] would be int.
    private String elementClassType;   // e.g. an Object[] would be "java.lang.Object".
    private int    dimensions;         // An int[][] would be 2 (etc.)
    /**
     * Set only by makeEmbedded and stays 0 until then; encodeType writes it into the "E[n]"
     * prefix.
     */
    private int    embeddedElementCount;

    /**
     * Read by encodeType, isEmbedded and nothing else shown; once makeEmbedded sets it, no shown
     * code clears it.
     */
    boolean isEmbeddedField = false;



    /**
     * With no element class name, getTypeName falls back to Field.getBasicTypeName(elementType).
     */
    public ArrayField(String name, byte arrayBaseType, int dim)
    {
        super(name, (byte) 13);
        elementType = arrayBaseType;
        elementClassType = null;
        dimensions = dim;
    }


    /**
     * The class name is what encodeType passes on for element codes 11 (class) and 12 (interface).
     */
    public ArrayField(String name, byte arrayBaseType, String classType, int dim)
    {
        super(name, (byte) 13);
        elementType = arrayBaseType;
        elementClassType = classType;
        dimensions = dim;
    }


    /**
     * Example: a top-level two-dimensional array writes "[][]" followed by the element encoding,
     * and an embedded array of 5 writes "E[5]" followed by the element encoding.
     */
    void encodeType( StringBuffer buffer , boolean indexed) {
        if (isEmbeddedField == false) {
            // If you want lazy reference top level arrays, they currently must be embedded.
            if (elementType == 10)
                throw new SchemaException(
                    "field \"" + name + "\" must be embedded; "+
                    "top level lazy reference arrays are not currently supported.");
            // This is a top level array.  It can contain anything.
            for (int i = 0; i < dimensions; i++)
                buffer.append("[]");
        } else {
            buffer.append('E');
            buffer.append("[" + embeddedElementCount + "]");
        }

        // The element code picks the encoder: GTS primitive codes use encodePrimitiveType, 11 uses
        // encodeClassType with the indexed flag, 12 uses encodeInterfaceType, and any other code
        // throws.
        if (isGTSPrimitiveType(elementType))
            SchemaManager.encodePrimitiveType(elementType, buffer);
        else if (elementType == 11)
            SchemaManager.encodeClassType(elementClassType, buffer, indexed);
        else if (elementType == 12) {
            SchemaManager.encodeInterfaceType(elementClassType, buffer);
        } else
            // this is a bug
            throw new FatalInternalException(
              "ArrayField.encodeType() unknown type");
    }

    public int getDimensions() {
        return dimensions;
    }



    public String getElementClassType()
    {
        return elementClassType;
    }

    public int getElementType()
    {
        return elementType;
    }


    public int getEmbeddedElementCount() {
        return embeddedElementCount;
    }


    /**
     * Example: element class "java.lang.Object" with 2 dimensions gives "java.lang.Object[][]".
     */
    public String getTypeName() {

        StringBuffer buf = new StringBuffer();
        if (elementClassType != null)
            buf.append(elementClassType);
        else
            buf.append(Field.getBasicTypeName(elementType));

        for (int i = 0; i < dimensions; i++)
            buf.append("[]");
        return buf.toString();
    }


    /*
     * Interface: COM.zenvenix.imp.Field
     */
    public final boolean isEmbedded() {
        return isEmbeddedField;
    }

    /**
     * Both checks run before any state changes, so a rejected count or a multi-dimensional array
     * leaves the field unchanged; returning this allows chained calls.
     */
    public COM.zenvenix.Field makeEmbedded(int arrayCount) {

        if (arrayCount <= 0)
            throw new IllegalArgumentException(
                "The embedded field \"" + name + "\" must have a " +
                    "positive array length, not:" + arrayCount);
        // Embedded arrays must be single dimensional.
        if (getDimensions() > 1)
            throw new IllegalArgumentException(
                " The embedded field \"" + name + "\" must be a " +
                    "single dimensional array.");

        isEmbeddedField = true;
        embeddedElementCount = arrayCount;

        return this;
    }

    
    /**
     * value must be non-null. Example: with an embedded count of 3 and no element class name, an
     * int[3] passes, an Integer[3] fails and an int[3][] fails on the nested component type.
     */
    boolean verifyEmbeddedArray( Object value ) {

        Class clazz = value.getClass().getComponentType();
        if (clazz == null)
            return false;

        if (getEmbeddedElementCount() != Utilities.getArrayElementCount(value))
            return false;

        if (clazz.getComponentType() != null)
            return false;

        if (elementClassType == null) {
            // No element class: the array must hold a primitive type.
            return clazz.isPrimitive();
        }
        
        return !clazz.isPrimitive();
    }
}
