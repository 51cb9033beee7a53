package COM.zenvenix.util;

import COM.zenvenix.imp.ByteIterator;
import COM.zenvenix.imp.ObjectAccess;

import java.util.NoSuchElementException;

/**
	Routines for handling maps and keyable objects in the database.
*/

class MapKeys {

	/**
	  Constants corresponding to the various keying
	  strategies for keyed indexes.
	  */
	static final int UnknownKey		= -1;	/// Keys are unknown
	/**
	 * These codes select the branches in fixedSizeKeys and keySize, which throw for UnknownKey or
	 * any value not listed.
	 */
	static final int BooleanKey		= 1;	/// Keys are booleans
	static final int CharacterKey	= 2;	/// Keys are characters
	static final int IntegerKey		= 3;	/// Keys are integers
	static final int FloatKey		= 4;	/// Keys are floats
	static final int LongKey		= 5;	/// Keys are longs
	static final int DoubleKey		= 6;	/// Keys are doubles
	static final int StringKey		= 7;	/// Keys are String objects
	static final int ByteArrayKey	= 8;	/// Keys are byte arrays
	static final int LocationKey	= 9;	/// Keys are persistent locations

	// Cached Class objects
	static Class javaLangBooleanClass = null;
	static Class javaLangCharacterClass = null;
	static Class javaLangByteClass = null;
	static Class javaLangShortClass = null;
	static Class javaLangIntegerClass = null;
	static Class javaLangLongClass = null;
	static Class javaLangFloatClass = null;
	static Class javaLangDoubleClass = null;
	static Class javaLangStringClass = null;
	static Class byteArrayClass = null;
	static Class iPersistentClass = null;

    /*
     * Decodes a double from its order-preserving key bytes.
     */
    static double byteArrayToDouble(byte[] a)
    {
	long	bits;

	// A set high bit means zero or a positive value, stored as the bits of -num, so negating
	// recovers it. Zero comes back as 0.0.
	if ((a[0] & 0x80) != 0)
	{
		bits =	((long)(a[0] & 0xff) << 56) | ((long)(a[1] & 0xff) << 48) | ((long)(a[2] & 0xff) << 40) 
				| ((long)(a[3] & 0xff) << 32) | ((long)(a[4] & 0xff) << 24) | ((a[5] & 0xff) << 16) 
				| ((a[6] & 0xff) << 8) | (a[7] & 0xff);
			
		return -Double.longBitsToDouble(bits);
	}
	else
	{
		// Negative values were stored bit-inverted, so inverting again restores their IEEE bits.
		bits =	((long)(~a[0] & 0xff) << 56) | ((long)(~a[1] & 0xff) << 48) | ((long)(~a[2] & 0xff) << 40) 
				| ((long)(~a[3] & 0xff) << 32) | ((long)(~a[4] & 0xff) << 24) | ((~a[5] & 0xff) << 16) 
				| ((~a[6] & 0xff) << 8) | (~a[7] & 0xff);
			
		return Double.longBitsToDouble(bits);
	}
    }

    /*
     * Decodes a float from its order-preserving key bytes.
     */
    static float byteArrayToFloat(byte[] a)
    {
	int	bits;

	// Same layout as the double decoder, over 4 bytes.
	if ((a[0] & 0x80) != 0)
	{
		bits =	((a[0] & 0xff) << 24) | ((a[1] & 0xff) << 16) | ((a[2] & 0xff) << 8) 
				| (a[3] & 0xff);
		return -Float.intBitsToFloat(bits);
	}
	else
	{
		bits =	((~a[0] & 0xff) << 24) | ((~a[1] & 0xff) << 16) | ((~a[2] & 0xff) << 8) 
				| (~a[3] & 0xff);
		return Float.intBitsToFloat(bits);
	}
    }

	/*
	 * Decodes an int from its sign-flipped big-endian key bytes.
	 */
	static int byteArrayToInt(byte[] a)
	{
		int	i;

		// a[0] is left unmasked because shifting by 24 pushes its sign-extension bits out of the
		// int.
		i = (a[0] << 24) | ((a[1] & 0xff) << 16) | ((a[2] & 0xff) << 8) 
			| (a[3] & 0xff);
		// Undo the sign flip: 0x80000000 decodes to 0 and 0x7FFFFFFF to -1.
		return i ^ 0x80000000;
	}

	/*
	 * Decodes a long from its sign-flipped big-endian key bytes.
	 */
	static long byteArrayToLong(byte[] a)
	{
		long bits;

		// a[0] is left unmasked because shifting by 56 pushes its sign-extension bits out of the
		// long.
		bits = ((long)a[0] << 56) | ((long)(a[1] & 0xff) << 48) | ((long)(a[2] & 0xff) << 40) 
			| ((long)(a[3] & 0xff) << 32) | ((long)(a[4] & 0xff) << 24) | ((a[5] & 0xff) << 16) 
			| ((a[6] & 0xff) << 8) | (a[7] & 0xff);

		return bits ^ 0x8000000000000000l;
	}

	/*
	 * a String was encoded in UTF8 in a byte array, and we'd like to pull it out as
	 * a String.
	 */
	static String byteArrayToString(byte[] a, char[] c)
	{
		int i = 0;
		// There must be a zero byte somewhere in a, or the scan throws
		// ArrayIndexOutOfBoundsException. A zero at index 0 is the marker for a null string.
		while ( a[i] != 0 ) {
			++i;
		}
		if ( i == 0 ) {
			return null;
		}
		// Skip the marker byte. The i-1 bytes before the first zero are the UTF8 text.
		return ObjectAccess.decodeString(a, 1, i-1, c);
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Turns the checked exception into an Error, so the lazy class lookups need no try
			// blocks.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

    /*
     * Encodes a double into order-preserving key bytes.
     */
    static byte[] doubleToByteArray(double num, byte[] ret)
    {
	long	bits;

	// A caller's buffer is reused when it has at least 8 bytes. Only the first 8 are written.
	if ( ret == null || ret.length < 8 ) {
		ret = new byte[8];
	}

	// NaN has no place in the ordering, so it is rejected.
	if (Double.isNaN(num)) {
	    throw new IllegalArgumentException(
		"Illegal floating point key (NaN) passed to OSMapKeys.doubleToByteArray");
	} else {
	    // Positives store the bits of -num, so the sign bit is set and larger values give larger
	    // unsigned bytes. For example, 1.0 becomes 0xBFF0000000000000.
	    if (num > 0.0) {
		bits = Double.doubleToLongBits(-num);
	    } else if (num < 0.0) {
		// Negatives are inverted, which clears the sign bit and reverses magnitude order. For
		// example, -1.0 becomes 0x400FFFFFFFFFFFFF.
		bits = ~(Double.doubleToLongBits(num));
	    } else {
		// 0.0 and -0.0 both become 0x8000000000000000, between the two ranges, so they share one
		// key.
		bits = Double.doubleToLongBits(-0.0);
	    }
		ret[0] = (byte) (bits >>> 56);
		ret[1] = (byte) (bits >>> 48);
		ret[2] = (byte) (bits >>> 40);
		ret[3] = (byte) (bits >>> 32);
		ret[4] = (byte) (bits >>> 24);
		ret[5] = (byte) (bits >>> 16);
		ret[6] = (byte) (bits >>> 8);
		ret[7] = (byte) bits;
	}
	return ret;
    }

	/**
	 * return true if keys of the given class have a fixed length, false if they are variable.
	 */
	static boolean fixedSizeKeys(int keyClass)
	{
		// Only string and byte-array keys vary in length. An unlisted code throws.
		switch (keyClass) {

		case BooleanKey:
			return true;
		case CharacterKey:
			return true;
		case IntegerKey:
			return true;
		case FloatKey:
			return true;
		case LongKey:
			return true;
		case DoubleKey:
			return true;
		case StringKey:
			return false;
		case ByteArrayKey:
			return false;
		case LocationKey:
			return true;
		}
		throw new IllegalArgumentException("Unknown key class: " + keyClass);
	}

    /*
     * Encodes a float into order-preserving key bytes.
     */
    static byte[] floatToByteArray(float num, byte[] ret)
    {
		int	bits;

		if ( ret == null || ret.length < 4 ) {
			ret = new byte[4];
		}

		if (Float.isNaN(num)) {
		    throw new IllegalArgumentException(
			"Illegal floating point key (NaN) passed to MapKeys.floatToByteArray");
		} else {
		    // Same scheme as doubleToByteArray: 1.0f becomes 0xBF800000 and -1.0f becomes
		    // 0x407FFFFF.
		    if (num > 0.0) {
			bits = Float.floatToIntBits(-num);
		    } else if (num < 0.0) {
			bits = ~(Float.floatToIntBits(num));
		    } else {
			bits = Float.floatToIntBits(-0.0f);
		    }
			ret[0] = (byte) (bits >>> 24);
			ret[1] = (byte) (bits >>> 16);
			ret[2] = (byte) (bits >>> 8);
			ret[3] = (byte) bits;
			return ret;
		}
    }

	/*
	 * Encodes an int into sign-flipped big-endian key bytes.
	 */
	static byte[] intToByteArray(int i0, byte[] ret)
	{
		// Flipping the sign bit makes unsigned big-endian byte order match signed order: -1
		// becomes 7F FF FF FF and 0 becomes 80 00 00 00.
		i0 ^= 0x80000000;
		if ( ret == null || ret.length < 4 ) {
			ret = new byte[4];
		}
		ret[0] = (byte) (i0 >>> 24);
		ret[1] = (byte) (i0 >>> 16);
		ret[2] = (byte) (i0 >>> 8);
		ret[3] = (byte) i0;
		return ret;
	}

	/**
	  Return for a particular key class, the maximum size
	  of any key of that class.
	  */
	static int keySize(int keyClass)
	{
		// Boolean, character and location keys take 4 bytes, the same as an int. String and
		// byte-array keys are capped at 28.
		switch (keyClass) {

		case BooleanKey:
			return 4;
		case CharacterKey:
			return 4;
		case IntegerKey:
			return 4;
		case FloatKey:
			return 4;
		case LongKey:
			return 8;
		case DoubleKey:
			return 8;
		case StringKey:
			return 28;
		case ByteArrayKey:
			return 28;
		case LocationKey:
			return 4;
		}
		throw new IllegalArgumentException("Unknown key class: " + keyClass);
	}

	/**
	  This method is used internally by the indexing
	  subsystem to determine the type of keys used in
	  the various different keyed datastructures.

	  @param aClass the Class object to query
	  
	  @return one of the statically defined keying strategies
	  (such as IntegerKey or FloatKey)
	  */

	static int keyType(Class aClass) {
		// Each wrapper Class is looked up once and cached in a static field. A concurrent first
		// call only repeats the lookup.
		if ( aClass == boolean.class ||
			 aClass == (javaLangBooleanClass != null ? javaLangBooleanClass :
						(javaLangBooleanClass = classForName("java.lang.Boolean")))) {
			return BooleanKey;
		}
		if ( aClass == char.class ||
			 aClass == (javaLangCharacterClass != null ? javaLangCharacterClass :
						(javaLangCharacterClass = classForName("java.lang.Character")))) {
			return CharacterKey;
		}
		// Byte and short, primitive or boxed, share IntegerKey.
		if ( aClass == byte.class ||
			 aClass == short.class ||
			 aClass == int.class ||
			 aClass == (javaLangByteClass != null ? javaLangByteClass :
						(javaLangByteClass = classForName("java.lang.Byte"))) ||
			 aClass == (javaLangShortClass != null ? javaLangShortClass :
						(javaLangShortClass = classForName("java.lang.Short"))) ||
			 aClass == (javaLangIntegerClass != null ? javaLangIntegerClass :
						(javaLangIntegerClass = classForName("java.lang.Integer")))) {
			return IntegerKey;
		}
		if ( aClass == long.class ||
			 aClass == (javaLangLongClass != null ? javaLangLongClass :
						(javaLangLongClass = classForName("java.lang.Long")))) {
			return LongKey;
		}
		if ( aClass == float.class ||
			 aClass == (javaLangFloatClass != null ? javaLangFloatClass :
						(javaLangFloatClass = classForName("java.lang.Float")))) {
			return FloatKey;
		}
		if ( aClass == double.class ||
			 aClass == (javaLangDoubleClass != null ? javaLangDoubleClass :
						(javaLangDoubleClass = classForName("java.lang.Double")))) {
			return DoubleKey;
		}
		if  (aClass == (javaLangStringClass != null ? javaLangStringClass :
						(javaLangStringClass = classForName("java.lang.String")))) {
			return StringKey;
		}
		if  (aClass == (byteArrayClass != null ? byteArrayClass :
						(byteArrayClass = classForName("[B")))) {
			return ByteArrayKey;
		}
		// persistent objects are keyed by their location
		if ( aClass.isArray() ||
			 (iPersistentClass != null ? iPersistentClass :
			  (iPersistentClass = classForName("COM.zenvenix.IPersistent"))).isAssignableFrom(aClass) ) {
			return LocationKey;
		}
		// Unsupported classes yield UnknownKey rather than an exception.
		return UnknownKey;
	}

	/*
	 * Encodes a long into sign-flipped big-endian key bytes.
	 */
	static byte[] longToByteArray(long l0, byte[] ret)
	{
		// Same sign flip as intToByteArray, so Long.MIN_VALUE encodes as all zero bytes.
		l0 ^= 0x8000000000000000l;
		if ( ret == null || ret.length < 8 ) {
			ret = new byte[8];
		}
		ret[0] = (byte) (l0 >>> 56);
		ret[1] = (byte) (l0 >>> 48);
		ret[2] = (byte) (l0 >>> 40);
		ret[3] = (byte) (l0 >>> 32);
		ret[4] = (byte) (l0 >>> 24);
		ret[5] = (byte) (l0 >>> 16);
		ret[6] = (byte) (l0 >>> 8);
		ret[7] = (byte) l0;
		return ret;
	}

	/**
	 * Encode the characters in UTF8 after a leading marker byte, which is 1 for a
	 * non-null string. A null string leaves the array zero-filled.
	 * <p>
	 *
	 * @param s0 the characters to be encoded in UTF8 format, or null
	 *
	 * @return a byte array holding the encoded characters.
	 */
	static byte[] stringToByteArray(char[] s0, int start, byte[] b)
	{
		int i = 0;
		// The UTF8 length plus one marker byte. A null string needs no bytes.
		i = ( s0 == null ) ? 0 : ObjectAccess.UTF8Length(s0, start) + 1;
		if ( b == null || b.length < i ) {
			b = new byte[i];
		}
		// A reused buffer is zeroed past the encoded bytes, so bytes from a longer earlier key do
		// not remain.
		if ( b.length > i ) {
			// blank out any extra bytes.
			for ( int j = i; j < b.length; j++ ) {
				b[j] = 0;
			}
		}

		if ( s0 != null ) {
			ObjectAccess.encodeString(b, 1, s0, start);
			// The text starts at index 1. The marker at index 0 distinguishes an empty string from
			// null.
			b[0] = 1;
		}

		return b;
	}

	/**
	 * Iterates over the characters of a UTF8-encoded string key,
	 * skipping the leading marker byte.
	 */
	final static class ByteToCharIterator extends CharIterator {
		/**
		 * The first decoded character is the marker. If it is zero the string is null; otherwise a
		 * second advance loads the first real character as lookahead.
		 */
		ByteToCharIterator(ByteIterator b0) {
			bytes = b0;
			advance();
			if ( hasNext ) {
				advance();
			} else {
				isNull = true;
			}
		}

		private void advance() {
			try {
				next = ObjectAccess.decodeUTF8Bytes(bytes);
				// A zero character or running out of bytes ends the string.
				hasNext = (next != '\0');
			} catch (NoSuchElementException e) {
				hasNext = false;
			}
		}

		public boolean hasNext() {
			return hasNext;
		}

		public boolean isNull() {
			return isNull;
		}

		public char next() {
			if ( ! hasNext ) {
				throw new NoSuchElementException();
			}
			char result = next;
			advance();
			return result;
		}

		public void reset(ByteIterator b0) {
			bytes = b0;
			isNull = false;
			advance();
			if ( hasNext ) {
				advance();
			} else {
				isNull = true;
			}
		}

		private ByteIterator bytes;
		// lookahead character.
		private char next;
		private boolean hasNext;
		private boolean isNull;
	}

}
