/*
 * Reads and writes the 8-byte references stored in database records: either a pointer to a stored
 * object, packing a 3-byte location, a 3-byte type code and a 2-byte element count, or an
 * immediate value held inside the reference itself. The first bytes classify a reference: four
 * 0xff bytes mean null, three 0xff bytes followed by another byte mean an immediate, and anything
 * else is an object reference. Each supported encodeImm method writes a marker int over bytes 0-3
 * and then the value at its right-aligned offset, which the matching decodeImm method reads back.
 * Counts too large for the 2-byte field are looked up in the object table.
 */
package COM.zenvenix.imp.pro;

import COM.zenvenix.FatalInternalException;
import COM.zenvenix.imp.ObjectAccess;
import COM.zenvenix.imp.ObjectReference;

final public class
ObjectAccess8ByteObjRefFormat extends ObjectAccess 
{	
	// Object reference: bytes 0-2 OID, bytes 3-5 type code, bytes 6-7 array element count.
	// Immediate reference: bytes 0-2 are 0xff, byte 3 is the immediate type code and
	// the value is stored right-aligned in bytes 4-7.

	static private final int	OIDOffset 					= 0;	//int offset in bytes
	/**
	 * Keeps the low 24 bits, so a location runs from 0 to 0xffffff.
	 */
	static private final int	OIDMask 					= 0xffffff;
	static private final int	OIDShift 					= 8;	//bit shift

	static private final int	typeCodeOffset 				= 3;	//int offset in bytes
	static private final int	typeCodeMask 				= 0xffffff;		//int
	static private final int	typeCodeShift 				= 8;	//bit shift

	static private final int	immTypeCodeOffset  			= 3;	//byte offset in bytes
	static private final int	immTypeCodeMask    			= 0xff;	//byte
	
	static private final int	countOffset           = 6;	//short offset in bytes
	static private final int	countMask             = 0xffff;	//short
	static private final int	countShift		      = 0;	//bit shift
	/**
	 * Largest value the 2-byte count field holds; encodeObjRef clamps to it, and
	 * decodeObjRefArrayElementCount treats it as a signal to fetch the real count.
	 */
	static private final int	countMax              = 0xffff;	//short length

	static private final int	immValueOffset  			= 4;	//long offset in bytes

	static private final byte	proReferenceSize   			= 8;	//length of osds file ref
    static private final int    immValueWidth               = 4;
    
	/**
	 * Immediate values sit at the end of the 8 bytes: a byte or boolean at 7, a short or char at
	 * 6, an int or float at 4 (8 - 4).
	 */
	static final private int immRefByteOffset = proReferenceSize - 1;			//length of byte
	static final private int	immRefShortOffset         = proReferenceSize - 2;			//length of short
	static final private int	immRefCharOffset          = proReferenceSize - 2;			//length of char
	static final private int immRefIntOffset = proReferenceSize - immValueWidth;			//length of int
	static final private int	immRefLongOffset          = 0;	            				//length of long
	static final private int	immRefFloatOffset         = proReferenceSize - immValueWidth;			//length of float
	static final private int immRefDoubleOffset = 0;
	static final private int	immRefBooleanOffset       = proReferenceSize - 1;			//length of boolean
    
    Server		sv;
    /**
     * Width in bytes for each type code, filled in by the constructor; codes it does not set keep
     * 0.
     */
    byte[]		typeSizes;
    ObjectTable objectTable;
	
	ObjectAccess8ByteObjRefFormat(Server sv)
	{
		this.sv = sv;

        // referenceSize is inherited from ObjectAccess; here object and immediate references both
        // take 8 bytes.
        referenceSize = proReferenceSize;
        // indexed by type code
        this.typeSizes = new byte[111];

		typeSizes[83]	= proReferenceSize;
		typeSizes[84]	= proReferenceSize;
		typeSizes[79]	= proReferenceSize;
		typeSizes[80]	= proReferenceSize;
		typeSizes[87]	= proReferenceSize;
		typeSizes[91]	= proReferenceSize;

		typeSizes[76]	= 4;
		typeSizes[98]	= 1;
		typeSizes[100]	= 2;
		typeSizes[102]	= 4;
		typeSizes[104]	= 8;
		typeSizes[107]	= 1;
		typeSizes[108]	= 2;
		typeSizes[109]	= 4;
		typeSizes[110]	= 8;
	}
	
	public int decodeObjRefLocation(byte[] buffer, int offset)
	{
		return ObjectAccess.decode3ByteInt(buffer, offset + OIDOffset) & OIDMask;
	}
	
	public int decodeObjRefDatabaseId(byte[] buffer, int offset)
	{
		// The reference stores no database id, so this returns the server's current database id
		// whatever the buffer holds.
		return this.sv.currentDatabase.getDatabaseId();
	}
	
	public int decodeObjRefSegmentId(byte[] buffer, int offset)
	{
		return 0;
	}
	
	public int decodeObjRefTypeCode(byte[] buffer, int offset)
	{
		// An immediate keeps its type code in byte 3 alone, masked to 0-255 because Java bytes are
		// signed; an object reference's code spans bytes 3-5.
		if (isImmediateObject(buffer, offset)) {
			byte b = ObjectAccess.decodeByte(buffer, offset + immTypeCodeOffset);
            return ((int) b) & immTypeCodeMask;
        }
        else {
            return ObjectAccess.decode3ByteInt(buffer, offset + typeCodeOffset) & typeCodeMask;
        }
    }

	public int decodeObjRefArrayElementCount(byte[] buffer, int offset)
	{
		// The mask undoes sign extension, so a stored 0xffff reads as 65535 rather than -1 and
		// matches countMax.
		int count = ObjectAccess.decodeShort(buffer, offset + countOffset) & countMask;
		
		// the stored count saturates; the real count is kept in the object table
		if (count == countMax)
			count = objectTable.getArrayElementCount(decodeObjRefLocation(buffer, offset), decodeObjRefTypeCode(buffer, offset));
			
		return count;
	}
	
	public boolean decodeImmBooleanRef(byte[] buffer, int offset)
	{
		return ObjectAccess.decodeBoolean(buffer, offset + immRefBooleanOffset);
	}
	
	public byte decodeImmByteRef(byte[] buffer, int offset)
	{
		return ObjectAccess.decodeByte(buffer, offset + immRefByteOffset);
	}
	
	public int decodeImmIntegerRef(byte[] buffer, int offset)
	{
		return ObjectAccess.decodeInt(buffer, offset + immRefIntOffset);
	}
	
	public short decodeImmShortRef(byte[] buffer, int offset)
	{
		return ObjectAccess.decodeShort(buffer,  offset + immRefShortOffset);
	}
	public char decodeImmCharRef(byte[] buffer, int offset)
	{
		return decodeChar(buffer,  offset + immRefCharOffset);
	}
	
	public float decodeImmFloatRef(byte[] buffer, int offset)
	{
		return ObjectAccess.decodeFloat(buffer, offset + immRefFloatOffset);
	}
	
	public long decodeImmLongRef(byte[] buffer, int offset)
	{
		// Only a null buffer gets a result, 0; any real buffer throws, because a long at offset 0
		// would cover the marker bytes.
		if (buffer != null)
			throw new FatalInternalException("Long immediate values are impossible.");

		return 0L;
	}
	
	public double decodeImmDoubleRef(byte[] buffer, int offset)
    {
		if (buffer != null)
			throw new FatalInternalException("Double immediate values are impossible.");

		return 0.0;
	}

    
	public void encodeNull(byte[] buffer, int offset)
	{
		// Null is four 0xff bytes; bytes 4-7 are not written, since isNull reads only bytes 0-3.
		buffer[offset++] = (byte) -1;
		buffer[offset++] = (byte) -1;
		buffer[offset++] = (byte) -1;
		buffer[offset]   = (byte) -1;
	}
	
	public void encodeObjRef(byte[] buffer, int offset, ObjectReference or)
	{
		ObjectAccess.encode3ByteInt(buffer, offset + OIDOffset, or.getLocation());
		ObjectAccess.encode3ByteInt(buffer, offset + typeCodeOffset, or.getAFTypeCode());
		int count = or.getArrayElementCount();
		
		// E.g. a count of 70000 is stored as 65535, and decoding then fetches 70000 from the
		// object table by location and type code.
		if (count > countMax)
			count = countMax;
		
		ObjectAccess.encodeShort(buffer,  offset + countOffset, (short) count);
	}
	
	public void encodeImmBooleanRef(byte[] buffer, int offset, boolean value)
	{
		// The marker int fills bytes 0-3, including the immediate type code in byte 3; the boolean
		// then goes into byte 7.
		ObjectAccess.encodeInt(buffer, offset, -245);
		ObjectAccess.encodeBoolean(buffer, offset + immRefBooleanOffset, value);
	}
	
	public void encodeImmByteRef(byte[] buffer, int offset, byte value)
	{
		/* Encode the value as a single byte so that the discriminator
		 * bytes at the beginning of the reference are not overwritten.
		 */
		ObjectAccess.encodeInt(buffer, offset, -254);
		ObjectAccess.encodeByte(buffer, offset + immRefByteOffset, value);

	}

	public void encodeImmIntegerRef(byte[] buffer, int offset, int value)
	{
		ObjectAccess.encodeInt(buffer, offset, -250);
		// The int lands in bytes 4-7, just after the marker, so the two writes do not overlap.
		ObjectAccess.encodeInt(buffer, offset + immRefIntOffset, value);
	}

	public void encodeImmLongRef(byte[] buffer, int offset, long value)
	{
		// Always throws; a long cannot be stored as an immediate in this format.
		throw new FatalInternalException("Immediate OOP encoding of a long cannot be supported.");
	}
	
	public void encodeImmShortRef(byte[] buffer, int offset, short value)
	{
		ObjectAccess.encodeInt(buffer, offset, -252);
		ObjectAccess.encodeShort(buffer, offset + immRefShortOffset, value);
	}

	public void encodeImmCharRef(byte[] buffer, int offset, char value)
	{
		ObjectAccess.encodeInt(buffer, offset, -244);
		ObjectAccess.encodeChar(buffer, offset + immRefCharOffset, value);
	}
	
	public void encodeImmFloatRef(byte[] buffer, int offset, float value)
	{
		ObjectAccess.encodeInt(buffer, offset, -243);
		ObjectAccess.encodeFloat(buffer, offset + immRefFloatOffset, value);
	}
	
	public void encodeImmDoubleRef(byte[] buffer, int offset, double value)
	{
		throw new FatalInternalException("Immediate OOP encoding of a long cannot be supported.");
	}

	public boolean isNull(byte[] buffer, int offset)
	{
		// The bytes are promoted to int with sign extension, so the AND is -1 only when all four
		// are 0xff; e.g. ff ff ff 00 gives 0 and is not null.
		if ((buffer[offset] & buffer[offset+1] & buffer[offset+2] & buffer[offset+3]) != -1)
			return false;
		return true;
	}

	public boolean isImmediateObject(byte[] buffer, int offset)
	{
		// A fourth byte other than 0xff separates an immediate from null, so isNull and this test
		// never both hold for the same bytes.
		if ((buffer[offset] & buffer[offset+1] & buffer[offset+2]) == -1 && buffer[offset+3] != -1)
			return true;

		return false;
	}


	public boolean isImmRefEncodable(int typeCode)
	{
		// Only type codes 1-6 and 11-13 may be stored inline.
		if ((typeCode >= 1 && typeCode <= 6) ||
			(typeCode >= 11 && typeCode <= 13))
			return true;

		return false;
	}

	static boolean isObject(int oid)
	{
		// 0xffffff is what decodeObjRefLocation returns for null and immediate references, whose
		// bytes 0-2 are all 0xff, so it never names a stored object.
		if (oid == (0xffffff))
			return false;
		else
			return true;
	}
    
    public void setObjectTable(ObjectTable objectTable)
    {
    	// Must be set before decodeObjRefArrayElementCount meets a saturated count, because that
    	// path reads this field.
    	this.objectTable = objectTable;	
    }

}
