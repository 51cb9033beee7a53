/*
 * Integer codes that tag stored values: fancy-type codes (FTC_) and value-type codes (VTC_), two
 * name tables indexed by those codes, and the value 200 where user types begin. Both families give
 * the same numbers to the same names, so a primitive code, its wrapper code and its value-type
 * code line up by arithmetic, and the two tables turn built-in codes back into Java type or class
 * names.
 */
package COM.zenvenix.imp;

// NOTE:  Anywhere these codes are used, they should always be called
// out as "fancy-type code" and "value-type code", not just "type code".
// If this can't be done, one of the names should be "typeTypeCode" always
// and "valueTypeCode" always.
public interface TypeCodeConstants {
    // Constants for TypeCode
    static final int FTC_null = 0;
    /**
     * Sized integers come in pairs for widths of 1, 2, 4, 8 and 16 bytes, with the unsigned code
     * odd and the signed code even, so os4s is 6.
     */
    static final int FTC_os1u = 1;
    static final int FTC_os1s = 2;
    static final int FTC_os2u = 3;
    static final int FTC_os2s = 4;
    static final int FTC_os4u = 5;
    static final int FTC_os4s = 6;
    static final int FTC_os8u = 7;
    static final int FTC_os8s = 8;
    static final int FTC_os16u = 9;
    static final int FTC_os16s = 10;
    static final int FTC_osbool = 11;
    static final int FTC_osunicode = 12;
    static final int FTC_IEEEsp = 13;
    static final int FTC_IEEEdp = 14;
    /**
     * Value 16 has no VTC_ counterpart; value 15, skipped here, is FTC_osutf8 below.
     */
    static final int FTC_void = 16;
    static final int FTC_unknown = 17;

    static final int FTC_osutf8 = 15;

    /**
     * Indexed directly by primitive codes 0 to 15: FTC_os4s (6) gives "int" and FTC_IEEEdp (14)
     * gives "double"; null, the unsigned codes and os16s give null, and osutf8 (15) gives "???".
     */
    static final String[] primitiveTypeNames = {
	  null,			// 0
	  null,			//  1
	  "byte",		//  2
	  null,			//  3
	  "short",		//  4
	  null,			//  5
	  "int",		//    6
	  null,			//    7
	  "long",		//      8
	  null,			//      9
	  null,			//      A
	  "boolean",		//      B
	  "char",		//      C
	  "float",		//      D
	  "double",		//      E
	  "???",		//      F
    };

    /**
     * Each wrapper code is its primitive code plus 101: os1u (1) becomes 102 and osutf8 (15)
     * becomes 116.
     */
    static final int FTC_Object = 100;
    static final int FTC_Singleton_Object = 101;
    static final int FTC_Wrapper_os1u = 102;
    static final int FTC_Wrapper_os1s = 103;
    static final int FTC_Wrapper_os2u = 104;
    static final int FTC_Wrapper_os2s = 105;
    static final int FTC_Wrapper_os4u = 106;
    static final int FTC_Wrapper_os4s = 107;
    static final int FTC_Wrapper_os8u = 108;
    static final int FTC_Wrapper_os8s = 109;
    static final int FTC_Wrapper_os16u = 110;
    static final int FTC_Wrapper_os16s = 111;
    static final int FTC_Wrapper_osbool = 112;
    static final int FTC_Wrapper_osunicode = 113;
    static final int FTC_Wrapper_IEEEsp = 114;
    static final int FTC_Wrapper_IEEEdp = 115;
    static final int FTC_Wrapper_osutf8 = 116;

    static final int FTC_Lazy_Object = 117;

    /**
     * Indexed by an object code minus 100: FTC_Wrapper_os4s (107) reads entry 7,
     * "java.lang.Integer". The 17 entries cover codes 100 to 116, with null where no java.lang
     * class is listed.
     */
    static final String[] knownObjectNames = new String[] {
	"java.lang.Object",
     	//Singleton Object
     	"java.lang.Object",

     	//Wrapper types
     	null, //WrapperOs1u",
     	"java.lang.Byte", //WrapperOs1s",
     	null,// WrapperOs2u",
     	"java.lang.Short",// WrapperOs2s",
     	null, //WrapperOs4u",
     	"java.lang.Integer", //WrapperOs4s",
     	null,// WrapperOs8u",
     	"java.lang.Long", // WrapperOs8s",
     	null, //WrapperOs16u",
     	null, //WrapperOs16s",
         "java.lang.Boolean",// WrapperOsbool",
         "java.lang.Character",// WrapperOsunicode",
         "java.lang.Float",    // IEEEsp",
         "java.lang.Double",   // IEEEdp",
	 null,
    };

    /**
     * Codes at or above this value name user types rather than built-in ones.
     */
    static final int FTC_First_User_Type = 200;

    //
    // Constants for value-type codes

    static final int VTC_null = 0;
    /**
     * Each VTC_ constant has the same value as the FTC_ constant with the same suffix.
     */
    static final int VTC_os1u = 1;
    static final int VTC_os1s = 2;
    static final int VTC_os2u = 3;
    static final int VTC_os2s = 4;
    static final int VTC_os4u = 5;
    static final int VTC_os4s = 6;
    static final int VTC_os8u = 7;
    static final int VTC_os8s = 8;
    static final int VTC_os16u = 9;
    static final int VTC_os16s = 10;
    static final int VTC_osbool = 11;
    static final int VTC_osunicode = 12;
    static final int VTC_IEEEsp = 13;
    static final int VTC_IEEEdp = 14;
    static final int VTC_unknown = 17;

    static final int VTC_osutf8 = 15;

    static final int VTC_Object = 100;
    static final int VTC_Singleton_Object = 101;
    static final int VTC_Wrapper_os1u = 102;
    static final int VTC_Wrapper_os1s = 103;
    static final int VTC_Wrapper_os2u = 104;
    static final int VTC_Wrapper_os2s = 105;
    static final int VTC_Wrapper_os4u = 106;
    static final int VTC_Wrapper_os4s = 107;
    static final int VTC_Wrapper_os8u = 108;
    static final int VTC_Wrapper_os8s = 109;
    static final int VTC_Wrapper_os16u = 110;
    static final int VTC_Wrapper_os16s = 111;
    static final int VTC_Wrapper_osbool = 112;
    static final int VTC_Wrapper_osunicode = 113;
    static final int VTC_Wrapper_IEEEsp = 114;
    static final int VTC_Wrapper_IEEEdp = 115;
    static final int VTC_Wrapper_osutf8 = 116;
    static final int VTC_Lazy_Object = 117;

    static final int VTC_First_User_Type = 200;
}
