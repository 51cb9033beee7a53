package COM.zenvenix.imp;

public class Field extends COM.zenvenix.Field {
    public Field(String name, byte type) {
        super(name, type);
    }

    public void encode(StringBuffer buffer, boolean isClass) {
        buffer
            .append(isIndexable()? 'I' : 'M')
            .append(name)
            .append(';');
        encodeType(buffer, isClass);
    }

    void encodeType(StringBuffer buffer, boolean isClass) {
        SchemaManager.encodePrimitiveType(type, buffer);
    }

    /**
     * Maps codes 1 through 9 to Java type names, with 9 as String; any other code yields an empty
     * string.
     */
    protected static String getBasicTypeName(byte type) {
        // Parameterize on the type code.
        //
        String typeName = "";

        switch (type) {
        case 1:
            typeName = "byte";
            break;
        case 2:
            typeName = "char";
            break;
        case 3:
            typeName = "short";
            break;
        case 4:
            typeName = "int";
            break;
        case 5:
            typeName = "long";
            break;
        case 6:
            typeName = "float";
            break;
        case 7:
            typeName = "double";
            break;
        case 8:
            typeName = "boolean";
            break;
        case 9:
            typeName = "String";
            break;
        default:
            break;
        }
        return typeName;
    }
    public String getTypeName(){
        return getBasicTypeName(type);
    }
    /**
     * Accepts codes 1 through 10 inclusive; for example, 10 passes while 0 and 11 do not.
     */
    protected boolean isGTSPrimitiveType(byte type){
        if(type > 0 && type < 11) return true; 
        return false;
    }
}
