/*
 * Keeps the runtime mapping between Java classes and the integer type codes a server assigns, and
 * the schema data derived from those codes. A class gets a code through getClassAFTypeCode: its
 * encoding string is built, which may register its superclass and embedded field types first, and
 * is then sent to serverAddClass. The result is cached in two directions. Default AV codes and
 * mapping tables are fetched lazily through the abstract server methods and cached by code. Codes
 * 1–15, 102–116 and array codes are computed locally and never reach the server or the instance
 * caches. Two static tables rename Java class names to GTS names for every instance, and two inner
 * enumerations walk the reference offsets of one object or array.
 */
package COM.zenvenix.imp;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.ClassNotRegisteredException;
import COM.zenvenix.FatalInternalException;
import COM.zenvenix.IPersistent;
import COM.zenvenix.InvalidSummaryException;
import COM.zenvenix.ObjectNotPersistenceCapableException;
import COM.zenvenix.ObjectStoreException;
import COM.zenvenix.PersistentTypeSummary;
import COM.zenvenix.util.BitSet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

public abstract class SchemaManager
  implements TypeCodeConstants
{
  /**
   * Holds AF type code to ClassInfo; getClassInfo and noteAFTypeCode fill it on a miss, and it
   * must stay the inverse of ClassInfoToAFT.
   */
  private final SimpleHashtable AFTtoClassInfo = new SimpleHashtable(53);
  /**
   * Mapping tables keyed by the code passed to getMappingTable; element 0 of each table is read by
   * linearRepSize as the object's size.
   */
  private final SimpleHashtable AVTtoAFN = new SimpleHashtable(31);
  /**
   * A Hashtable rather than SimpleHashtable because the keys are ClassInfo objects, not ints.
   */
  private final Hashtable ClassInfoToAFT = new Hashtable(53);
  /**
   * Caches serverGetAVTypeCode results so that each code asks the server at most once until the
   * entry is removed.
   */
  private final SimpleHashtable AFT_To_AVT = new SimpleHashtable(53);
  
  /**
   * Static, so a rename entered here applies to every SchemaManager; the two tables are kept as
   * exact inverses by enterJavaGTSClassMapEntry and removeJavaGTSClassMapEntry.
   */
  private static final Hashtable GTSToJavaClassNameMap = new Hashtable(11);
  private static final Hashtable JavaToGTSClassNameMap = new Hashtable(11);
  protected Server sv;
  /**
   * Indexed directly by encodePrimitiveType, so slot 0 has no encoding.
   */
  private static final String[] typeEncodings = { null, "b", "l", "d", "f", "h", 
    "m", "n", "k", "[]o", "L" };
  /**
   * The top two bits of a reference map entry are its tag: 00 for a plain offset, 10 for a lazy
   * reference offset and 11 for an array entry whose low 30 bits hold the element count.
   */
  private static final int refMapEntryMask = -1073741824;
  private static final int lazyRefMapEntry = -2147483648;
  private static final int arrayMapEntry = -1073741824;
  /**
   * Filled on first use through classForName by the methods that compare or return these classes.
   */
  static Class objectClass;
  static Class stringClass;
  static Class iPersistentClass;
  static Class persistentClass;
  static Class booleanClass;
  static Class byteClass;
  static Class characterClass;
  static Class shortClass;
  static Class integerClass;
  static Class longClass;
  static Class floatClass;
  static Class doubleClass;
  
  protected SchemaManager() {}
  
  /**
   * Passes when neither name is mapped yet or when exactly this pair is already mapped; any other
   * overlap throws. For example, entering ("a.B", "x") when "x" already maps to "a.C" throws the
   * first message.
   */
  private static void JavaGTSClassMapChecks(String javaName, String gtsName)
  {
    String mappedJavaName = (String)GTSToJavaClassNameMap.get(gtsName);
    String mappedGtsName = (String)JavaToGTSClassNameMap.get(javaName);
    if ((mappedJavaName == null) && (mappedGtsName == null)) {
      return;
    }
    if ((mappedJavaName != null) && (mappedGtsName != null) && (mappedJavaName.equals(javaName)) && 
      (mappedGtsName.equals(gtsName))) {
      return;
    }
    if (mappedJavaName != null) {
      throw 
        new ObjectStoreException(new StringBuffer("There exists an incompatible mapping from the name \"").append(gtsName).append("\" to the Java class name \"").append(mappedJavaName).append("\".").toString());
    }
    if (mappedGtsName != null) {
      throw 
        new ObjectStoreException(new StringBuffer("There exists an incompatible mapping from the Java class name \"").append(javaName).append("\" to the name \"").append(mappedGtsName).append("\".").toString());
    }
  }
  
  /**
   * Makes the ClassInfo and mapping table registered under newTypeCode answer to typeCode instead,
   * then drops newTypeCode from both maps. ClassInfoToAFT is re-pointed so the ClassInfo resolves
   * back to typeCode.
   */
  protected void adjustMapsForClassBecome(int typeCode, int newTypeCode)
  {
    ClassInfo oldInfo = (ClassInfo)this.AFTtoClassInfo.get(typeCode);
    ClassInfo newInfo = (ClassInfo)this.AFTtoClassInfo.get(newTypeCode);
    this.AFTtoClassInfo.put(typeCode, newInfo);
    this.AFTtoClassInfo.remove(newTypeCode);
    this.ClassInfoToAFT.put(newInfo, new Integer(typeCode));
    int[] mappingTable = (int[])this.AVTtoAFN.get(newTypeCode);
    this.AVTtoAFN.put(typeCode, mappingTable);
    this.AVTtoAFN.remove(newTypeCode);
    // Both cached AV codes are discarded so the next getDefaultAVTypeCode call asks the server
    // again for the code now in use.
    this.AFT_To_AVT.remove(newTypeCode);
    this.AFT_To_AVT.remove(typeCode);
  }
  
  protected void adjustMapsForDeleteClass(int typeCode)
  {
    // Computed before AFT_To_AVT is cleared below, because getDefaultAVTypeCode reads that cache;
    // if the entry is absent it asks the server instead.
    int avTypeCode = getDefaultAVTypeCode(typeCode);
    ClassInfo classInfo = (ClassInfo)this.AFTtoClassInfo.get(typeCode);
    
    this.ClassInfoToAFT.remove(classInfo);
    this.AFTtoClassInfo.remove(typeCode);
    
    this.AVTtoAFN.remove(avTypeCode);
    this.AFT_To_AVT.remove(typeCode);
  }
  
  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError carrying the
   * same message.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  /**
   * Affects only the static name tables; the per-instance code caches are left as they are.
   */
  public static void clearJavaGTSClassMapEntries()
  {
    GTSToJavaClassNameMap.clear();
    JavaToGTSClassNameMap.clear();
  }
  
  /**
   * Collects the persistent class names of a summary and of every library summary it includes, at
   * any depth. Duplicates are merged because the names are Hashtable keys.
   */
  static String[] closeOverTypeSummary(PersistentTypeSummary summary)
  {
    Hashtable classes = new Hashtable();
    closeOverTypeSummary(summary, classes, 
      new Hashtable());
    String[] classNames = new String[classes.size()];
    
    int i = 0;
    // The array follows Hashtable key order, which is not the order the summaries list them in.
    Enumeration keys = classes.keys();
    while (keys.hasMoreElements()) {
      classNames[(i++)] = ((String)keys.nextElement());
    }
    return classNames;
  }
  
  /**
   * Recursive worker: classes collects each name with its ClassInfo, and summaries records every
   * included summary already loaded, so a summary named twice or in a cycle is loaded and walked
   * once.
   */
  private static final void closeOverTypeSummary(PersistentTypeSummary summary, Hashtable classes, Hashtable summaries)
  {
    String[] names = summary.getPersistentClasses();
    for (int j = 0; (names != null) && (j < names.length); j++) {
      if (classes.get(names[j]) == null)
      {
        ClassInfo classInfo = ClassInfo.get(names[j]);
        classes.put(names[j], classInfo);
      }
    }
    names = summary.getIncludedLibrarySummaries();
    for (int j = 0; (names != null) && (j < names.length); j++) {
      String summaryName = names[j];
      // Included summaries are named by class; each is loaded and created with its no-argument
      // constructor, and every loading, construction or cast failure is rethrown as
      // InvalidSummaryException for that name.
      if (summaries.get(summaryName) == null) {
        PersistentTypeSummary includedSummary = null;
        Class summaryClass = null;
        try {
          summaryClass = Class.forName(summaryName);
        } catch (ClassNotFoundException e) {
          throw new InvalidSummaryException(summaryName, 
            e.getMessage());
        }
        try {
          includedSummary = (PersistentTypeSummary)summaryClass.newInstance();
        } catch (InstantiationException e) {
          throw new InvalidSummaryException(summaryName, 
            e.getMessage());
        } catch (IllegalAccessException e) {
          throw new InvalidSummaryException(summaryName, 
            e.getMessage());
        } catch (ClassCastException e) {
          throw new InvalidSummaryException(summaryName, 
            e.getMessage());
        }
        summaries.put(summaryName, includedSummary);
        closeOverTypeSummary(includedSummary, classes, summaries);
      }
    }
  }
  
  protected abstract void commitTransaction();
  
  /**
   * Arrays hold lazy references only when they are one-dimensional with element code 117; any
   * other array, primitive or wrapper gives false without touching the reference map.
   */
  public boolean containsLazyRefs(int typeCode)
  {
    if (Utilities.isArrayTypeCode(typeCode)) {
      int dimensionBits = typeCode >>> 16;
      
      if (((dimensionBits & 0x3F) == 1) && ((typeCode & 0xFFFF) == 117)) {
        return true;
      }
      return false;
    }
    if (((typeCode > 0) && (typeCode <= 15)) || ((typeCode >= 102) && (typeCode <= 116))) {
      return false;
    }
    // Any other code scans its whole reference map from index 0 and stops at the first lazy-tagged
    // entry.
    int[] referenceMap = getReferenceMap(typeCode);
    for (int j = 0; j < referenceMap.length; j++) {
      int entry = referenceMap[j];
      if ((entry & 0xC0000000) == -2147483648) {
        return true;
      }
      // an array entry is followed by the offset of its first element
      if ((entry & 0xC0000000) == -1073741824) {
        j++;
        if ((j < referenceMap.length) && isLazyReferenceOffset(referenceMap[j])) {
          return true;
        }
      }
    }
    
    return false;
  }
  
  /**
   * Linear search; getAFTSizes uses it to keep each distinct size once.
   */
  private boolean containsSize(int[] sizes, int size)
  {
    for (int candidate : sizes) {
      if (candidate == size) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Empties the four instance caches, so every later lookup asks the server again; the static name
   * tables are kept.
   */
  protected void discardSchemaCache()
  {
    this.AFTtoClassInfo.clear();
    this.AVTtoAFN.clear();
    this.ClassInfoToAFT.clear();
    this.AFT_To_AVT.clear();
  }
  
  /**
   * Appends the type letter for a field's class. Object, Long, Double and Number all encode as
   * 'O', other wrappers as 'W' plus a primitive letter. Any other class is written as 'T', its GTS
   * name and ';', for example "Tx;" when "a.B" is mapped to "x".
   */
  static void encodeClassType(String className, StringBuffer buffer, boolean noRegister)
  {
    if ((className.equals("java.lang.Object")) || 
      (className.equals("java.lang.Long")) || 
      (className.equals("java.lang.Double")) || 
      (className.equals("java.lang.Number"))) {
      buffer.append('O');
    } else if (className.equals("COM.zenvenix.Persistent")) {
      buffer.append('P');
    } else if (className.equals("java.lang.Boolean")) {
      buffer.append("Wk");
    } else if (className.equals("java.lang.Byte")) {
      buffer.append("Wb");
    } else if (className.equals("java.lang.Short")) {
      buffer.append("Wd");
    } else if (className.equals("java.lang.Character")) {
      buffer.append("Wl");
    } else if (className.equals("java.lang.Integer")) {
      buffer.append("Wf");
    } else if (className.equals("java.lang.Float")) {
      buffer.append("Wm");
    } else if (className.equals("COM.zenvenix.jcpp.CPlusPlus")) {
      buffer.append('Q');
    }
    else
    {
      // Unless noRegister is set, non-String classes have their ClassInfo looked up before their
      // name is written.
      if ((!className.equals("java.lang.String")) && (!noRegister))
      {
        ClassInfo.get(className);
      }
      String gtsName = getGTSClassName(className);
      buffer.append('T').append(gtsName).append(';');
    }
  }
  
  /**
   * The interface name is written exactly as passed; no GTS mapping is applied here.
   */
  static void encodeInterfaceType(String interfaceName, StringBuffer buffer)
  {
    buffer.append('S').append(interfaceName).append(';');
  }
  
  /**
   * Only codes 1 through 10 index a real entry: 0 finds the null slot and larger values throw
   * ArrayIndexOutOfBoundsException.
   */
  static void encodePrimitiveType(byte typeCode, StringBuffer buffer)
  {
    buffer.append(typeEncodings[typeCode]);
  }
  
  /**
   * The check and both puts happen under the class lock, so the two tables are updated as a pair.
   */
  public static synchronized void enterJavaGTSClassMapEntry(String javaName, String gtsName)
  {
    JavaGTSClassMapChecks(javaName, gtsName);
    JavaToGTSClassNameMap.put(javaName, gtsName);
    GTSToJavaClassNameMap.put(gtsName, javaName);
  }
  
  /**
   * Adds to the caller's set the code of every concrete schema class assignable to the type, or to
   * its element type for arrays. Unlike getAFTSubClasses it has no String, primitive or wrapper
   * cases, and getClassAFTypeCode may register classes not yet known.
   */
  public void extendAFTSubClasses(Class type, BitSet subClasses, Database database)
  {
    Class baseClass;
    if (type.isArray()) {
      baseClass = Utilities.getArrayClassElementType(type);
    } else {
      baseClass = type;
    }
    Class[] schemaClasses = getSchemaClasses(database);
    for (int i = 0; i < schemaClasses.length; i++)
    {
      if (schemaClasses[i] != null)
      {
        if (!schemaClasses[i].isInterface())
        {
          int typeCode = getClassAFTypeCode(schemaClasses[i]);
          if (baseClass.isAssignableFrom(schemaClasses[i])) {
            subClasses.set(typeCode);
          }
        }
      }
    }
  }
  
  /**
   * Returns 0 when the ClassInfo has no cached code; callers treat 0 as "not yet registered".
   */
  private final int findAFTypeCode(ClassInfo classInfo)
  {
    Integer typeCode = (Integer)this.ClassInfoToAFT.get(classInfo);
    return typeCode == null ? 0 : typeCode.intValue();
  }
  
  /**
   * Returns null when the server does not need object sizes. Otherwise it returns the distinct
   * one-element sizes of the set codes, in the order first met; if two set codes both measure 8
   * bytes, 8 appears once.
   */
  public int[] getAFTSizes(BitSet typeCodes)
  {
    if (!this.sv.needObjectSizeForGetObjects()) {
      return null;
    }
    // Sized to the set's length, which is enough because there can be no more distinct sizes than
    // codes tested.
    int[] sizes = new int[typeCodes.length()];
    int count = 0;
    for (int j = 1; j <= typeCodes.length(); j++) {
      if (typeCodes.get(j))
      {
        int size = linearRepSize(j, 1);
        
        if (!containsSize(sizes, size))
        {
          sizes[(count++)] = size;
        }
      }
    }
    int[] result = new int[count];
    System.arraycopy(sizes, 0, result, 0, count);
    return result;
  }
  
  /**
   * Returns the codes of every concrete schema class that can stand for the given type. An array
   * type is handled through its element type. Resolving a class code may register a new class with
   * the server.
   */
  public BitSet getAFTSubClasses(Class type, Database database)
  {
    Class baseClass;
    if (type.isArray()) {
      baseClass = Utilities.getArrayClassElementType(type);
    } else {
      baseClass = type;
    }
    int typeCode = 0;
    if (!baseClass.isInterface()) {
      typeCode = getClassAFTypeCode(baseClass);
    }
    Class[] schemaClasses = getSchemaClasses(database);
    // The capacity leaves room for every schema class code after the codes up to 200; clearing the
    // last index makes sure the set has that full size.
    BitSet subClasses = new BitSet(200 + schemaClasses.length + 1);
    
    subClasses.clear(200 + schemaClasses.length + 1);
    
    // A String base answers with code 15 alone, without scanning the schema.
    if (baseClass == (stringClass != null ? stringClass : 
      (stringClass = classForName("java.lang.String"))))
    {
      subClasses.set(15);
      return subClasses;
    }
    if (!baseClass.isInterface())
    {
      // Primitive bases have no persistent subclasses, so the set stays empty; a wrapper base
      // yields only its own code.
      if ((typeCode > 0) && (typeCode <= 15)) {
        return subClasses;
      }
      if ((typeCode >= 102) && (typeCode <= 116))
      {
        subClasses.set(typeCode);
        return subClasses;
      }
    }
    
    // Interfaces get only this scan; entries that getSchemaClasses could not resolve are null and
    // are skipped, and interfaces in the schema are never added.
    for (int j = 0; j < schemaClasses.length; j++)
    {
      if (schemaClasses[j] != null)
      {
        if (!schemaClasses[j].isInterface())
        {
          if (baseClass.isAssignableFrom(schemaClasses[j])) {
            subClasses.set(getClassAFTypeCode(schemaClasses[j]));
          }
        }
      }
    }
    return subClasses;
  }
  
  /**
   * Chooses a code by the object's kind: persistent objects by class name, arrays by element type
   * and dimension, a String by a fixed code, wrappers by their wrapper code. Anything else throws
   * ObjectNotPersistenceCapableException.
   */
  int getAFTypeCode(Object object)
  {
    if ((object instanceof IPersistent)) {
      return getClassAFTypeCode(object.getClass().getName()); }
    if (Utilities.isArray(object)) {
      return getArrayAFTypeCode(object); }
    if ((object instanceof String)) {
      return 12648463;
    }
    if (Utilities.findPrimitiveWrapperInfo(object) != null) {
      return Utilities.findPrimitiveWrapperInfo(object).wrapperTypeCode;
    }
    throw new ObjectNotPersistenceCapableException(object);
  }
  
  /**
   * Primitive, wrapper and array codes come back unchanged; class codes go through the AV cache.
   */
  int getAVTypeCode(Object object)
  {
    return getDefaultAVTypeCode(getAFTypeCode(object));
  }
  
  private int getArrayAFTypeCode(Object array)
  {
    return getArrayClassAFTypeCode(array.getClass());
  }
  
  /**
   * Packs the element code into the low 16 bits, the dimension count from bit 16 up, and the array
   * flag bits 0xC00000. An element code 6 with dimension 2 gives 0xC20006.
   */
  private int getArrayClassAFTypeCode(Class arrayClass)
  {
    Class elementType = Utilities.getArrayClassElementType(arrayClass);
    
    int primiteOrWrapper = Utilities.getPrimitiveOrWrapperTypeCode(elementType);
    // Code 0 means the element is neither primitive nor wrapper: Object and Persistent elements
    // use the fixed codes 100 and 101, and any other class is looked up, and if needed registered,
    // by name.
    if (primiteOrWrapper == 0)
    {
      if (elementType == Utilities.javaLangObjectType) {
        primiteOrWrapper = 100;
      } else if (elementType == Utilities.COModiPersistentType) {
        primiteOrWrapper = 101;
      } else
      {
        primiteOrWrapper = getClassAFTypeCode(elementType.getName());
      }
    }
    int dimension = Utilities.getArrayClassDimensions(arrayClass);
    
    // strings are stored as an extra dimension of utf8 elements
    int elementCode = primiteOrWrapper;
    // A String element gets one more dimension and element code 15, so a String[] gives 0xC2000F.
    if (primiteOrWrapper == 12648463)
    {
      dimension++;
      elementCode = 15;
    }
    return 0xC00000 | elementCode | dimension << 16;
  }
  
  /**
   * Strips the two tag bits from an array entry, leaving its element count.
   */
  private static int getArrayElementCount(int entry)
  {
    return entry & 0x3FFFFFFF;
  }
  
  /**
   * Matches Object and String by identity and IPersistent by assignability before testing for
   * arrays, then falls back to primitive and wrapper codes. A type none of these match throws
   * ClassNotRegisteredException.
   */
  public final int getClassAFTypeCode(Class type)
  {
    if (type == (objectClass != null ? objectClass : 
      (objectClass = classForName("java.lang.Object"))))
    {
      return 100;
    }
    if (type == (stringClass != null ? stringClass : 
      (stringClass = classForName("java.lang.String"))))
    {
      return 12648463;
    }
    if ((iPersistentClass != null ? iPersistentClass : 
      (iPersistentClass = classForName("COM.zenvenix.IPersistent")))
      .isAssignableFrom(type))
    {
      return getClassAFTypeCode(type.getName());
    }
    if (type.isArray()) {
      return getArrayClassAFTypeCode(type);
    }
    int typeCode = Utilities.getPrimitiveOrWrapperTypeCode(type);
    if (typeCode == 0) {
      throw new ClassNotRegisteredException(type.getName());
    }
    return typeCode;
  }
  
  /**
   * Returns the cached code when there is one. Otherwise it builds the class encoding with
   * registration enabled, so the superclass and embedded field types are registered first, and
   * sends it to serverAddClass; the returned code is cached in both directions.
   */
  public final int getClassAFTypeCode(String className)
  {
    ClassInfo classInfo = ClassInfo.get(className);
    int typeCode = findAFTypeCode(classInfo);
    if (typeCode != 0) {
      return typeCode;
    }
    String encoding = getClassEncoding(classInfo, false);
    
    int newTypeCode = serverAddClass(encoding);
    return noteAFTypeCode(newTypeCode, classInfo);
  }
  
  /**
   * Arrays give null, and utf8 code 15 throws, since it is valid only as an array element. Other
   * fixed codes map to their primitive TYPE or wrapper class; any remaining code is resolved
   * through getClassInfo, which may consult the server.
   */
  protected Class getClassDescriptor(int typeCode)
    throws ClassNotFoundException
  {
    if (Utilities.isArrayTypeCode(typeCode)) {
      return null;
    }
    
    switch (typeCode)
    {
    case 2: 
      return Byte.TYPE;
      
    case 4: 
      return Short.TYPE;
      
    case 6: 
      return Integer.TYPE;
      
    case 8: 
      return Long.TYPE;
      
    case 11: 
      return Boolean.TYPE;
      
    case 12: 
      return Character.TYPE;
      
    case 13: 
      return Float.TYPE;
      
    case 14: 
      return Double.TYPE;
      
    case 15: 
      throw new FatalInternalException("A utf8 family type code  can only appear in array contexts");
      
    case 100: 
      return objectClass != null ? objectClass : (objectClass = classForName("java.lang.Object"));
    case 101: 
      return persistentClass != null ? persistentClass : (persistentClass = 
        classForName("COM.zenvenix.Persistent"));
    case 103: 
      return byteClass != null ? byteClass : (byteClass = classForName("java.lang.Byte"));
    case 105: 
      return shortClass != null ? shortClass : (shortClass = 
        classForName("java.lang.Short"));
    case 107: 
      return integerClass != null ? integerClass : (integerClass = 
        classForName("java.lang.Integer"));
    case 109: 
      return longClass != null ? longClass : (longClass = 
        classForName("java.lang.Long"));
    case 112: 
      return booleanClass != null ? booleanClass : (booleanClass = 
        classForName("java.lang.Boolean"));
    case 113: 
      return characterClass != null ? characterClass : (characterClass = 
        classForName("java.lang.Character"));
    case 114: 
      return floatClass != null ? floatClass : (floatClass = 
        classForName("java.lang.Float"));
    case 115: 
      return doubleClass != null ? doubleClass : (doubleClass = 
        classForName("java.lang.Double"));
    default: 
      break;
    }
    // Codes that are not handled above, including wrapper codes missing from the switch, reach
    // this lookup.
    ClassInfo classInfo = getClassInfo(typeCode);
    return classInfo.getClassDescriptor();
  }
  
  /**
   * Builds the string sent to serverAddClass. An interface is just 'S', its GTS name and ';'. A
   * class is 'C', its name, ';{', an optional 'B' superclass part, each field's own encoding, then
   * '}', for example "Ca.B;{Ba.A;...}".
   */
  protected String getClassEncoding(ClassInfo classInfo, boolean noRegister)
  {
    Class descriptor = null;
    
    try
    {
      descriptor = classInfo.getClassDescriptor();
    }
    catch (ClassNotFoundException e)
    {
      throw new FatalInternalException(e.getMessage());
    }
    String gtsName = getGTSClassName(descriptor.getName());
    
    StringBuffer buffer = new StringBuffer(200);
    String superGtsName;
    if (descriptor.isInterface())
    {
      buffer.append('S').append(gtsName).append(";");
    }
    else
    {
      buffer.append('C').append(gtsName).append(";{");
      
      String superName = descriptor.getSuperclass().getName();
      // A superclass is written only when it is not Persistent, DynamicPersistent or Object; with
      // noRegister false it is registered before being named, so the server knows it first.
      if ((!superName.equals("COM.zenvenix.Persistent")) && 
        (!superName.equals("COM.zenvenix.util.DynamicPersistent")) && 
        (!superName.equals("java.lang.Object")))
      {
        if (!noRegister)
        {
          getClassAFTypeCode(superName); }
        superGtsName = getGTSClassName(superName);
        buffer.append('B').append(superGtsName).append(';');
      }
      COM.zenvenix.Field[] fields = classInfo.getFields();
      if (fields != null) {
        for (int j = 0; j < fields.length; j++)
        {
          // Every entry is cast to this package's Field, so each field must be that type to encode
          // itself.
          Field field = (Field)fields[j];
          field.encode(buffer, noRegister);
          if ((field instanceof ClassField))
          {
            ClassField classField = (ClassField)field;
            // embedded field types must be registered too
            if (classField.isEmbedded() && !noRegister) {
              getClassAFTypeCode(classField.getTypeName());
            }
          }
        }
      }
      buffer.append('}');
    }
    return buffer.toString();
  }
  
  /**
   * On a cache miss the code is resolved through the server and registered by name; the retry
   * finds the entry only if that registration records this same code.
   */
  protected ClassInfo getClassInfo(int typeCode)
  {
    ClassInfo classInfo = (ClassInfo)this.AFTtoClassInfo.get(typeCode);
    
    if (classInfo == null)
    {
      noteAFTypeCode(typeCode);
      
      return getClassInfo(typeCode);
    }
    return classInfo;
  }
  
  /**
   * Primitive, wrapper and array codes are the same in every database; any other code is asked of
   * the server with the database's id on each call and is not cached.
   */
  int getDatabaseCurrentAVTypeCode(Database database, int typeCode)
  {
    if (((typeCode > 0) && (typeCode <= 15)) || ((typeCode >= 102) && (typeCode <= 116)) || 
      (Utilities.isArrayTypeCode(typeCode))) {
      return typeCode;
    }
    int databaseId = database.getDatabaseId();
    int avTypeCode = serverGetDatabaseCurrentAVTypeCode(databaseId, typeCode);
    
    return avTypeCode;
  }
  
  /**
   * Uses the same pass-through as getDatabaseCurrentAVTypeCode, but caches server answers in
   * AFT_To_AVT.
   */
  public int getDefaultAVTypeCode(int typeCode)
  {
    if (((typeCode > 0) && (typeCode <= 15)) || ((typeCode >= 102) && (typeCode <= 116)) || 
      (Utilities.isArrayTypeCode(typeCode))) {
      return typeCode;
    }
    Integer avTypeCode = (Integer)this.AFT_To_AVT.get(typeCode);
    if (avTypeCode == null)
    {
      avTypeCode = new Integer(serverGetAVTypeCode(typeCode));
      this.AFT_To_AVT.put(typeCode, avTypeCode);
    }
    return avTypeCode.intValue();
  }
  
  /**
   * Unmapped names are their own GTS name, so the table holds only renamed classes;
   * getJavaClassName below is the inverse.
   */
  public static String getGTSClassName(String javaName)
  {
    String gtsName = (String)JavaToGTSClassNameMap.get(javaName);
    if (gtsName == null) {
      return javaName;
    }
    return gtsName;
  }
  
  public static String getJavaClassName(String gtsName)
  {
    String javaName = (String)GTSToJavaClassNameMap.get(gtsName);
    if (javaName == null) {
      return gtsName;
    }
    
    return javaName;
  }
  
  /**
   * Strips the two tag bits from a lazy entry, leaving its byte offset.
   */
  private static int getLazyReferenceOffset(int entry)
  {
    return entry & 0x3FFFFFFF;
  }
  
  /**
   * Only class codes have mapping tables; null comes back for primitives, wrappers and arrays. The
   * server's table is cached under the code passed in.
   */
  int[] getMappingTable(int typeCode)
  {
    if (((typeCode > 0) && (typeCode <= 15)) || ((typeCode >= 102) && (typeCode <= 116)) || 
      (Utilities.isArrayTypeCode(typeCode)))
    {
      return null;
    }
    int[] mappingTable = (int[])this.AVTtoAFN.get(typeCode);
    if (mappingTable == null)
    {
      mappingTable = serverGetMappingTable(typeCode);
      this.AVTtoAFN.put(typeCode, mappingTable);
    }
    return mappingTable;
  }
  
  /**
   * Returns null when there are no references to walk: an empty array, a one-dimensional array of
   * primitives or wrappers, or a non-array primitive or wrapper code.
   */
  public ObjectReferencesEnumeration getObjectReferencesEnumeration(int typeCode, int arraySize)
  {
    if (Utilities.isArrayTypeCode(typeCode))
    {
      int elementCode = typeCode & 0xFFFF;
      // empty arrays and one-dimensional primitive arrays hold no references
      if ((arraySize == 0) || (((elementCode > 0) && (elementCode <= 15)) || ((elementCode >= 102) && (elementCode <= 116))) && 
        (typeCode >>> 16 & 0x3F) == 1) {
        return null;
      }
      return new ArrayObjectReferencesEnumeration(typeCode, arraySize);
    }
    if (((typeCode > 0) && (typeCode <= 15)) || ((typeCode >= 102) && (typeCode <= 116)))
    {
      return null;
    }
    // Any other code is walked through its reference map.
    return new SingletonObjectReferencesEnumeration(typeCode);
  }
  
  protected abstract int[] getReferenceMap(int typeCode);
  
  /**
   * Resolves the server's class names; names that fail to load are skipped and the loaded classes
   * are packed to the front, so the array's trailing slots stay null and callers must skip nulls.
   */
  private Class[] getSchemaClasses(Database database)
  {
    String[] classNames = database.serverGetSchemaClasses();
    int count = 0;
    Class[] classes = new Class[classNames.length];
    for (int j = 0; j < classNames.length; j++) {
      try
      {
        classes[count] = Utilities.findClass(classNames[j]);
        count++;
      } catch (ClassNotFoundException e) {}
    }
    return classes;
  }
  
  /**
   * Tries, in order, a predefined name, the descriptor of a cached ClassInfo, and finally the
   * server's GTS name mapped back to a Java name. A class that fails to load falls through to the
   * server lookup, and nothing here adds to the caches.
   */
  public String getTypeName(int typeCode)
  {
    String predefinedName = Utilities.getPredefinedAFTName(typeCode);
    if (predefinedName != null) {
      return predefinedName;
    }
    ClassInfo classInfo = (ClassInfo)this.AFTtoClassInfo.get(typeCode);
    if (classInfo != null)
    {
      Class descriptor = null;
      try {
        descriptor = classInfo.getClassDescriptor();
      }
      catch (ClassNotFoundException e) {}
      if (descriptor != null) {
        return descriptor.getName();
      }
    }
    String gtsName = serverGetGTSClassName(typeCode);
    
    return getJavaClassName(gtsName);
  }
  
  /**
   * True only for the 10 tag, a lazy reference offset.
   */
  private static boolean isLazyReferenceOffset(int entry)
  {
    if ((entry & 0xC0000000) != -2147483648) {
      return false;
    }
    return true;
  }
  
  /**
   * True only for the 11 tag, an array entry.
   */
  private static boolean isReferenceArray(int entry)
  {
    if ((entry & 0xC0000000) != -1073741824) {
      return false;
    }
    return true;
  }
  
  /**
   * True only for the 00 tag, a plain reference offset.
   */
  private static boolean isReferenceOffset(int entry)
  {
    if ((entry & 0xC0000000) != 0) {
      return false;
    }
    return true;
  }
  
  /**
   * Gives the bytes an object of this code takes: the primitive size, the element size for arrays,
   * or element 0 of the class's mapping table. Only array sizes are multiplied by elementCount.
   */
  public int linearRepSize(int typeCode, int elementCount)
  {
    int size = 0;
    
    if (((typeCode > 0) && (typeCode <= 15)) || ((typeCode >= 102) && (typeCode <= 116)))
    {
      size = Utilities.primitiveLinearRepSize(typeCode);
    } else if (Utilities.isArrayTypeCode(typeCode)) {
      int elementCode = typeCode & 0xFFFF;
      // Only one-dimensional arrays of codes 1–15 store raw elements; wrapper and class elements,
      // and any array of more dimensions, store references of the server's reference size.
      if ((elementCode > 0) && (elementCode <= 15) && (typeCode >>> 16 & 0x3F) == 1) {
        size = linearRepSize(elementCode, 0);
      } else {
        size = this.sv.om.objectAccess.referenceSize;
      }
    } else {
      size = getMappingTable(typeCode)[0];
    }
    // With a reference size of 8, a 10-element Object[] gives 8 * 10 = 80, while a class code
    // ignores elementCount.
    return size * (Utilities.isArrayTypeCode(typeCode) ? elementCount : 1);
  }
  
  /**
   * The count must fit in 30 bits; higher bits merge into the tag, and getArrayElementCount would
   * read back a different count.
   */
  public static int makeArrayMapEntry(int count)
  {
    return 0xC0000000 | count;
  }
  
  /**
   * The offset must be below 2^30; with bit 30 set the entry would read back as an array entry.
   */
  public static int makeLazyRefMapEntry(int offset)
  {
    return Integer.MIN_VALUE | offset;
  }
  
  /**
   * Makes sure the class behind a code is registered locally and returns a code for it. Array
   * codes register their element class, except Object and Persistent elements. Uncached class
   * codes are resolved by asking the server for the GTS name and registering the matching Java
   * class.
   */
  public int noteAFTypeCode(int typeCode)
  {
    if (((typeCode > 0) && (typeCode <= 15)) || ((typeCode >= 102) && (typeCode <= 116)))
    {
      return typeCode;
    }if (Utilities.isArrayTypeCode(typeCode))
    {
      int elementCode = typeCode & 0xFFFF;
      if ((elementCode == 100) || (elementCode == 101))
      {
        return typeCode;
      }
      noteAFTypeCode(typeCode & 0xFFFF);
      
      return typeCode;
    }
    if (this.AFTtoClassInfo.get(typeCode) != null) {
      return typeCode;
    }
    String gtsName = serverGetGTSClassName(typeCode);
    
    String javaName = getJavaClassName(gtsName);
    
    return getClassAFTypeCode(javaName);
  }
  
  /**
   * Writes both directions together so that findAFTypeCode and getClassInfo stay inverses.
   */
  private final int noteAFTypeCode(int typeCode, ClassInfo classInfo)
  {
    this.ClassInfoToAFT.put(classInfo, new Integer(typeCode));
    this.AFTtoClassInfo.put(typeCode, classInfo);
    return typeCode;
  }
  
  /**
   * The pair is checked first, so removing a pair that conflicts with the tables throws instead of
   * removing half of it.
   */
  public static synchronized void removeJavaGTSClassMapEntry(String javaName, String gtsName)
  {
    JavaGTSClassMapChecks(javaName, gtsName);
    JavaToGTSClassNameMap.remove(javaName);
    GTSToJavaClassNameMap.remove(gtsName);
  }
  
  /**
   * Given a class encoding from getClassEncoding, the server returns the class's code.
   */
  protected abstract int serverAddClass(String classEncoding);
  
  protected abstract int serverGetAVTypeCode(int typeCode);
  
  protected abstract int serverGetDatabaseCurrentAVTypeCode(int databaseId, int typeCode);
  
  protected abstract String serverGetGTSClassName(int typeCode);
  
  protected abstract int[] serverGetMappingTable(int typeCode);
  
  /**
   * Walks one object's reference map, returning each reference's byte offset and expanding every
   * array entry into one offset per element.
   */
  class SingletonObjectReferencesEnumeration
    implements ObjectReferencesEnumeration
  {
    /**
     * refMap comes from getReferenceMap; pendingArrayCount is how many elements of the current
     * array entry remain, each referenceSize bytes past the previous.
     */
    private int[] refMap;
    private int index;
    private boolean isLazy;
    private int pendingArrayCount;
    private int arrayElementOffset;
    private int referenceSize;
    
    SingletonObjectReferencesEnumeration(int typeCode)
    {
      initialize(typeCode, 0);
    }
    
    /**
     * More remain while array elements are pending or the map has an entry after the current
     * index.
     */
    public final boolean hasMoreElements()
    {
      if ((this.pendingArrayCount <= 0) && (this.index + 1 >= this.refMap.length)) {
        return false;
      }
      return true;
    }
    
    /**
     * arraySize is ignored; index starts at 0 and is incremented before each read, so entry 0 of
     * the map is never returned.
     */
    public void initialize(int typeCode, int arraySize)
    {
      this.refMap = SchemaManager.this.getReferenceMap(typeCode);
      this.index = 0;
      this.pendingArrayCount = 0;
    }
    
    /**
     * Describes the element most recently returned by nextElement.
     */
    public final boolean isLazyRef()
    {
      return this.isLazy;
    }
    
    public final int nextElement()
    {
      if (this.pendingArrayCount > 0)
      {
        this.pendingArrayCount -= 1;
        this.arrayElementOffset += this.referenceSize;
        return this.arrayElementOffset;
      }
      // Pending array elements are served before the next map entry is read.
      if (++this.index == this.refMap.length) {
        throw new NoSuchElementException("no more elements in enumeration");
      }
      int entry = this.refMap[this.index];
      if ((entry & 0xC0000000) == 0)
      {
        this.isLazy = false;
        return entry;
      }
      if ((entry & 0xC0000000) == Integer.MIN_VALUE)
      {
        this.isLazy = true;
        return entry & 0x3FFFFFFF;
      }
      // array entry: element count here, offset of the first element next
      if ((entry & 0xC0000000) == -1073741824)
      {
        // The first element is returned now, so count − 1 remain. For entries 0xC0000003 then 16
        // with a reference size of 8, the calls return 16, 24 and 32; lazy elements step by 4
        // instead.
        this.pendingArrayCount = ((entry & 0x3FFFFFFF) - 1);
        int firstElement = this.refMap[(++this.index)];
        this.isLazy = ((firstElement & 0xC0000000) == Integer.MIN_VALUE);
        if (this.isLazy)
        {
          this.arrayElementOffset = SchemaManager.getLazyReferenceOffset(firstElement);
          this.referenceSize = 4;
        }
        else
        {
          this.arrayElementOffset = firstElement;
          this.referenceSize = SchemaManager.this.sv.om.objectAccess.referenceSize;
        }
        return this.arrayElementOffset;
      }
      throw new FatalInternalException("Bad map offset entry:" + 
        Integer.toHexString(entry));
    }
    
    /**
     * Only the position is reset; isLazy keeps its last value until the next nextElement.
     */
    public void reset()
    {
      this.index = 0;
      this.pendingArrayCount = 0;
    }
  }
  
  /**
   * Returns the byte offsets of an array's element slots counted from 0: 0, refSize, 2 * refSize
   * and on, until arraySize elements are covered.
   */
  class ArrayObjectReferencesEnumeration
    implements ObjectReferencesEnumeration
  {
    private int arraySize = 0;
    private int refSize = 0;
    private int index = 0;
    private boolean lazyRefElements = false;
    
    ArrayObjectReferencesEnumeration(int typeCode, int arraySize)
    {
      initialize(typeCode, arraySize);
    }
    
    /**
     * index and arraySize are both in bytes once initialize has scaled the size.
     */
    public final boolean hasMoreElements()
    {
      if (this.index >= this.arraySize) {
        return false;
      }
      return true;
    }
    
    public final void initialize(int typeCode, int arraySize)
    {
      // The code 117, or a one-dimensional array of element 117, gives lazy 4-byte slots. Any
      // other code uses the server's reference size.
      if ((typeCode == 117) || (Utilities.isArrayTypeCode(typeCode) && 
        ((typeCode >>> 16 & 0x3F) == 1) && ((typeCode & 0xFFFF) == 117)))
      {
        this.lazyRefElements = true;
        this.refSize = 4;
      }
      else
      {
        this.lazyRefElements = false;
        this.refSize = SchemaManager.this.sv.om.objectAccess.referenceSize;
      }
      // Integer.MAX_VALUE is kept unscaled as the limit, so it is not multiplied; for 3 elements
      // with refSize 4 the limit is 12 and the offsets are 0, 4 and 8.
      if (arraySize == Integer.MAX_VALUE) {
        this.arraySize = arraySize;
      } else {
        this.arraySize = (arraySize * this.refSize);
      }
    }
    
    public final boolean isLazyRef()
    {
      return this.lazyRefElements;
    }
    
    /**
     * Returns the current offset, then moves one slot ahead.
     */
    public final int nextElement()
    {
      if (this.index >= this.arraySize) {
        throw new NoSuchElementException("No more object references.");
      }
      int offset = this.index;
      this.index += this.refSize;
      return offset;
    }
    
    /**
     * Restarts at offset 0; the element kind and the size limit stay as set by initialize.
     */
    public final void reset()
    {
      this.index = 0;
    }
  }
}
