package COM.zenvenix;

import COM.zenvenix.imp.ArrayField;
import COM.zenvenix.imp.ClassField;
import COM.zenvenix.imp.Utilities;

/**
 * Defines and creates fields in a Generic Java Access class definition.
 * The fields can be one or more of the Java primitive types, <code>String</code>,
 * a persistent capable class or interface, a lazy reference, or an array of 
 * any of these field types.
 */
public abstract class Field {

    /**
     * Never null: the constructor rejects a null name before anything else is set.
     */
    protected String name;
    /**
     * One of the type bytes below. Primitive types take 1 to 8, ending at LastPrimitiveType, and
     * non-primitive types start at StringType (9).
     */
    protected byte type;
    /**
     * Starts false. makeIndexable is the only method here that changes it, and nothing here sets
     * it back.
     */
    protected boolean indexable = false;

    /** Field type for byte. */
    public static final byte ByteType = 1;
    /** Field type for character. */
    public static final byte CharType = 2;
    /** Field type for short integer. */
    public static final byte ShortType = 3;
    /** Field type for integer. */
    public static final byte IntType = 4;
    /** Field type for long integer. */
    public static final byte LongType = 5;
    /** Field type for float. */
    public static final byte FloatType = 6;
    /** Field type for double. */
    public static final byte DoubleType = 7;
    /** Field type for boolean. */
    public static final byte BooleanType = 8;
    /** The type byte for the last primitive type. */
    protected static final byte LastPrimitiveType = BooleanType;
    /** Field type for string. */
    public static final byte StringType = 9;
    /** Field type for lazy reference. */
    public static final byte LazyReferenceType = 10;
    /** Field type for a class followed by a class name. */
    public static final byte ClassType = 11;
    /** Field type for an interface followed by an interface name. */
    public static final byte InterfaceType = 12;
    /** Field type for an array. */
    public static final byte ArrayType = 13;

    /**
     * Only a null name is rejected. The type byte is stored without checking it against the
     * constants above.
     */
    protected Field(String name, byte type) {
	// Checked first, so a null name fails with IllegalArgumentException before either field is
	// assigned.
	if (name == null)
	    throw new IllegalArgumentException("The \"fieldName\" argument to the field creation method was null.");
	this.name = name;
	this.type = type;
    }

    /**
     * Constructs a Boolean Field with the name specified by the name
     * argument in a class definition.
     *
     * @param name A name for this new Boolean Field.
     *
     * @return A new Boolean Field.  
     *
     * @see #createBooleanArray
     */
    public static Field createBoolean(String name) {
	// Scalar fields use COM.zenvenix.imp.Field and array fields use ArrayField. The same pattern holds
	// for every create method in this class.
	return new COM.zenvenix.imp.Field(name, BooleanType);
    }

    /**
     * Constructs a Boolean Array Field with the name and length 
     * as specified by the name and length arguments.
     *
     * @param name A name for this new Boolean Array Field.
     * @param length The length of the boolean array.
     *
     * @return A new Boolean Array Field.  
     *
     * @see #createBoolean
     */
    public static Field createBooleanArray(String name, int length) {
	// The length is passed on unchecked here, so zero or negative values reach ArrayField as they
	// are.
	return new ArrayField(name, BooleanType, length);
    }

    /**
     * Constructs a Byte Field with the name specified by the name
     * argument in a class definition.
     *
     * @param name A name for this new Byte Field.
     *
     * @return A new Byte Field.  
     *
     * @see #createByteArray
     */
    public static Field createByte(String name) {
	return new COM.zenvenix.imp.Field(name, ByteType);
    }	    

    /**
     * Constructs a byte array field with the name and length 
     * as specified by the name and length arguments.
     *
     * @param name A name for this new Byte Array Field.
     * @param length The length of the byte array.
     *
     * @return A new Byte Array Field.  
     *
     * @see #createByte
     */
    public static Field createByteArray(String name, int length) {
	return new ArrayField(name, ByteType, length);
    }

    /**
     * Constructs a Character Field with the name specified by the name
     * argument in a class definition.
     *
     * @param name A name for this new Character Field.
     *
     * @return A new Character Field.  
     *
     * @see #createCharArray
     */
    public static Field createChar(String name) {
	return new COM.zenvenix.imp.Field(name, CharType );
    }

    /**
     * Constructs a Character Array Field with the name and length 
     * as specified by the name and length arguments.
     *
     * @param name A name for this new Character Array Field.
     * @param length The length of the character array.
     *
     * @return A new Character Array Field.  
     *
     * @see #createChar
     */
    public static Field createCharArray(String name, int length) {
	return new ArrayField(name, CharType, length);
    }

    /**
     * Constructs a Class Field with the name and class name 
     * as specified by the name and className arguments.
     * A class name of <code>java.lang.String</code> yields a String Field.
     *
     * @param name A name for this new Class Field.
     * @param className The name of a Class in a related class definition.
     *
     * @return A new Class Field.  
     *
     * @see #createClassArray
     */
    public static Field createClass(String name, String className) {
	// The null check comes before the equals call below, so a null className is reported by
	// argument name rather than by a NullPointerException from equals.
	if (className == null)
	    Utilities.throwNullArgumentException("Field","createClass","className");
	// Only the exact, case-sensitive name "java.lang.String" maps to StringType. For example,
	// createClass("s", "java.lang.String") gives the same type as createString("s"), while
	// "String" alone becomes a ClassField.
	if (className.equals("java.lang.String"))
	    return new COM.zenvenix.imp.Field(name, StringType);
	else
	    return new ClassField(name, className, false);
    }

    /**
     * Constructs a Class Array Field with the name, class name, and length 
     * as specified by the name, className, and length arguments.
     *
     * @param name A name for this new Class Array Field.
     * @param className The name of a Class in a related class definition.
     * @param length The length of the class array.
     *
     * @return A new Class Array Field.  
     *
     * @see #createClass
     */
    public static Field createClassArray(String name,
					 String className,
					 int length) {
	// Checked here so that ArrayField never receives a null element class name for this path.
	if (className == null)
	    Utilities.throwNullArgumentException("Field","createClassArray","className");
	// Unlike createClass, there is no "java.lang.String" check here, so the element type is always
	// ClassType.
	return new ArrayField(name, ClassType, className, length);
    }

    /**
     * Constructs a Double Field with the name specified by the name
     * argument in a class definition.
     *
     * @param name A name for this new Double Field.
     *
     * @return A new Double Field.  
     *
     * @see #createDoubleArray
     */
    public static Field createDouble(String name) {
	return new COM.zenvenix.imp.Field(name, DoubleType);
    }

    /**
     * Constructs a Double Array Field with the name and length 
     * as specified by the name and length arguments.
     *
     * @param name A name for this new Double Array Field.
     * @param length The length of the double array.
     *
     * @return A new Double Array Field.  
     *
     * @see #createDouble
     */
    public static Field createDoubleArray(String name, int length) {
	return new ArrayField(name, DoubleType, length);
    }

    /**
     * Constructs a Float Field with the name specified by the name
     * argument in a class definition.
     *
     * @param name A name for this new Float Field.
     *
     * @return A new Float Field.  
     *
     * @see #createFloatArray
     */
    public static Field createFloat(String name) {
	return new COM.zenvenix.imp.Field(name, FloatType);
    }

    /**
     * Constructs a Float Array Field with the name and length 
     * as specified by the name and length arguments.
     *
     * @param name A name for this new Float Array Field.
     * @param length The length of the float array.
     *
     * @return A new Float Array Field.  
     *
     * @see #createFloat
     */
    public static Field createFloatArray(String name, int length) {
	return new ArrayField(name, FloatType, length);
    }

    /**
     * Constructs an Integer Field with the name specified by the name
     * argument in a class definition.
     *
     * @param name A name for this new Integer Field.
     *
     * @return A new Integer Field.  
     *
     * @see #createIntArray
     */
    public static Field createInt(String name) {
	return new COM.zenvenix.imp.Field(name, IntType);
    }

    /**
     * Constructs an Integer Array Field with the name and length 
     * as specified by the name and length arguments.
     *
     * @param name A name for this new Integer Array Field.
     * @param length The length of the integer array.
     *
     * @return A new Integer Array Field.  
     *
     * @see #createInt
     */
    public static Field createIntArray(String name, int length) {
	return new ArrayField(name, IntType, length);
    }

    /**
     * Constructs an Interface Field with the name and interface name 
     * as specified by the name and interfaceName arguments.
     *
     * @param name A name for this new Interface Field.
     * @param interfaceName The name of an Interface in a related class definition.
     *
     * @return A new Interface Field.  
     *
     * @see #createInterfaceArray
     */
    public static Field createInterface(String name, String interfaceName) {
	if (interfaceName == null)
	    Utilities.throwNullArgumentException("Field","createInterface","interfaceName");
	// The last argument separates the two kinds: createClass passes false and this method passes
	// true for an interface.
	return new ClassField(name,interfaceName,true);
    }

    /**
     * Constructs an Interface Array Field with the name, interface name, and length 
     * as specified by the name, interfaceName, and length arguments.
     *
     * @param name A name for this new Interface Array Field.
     * @param interfaceName The name of an Interface in a related class definition.
     * @param length The length of the interface array.
     *
     * @return A new Interface Array Field.  
     *
     * @see #createInterface
     */
    public static Field createInterfaceArray(String name,
					     String interfaceName,
					     int length) {
	if (interfaceName == null)
	    Utilities.throwNullArgumentException("Field","createInterfaceArray","interfaceName");
	// InterfaceType together with an element interface name. This mirrors createClassArray, which
	// uses ClassType.
	return new ArrayField(name, InterfaceType,
			      interfaceName, length);
    }

    /**
     * Constructs a Lazy Reference Array Field with the name and length 
     * as specified by the name and length arguments.
     *
     * @param name A name for this new Lazy Reference Array Field.
     * @param length The length of the lazy reference array.
     *
     * @return A new Lazy Reference Array Field.  
     *
     * @see #createLazyReference
     */
    public static Field createLazyRefArray(String name, int length) {
	return new ArrayField(name, LazyReferenceType, length);
    }
    
    /**
     * Constructs a Lazy Reference Field with the name specified by the name
     * argument in a class definition.
     *
     * @param name A name for this new Lazy Reference Field.
     *
     * @return A new Lazy Reference Field.  
     *
     * @see #createLazyRefArray
     */
    public static Field createLazyReference(String name) {
	return new COM.zenvenix.imp.Field(name, LazyReferenceType);
    }

    /**
     * Constructs a Long Integer Field with the name specified by the name
     * argument in a class definition.
     *
     * @param name A name for this new Long Integer Field.
     *
     * @return A new Long Integer Field.  
     *
     * @see #createLongArray
     */
    public static Field createLong(String name) {
	return new COM.zenvenix.imp.Field(name, LongType);
    }

    /**
     * Constructs a Long Integer Array Field with the name and length 
     * as specified by the name and length arguments.
     *
     * @param name A name for this new Long Integer Array Field.
     * @param length The length of the long integer array.
     *
     * @return A new Long Integer Array Field.  
     *
     * @see #createLong
     */
    public static Field createLongArray(String name, int length) {
	return new ArrayField(name, LongType, length);
    }

    /**
     * Constructs a Short Integer Field with the name specified by the name
     * argument in a class definition.
     *
     * @param name A name for this new Short Integer Field.
     *
     * @return A new Short Integer Field.  
     *
     * @see #createShortArray
     */
    public static Field createShort(String name) {
	return new COM.zenvenix.imp.Field(name, ShortType);
    }

    /**
     * Constructs a Short Integer Array Field with the name and length 
     * as specified by the name and length arguments.
     *
     * @param name A name for this new Short Integer Array Field.
     * @param length The length of the short integer array.
     *
     * @return A new Short Array Field.  
     *
     * @see #createShort
     */
    public static Field createShortArray(String name, int length) {
	return new ArrayField(name, ShortType, length);
    }

    /**
     * Constructs a String Field with the name specified by the name
     * argument in a class definition.
     *
     * @param name A name for this new String Field.
     *
     * @return A new String Field.  
     *
     * @see #createStringArray
     */
    public static Field createString(String name) {
	return new COM.zenvenix.imp.Field(name, StringType);
    }

    /**
     * Constructs a String Array Field with the name and length 
     * as specified by the name and length arguments.
     *
     * @param name A name for this new String Array Field.
     * @param length The length of the string array.
     *
     * @return A new String Array Field.  
     *
     * @see #createString
     */
    public static Field createStringArray(String name, int length) {
	return new ArrayField(name, StringType, length);
    }

    /**
     * Returns the name of this field as specified by 
     * the name argument when the field was created.
     *
     * @return The name of this field.  
     *
     */
    public String getName() {
	return name;
    }

    /**
     * For the specified primitive type class, returns the corresponding Generic
     * Java Access type enum.
     *
     * @param c The primitive type class.
     *
     * @return The corresponding Generic Java Access type enum.  
     */
    public static byte getPrimFieldTypeEnum(Class c) {
	// The checks compare identity with the primitive TYPE objects. Wrapper classes such as
	// Integer.class, and also void.class, match none of them and end in FatalInternalException.
	if (c == Byte.TYPE)
	    return ByteType;
	else if (c == Character.TYPE)
	    return CharType;
	else if (c == Short.TYPE)
	    return ShortType;
	else if (c == Integer.TYPE)
	    return IntType;
	else if (c == Long.TYPE)
	    return LongType;
	else if (c == Boolean.TYPE)
	    return BooleanType;
	else if (c == Float.TYPE)
	    return FloatType;
	else if (c == Double.TYPE)
	    return DoubleType;
	else
	    throw new FatalInternalException("Unrecognized Java primitive type: "+c);
    }

    /**
     * Returns the type byte of this field.
     *
     * @return The type.  
     *
     * @see #getTypeName
     */
    public byte getType() {
	// A raw type byte. Compare it with the public constants, not with getTypeName.
	return type;
    }

    /**
     * Returns the name of the type of this field.
     *
     * @return The type name.  
     *
     * @see #getType
     */
    public abstract String getTypeName();

    /**
     * Returns <code>true</code> if this field is embedded; 
     * returns <code>false</code> if it is not embedded.
     *
     * @return <code>true</code> or <code>false</code>.  
     */
    public boolean isEmbedded() {
	// The base class always reports not embedded, which matches makeEmbedded always throwing here.
	return false;
    }

    /**
     * Returns <code>true</code> if this field is indexable; 
     * returns <code>false</code> if it is not indexable.
     *
     * @return <code>true</code> or <code>false</code>.  
     * @see #makeIndexable
     */
    public boolean isIndexable() {
	return indexable;
    }

    /**
     * Prepares this field to be embedded.  This implementation always
     * throws an exception, since the field is not of a class type.
     *
     * @exception IllegalArgumentException This field cannot be embedded.
     *
     * @see #makeEmbedded(int)
     * @see ClassDef#defineClass
     */
    public Field makeEmbedded() {
	// Always throws, and the message includes the field name. The return type exists for
	// overriding classes.
	throw new IllegalArgumentException("\"" + name +
					   "\" cannot be embedded, since it is not a class type");
    }

    /**
     * Prepares this field to be embedded as an array of the specified length
     * within the owning object.  This implementation always throws an
     * exception, since the field is not of an array type.
     *
     * @param length The length of the embedded array.
     *
     * @exception IllegalArgumentException This field cannot be embedded.
     *
     * @see #makeEmbedded()
     * @see ClassDef#defineClass
     */
    public Field makeEmbedded(int length) {
	// Always throws here. The length argument is not examined.
	throw new IllegalArgumentException("\"" + name +
					   "\" cannot be embedded, since it is not an array type");
    }

    /**
     * Marks this field as indexable.
     *
     * @return This field.
     *
     * @see #isIndexable
     * @see ClassDef#defineClass
     */
    public Field makeIndexable() {
	// Idempotent. It returns this so the call can be chained onto a create method.
	indexable = true;
	return this;
    }
}
