package COM.zenvenix.imp;

import COM.zenvenix.FatalInternalException;

import java.util.NoSuchElementException;

/**
 * Base class for reading and writing LinearRep encoded objects, with support
 * for immediate object references.  Also defines constants needed for various encodings.  
 ***************************************************************************************
 */
public abstract class ObjectAccess implements TypeCodeConstants {

  /**
    *  The byte size of the java primitive byte type (1 byte)
    */
  public static final byte byteSize = 1;
  /**
    *  The byte size of the java primitive char type (2 bytes)
    */
  public static final byte charSize = 2;
  /**
    *  The byte size of the java primitive short type (2 bytes)
    */
  public static final byte shortSize = 2;
  /**
    *  The byte size of the java primitive int type (4 bytes)
    */
  public static final byte intSize = 4;
  /**
    *  The byte size of the java primitive long type (8 bytes)
    */
  public static final byte longSize = 8;
  /**
    *  The byte size of the java primitive float type (4 bytes)
    */
  public static final byte floatSize = 4;
  /**
    *  The byte size of the java primitive double type (8 bytes)
    */
  public static final byte doubleSize = 8;
  /**
    *  The byte size of the java primitive boolean type (1 byte)
    */
  public static final byte booleanSize = 1;

  public static final byte lazyReferenceSize = 4;

  /**
   * This is Integer.MIN_VALUE. It is written as the four big-endian bytes 80 00 00 00 in a
   * lazyReferenceSize slot.
   */
  public static final int nullLazyReference = 0x80000000;

  // Size in bytes of an encoded object reference
  public byte referenceSize;

  /**
   * Number of bytes needed to encode the first length chars of string
   * in the UTF8 form written by encodeString.
   */
  public static int UTF8Length ( char[] string, int length ) {
    // Counts the same bytes encodeString writes, so the two must change together. Char 0 counts as
    // two bytes, not one. Example: 'A', 'é' (0x00E9) and 0x4E2D give 1 + 2 + 3 = 6.
    int utfLength = 0;
    for ( int i = 0; i < length; i++ ) {
      char value = string [ i ] ;
      if ( ( value >= 0x0001 ) && ( value <= 0x007F ) )
        utfLength++;
      else
        utfLength += ( value > 0x07FF ) ? 3 : 2;
    }
    return utfLength;
  }

  public int arrayElementSize (int typeCode) {
    // The low 16 bits hold the base type code. Bits 16..21 hold an array count.
    int type = typeCode & 0xFFFF;   
    // primitive type codes are 1..15; everything else is stored as a reference
    if ((type <= 0) || (type > 15)) {
      return referenceSize;
    } else {
      // Only a primitive base type with array count exactly 1 is stored inline at its primitive
      // size. A count of 0, or 2 and above, gives reference-sized elements. Example: count 2 over
      // a primitive type gives referenceSize.
      int arrayCount = (typeCode >>> 16) & 0x3F;      
      return (arrayCount == 1) ? 
        Utilities.primitiveLinearRepSize(type) : referenceSize ;
    }
  }


  /**
  * Decode a 3 byte big-endian integer into an int.  The high order byte is sign-extended.
  */
  public static int decode3ByteInt ( byte[] rep, int offset) {
    // The first byte is not masked, so its sign spreads into the top byte. Example: FF FF FE
    // decodes to -2. encode3ByteInt drops the top byte, so only values in -2^23..2^23-1 come back
    // unchanged.
    return (((int)rep[offset]<<16) | ((int)rep[offset+1]&0xff)<<8 | ((int) rep[offset+2]&0xff)) ;
  }

  /**
   * Dispatches on the runtime component type. Anything that is not one of the eight primitives,
   * nested arrays included, is handled as an array of object references.
   */
  void decodeArrayContents ( GenericObject object, int offset, Object array ) {
    Class elementClass = array.getClass().getComponentType() ;
    if (elementClass == byte.class) {
      decodeByteArray(object,offset,(byte[])array);
    } else if (elementClass == char.class) {
      decodeCharArray(object,offset,(char[])array);
    } else if (elementClass == short.class) {
      decodeShortArray(object,offset,(short[])array);
    } else if (elementClass == int.class) {
      decodeIntArray(object,offset,(int[])array);
    } else if (elementClass == long.class) {
      decodeLongArray(object,offset,(long[])array);
    } else if (elementClass == float.class) {
      decodeFloatArray(object,offset,(float[])array);
    } else if (elementClass == double.class) {
      decodeDoubleArray(object,offset,(double[])array);
    } else if (elementClass == boolean.class) {
      decodeBooleanArray(object,offset,(boolean[])array);
    } else {
      decodeObjectReferenceArray(object,offset,(Object[])array);
    }
  }

  /**
   * Shorthand for array contents that start at the beginning of object.rep.
   */
  void decodeArrayContents ( GenericObject object, Object array ) {
    decodeArrayContents ( object, 0, array ) ;
  }

  /*
  * Decode a boolean.
    *
    ***************************************************************************************
    */
  public static boolean decodeBoolean ( byte[] rep, int offset) { 
    // Any nonzero byte reads as true. encodeBoolean only ever writes 0 or 1.
    return (rep[offset] == 0) ? false : true ;
  }
  /**
   * Element 0 is always filled last, after elements 1..l-1, and every decode*Array method keeps
   * this same order. An empty array returns before rep is touched, so a zero-length array may sit
   * at an offset with no bytes behind it.
   */
  private static void decodeBooleanArray(GenericObject object,int offset,boolean[] array) {
    int l = array.length;

    if (l==0) return;

    byte[] rep = object.rep;
    int i=1,intermediateOffset=offset,inputOffset=offset+1;
    for (;i < l; i++) {
      array[i] = (rep[inputOffset++] == 0) ? false : true ;
    }
    array[0] = (rep[intermediateOffset] == 0) ? false : true ;
  }
 
  /*
  * Decode a byte.
    *
    ***************************************************************************************
    */
  public static byte decodeByte ( byte[] rep, int offset) { 
    return rep[offset] ;
  } 
  /**
   * Same order as the other array decoders: bytes offset+1.. are copied into elements 1..n-1
   * first, then element 0 is taken from offset. The early return keeps arraycopy from being asked
   * for length -1.
   */
  private static void decodeByteArray(GenericObject object,int offset,byte[] array) {
    if (array.length==0) return;
    System.arraycopy(object.rep,offset+1,array,1,array.length-1);
    array[0] = object.rep[offset];
  }
   

  /*
  * Decode a char.
    *
    ***************************************************************************************
    */
  public static char decodeChar ( byte[] rep, int offset) { 
    // Big-endian, high byte first. The short cast keeps the low 16 bits; the char cast then reads
    // them as unsigned.
    return (char)(short)((rep[offset]<<8) | (rep[offset+1]&0xff));
  }
  private static void decodeCharArray(GenericObject object,int offset,char[] array) {
      
    int l = array.length;

    if (l==0) return;

    byte[] rep = object.rep;
    int i=1,intermediateOffset=offset,inputOffset=offset+2;
    for (;i < l; i++){
        array[i] = (char)(short) ((rep[inputOffset] << 8) | (rep[inputOffset+1]&0xFF)) ;
        inputOffset+=2;
    }
    array[0] = (char)(short) ((rep[intermediateOffset] << 8) | (rep[intermediateOffset+1] & 0xFF)) ;

  }

  

  /*
  * Decode a double.
    *
    ***************************************************************************************
    */
  public static double decodeDouble ( byte[] rep, int offset) { 
    // Same layout as decodeLong: high word first, and the low word masked so its sign does not
    // spill into the high word.
    return Double.longBitsToDouble( 
           (((long)decodeInt(rep,offset))<<32) | (0xFFFFFFFFL&decodeInt(rep,offset+4))) ;
  }
  private static void decodeDoubleArray(GenericObject object,int offset,double[] array) {
    int l = array.length;

    if (l==0) return;

    byte[] rep = object.rep;
    int i=1,intermediateOffset=offset,inputOffset=offset+8;
    for (;i < l; i++) {
        array[i] = decodeDouble(rep,inputOffset);
        inputOffset+=8;
    }
    array[0] = decodeDouble(rep,intermediateOffset);
  }

  /*
  * Decode a float.
    *
    ***************************************************************************************
    */
  public static float decodeFloat ( byte[] rep, int offset) { 
    return Float.intBitsToFloat(decodeInt(rep,offset)) ; 
  }
  private static void decodeFloatArray(GenericObject object,int offset,float[] array) {
   
    int l = array.length;

    if (l==0) return;

    byte[] rep = object.rep;

    int i=1,intermediateOffset=offset,inputOffset=offset+4;
    for (;i < l; i++) {
       array[i] = decodeFloat(rep,inputOffset);
       inputOffset+=4;
    }
    array[0] = decodeFloat(rep,intermediateOffset);
  }

  /*
  * Decode an ImmutableBoolean into a primitive boolean.
    *
    ***************************************************************************************
    */
  public abstract boolean decodeImmBooleanRef   ( byte[] rep, int offset) ;

  /*
  * Decode an ImmutableByte into a primitive byte.
    *
    ***************************************************************************************
    */
  public abstract byte decodeImmByteRef      ( byte[] rep, int offset) ;

  /*
  * Decode an ImmutableChar into a primitive char.
    *
    ***************************************************************************************
    */
  public abstract char decodeImmCharRef      ( byte[] rep, int offset) ;


  /*
  * Decode an ImmutableDouble into a primitive double.
    *
    ***************************************************************************************
    */
  public abstract double decodeImmDoubleRef   ( byte[] rep, int offset) ;

  /*
  * Decode an ImmutableFloat into a primitive float.
    *
    ***************************************************************************************
    */
  public abstract float decodeImmFloatRef    ( byte[] rep, int offset) ;

  /*
  * Decode an ImmutableInteger into a primitive int.
    *
    ***************************************************************************************
    */
  public abstract int decodeImmIntegerRef  ( byte[] rep, int offset) ;

  /*
  * Decode an ImmutableLong into a primitive long.
    *
    ***************************************************************************************
    */
  public abstract long decodeImmLongRef     ( byte[] rep, int offset) ;

  /*
  * Decode an ImmutableShort into a primitive short.
    *
    ***************************************************************************************
    */
  public abstract short decodeImmShortRef    ( byte[] rep, int offset) ;

  /*
  * Decode a 4 byte integer.
    *
    ***************************************************************************************
    */
  public static int decodeInt(byte[] rep, int offset) {
    // The first byte needs no mask: shifting it left by 24 pushes its sign-extension bits out of
    // the int.
    return  rep[offset] << 24 | 
           (rep[offset+1] & 0xFF) << 16 | 
           (rep[offset+2] & 0xFF) << 8  | 
            rep[offset+3] & 0xFF ;
  }
  private static void decodeIntArray(GenericObject object,int offset,int[] array) {
     
    int l = array.length;

    if (l==0) return;

    byte[] rep = object.rep;

    int i=1,intermediateOffset=offset,inputOffset=offset+4;
    for (;i < l; i++) {
       array[i] = decodeInt(rep,inputOffset);
       inputOffset += 4;
    }
    array[0] = decodeInt(rep,intermediateOffset);
  }

  /*
  * Decode a long.
    *
    ***************************************************************************************
    */
  public static long decodeLong(byte[] rep, int offset) {
    // The low word is masked with 0xFFFFFFFFL. Without the mask a negative low int would
    // sign-extend and overwrite the high 32 bits with ones.
    return ( ((long)decodeInt(rep,offset))<<32) | 
          (0xFFFFFFFFL&decodeInt(rep,offset+4));
  }
  private static void decodeLongArray(GenericObject object,int offset,long[] array) {
   
    int l = array.length;

    if (l==0) return;

    byte[] rep = object.rep;

    int i=1,intermediateOffset=offset,inputOffset=offset+8;
     for (;i < l; i++) {
        array[i] = ((long) decodeInt(rep,inputOffset) << 32) |
                   (0xFFFFFFFFL & decodeInt(rep, inputOffset+4));
        inputOffset += 8;
     }
     array[0] = ((long) decodeInt(rep,intermediateOffset) << 32) |
                (0xFFFFFFFFL & decodeInt(rep, intermediateOffset+4));
  }

  /**
    * Return the number of array elements encoded in this linear rep Object Reference.
  */
  public abstract int decodeObjRefArrayElementCount (byte[] rep, int offset) ;

  /**
    * Return the database id encoded in this linear rep Object Reference.
    *
    * @return The database id
    ***************************************************************************************
    */
  public abstract int decodeObjRefDatabaseId (byte[] rep, int offset) ;

  /**
    * Decode the location encoded in this linear rep Object Reference.
    *
    * @return The location of the referenced object
    ***************************************************************************************
    */
  public abstract int decodeObjRefLocation   (byte[] rep, int offset) ;

  /**
    * Decode the segment id encoded in this linear rep Object Reference.
    *
    * @return The segment id
    ***************************************************************************************
    */
  public abstract int decodeObjRefSegmentId (byte[] rep, int offset) ;


  public abstract int decodeObjRefTypeCode (byte[] rep, int offset) ;

  /**
   * assureCurrent runs before the empty check, so even an empty reference array needs a current
   * ObjectManager. Each slot takes referenceSize bytes.
   */
  private void decodeObjectReferenceArray(GenericObject object,int offset,Object[] array) {
    ObjectManager manager = ObjectManager.assureCurrent() ;
    int l = array.length;

    if (l==0) return;

    byte[] rep = object.rep;

    int i=1,intermediateOffset=offset,inputOffset=offset+referenceSize;
    for (;i < l; i++) {
       array[i] = manager.getJavaReference(rep,inputOffset);
       inputOffset += referenceSize ;
    }
    // Same order as the primitive decoders: the reference at offset is resolved last.
    array[0] = manager.getJavaReference(rep,intermediateOffset);
  }

  /*
  * Decode a short.
    *
    ***************************************************************************************
    */
  public static short decodeShort(byte[] rep, int offset) {
    return (short)((rep[offset]<<8) | (rep[offset+1]&0xff));
  }
  private static void decodeShortArray(GenericObject object,int offset,short[] array) {

    int l = array.length;

    if (l==0) return;

    byte[] rep = object.rep;

    int i=1,intermediateOffset=offset,inputOffset=offset+2;
    for (;i < l; i++) {
      array[i] = (short) ((rep[inputOffset] << 8) | 
                           (rep[inputOffset + 1] & 0xFF)) ;
      inputOffset+=2;
    }
    array[0] = (short) ((rep[intermediateOffset] << 8) | (rep[intermediateOffset + 1] & 0xFF)) ;
   
  }

  /**
   * Each input byte yields at most one char, so converter needs room for at least length chars.
   * The result holds only the first i chars decoded; the rest of converter is left as it was.
   */
  public static String decodeString ( byte
      [] rep, int offset, int length, char[]
      converter ) {
    int value;
    int v1;
    int endOffset = offset + length;
    int i=0;
    for (; offset < endOffset; i++){
      value = rep[offset++] & 0xFF;
      if ((value&0x80)==0) {
        converter[i] = (char)(value&0x7F);
        continue;
      }
      // The high nibble of the lead byte selects the form: 0..7 (handled above) is one byte,
      // 12..13 is two, 14 is three. 8..11 is a stray trailer byte, and 15 would start a four-byte
      // form, which is never decoded.
      switch (value>>>4){
        case 12 : case 13:
          // Checked before the trailer is read, so a string cut off inside a character fails here
          // instead of reading past offset + length.
          if (offset>=endOffset)
            throw new FatalInternalException("Invalid UTF8 encoding.  Encountered a truncated utf8 string.");
          v1 = rep[offset++]&0xff ;
          if ((v1 & 0xc0)!=0x80) 
            throw new FatalInternalException( "Invalid UTF8 encoding.  Incorrect trailer byte encoding." );
          // Worked example: C3 A9 gives (0xC3 % 32) * 64 + (0xA9 & 0x3F) = 3 * 64 + 41 = 233,
          // which is 'é'.
          converter[i] = (char)(((value%32)*64) + (v1 & 0x3F)); //32 = 2^5, 64 = 2^6
          break;
        case 14: 
          if ((offset + 1)>=endOffset)
            throw new FatalInternalException("Invalid UTF8 encoding");
          v1 = rep[offset++] & 0xff;
          int v2 = rep[offset++] & 0xFF;
          if (((v1 & 0xc0)!=0x80) || ((v2 & 0xC0)!=0x80)) 
            throw new FatalInternalException( "Invalid UTF8 encoding.  Incorrect trailer byte encoding." );

          // value % 32 keeps the lead byte's low four bits here, because bit 4 is clear in every
          // lead byte from 0xE0 to 0xEF. Those bits are weighted 4096 = 2^12.
          converter[i] = (char)( ( (value%32) *4096) + ( ((v1 & 0x3F) * 64) + (v2 & 0x3F) ) );
          break;
        case 11 : case 10: case 9 : case 8:
          throw new FatalInternalException("Invalid UTF8 encoding.  Out of sequence trailer byte encountered.");  
        default :
          throw new FatalInternalException("Invalid UTF8 encoding. A byte encoding exceeding three bytes was detected.");
      }
    }
    return new String(converter,0,i);
  }

  /**
   * Reads one char in the same encoding as decodeString, pulling bytes from the iterator instead
   * of from an offset range. A NoSuchElementException from the iterator in the middle of a
   * character is rethrown as FatalInternalException.
   */
  public static char decodeUTF8Bytes ( ByteIterator rep ) {
    int value ;
    value = rep.next() & 0xFF;

    if ((value&0x80)==0) 
      return (char)(value&0x7F);

    switch (value>>>4){
      case 12 : case 13:
        try {
          int v2 = rep.next() & 0xff ;
          if ((v2 & 0xc0)!=0x80) 
            throw new FatalInternalException( "Invalid UTF8 encoding.  Incorrect trailer byte encoding." );
          return (char)(((value % 32)*64) + (v2 & 0x3F)); //32 = 2^5, 64 = 2^6
        } catch (NoSuchElementException ex){
          throw new FatalInternalException("Invalid UTF8 encoding.  Encountered a truncated utf8 string.");
        }
      case 14: 
        try {
          int v1 = rep.next() & 0xff;
          int v2 = rep.next() & 0xFF;
          if (((v1 & 0xc0)!=0x80) || ((v2 & 0xC0)!=0x80)) 
            throw new FatalInternalException( "Invalid UTF8 encoding.  Incorrect trailer byte encoding." );

          return   (char)( ((value % 32) *4096) + ( ((v1 & 0x3F) * 64) + (v2 & 0x3F) ) );
        } catch (NoSuchElementException ex){
          throw new FatalInternalException("Invalid UTF8 encoding");
        }
      case 11 : case 10: case 9 : case 8:
        throw new FatalInternalException("Invalid UTF8 encoding.  Out of sequence trailer byte encountered.");  
      default :
        throw new FatalInternalException("Invalid UTF8 encoding. A byte encoding exceeding three bytes was detected.");
    }
  }

  /**
    * Checks if a linear rep Object Reference points to an immediate reference.
    * @return true if it is an immediate reference, otherwise false
    ***************************************************************************************
    */
  public abstract boolean isImmediateObject ( byte[] rep, int offset) ;

  /**
    * Check if a linear rep Object Reference is a null reference.
    * @return true if it is a null reference
    ***************************************************************************************
    */
  public abstract boolean isNull            ( byte[] rep, int offset) ;

  /**
   * Reads all four bytes of the lazy slot, so it only matches a slot written by encodeLazyNull.
   */
  public boolean isLazyNull ( byte[] rep, int offset ) {
    return ( decodeInt( rep, offset ) == nullLazyReference );
  }


  /**
    * Check if a linear rep Object Reference is a raw location.
    *
    * @param rep The byte[] containing the representation, must not be null
    * @return true if the reference's type code marks a raw location
    ***************************************************************************************
    */
  public boolean isRawLocation ( byte[] rep, int offset ){
    // A raw location is recognised only by the type code being exactly 16, a value outside the
    // primitive range 1..15 used in arrayElementSize.
    return (decodeObjRefTypeCode ( rep, offset ) == 16);
  }

  /*
  * Encode the low 3 bytes of an int, high order byte first.
    ***************************************************************************************
    */
  public static void encode3ByteInt ( byte[] rep, int offset, int value) {
    // The top 8 bits are dropped without any check. See decode3ByteInt for the range that
    // round-trips.
    rep[offset++] = (byte)(value >>> 16) ;
    rep[offset++] = (byte)(value >>> 8);
    rep[offset] = (byte)value ;
  }

  /**
   * Must stay in step with decodeArrayContents: the same component type must go to the matching
   * encoder, and each element takes the same width on both sides.
   */
  void encodeArrayContents ( GenericObject object, int offset, Object array ) {
    Class elementClass = array.getClass().getComponentType() ;
    if (elementClass == byte.class) {
      encodeByteArray(object,offset,(byte[])array);
    } else if (elementClass == char.class) {
      encodeCharArray(object,offset,(char[])array);
    } else if (elementClass == short.class) {
      encodeShortArray(object,offset,(short[])array);
    } else if (elementClass == int.class) {
      encodeIntArray(object,offset,(int[])array);
    } else if (elementClass == long.class) {
      encodeLongArray(object,offset,(long[])array);
    } else if (elementClass == float.class) {
      encodeFloatArray(object,offset,(float[])array);
    } else if (elementClass == double.class) {
      encodeDoubleArray(object,offset,(double[])array);
    } else if (elementClass == boolean.class) {
      encodeBooleanArray(object,offset,(boolean[])array);
    } else {
      encodeObjectReferenceArray(object,offset,(Object[])array);
    }
  }

  /**
   * Shorthand for array contents that start at the beginning of object.rep.
   */
  void encodeArrayContents ( GenericObject object, Object array ) {
    encodeArrayContents ( object, 0, array ) ;
  }

  /*
  * Encode a boolean.
    *
    ***************************************************************************************
    */

  public static void encodeBoolean ( byte[] rep, int offset, boolean value) {
    rep[offset] = (value) ? (byte)1 : (byte)0;
  }
  private static void encodeBooleanArray (GenericObject object,
                                         int offset, boolean[] array) {
    int l = array.length;
    byte[] rep = object.rep;
    for (int i=0;i < l; i++, offset++) {
      rep[offset] = (array[i]) ? (byte)1 : (byte)0 ; 
    }
  }

  /*
  * Encode a byte.
    *
    ***************************************************************************************
    */
  public static void encodeByte ( byte[] rep, int offset, byte value) {
    rep[offset] = value ;
  }
  private static void encodeByteArray (GenericObject object,
                                         int offset, byte[] array) {
   
    // Unlike decodeByteArray, this copies all bytes in one call. A zero-length array copies
    // nothing.
    System.arraycopy(array,0,object.rep,offset,array.length); 
  }
   

  /*
  * Encode a char.
    *
    ***************************************************************************************
    */
  public static void encodeChar ( byte[] rep, int offset, char value) {
    // After the short is widened and shifted right by 8, the byte cast keeps bits 8..15, the high
    // byte, whatever the sign.
    rep[offset++] = (byte)((short)value >>> 8);
    rep[offset] = (byte)((short)value);
  }
  private static void encodeCharArray (GenericObject object,
                                         int offset, char[] array) {
   
    int l = array.length;
    byte[] rep = object.rep;
    for (int i=0;i < l; i++) {
      char value = array[i] ;
      rep[offset] = (byte)((short) value >>> 8);
      rep[offset+1] = (byte)((short)value);
      offset +=2;
    }
  }

  /*
  * Encode a double.
    *
    ***************************************************************************************
    */
  public static void encodeDouble ( byte[] rep, int offset, double value) {
    // doubleToLongBits folds every NaN into one canonical NaN, so NaN payload bits are not kept
    // through encode and decode.
    long longBits = Double.doubleToLongBits(value);
    encodeInt(rep, offset,(int)(longBits>>>32));
    encodeInt(rep, offset+4,(int)longBits);
  }
  private static void encodeDoubleArray (GenericObject object,
                                         int offset, double[] array) {
   
    int l = array.length;
    byte[] rep = object.rep;
    for (int i=0;i < l; i++) {
      long longBits = Double.doubleToLongBits(array[i]);
      encodeInt(rep, offset,(int)(longBits>>>32));
      encodeInt(rep, offset+4,(int)longBits);
      offset+=8;
    }
  }

  /*
  * Encode a float.
    *
    ***************************************************************************************
    */
  public static void encodeFloat ( byte[] rep, int offset, float value) {
    encodeInt(rep, offset,Float.floatToIntBits(value));
  }
  private static void encodeFloatArray (GenericObject object,
                                         int offset, float[] array) {
    
    int l = array.length;
    byte[] rep = object.rep;
    for (int i=0;i < l; i++) {
      encodeFloat(rep,offset,array[i]);
      offset +=4;
    }
  }

  /*
  * encode an ObjectReference image of ImmutableBoolean from a primitive boolean
    *
    ***************************************************************************************
    */
  public abstract void encodeImmBooleanRef   ( byte[] rep, int offset, boolean     value) ;

  /*
  * encode an ObjectReference image of ImmutableByte from a primitive byte
    *
    ***************************************************************************************
    */
  public abstract void encodeImmByteRef      ( byte[] rep, int offset, byte     value) ;

  /*
  * encode an ObjectReference image of ImmutableChar from a primitive char
    *
    ***************************************************************************************
    */
  public abstract void encodeImmCharRef      ( byte[] rep, int offset, char     value) ;


  /*
  * encode an ObjectReference image of ImmutableDouble from a primitive double
    *
    ***************************************************************************************
    */
  public abstract void encodeImmDoubleRef   ( byte[] rep, int offset, double     value) ;

  /*
  * encode an ObjectReference image of ImmutableFloat from a primitive float
    *
    ***************************************************************************************
    */
  public abstract void encodeImmFloatRef    ( byte[] rep, int offset, float     value) ;

  /*
  * encode an ObjectReference image of ImmutableInteger from a primitive int
    *
    ***************************************************************************************
    */
  public abstract void encodeImmIntegerRef  ( byte[] rep, int offset, int     value) ;

  /*
  * encode an ObjectReference image of ImmutableLong from a primitive long
    *
    ***************************************************************************************
    */
  public abstract void encodeImmLongRef     ( byte[] rep, int offset, long     value) ;

  /*
  * encode an ObjectReference image of ImmutableShort from a primitive short
    *
    ***************************************************************************************
    */
  public abstract void encodeImmShortRef    ( byte[] rep, int offset, short     value) ;
  
  /*
  * Encode a 4 byte integer.
    ***************************************************************************************
    */
  public static void encodeInt( byte[] rep, int offset, int value) {
    rep[offset++] = (byte)(value >>> 24) ;
    rep[offset++] = (byte)(value >>> 16) ;
    rep[offset++] = (byte)(value >>> 8);
    rep[offset] = (byte)value ;
  }
  private static void encodeIntArray (GenericObject object,
                                         int offset, int[] array) {
    int l = array.length;
    byte[] rep = object.rep;
    for (int i=0;i < l; i++) {
      encodeInt(rep,offset,array[i]);
      offset +=4;
    }
  }
 

  /**
   * Writes the same four bytes as encodeInt(rep, offset, -1).
   */
  protected static void encodeIntMinusOne( byte[] rep, 
                    int offset) {
    rep[offset + 3] = (byte) 0xFF;
    rep[offset + 2] = (byte) 0xFF;
    rep[offset + 1] = (byte) 0xFF;
    rep[offset]     = (byte) 0xFF;
  }


  /**
   * Writes the same four bytes as encodeInt(rep, offset, 0).
   */
  protected static void encodeIntZero( byte[] rep, 
                    int offset) {
    rep[offset + 3] = (byte) 0;    
    rep[offset + 2] = (byte) 0;     
    rep[offset + 1] = (byte) 0;    
    rep[offset] = (byte) 0;    
  }

  public void encodeLazyNull ( byte[] rep, int offset ) {
    encodeInt( rep, offset, nullLazyReference );
  }

  /*
  * Encode a long.
    *
    ***************************************************************************************
    */
  public static void encodeLong(byte[] rep, int offset, long value) {
    encodeInt(rep,offset  , (int)(value >>>32)) ;
    encodeInt(rep,offset+4, (int)value) ;
  }
  private static void encodeLongArray (GenericObject object,
                                          int offset, long[] array) {
   
    int l = array.length;
    byte[] rep = object.rep;
    for (int i=0;i < l; i++) {
      long value = array[i] ;
      encodeInt(rep,offset  , (int)(value >>>32)) ;
      encodeInt(rep,offset+4, (int)value) ;
      offset += 8;
    }
  }
 
  /*
  * Encode a null reference
    ***************************************************************************************
    */
  public abstract void encodeNull   ( byte[] rep, int offset);

  /**
    * Encode an ODI Object Reference into rep at offset, given an ObjectReference instance.
    *
    * @param rep                The bytes into which the encoded value is written.
    * @param offset             The byte position for the beginning of the encoded value
    * @param reference          The ObjectReference instance being encoded.
    ***************************************************************************************
    */
  public abstract void encodeObjRef (byte[] rep, int offset, ObjectReference reference);

  /**
   * Every element is written with the database and segment ids of the owning object. object.objRef
   * is read even when the array is empty.
   */
  private void encodeObjectReferenceArray (GenericObject object,
                                      int offset, Object[] array) {
   
    ObjectManager manager = ObjectManager.assureCurrent() ;

    int databaseId = object.objRef.getDatabaseId() ;
    int segmentId = object.objRef.getSegmentId() ;
    
    int l = array.length;
    byte[] rep = object.rep;
    for (int i=0;i < l; i++) {
      manager.putJavaReference(rep,offset,array[i],databaseId,segmentId);
      offset += referenceSize ;
    }
  }
  /*
  * Encode a short.
    *
    ***************************************************************************************
    */
  public static void encodeShort(byte[] rep, int offset, short value) {
    rep[offset++] = (byte)(value >>> 8);
    rep[offset] = (byte)value;
  }
  private static void  encodeShortArray (GenericObject object,
                                          int offset, short[] array) {
    int l = array.length;
    byte[] rep = object.rep;
    for (int i=0;i < l; i++) {
      short value = array[i] ;
      rep[offset] = (byte)(value >>> 8);
      rep[offset+1] = (byte)value;
      offset +=2;
    }
  }

  public static void encodeString ( byte[] rep, int offset, char[] string,
                   int length ) {
    char value;
    for ( int i = 0; i < length; i++ ) {
      value = string [ i ] ;
      // Char 0 fails the first test and gets the two-byte form C0 80, so the output never holds a
      // zero byte. Chars above 0x07FF, surrogates included, each take three bytes. rep must hold
      // UTF8Length(string, length) bytes from offset; nothing here checks that.
      if ( ( value >= 0x0001 ) && ( value <= 0x007F ) )
        rep[offset++] = (byte)value;
      else if ( value > 0x07FF ) {
        rep[offset++] = (byte)(0xE0 | ((value >>12) & 0x0F));
        rep[offset++] = (byte)(0x80 | ((value >>6) & 0x3F));
        rep[offset++] = (byte)(0x80 | (value & 0x3F));
      }
      else {
        rep[offset++] = (byte)(0xC0 | ((value >>6) & 0x1F));
        rep[offset++] = (byte)(0x80 | (value & 0x3F));
      }
    }
  }

  /**
   * Whether values of the given type code can be encoded as immediate references.
   */ 

  public abstract boolean isImmRefEncodable(int typeCode) ;

}
