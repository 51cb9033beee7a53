package COM.zenvenix.imp;

import COM.zenvenix.FatalInternalException;

import java.util.Properties;

/**
 * Utilities is a class full of utility functions.
 */

 public final class Utilities extends Object implements TypeCodeConstants
{
/**
 * Loaded by name in the static block below. A missing class makes class initialization fail with
 * FatalInternalException, so none of these stays null once Utilities has loaded.
 */
public static Class javaLangObjectType = null;
public static Class javaLangStringType = null;
public static Class COModiPersistentType = null;

    
	static {
		try {
			javaLangObjectType = Class.forName ("java.lang.Object");
			javaLangStringType	= Class.forName ("java.lang.String");
			COModiPersistentType = Class.forName ("COM.zenvenix.Persistent");
		} catch (ClassNotFoundException e) {
		    throw new FatalInternalException ("Could not find a required class" + e);
		}
	}
 
    /**
     * Cached result of usingJDK12StringHashcode, valid only after hashcodeTest has been cleared.
     */
    private static boolean usingJDK12StringHashcode;

	static {
		// probe string whose hash code is checked lazily by
		// usingJDK12StringHashcode()
        hashcodeTest = "string";
	}
    /**
     * This declaration must keep no initializer. The static block above already assigned the probe
     * string, and an initializer here would run after it in textual order and overwrite it.
     */
    private static String hashcodeTest;
    
	/**
	 * The array flag bit lies inside GTS_Array_box, so every code built by makeArrayTypeCode
	 * passes isArrayTypeCode.
	 */
	private static int GTS_AFA_typecode = 0x800000;

	private static final int GTS_Array_element_typecode_field_width = 16;
	/**
	 * Low 16 bits, 0xFFFF. An element type code must fit here or it spills into the dimensions
	 * field.
	 */
	private static final int GTS_Array_element_typecode_mask = (1<<GTS_Array_element_typecode_field_width)-1;
	/**
	 * Six bits above the element field allow at most 63 dimensions. A 64th would reach the
	 * GTS_Array_box bits.
	 */
	private static final int GTS_Array_dimensions_mask = 0x3F;
	private static final int GTS_Array_box = 0xC00000;
	private static final int stringTypeCode = 12648463;
	
	private static ByteArrayClassLoader cLoader = null;

	/**
	 * Return the array dimensionality of the specified type code. If
	 * zero is returned then the specified type code is not for an array.
	 */

	public static int arrayDimensions(int typecode)
	{
		// Example: 0xC20007 >>> 16 is 0xC2, and masking with 0x3F gives 2. Codes below 0x10000
		// give 0.
		return (typecode >>> GTS_Array_element_typecode_field_width) & GTS_Array_dimensions_mask;
	}


	/**
	 * Return the array element typecode of the specified array type
	 * code.
	 */

	public static int arrayElementTypeCode(int typecode)
	{
		// Example: 0xC20007 gives element code 7.
		return typecode & GTS_Array_element_typecode_mask;
	}


	/**
	 * Clear the array of the specified type. The array
	 * argument must be an array. It must be either an array of objects
	 * or an array of Java primitives.
	 */
	
	static void clearArray(Object theArray)
	{
		// A null argument throws NullPointerException here. A non-array has a null component type
		// and throws on the next line.
		Class elementType = theArray.getClass().getComponentType();

		// if it's not a primitive type then it must be an Object type
		if (! elementType.isPrimitive()) {
			// Any array with a reference component, including nested arrays such as int[][], is an
			// Object[], so one loop covers them all.
			Object[] tmp = (Object[])theArray;
			for (int i = 0; i < tmp.length; i++) {
				tmp[i] = null;
			}
			return;
		}

		// else handle the all 8 Java primitive types
		if (elementType == byte.class) {
			byte[] tmp = (byte[])theArray;
			for (int i = 0; i < tmp.length; i++) {
				tmp[i] = (byte)0;
			}
			return;
		}
		else if (elementType == char.class) {
			char[] tmp = (char[])theArray;
			for (int i = 0; i < tmp.length; i++) {
				tmp[i] = (char)0;
			}
			return;
		}
		else if (elementType == short.class) {
			short[] tmp = (short[])theArray;
			for (int i = 0; i < tmp.length; i++) {
				tmp[i] = (short)0;
			}
			return;
		}
		else if (elementType == int.class) {
			int[] tmp = (int[])theArray;
			for (int i = 0; i < tmp.length; i++) {
				tmp[i] = 0;
			}
			return;
		}
		else if (elementType == long.class) {
			long[] tmp = (long[])theArray;
			for (int i = 0; i < tmp.length; i++) {
				tmp[i] = (long)0;
			}
			return;
		}
		else if (elementType == float.class) {
			float[] tmp = (float[])theArray;
			for (int i = 0; i < tmp.length; i++) {
				tmp[i] = (float)0;
			}
			return;
		}
		else if (elementType == double.class) {
			double[] tmp = (double[])theArray;
			for (int i = 0; i < tmp.length; i++) {
				tmp[i] = (double)0;
			}
			return;
		}
		else if (elementType == boolean.class) {
			boolean[] tmp = (boolean[])theArray;
			for (int i = 0; i < tmp.length; i++) {
				tmp[i] = false;
			}
			return;
		}
		else {
			throw new FatalInternalException("Unrecognized primitive type: "
											 + elementType);
		}
	}

		
	/**
	 * Get the java wrapper Object (Integer, Float, etc) for the specified
	 * GenericObject that represents a java wrapper object. Any other type
	 * code throws a FatalInternalException.
	 *
	 * <b>This is a package private method intended for internal
	 * implementation use</b>
	 *
	 */

	static Object decodeWrapperObject (GenericObject genericObject,
											  int typeCode)
	{
        ObjectAccess oa = genericObject.objectManager.objectAccess;
        byte rep[] = genericObject.rep;

		// These are wrapper-object codes, each 101 above the matching primitive code paired in
		// primitiveLinearRepSize. The overload below uses the primitive codes.
		switch (typeCode) {
            case 103: // Byte
                return new Byte(rep[0]);
            case 105: // Short
                // Big-endian: rep {0x01, 0x02} gives 0x0102, which is 258. Masking rep[1] keeps
                // its sign bits out of the high byte.
                return new Short((short) (rep[0] << 8 | (rep[1] & 0xff)));
            case 107: // Integer
                return new Integer (oa.decodeInt (rep, 0));
            case 109: // Long
                return new Long (oa.decodeLong (rep, 0));
			case 112: // Boolean
                // Any non-zero byte decodes as true, while encodeWrapperObject writes only 0 or 1.
                return new Boolean(rep[0] != 0);
			case 113: // Character
                return new Character((char) (rep[0] << 8 | (rep[1] & 0xff)));
            case 114: // Float
                return new Float(oa.decodeFloat (rep, 0));
			case 115: // Double
                return new Double(oa.decodeDouble (rep, 0));
		default:
		    throw new FatalInternalException ("decodeWrapperObject() " +
       				"unexpected primitive type code: " +
				Integer.toString(typeCode,16));
		}
	}

	static Object decodeWrapperObject (ObjectAccess oa, byte data[], int objRefIndex)
	{
        // Here the code is read from the reference itself, unlike the overload above, which takes
        // it from the caller.
        int typeCode = oa.decodeObjRefTypeCode (data, objRefIndex); 
		switch (typeCode) {
            case 2: // Byte
                return new Byte(oa.decodeImmByteRef(data, objRefIndex));
            case 4: // Short
                return new Short(oa.decodeImmShortRef (data, objRefIndex));
            case 6: // Integer
                return new Integer (oa.decodeImmIntegerRef (data, objRefIndex));
            case 8: // Long
                return new Long (oa.decodeImmLongRef (data, objRefIndex));
			case 11: // Boolean
                return new Boolean(oa.decodeImmBooleanRef(data, objRefIndex));
			case 12: // Character
                return new Character( oa.decodeImmCharRef (data, objRefIndex));
            case 13: // Float
                return new Float( oa.decodeImmFloatRef (data, objRefIndex));
			case 14: // Double
                return new Double( oa.decodeImmDoubleRef (data, objRefIndex));
            default:
                throw new FatalInternalException ("decodeWrapperObject() " +
                    "unexpected primitive type code: " +
                    Integer.toString(typeCode,16));
		}
	}

	/**
	 * Store the value of the specified wrapper object into the
	 * representation of the GenericObject, as selected by its type code.
	 */

	public static void encodeWrapperObject (GenericObject genericObject, Object newVal)
	{
        ObjectAccess oa = genericObject.objectManager.objectAccess;
        byte rep[] = genericObject.rep;

		// newVal must be the wrapper class that AVTypeCode selects. Otherwise the cast throws
		// ClassCastException before anything is written.
		switch (genericObject.AVTypeCode) {
            case 103: // Byte
                rep[0] = ((Byte)newVal).byteValue();
                return;
            case 105: { // Short
                int index = 0;
                short pval = ((Short)newVal).shortValue();
                // High byte first, which is the order decodeWrapperObject reads back.
                rep[index++] = (byte)(pval >>> 8);
                rep[index] = (byte)(pval);
                return;
            }
            case 107: // Integer
                oa.encodeInt (rep, 0, ((Integer)newVal).intValue());
                return;
            case 109: // Long
                oa.encodeLong (rep, 0, ((Long)newVal).longValue());
                return;
			case 112: // Boolean
                rep[0] = ((Boolean)newVal).booleanValue() ? (byte)1 : (byte)0;
                return;
			case 113: { // Character
                int index = 0;
                // The cast keeps all 16 bits, so chars above 0x7FFF round-trip through the same
                // big-endian pair.
                short pval = (short)((Character)newVal).charValue();
                rep[index++] = (byte)(pval >>> 8);
                rep[index] = (byte)(pval);
                return;
            }
            case 114: // Float
                oa.encodeFloat (rep, 0, ((Float)newVal).floatValue());
                return;
			case 115: { // Double, stored as high and low int
                long pval = Double.doubleToLongBits(((Double)newVal).doubleValue());
                // Bits 63..32 go to offset 0 and bits 31..0 go to offset 4, eight bytes in total.
                oa.encodeInt (rep, 0, (int)(pval >>> 32));
                oa.encodeInt (rep, 4, (int)(pval));
                return;
            }
		default:
		    throw new FatalInternalException ("encodeWrapperObject() " +
				"unexpected object " + newVal.getClass().getName());
		}
	}

	static void encodeWrapperObject (ObjectAccess oa, byte data[], int objRefIndex, Object newVal) {

		// A null newVal throws NullPointerException here. Each branch casts to the class it just
		// compared against, so the JavaPrimInfo index paired with each cast must not change.
		Class type = newVal.getClass();
		if (type == JavaPrimInfo.get(2).wrapperClass)
		{
		    oa.encodeImmCharRef (data, objRefIndex, ((Character)newVal).charValue());
		}
		else if (type == JavaPrimInfo.get(1).wrapperClass)
		{
		    oa.encodeImmByteRef (data, objRefIndex, ((Byte)newVal).byteValue());
		}
		else if (type == JavaPrimInfo.get(3).wrapperClass)
		{
		    oa.encodeImmShortRef (data, objRefIndex, ((Short)newVal).shortValue());
		}
		else if (type == JavaPrimInfo.get(4).wrapperClass)
		{
		    oa.encodeImmIntegerRef (data, objRefIndex, ((Integer)newVal).intValue());
		}
		else  if (type == JavaPrimInfo.get(5).wrapperClass)
		{
		    oa.encodeImmLongRef (data, objRefIndex, ((Long)newVal).longValue());
		}
		else  if (type == JavaPrimInfo.get(8).wrapperClass)
		{
		    oa.encodeImmBooleanRef (data, objRefIndex, ((Boolean)newVal).booleanValue());
		}
		else  if (type == JavaPrimInfo.get(6).wrapperClass)
		{
		    oa.encodeImmFloatRef (data, objRefIndex, ((Float)newVal).floatValue());
		}
		else  if (type == JavaPrimInfo.get(7).wrapperClass)
		{
		    oa.encodeImmDoubleRef (data, objRefIndex, ((Double)newVal).doubleValue());
		}
		else {
			throw new FatalInternalException ("encodeWrapperObject()"+
			 " unexpected object "+newVal.getClass().getName());
		}
	}

 /**
  * Dynamically find and load a class.  We first check the classpath and
  * then try the ByteArrayClassLoader.
  */

	public static Class findClass (String className) throws ClassNotFoundException 
	{
		// first search the classpath
		try {
			// The classpath is searched first, so a class present in both places resolves to the
			// classpath copy.
			return Class.forName(className);
		} catch (ClassNotFoundException c) {
			// else check the ByteArrayClassLoader; on failure rethrow
			// the original exception
			try {
				// This shares cLoader with getClassLoader and setClassLoader, so an installed
				// loader is used here too.
				if (cLoader == null)
					cLoader = new ByteArrayClassLoader();

				return cLoader.loadClass (className);
			} catch (ClassNotFoundException c2) {
				// The classpath exception is rethrown, so callers see its message rather than the
				// loader's.
				throw c;
			}
		}
	}

	public static JavaPrimInfo findPrimitiveWrapperInfo (Object wrapper)
	{
	    return JavaPrimInfo.findByWrapperClass (wrapper.getClass());
	}
	
	/**
	 * Get the array dimensions for the specified java type.
	 * If the object is not an array then zero is returned.
	 */
	
	public static int getArrayClassDimensions (Class type)
	{
		int dimensions = 0;
		// Example: int[][].class gives 2, and String.class gives 0.
		Class elementType = type.getComponentType();
		while (elementType != null) {
			dimensions += 1;
			elementType = elementType.getComponentType();
		}
		return dimensions;
	}

	/**
	 * Get the elementType for the specified java array type.
	 */
	
	public static Class getArrayClassElementType (Class type)
	{
		Class elementType = type.getComponentType();
		// type must be an array. Otherwise elementType is null and this line throws
		// NullPointerException. Example: String[][].class gives String.class.
		Class tmp = elementType.getComponentType();
		while (tmp != null) {
			elementType = tmp;
			tmp = elementType.getComponentType();
		} 
		return elementType;
	}

	/**
	 * Get the array dimensions for the specified java array object.
	 * If the object is not an array then zero is returned.
	 */
	
	public static int getArrayDimensions (Object object)
	{
		return getArrayClassDimensions(object.getClass());
	}

	/**
	 * Get the number of elements in the array.
	 */
	
	public static int getArrayElementCount (Object theArray)
	{
		// Same preconditions as clearArray: a non-null array.
		Class type = theArray.getClass().getComponentType();

		if (! type.isPrimitive()) {
			return ((Object[]) theArray).length;
		}
		
		if (type == byte.class) {
			return ((byte[]) theArray).length;
		}
		if (type == char.class) {
			return ((char[]) theArray).length;
		}
		if (type == short.class) {
			return ((short[]) theArray).length;
		}
		if (type == int.class) {
			return ((int[]) theArray).length;
		}
		if (type == long.class) {
			return ((long[]) theArray).length;
		}
		if (type == boolean.class) {
			return ((boolean[]) theArray).length;
		}
		if (type == float.class) {
			return ((float[]) theArray).length;
		}
		if (type == double.class) {
			return ((double[]) theArray).length;
		}
		throw (new FatalInternalException("Unrecognized Java primitive type: "+type));
	}

	/**
	 * Get the elementType for the specified java array object.
	 */
	
	public static Class getArrayElementType (Object object)
	{
		return getArrayClassElementType(object.getClass());
	}

	/**
		Returns the shared class loader, creating it on first use.
	*/
	
	public static ByteArrayClassLoader getClassLoader () {
		if (cLoader == null)
			cLoader = new ByteArrayClassLoader();
			
		return cLoader;
	}

	/**
	 * Get the signature based on the className name. If the type name
	 * represents a Java primitive type then return a one character
	 * signature string. If the type name represents a Java
	 * language class name then return the signature string for the
	 * class. If the class name is for an array type then the array dimensions
	 * are encoded in the signature string.
	 */
	
	public static String getClassNameSignature(String className)
	{
        if (className.equals(boolean.class.getName())) return "Z";
        if (className.equals(byte.class.getName())) return "B";
        if (className.equals(char.class.getName())) return "C";
        if (className.equals(short.class.getName())) return "S";
        if (className.equals(int.class.getName())) return "I";
        if (className.equals(long.class.getName())) return "J";
        if (className.equals(float.class.getName())) return "F";
        if (className.equals(double.class.getName())) return "D";
        // Array names are already descriptors, e.g. "[Ljava.lang.String;" becomes
        // "[Ljava/lang/String;". An empty name throws StringIndexOutOfBoundsException here.
        if (className.charAt(0) == '[') return getClassVMName(className);
        
        // Example: "java.lang.String" becomes "Ljava/lang/String;".
        return "L" + getClassVMName(className) + ";";
	}

	
	/**
	 * Get the signature based on the Class object. The Class object
	 * may represent a Java primitive type, an array type, or a Java
	 * class. 
	 */
	
	public static String getClassSignature(Class javaClass)
	{
		if (javaClass == boolean.class) return "Z";
		if (javaClass == byte.class) return "B";
		if (javaClass == char.class) return "C";
		if (javaClass == short.class) return "S";
		if (javaClass == int.class) return "I";
		if (javaClass == long.class) return "J";
		if (javaClass == float.class) return "F";
		if (javaClass == double.class) return "D";
		// Class.getName of an array is already in descriptor form, only with dots.
		if (javaClass.isArray()) return getClassVMName(javaClass);

		return "L" + getClassVMName(javaClass) + ";";
	}

	/**
	 * Return the VM name for the specified java class object.
	 */
	public static String getClassVMName(Class jClass)
	{
		// A primitive class has no VM class name. getClassSignature returns for primitives before
		// reaching this.
		if (jClass.isPrimitive()) {
			throw (new FatalInternalException ("Attempt to get VM name " +
				                               "for primitive class"));
		}
		return (jClass.getName().replace('.','/'));
	}

	/**
	 * Return the VM name for the specified java class name.
	 */

	public static String getClassVMName(String jClassName)
	{
		return jClassName.replace('.','/');
	}

	/**
	 * Get the name of the predefined type code. The predefined
	 * type set is made up the Java primitive types, the Java primitive
	 * wrapper object types, and an implementation dependent set of
	 * popular classes of objects. These classes are predefined and given
	 * a special system know type code in order to improve the performance
	 * of common type code operations. The type code may represent a
	 * primitive or an object type. If the type code does not represent a
	 * predefined type then null is returned.
	 */
	
	static String getPredefinedAFTName(int typeCode)
	{
		// Negative codes are not guarded and fail on the array index. Codes 100..199 index
		// knownObjectNames from zero, and 200 and above give null.
		if (typeCode < 100) {
			return TypeCodeConstants.primitiveTypeNames[typeCode];
		}
		if (typeCode < 200) {
			return TypeCodeConstants.knownObjectNames[typeCode-100];
	}
		return null;
	}


	private static String getPrimitiveElmentTypeName(char elementSignature)
	{
		if (elementSignature == 'B') return "byte";
		if (elementSignature == 'C') return "char";
		if (elementSignature == 'S') return "short";
		if (elementSignature == 'I') return "int";
		if (elementSignature == 'J') return "long";
		if (elementSignature == 'Z') return "boolean";
		if (elementSignature == 'F') return "float";
		if (elementSignature == 'D') return "double";
		// Also null for 'L' and any other non-primitive character. userClassName tests for 'L'
		// before calling this.
		return null;
	}

	/**
	 * Get the type code needed to represent the specified java object. If
	 * the classname does not represent a primitive or wrapper object then 0 is
	 * returned.
	 */

	public static int getPrimitiveOrWrapperTypeCode(Class javaClazz)
	{
		return JavaPrimInfo.findTypeCode (javaClazz);
	}

	public static int getStringTypeCode()
	{
		return stringTypeCode;
	}

	static Class getWrapperClassDescriptor(int typecode) {
	    JavaPrimInfo primInfo = JavaPrimInfo.findByWrapperTypeCode (typecode);
	    if (primInfo != null && primInfo.wrapperClass != null)
	        return primInfo.wrapperClass;

	    // Unlike the other lookups, this never returns null.
	    throw new FatalInternalException("Unsupported wrapper type:" + Integer.toString(typecode));
	}
	
	/**
	 * Does the specified object represent an array type.
	 */

	public static boolean isArray(Object object)
	{
		return object.getClass().isArray();
	}

	/**
	 * Is 'typeCode' for an array.
	 */

	public static boolean isArrayTypeCode(int typeCode)
	{
		// Only the flag bit is tested. Dimension and element bits are ignored.
		if ((typeCode & GTS_AFA_typecode) == 0) {
			return false;
	}
		return true;
	}

	/**
	 * Is the 'typeCode' for a primitive or wrapper object type code.
	 */

	public static boolean isPrimitiveOrWrapperTypeCode(int typeCode)
	{
		// The two ranges pair up code for code, n with n+101, as in primitiveLinearRepSize.
		if ((typeCode > 0 && typeCode <= 15)
			|| (typeCode >= 102
			&& typeCode <= 116)) {
			return true;
	}
		return false;
	}

	/**
	 * Is the name of a primitive class.
	 */

	public static boolean isPrimitiveTypeCode(int typeCode)
	{
		if (typeCode > 0 && typeCode <= 15) {
			return true;
		}
		return false;
	}


	public static boolean isPrimitiveWrapperInstance(Object object)
	{
		Class objectClass;

		if (object == null) {
			return false;
		}
		objectClass = object.getClass();

		if (JavaPrimInfo.findByWrapperClass(objectClass) == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Is the 'typeCode' for a string.
	 */

	public static boolean isStringTypeCode(int typeCode)
	{
		// Exact match only, so an array type code built from the string code does not match.
		if (typeCode != stringTypeCode) return false; // Is it a String ?

		return true;
	}

    // Instance example: class B extends A extends Object.
    // Passed Value         Returns
    // Object               true
    // A                    true
    // Serializable         true
    // String               false
    // Integer              false
	static boolean isUserDefinedType (Class javaType) {

	    // Only a top-level String is excluded. For arrays, the innermost element type decides.
	    if (javaType == String.class)
			return false;

		Class realClass = javaType;
		if (javaType.isArray())
		    realClass = getArrayClassElementType(javaType);

		// Interfaces count as user-defined before the wrapper-code check is reached.
		if (realClass.isInterface()) return true;

		// Any class for which JavaPrimInfo gives a non-zero code is treated as built in.
		if (getPrimitiveOrWrapperTypeCode(realClass) != 0) return false;

		return true;
	}
	
    static boolean isWrapperTypeCode(int typeCode)
    {
        if (typeCode >= 102 && typeCode <= 116) {
            return true;
        }
        return false;
    }

	/**
	 * make an array class name given a dimesionality and an element class name
	 * where "elementClass" represents a scalar type (i.e. not an array type).
	 */

	public static String makeArrayClassName(String elementClassName, int dims)
	{
		// Names keep their dots here, unlike getClassSignature. Example: ("int", 2) gives "[[I",
		// and ("java.lang.String", 1) gives "[Ljava.lang.String;". A negative dims returns the
		// bare element descriptor, e.g. "I".
		if (dims == 0) return elementClassName;
		String element = null;
        if (elementClassName.equals("boolean")) element = "Z";
        else if (elementClassName.equals("byte")) element = "B";
        else if (elementClassName.equals("char")) element = "C";
        else if (elementClassName.equals("double")) element = "D";
        else if (elementClassName.equals("float")) element = "F";
        else if (elementClassName.equals("int")) element = "I";
        else if (elementClassName.equals("long")) element = "J";
        else if (elementClassName.equals("short")) element = "S";
        else element = "L" + elementClassName + ";";

		for (int i=0; i<dims; i++) {
			element = "[" + element;
	}
		return element;
	}

	/**
	 * Construct the array type code.
	 */

	public static int makeArrayTypeCode(int dimensions, int elementType)
	{
		int typeCode;

		// The string code is larger than the 16-bit element field, so it is stored as element 15
		// with one extra dimension. arrayDimensions then reports dimensions + 1.
		if (elementType == stringTypeCode) {
			elementType = 15; // Strings start out as Objects
			dimensions++;
		}
		// Example: (2, 7) gives 0xC00000 | 7 | 0x20000 = 0xC20007. dimensions must stay within
		// 0..63 and elementType below 0x10000, or the fields overlap.
		typeCode = GTS_Array_box |
			elementType |
			(dimensions << GTS_Array_element_typecode_field_width);

		return typeCode;
	}
	/**
	 * Take the args strings of the form key=value and put each pair
	 * into the properties. Strings without '=' are skipped.
	 * @param aProperties Properties that are updated with the parsed values.
	 * @param args Array of key=value Strings.
	 */
	public static void parseAndSetProperties(Properties aProperties, String[] args)
	{
		int i;
		int index;
		String key;
		String value;
		
		for (i=0; i<args.length; i++) {
			key = args[i];
			// Splits at the first '=': "a=b=c" gives key "a" and value "b=c", and "a=" gives an
			// empty value. A later duplicate key overwrites an earlier one.
			index = key.indexOf("=");
			if (index == -1) {
				continue;
			}
			value = key.substring(index+1);
			key = key.substring(0,index);
			aProperties.put(key, value);
		}
		
		return;
	}
	/**
	 * primitiveLinearRepSize is local to implementation.
	 */

	static int primitiveLinearRepSize (int typeCode)
	{
		// Each primitive code n shares its size with wrapper code n+101, e.g. 6 and 107 both give
		// 4.
		switch (typeCode) {
		case 1:
		case 102:
		return 1;
		case 2:
		case 103:
		return 1;
		case 3:
		case 104:
		return 2;
		case 4:
		case 105:
		return 2;
		case 5:
		case 106:
		return 4;
		case 6:
		case 107:
		return 4;
		case 7:
		case 108:
		return 8;
		case 8:
		case 109:
		return 8;
		case 9:
		case 110:
		return 16;
		case 10:
		case 111:
		return 16;
		case 11:
		case 112:
		return 1;
		case 12:
		case 113:
		return 2;
		case 13:
		case 114:
		return 4;
		case 14:
		case 115:
		return 8;
		case 15:
		case 116:
		return 1;
			default:
			throw new FatalInternalException (
	 "Unrecognized AFT typecode:"+Integer.toString(typeCode));
		}
	}
	/**
	 * keyCopy is a shared key prefix: the extension is appended, used, then cut off, so the
	 * caller's buffer comes back unchanged. Example: "cache" with ".size" and 42 stores
	 * "cache.size"="42" and leaves "cache".
	 */
	public static void putIntegerProperty(
		Properties aProperties,
		StringBuffer keyCopy,
		String anExt,
		int anIntegerValue)
	{
		int		aLength;	
		aLength = keyCopy.length();
		keyCopy.append(anExt);
		aProperties.put(keyCopy.toString(), Integer.toString(anIntegerValue));
		keyCopy.setLength(aLength);
		return;
	}
	public static void setClassLoader (ByteArrayClassLoader loader) {
		cLoader = loader;
	}

	/**
	 * Throw a non-nullable error. These are called when a user
	 * passes a null argument to an API operation that expects a non
	 * null argument. This is not meant to indicate an internal
	 * system error, it's exclusively an api argument check.
	 */

	public static void throwNullArgumentException(String className,
												  String methodName,
												  String argName)
	{
		// Always throws. Callers must still end their own branch, because the compiler sees a void
		// method that may return.
		throw new IllegalArgumentException("The " + argName + " argument of "
			+ className + "." + methodName + " was null.");
	}

	/**
	 * Translate the internal vm class name into the user class name. This
	 * translation only affects array types. Internally, array class names
	 * are named with VM proprietary names. Basically we have to convert:
	 *
	 *   [Ljava.lang.String; ==> java.lang.String[]
	 *   [[I ==> int[][]
	 */

	public static String userClassName(String vmClassName)
	{
		int i;
		StringBuffer postfix;
		
		// Non-array names pass through unchanged. An empty name throws
		// StringIndexOutOfBoundsException.
		if (vmClassName.charAt(0) != '[') return vmClassName;

		postfix = new StringBuffer();

		// count prepended "[" array characters
		i = 0;
		// Example: "[[I" leaves i at 2 with postfix "[][]", giving "int[][]".
		while (vmClassName.charAt(i) == '[') {
			postfix.append("[]");
			i++;
		}

		// extract the element class name
		String elementClassName = null;
		if (vmClassName.charAt(i) == 'L') {
			// Drops the leading 'L' and the trailing ';'.
			elementClassName = vmClassName.substring(i+1, vmClassName.length() - 1);
		}
		else{
			// An unknown signature character gives null, which insert writes as "null".
			elementClassName = getPrimitiveElmentTypeName(vmClassName.charAt(i));
		}

		// make the user class name
		postfix.insert(0, elementClassName);
		return postfix.toString();
	}

	/**
	 * return true if "string".hashCode() yields -891985903.
	 */
	
	public static boolean usingJDK12StringHashcode()
	{
		// The hash is computed once. Clearing hashcodeTest marks the cached flag as valid.
		if (hashcodeTest != null) {
			// save the value
			usingJDK12StringHashcode =
				(hashcodeTest.hashCode() == -891985903);

			// mark that we've done the calculation
			hashcodeTest = null;
		}
		return usingJDK12StringHashcode;
	}	
}
