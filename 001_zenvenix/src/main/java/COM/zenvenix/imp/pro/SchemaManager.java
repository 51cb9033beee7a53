package COM.zenvenix.imp.pro;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.ClassNotRegisteredException;
import COM.zenvenix.FatalInternalException;
import COM.zenvenix.IncompatibleClassException;
import COM.zenvenix.SchemaEvolutionException;
import COM.zenvenix.imp.ObjectAccess;
import COM.zenvenix.imp.SimpleHashtable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Type codes are ordinal. The Nth entry in the schema text, counting 'C', 'S' and 'T' entries,
 * gets code 200 + N, and positionsByCode[N] holds its offset in the committed plus new text. Codes
 * depend on entry order, which is why a deleted class leaves a placeholder instead of being cut
 * out.
 */
public final class SchemaManager extends COM.zenvenix.imp.SchemaManager {
  private Stack positionsByCode = new Stack ();
  private final Hashtable codeByClassName = new Hashtable (50);
  private String committedSchemaString;
  // Buffer of changes accumulated within a transaction
  private final StringBuffer newSchemaString = new StringBuffer ();
  // Counts of classes in committed and new portions of schema
  private int committedClassCount;
  private int newClassCount;
  private Database databaseForSchema;
  private SimpleHashtable referenceMapByCode = new SimpleHashtable (31);
  private SimpleHashtable fieldMapByCode = new SimpleHashtable (31);
  // true if committedSchemaString was destructively altered, and thus
  // newSchemaString should NOT be appended to it at commit time.
  private boolean evolved = false;

  SchemaManager (Server sv) {
    this.sv = sv;
  }

  protected void adjustMapsForClassBecome (int keepCode, int goneCode) {
    // Adjust the maps, replacing goneCode with keepCode
    int[] tmpMap = (int[])referenceMapByCode.get (goneCode);
    referenceMapByCode.put (keepCode, tmpMap);// Install new entry
    referenceMapByCode.remove (goneCode);
    tmpMap = (int[])fieldMapByCode.get (goneCode);
    fieldMapByCode.put (keepCode, tmpMap);// Install new entry
    fieldMapByCode.remove (goneCode);
    super.adjustMapsForClassBecome (keepCode, goneCode);
  }

  protected void adjustMapsForDeleteClass (int aftCode) {
    // Drop the cached maps for aftCode
    referenceMapByCode.remove (aftCode);
    fieldMapByCode.remove (aftCode);
    super.adjustMapsForDeleteClass (aftCode);
  }

  /**
   * A positive newClassCount here means classes added earlier were never committed, and the
   * refresh discards them.
   */
  public void beginTransaction (Database targetDatabase) {
    // Start a new transaction, checking for changes made by others
    if (
      (targetDatabase != databaseForSchema)// Another Database caused this txn.
                || (committedClassCount != targetDatabase
        .getSchemaClassCount ())// Others committed changes
                || (newClassCount > 0)// Our since removed changes pending
                || evolved)// An evolved schema, committed or not, is read anew
      refreshSchemaCache (targetDatabase);
  }

  protected void commitTransaction () {
    // Nothing is written when no class was added and nothing evolved.
    if (newClassCount > 0 || evolved) {
      if (!evolved) {
        // This append is not necessary if we have evolved the committed schema.
        newSchemaString.insert (0, committedSchemaString);
      }
      committedSchemaString = newSchemaString.toString ();
      committedClassCount += newClassCount;
      // Runs after the count update so each dropped placeholder also decrements
      // committedClassCount.
      removeTrailingDeletedClasses ();
      // Get ready for new transaction
      newSchemaString.setLength (0);
      newClassCount = 0;
      // Store the committed schema in the database.
      databaseForSchema.setSchemaString (committedSchemaString);
      databaseForSchema.setSchemaClassCount (committedClassCount);
    }
  }

  /**
   * Walks the class encoding at this code's position and feeds the MapBuilder. It takes the base
   * class after "{B" up to ';', then each 'M' or 'I' member in order. A member's type follows the
   * ';' that ends its name: "ET<name>;" is an embedded class, and "E[<n>]<t>" is an embedded array
   * of n elements of type t.
   */
  private void computeMap (int aftClassCode, MapBuilder mb) {
    int start = getPos (aftClassCode);
    String tmpSchemaString = committedSchemaString;
    // Offsets at or past the committed length belong to classes added in this transaction. With
    // committed length 120, position 130 is offset 10 in newSchemaString.
    if (start >= committedSchemaString.length ()) {
      // pos is past the committed portion,
      //  so locate within the uncommitted region.
      start -= committedSchemaString.length ();
      tmpSchemaString = newSchemaString.toString ();
    }
    int position = tmpSchemaString.indexOf ('{', start) + 1;
    if (tmpSchemaString.charAt (position) == 'B') {
      int tmpPos = position + 1;
      position = tmpSchemaString.indexOf (';', tmpPos);
      mb.doBaseClass (tmpSchemaString.substring (tmpPos, position));
    }
    int limit = tmpSchemaString.indexOf ('}', position);
    while (position < limit) {
      // Find end of the next field declaration.
      int end = tmpSchemaString.indexOf ('M', position);
      int end1 = tmpSchemaString.indexOf ('I', position);
      // Whichever marker comes first wins, but a -1 from one search must not.
      if ((end1 != -1) && (end1 < end) || (end == -1)) {
        end = end1;
      }
      // 'M' members and 'I' members.
      if (end == -1) {
        // Processed whole string, stop
        break;
      }
      // The next marker belongs to a later class, so this class is finished.
      if (end >= limit) {
        // Processed whole class
        return;
      }
      //
      // Examine the type of this member ..
      position = tmpSchemaString.indexOf (';', end) + 1;
      char typeChar = tmpSchemaString.charAt (position);
      // Look ahead for embedded types that are classes
      if (typeChar == 'E') {
        position++;
        typeChar = tmpSchemaString.charAt (position);
        if (typeChar == 'T') {
          int tmpPos1 = position + 1;
          position = tmpSchemaString.indexOf (';', position);
          mb.doEmbeddedFieldClass (
            tmpSchemaString.substring (tmpPos1, position));
          // Position already on next ';'
          continue;
        }
        // Must be array of embedded.. set typeChar to
        //  skip the rest of this field.
        if (typeChar == '[') {
          int tmpPos1 = position + 1;
          position = tmpSchemaString.indexOf (']', position);
          int count = Integer
            .parseInt (tmpSchemaString.substring (tmpPos1, position));
          mb.doField (tmpSchemaString.charAt (position + 1), count);
        } else {
          throw new FatalInternalException (
            "Embedded type not recognized:" + typeChar);
        }
      } else {
        mb.doField (typeChar, 0);
      }
      // Move past all of array type info ...
      while (typeChar == '[' || typeChar == ']') {
        position++;
        typeChar = tmpSchemaString.charAt (position);
      }
      if ((typeChar == 'T') || (typeChar == 'S')// We need to skip the class
                                                // name 'Txxxx;' to get to next
                                                // character
          ) {
        // Leaves position on the ';' after the class name so the next marker search starts past
        // it.
        position = tmpSchemaString.indexOf (';', position);
        // Position already on next ';'
      }
    }
  }

  /**
   * For each key/value pair, the key class survives and takes over the value class's body.
   * References to the value class are renamed to the key, and the value class becomes a deleted
   * placeholder. The first pass calls ClassInfo.get on every name, so an unregistered name fails
   * before anything is changed.
   */
  void doClassBecome (Hashtable classNameMap) {
    // Make sure both classes of every pair are registered
    Enumeration keys = classNameMap.keys ();
    while (keys.hasMoreElements ()) {
      String keepClass = (String)keys.nextElement ();
      String className = (String)classNameMap.get (keepClass);
      ClassInfo.get (keepClass);
      ClassInfo.get (className);
    }
    keys = classNameMap.keys ();
    while (keys.hasMoreElements ()) {
      String keepClass = (String)keys.nextElement ();
      String className = (String)classNameMap.get (keepClass);
      if (!keepClass.equals (className)) {
        // If there is a real request to merge
        int intCBClass = getClassAFTypeCode (keepClass);
        int intCIClass = getClassAFTypeCode (className);
        // On the first evolving change, the committed text is copied to the front of
        // newSchemaString so it holds the whole schema and can be edited in place. Commit then
        // takes it as is instead of appending it.
        if (!evolved) {
          evolved = true;// Set the schema flag
          newSchemaString.insert (
            0,
            committedSchemaString);// Get the string
                                   // which we will
                                   // modify.
        }
        String tmpSchemaString = newSchemaString.toString ();
        String tmpCBClassEncode =
          SEMethods.getClassEncodingFromString (tmpSchemaString, keepClass);
        String tmpCIClassEncode =
          SEMethods.getClassEncodingFromString (tmpSchemaString, className);
        int tmpPos = tmpCIClassEncode.indexOf (";");
        // Keeps keepClass's name but takes className's body from its first ';'. For example
        // "CA;{x}" and "CB;{y}" give "CA;{y}".
        String newEncode = "C" + keepClass + tmpCIClassEncode.substring (tmpPos);
        int cbLoc1 = tmpSchemaString.indexOf (tmpCBClassEncode);
        String prefixS1 = tmpSchemaString.substring (0, cbLoc1);
        String postfixS1 =
                tmpSchemaString.substring (cbLoc1 + tmpCBClassEncode.length ());
        tmpSchemaString = prefixS1 + newEncode + postfixS1;
        newSchemaString.setLength (0);
        newSchemaString.insert (0, tmpSchemaString);
        // Now mark the to-be-collapsed-class as deleted, without the
        // reference check and without clearing the caches.
        doDeleteClass (className, false, false);
        // And remove from cache.
        codeByClassName.remove (className);
        adjustMapsForClassBecome (
          intCBClass,
          intCIClass);// Maintain the cache of
                      // precomputed maps.
        tmpSchemaString = newSchemaString.toString ();
        tmpSchemaString =
                SEMethods.renameClassInString (tmpSchemaString, className, keepClass);
        newSchemaString.setLength (0);
        newSchemaString.insert (0, tmpSchemaString);
        // References to the merged class now name the remaining class.
      }
    }
  }

  void doDeleteClass (String className) {
    doDeleteClass (className, true, true);
  }

  /**
   * When checkGarbage is set, this throws SchemaEvolutionException if another class uses className
   * as a base or field type. A field typed with its own class does not count.
   */
  void doDeleteClass (
    String className,
    boolean checkGarbage,
    boolean clearHashTables) {
    int intCDClass = getClassAFTypeCode (className);
    // The reference check must see the whole schema, and before evolution the committed text is
    // not yet in newSchemaString.
    String currentSchemaString = newSchemaString.toString ();
    if (!evolved) {
      currentSchemaString = committedSchemaString + currentSchemaString;
    }
    // Check if the class being deleted is referenced by other classes
    if (checkGarbage) {
      if (SEMethods.checkBaseAndField (currentSchemaString, className)) {
        throw new SchemaEvolutionException (
          "The class " + className
                  + " cannot be deleted since it is needed in the definition of another class.");
      }
    }
    if (!evolved) {
      evolved = true;// Set the schema flag
      newSchemaString.insert (
        0,
        committedSchemaString);// Get the string which
                               // we will modify.
    }
    String tmpSchemaString = newSchemaString.toString ();
    String tmpClassEncode =
      SEMethods.getClassEncodingFromString (tmpSchemaString, className);
    int deletePos = tmpSchemaString.indexOf (tmpClassEncode);
    String tmpCS = tmpSchemaString.substring (deletePos + tmpClassEncode.length ());
    newSchemaString.setLength (deletePos);
    // The "C-;{}" placeholder keeps the entry count unchanged, so every later class keeps its type
    // code. Only trailing placeholders are dropped, at commit.
    newSchemaString.append ("C-;{}");
    newSchemaString.append (tmpCS);
    if (clearHashTables) {
      codeByClassName.remove (className);// Remove from cache also
      adjustMapsForDeleteClass (
        intCDClass);// Maintain the cache of
                    // precomputed maps.
    }
  }

  /**
   * A ClassNotRegisteredException from ClassInfo.get means the new name is free, which is the only
   * case allowed to proceed. The class keeps its type code under the new name.
   */
  void doRenameClass (String oldClassName, String newClassName) {
    boolean foundClassName = false;
    try {
      ClassInfo.get (newClassName);
    }
    catch (ClassNotRegisteredException e) {
      // The new name is not registered yet
      foundClassName = true;
    }
    if (!foundClassName) {
      throw new SchemaEvolutionException (
        "The class name " + newClassName + " is already registered.");
    }
    int intCRClass = getClassAFTypeCode (oldClassName);
    if (!evolved) {
      evolved = true;// Set the schema flag
      newSchemaString.insert (
        0,
        committedSchemaString);// Get the string
                               // which we will
                               // modify.
    }
    String tmpSchemaString = newSchemaString.toString ();
    tmpSchemaString =
            SEMethods.renameClassInString (tmpSchemaString, oldClassName, newClassName);
    newSchemaString.setLength (0);
    newSchemaString.insert (0, tmpSchemaString);
    codeByClassName.remove (oldClassName);
    codeByClassName.put (newClassName, new Integer (intCRClass));
  }

  /**
   * Deleted classes are absent. The order follows the hashtable's enumeration, not type codes.
   */
  public String[] getAllClasses () {
    String[] retArray = new String[codeByClassName.size ()];
    Enumeration keys = codeByClassName.keys ();
    int x = 0;
    while (keys.hasMoreElements ()) {
      String className = (String)keys.nextElement ();
      retArray[x++] = className;
    }
    return retArray;
  }

  public int getClassCount () {
    // Committed plus pending classes
    return committedClassCount + newClassCount;
  }

  public String getCurrentSchemaString () {
    if (evolved) {
      // newSchemaString already holds the committed text.
      return newSchemaString.toString ();
    }
    return committedSchemaString + newSchemaString.toString ();
  }

  /**
   * Return the offset of the indicated type ...
   */
  private int getPos (int typeCode) {
    // Type codes start at 200
    return ((Integer)positionsByCode
      .elementAt(typeCode - 200)).intValue ();
  }

  protected int[] getReferenceMap (int aftClassCode) {
    int[] intArray = (int[])referenceMapByCode.get (aftClassCode);
    return ((intArray != null) ? intArray
      : lookupFieldMapForClass (
        aftClassCode,
        new OffsetReferencesList (sv.getObjectAccess ()),
        referenceMapByCode));
  }

  /**
   * A 'C' entry runs to its '}', and an 'S' or 'T' entry to its first ';'. Malformed text surfaces
   * as StringIndexOutOfBoundsException and is reported as corruption. The number of entries found
   * must equal committedClassCount.
   */
  private void initializeCache (String str) {
    int aftClassCode = 0;
    int pos = 0;
    while (pos < str.length ()) {
      char charType = str.charAt (pos);
      int start = pos;
      pos++;
      int end = str.indexOf (';', pos);
      try {
        String className = str.substring (start + 1, end);
        if (charType == 'C') {
          pos = str.indexOf ('}', end + 1);
        } else {
          pos = end;
        }
        // The counter holds the entry count and is shifted by 200 only to form the code, so the
        // third entry (count 2) gets code 202.
        aftClassCode += 200;
        putPos (aftClassCode, start);
        // Deleted classes keep their type code but are not listed by name
        if (!SEMethods.isDeletedClass (className)) {
          codeByClassName.put (className, new Integer (aftClassCode));
        }
        aftClassCode -= 200;
        aftClassCode++;
        // Step past the '}' or ';' onto the next entry's type character.
        pos++;
      } catch (StringIndexOutOfBoundsException e) {
        throw new FatalInternalException (
          "The database schema definition is corrupted");
      }
    }
    if (aftClassCode != committedClassCount) {
      throw new FatalInternalException (
        "The database schema definition is corrupted.");
    }
  }

  /**
   * True for an unknown name or one whose stored entry is not a 'C' class encoding.
   */
  private boolean isForwardClass (String className) {
    Integer aftClassCodeInteger = (Integer)codeByClassName.get (className);
    if (aftClassCodeInteger != null) {
      int aftClassCode = aftClassCodeInteger.intValue ();
      int offset = getPos (aftClassCode);
      if (committedSchemaString.charAt (offset) == 'C') {
        return false;
      }
    }
    return true;
  }

  /**
   * Map layout: [0] is the builder's final currOffset, the total size, and [1..] are the offsets
   * in field order. The result is cached under the class code.
   */
  private int[] lookupFieldMapForClass (int aftClassCode,
                                        MapBuilder mt,
                                        SimpleHashtable maps) {
    computeMap (aftClassCode, mt);
    Vector mapVector = mt.offsets;
    int[] classMap = new int[mapVector.size () + 1];
    classMap[0] = mt.currOffset;
    for (int i = 0; i < mapVector.size (); i++) {
      int offset = ((Integer)mapVector.elementAt (i)).intValue ();
      classMap[i + 1] = offset;
    }
    maps.put (aftClassCode, classMap);
    return classMap;
  }

  /**
   * Record the schema string position of the next type code.
   */
  private void putPos (int typeCode, int position) {
    // Only code 200 + size() is accepted, so codes must arrive strictly in sequence. A gap or
    // repeat is fatal.
    if (typeCode - 200 != positionsByCode.size ()) {
      throw new FatalInternalException (
        "AFT/STACK mismatch " + typeCode + " " + positionsByCode.size ());
    }
    positionsByCode.push (new Integer (position));
  }

  private void refreshSchemaCache (Database targetDatabase) {
    // Clear out all existing schema state
    discardSchemaCache ();
    // Repopulate schema cache with state present in target db
    committedClassCount = targetDatabase.getSchemaClassCount ();
    newClassCount = 0;
    evolved = false;
    databaseForSchema = targetDatabase;
    committedSchemaString = targetDatabase.getSchemaString ();
    newSchemaString.setLength (0);
    // All caches are emptied before reparsing, because putPos only accepts codes that continue
    // from the current stack size.
    while (!positionsByCode.isEmpty ()) {
      positionsByCode.pop ();
    }
    codeByClassName.clear ();
    referenceMapByCode.clear ();
    fieldMapByCode.clear ();
    if (committedSchemaString != null) {
      initializeCache (committedSchemaString);
    }
  }

  /**
   * Only trailing placeholders can go, since dropping one in the middle would renumber every later
   * class. "}C" marks the start of the last class entry that follows another entry, so the first
   * entry is never removed here.
   */
  private void removeTrailingDeletedClasses () {
    // Clean up any trailing deleted class encodings.
    if (evolved) {
      int cPos;
      while ((cPos =
                committedSchemaString
                  .lastIndexOf (
                    "}C")) != -1) {
        if (SEMethods.isDeletedClassEncoding (
          committedSchemaString.substring (cPos + 1))) {
          committedSchemaString = committedSchemaString.substring (0, cPos + 1);
          committedClassCount--;
        } else {
          return;
        }
      }
    }
  }

  /**
   * A known name returns its existing code only if the stored encoding matches exactly, and
   * otherwise throws IncompatibleClassException. A new name gets the next code, and its text is
   * appended to newSchemaString.
   */
  protected int serverAddClass (String classEncode) {
    String className = validateTypeSyntax (classEncode);
    Integer intCurrCode = (Integer)codeByClassName.get (className);
    if (intCurrCode != null) {
      // There is a pre-existing class with this name.
      int currCode = intCurrCode.intValue ();
      int typePos = getPos (currCode);
      String tmpSchemaString = committedSchemaString;
      if (typePos >= committedSchemaString.length ()) {
        // Added in this transaction, so locate within the uncommitted region.
        typePos -= committedSchemaString.length ();
        tmpSchemaString = newSchemaString.toString ();
      }
      if (!tmpSchemaString
        .regionMatches (typePos, classEncode, 0, classEncode.length ())) {
        // The supplied encoding differs from the stored encoding
        //  for the same class name.
        committedSchemaString.indexOf ('}', typePos);
        throw new IncompatibleClassException (
          "The class definition for "
                  + className
                  + " is incompatible with the database definition.");
      }
      return currCode;
    }
    // With 5 committed and 2 pending classes, the new code is 207.
    int newCode = 200
                          + committedClassCount
                          + newClassCount;
    int newPos = committedSchemaString.length () + newSchemaString.length ();
    putPos (newCode, newPos);
    codeByClassName.put (className, new Integer (newCode));
    newSchemaString.append (classEncode);
    newClassCount++;
    return newCode;
  }

  /**
   * This server uses the same number for both kinds of code.
   */
  protected int serverGetAVTypeCode (int aftTypeCode) {
    return aftTypeCode;
  }

  protected int serverGetDatabaseCurrentAVTypeCode (
    int currentAFTypeCode,
    int newestAFTypeCode) {
    return newestAFTypeCode;
  }

  /**
   * The name lies between the type character and the first ';'. Only committed text is read.
   */
  protected String serverGetGTSClassName (int aftTypeCode) {
    int current = getPos (aftTypeCode);
    current++;// Skip over the type character
    int end = committedSchemaString.indexOf (';', current);
    return committedSchemaString.substring (current, end);
  }

  protected int[] serverGetMappingTable (int aftClassCode) {
    int[] intArray = (int[])fieldMapByCode.get (aftClassCode);
    return ((intArray != null) ? intArray
      : lookupFieldMapForClass (
        aftClassCode,
        new FieldToOffsetMap (sv.getObjectAccess ()),
        fieldMapByCode));
  }

  /**
   * Returns the index just past one type. Brackets are skipped, a 'T' or 'S' type runs to its ';',
   * and 'W' takes one extra character.
   */
  private int skipType (String schemaString, int typePos) {
    // Move past array type info ...
    char typeChar = schemaString.charAt (typePos);
    while (typeChar == '[' || typeChar == ']') {
      typePos++;
      typeChar = schemaString.charAt (typePos);
    }
    // Move past complex type info
    if (typeChar == 'T' || typeChar == 'S') { // -- find the trailing ';'
      typePos = schemaString.indexOf (';', typePos);
    } else {
      if (typeChar == 'W') {
        typePos++;
      }
    }
    // Prepare to scan next field within this class
    return typePos + 1;
  }

  public void upgradeSchema (String[] schemaStrings) {
    throw new FatalInternalException ("upgradeSchema is not implemented.");
  }

  /**
   * Returns the name between the type character and the first ';'. 'S' and 'T' entries must end at
   * that ';', so "Tfoo;" gives "foo". 'C' entries must continue with '{' and end with '}'.
   * Anything else is fatal.
   */
  private static String validateTypeSyntax (String typeString) {
    if (typeString.length () >= 3) {
      char typeChar = typeString.charAt (0);
      if (typeChar == 'C' || typeChar == 'S' || typeChar == 'T') {
        int pos = typeString.indexOf (';', 1);
        if (pos > 0) {
          if (
            ((typeChar == 'S') || (typeChar == 'T'))
                    && (typeString.length () == pos + 1)) {
            // type description always ends with final
            //  ';' for 'S' and 'T' types.
            return typeString.substring (1, pos);
          }
          if (
            (typeChar == 'C')
                    && (typeString.charAt (pos + 1) == '{')
                    && (typeString.charAt (typeString.length () - 1) == '}')) {
            // class description is enclosed in '{' and '}'.
            return typeString.substring (1, pos);
          }
        }
      }
    }
    throw new FatalInternalException ("The class encoding is invalid");
  }

  static class SEMethods {
    public static String markClassAsDeleted (String in) {
      return "C-;{}";
    }

    public static boolean isDeletedClass (String className) {
      if (className.charAt (0) != '-')
        return false;
      return true;
    }

    /**
     * Index 1 is checked because index 0 is the 'C' of "C-;{}".
     */
    public static boolean isDeletedClassEncoding (String classEncode) {
      if (classEncode.charAt (1) != '-')
        return false;
      return true;
    }

    /**
     * True only for a whole-name match. The name must be followed by ';' and preceded by a class
     * start ("}C" or the leading 'C'), a field type (";T" or "]T") or a base marker ("{B").
     */
    public static boolean isValidClass (
      String schemaString,
      String className,
      int nameLoc) {
      if ((schemaString.charAt (nameLoc + className.length ()) != ';')) {
        return false;// No class name found, simply quit!
      }
      // Special case for the first class in the string.
      if (
        (schemaString.charAt (nameLoc - 1) == 'C') && (nameLoc == 1)) {
        return true;
      }
      // The name must follow a class, field type or base class marker
      if ((schemaString.regionMatches (nameLoc - 2, "}C", 0, 2))
          || (schemaString.regionMatches (nameLoc - 2, ";T", 0, 2))
          || (schemaString.regionMatches (nameLoc - 2, "{B", 0, 2))
          || (schemaString.regionMatches (nameLoc - 2, "]T", 0, 2))) {
        return true;
      }
      return false;
    }

    public static boolean isBaseClass (String schemaString, int nameLoc) {
      if (nameLoc < 3) {
        return false;
      }
      // In the schema string where we found a match
      if (schemaString.regionMatches (nameLoc - 2, "{B", 0, 2)) {
        return true;
      }
      return false;
    }

    public static boolean isField (String schemaString, int nameLoc) {
      if (nameLoc < 4) {
        return false;
      }
      // In the schema string where we found a match, there are
      //  two possibilities -- the field type name occurs either
      //  immediately after a ;T or ]T.
      if ((schemaString.regionMatches (nameLoc - 2, ";T", 0, 2))
          || (schemaString.regionMatches (nameLoc - 2, "]T", 0, 2))) {
        return true;
      }
      return false;
    }

    public static boolean checkValidField (
      String schemaString,
      String className,
      int nameLoc) {
      // Finds the class containing the match. For the first class lastIndexOf returns -1, and -1 +
      // 2 = 1 still lands on its first name character.
      int fieldNamePos = schemaString.lastIndexOf ("}C", nameLoc);
      String fieldTypeName =
        schemaString.substring (fieldNamePos + 2, schemaString.indexOf (";", fieldNamePos + 2));
      if (fieldTypeName.equals (className)) { // The field belongs to the class itself.
        return true;
      }
      return false;
    }

    public static int findBaseOrField (
      String schemaString,
      String className,
      int startPosition) {
      int fieldPosition;
      while ((fieldPosition =
                schemaString
                  .indexOf (className, startPosition)) != -1) {
        if (
          ((isBaseClass (schemaString, fieldPosition))// The case for being the
                                                      // base class of another
                                                      // class.
                  || (isField (schemaString, fieldPosition)))) {
          return fieldPosition;
        }
        // Skips matches that are neither a base-class nor a field-type position, such as the
        // class's own header.
        startPosition = fieldPosition + className.length ();
      }
      return -1;
    }

    public static boolean checkBaseAndField (
      String schemaString,
      String className) {
      // There are two types of cases to consider here, one is the case where
      // the class is used as a field type, the other one is the case where
      // it is used as a base class.
      int nextQueryPos = 0;
      int fieldPosition = 0;
      while (true) {
        fieldPosition = findBaseOrField (
          schemaString,
          className,
          nextQueryPos);
        if (fieldPosition < 0) {
          break;// not-found
        }
        if (!isField (
          schemaString,
          fieldPosition)) {// Used as a base class
          return true;
        }
        if (!checkValidField (schemaString, className, fieldPosition)) {
          // Used as a field type in another class
          return true;
        }
        nextQueryPos = fieldPosition + className.length ();
      }
      return false;
    }

    /**
     * Returns null when the class is absent. Otherwise the result runs from the 'C' through the
     * first '}'.
     */
    public static String getClassEncodingFromString (
      String schemaString,
      String className) {
      int startPosition = schemaString.indexOf ("C" + className + ";");
      if (startPosition == -1) {
        return null;
      }
      int endPosition = schemaString.indexOf ("}", startPosition);
      return schemaString.substring (startPosition, endPosition + 1);
    }

    public static String renameClassInString (
      String schemaString,
      String oldClassName,
      String newClassName) {
      int fieldPosition = 0;
      int startPosition = 0;
      while ((fieldPosition =
                schemaString.indexOf (oldClassName, startPosition)) >= 0) {
        if (isValidClass (
          schemaString,
          oldClassName,
          fieldPosition)) { // valid class found.
          String prefixS1 = schemaString.substring (0, fieldPosition);
          String postfixS1 = schemaString.substring (
          fieldPosition + oldClassName.length (),
          schemaString.length ());
          schemaString = prefixS1 + newClassName + postfixS1;
          // Resume after the inserted name so a new name containing the old one is not replaced
          // again.
          startPosition = fieldPosition + newClassName.length ();
        } else {
          startPosition = fieldPosition + oldClassName.length ();
        }
      }
      return schemaString;
    }
  }

  /**
   * currOffset is the running size of the fields seen so far. The ObjectAccess passed in must be
   * an ObjectAccess8ByteObjRefFormat, or the cast throws ClassCastException.
   */
  abstract class MapBuilder {
    int currOffset;
    final ObjectAccess8ByteObjRefFormat objectAccess;
    Stack offsets;

    MapBuilder (ObjectAccess objectAccess) {
      this.offsets = new Stack ();
      this.currOffset = 0;
      this.objectAccess = (ObjectAccess8ByteObjRefFormat) objectAccess;
    }

    // Embed the fields of the base class, except for Persistent.
    void doBaseClass (String extName) {
      // Persistent contributes nothing to the layout.
      if (!extName.equals ("COM.zenvenix.Persistent")) {
        embedFields (extName);
      }
    }

    abstract void doEmbeddedFieldClass (String extName);

    /**
     * typeSizes is indexed by the type character, and 0 marks a character with no size.
     */
    void doField (char typeChar, int arrayCount) {
      byte size = objectAccess.typeSizes[typeChar];
      if (size == 0) {
        throw new FatalInternalException ("Missing size entry for:" + typeChar);
      }
      // An arrayCount of 0 means a single value. Size 4 with count 3 adds 12.
      currOffset += (size * ((arrayCount > 0) ? arrayCount : 1));
    }

    void embedFields (String extName) {
      int baseAFTypeCode = getClassAFTypeCode (extName);
      int[] baseClass = getMap (baseAFTypeCode);
      // ignore the length in [0]
      for (int i = 1; i < baseClass.length; i++) {
        // Base offsets are relative to the base's own start. A base map {16, 0, 8} at currOffset 4
        // pushes 4 and 12 and advances to 20.
        offsets.push (new Integer (baseClass[i] + currOffset));
      }
      currOffset += baseClass[0];
    }

    abstract int[] getMap (int aftClassCode);
  }

  /**
   * One entry per field, holding its start offset. An embedded class counts as one field whose
   * size is [0] of its own map.
   */
  class FieldToOffsetMap extends MapBuilder {
    FieldToOffsetMap (ObjectAccess objectAccess) {
      super (objectAccess);
    }

    void doEmbeddedFieldClass (String className) {
      offsets.push (new Integer (currOffset));
      int baseAFTypeCode = getClassAFTypeCode (className);
      int[] baseClass = getMap (baseAFTypeCode);
      currOffset += baseClass[0];
    }

    void doField (char typeChar, int arrayCount) {
      offsets.push (new Integer (currOffset));
      super.doField (typeChar, arrayCount);
    }

    protected int[] getMap (int aftClassCode) {
      return serverGetMappingTable (aftClassCode);
    }
  }

  /**
   * Lists only offsets that hold references. Arrays of more than one element are preceded by an
   * array entry carrying the count. Embedded classes contribute their own reference offsets,
   * shifted.
   */
  class OffsetReferencesList extends MapBuilder {
    OffsetReferencesList (ObjectAccess objectAccess) {
      super (objectAccess);
    }

    void doEmbeddedFieldClass (String extName) {
      embedFields (extName);
    }

    public void doField (char typeChar, int arrayCount) {
      if (typeChar == 'L') {
        if (arrayCount > 1) {
          offsets.push (
            new Integer (SchemaManager.makeArrayMapEntry (arrayCount)));
        }
        offsets.push (new Integer (SchemaManager.makeLazyRefMapEntry (currOffset)));
      } else if (
        (typeChar == 'T')
                || (typeChar == 'S')
                || (typeChar == 'O')
                || (typeChar == 'P')
                || (typeChar == 'W')
                || (typeChar == '[')) {
        if (arrayCount > 1) {
          offsets.push (
            new Integer (SchemaManager.makeArrayMapEntry (arrayCount)));
        }
        offsets.push (new Integer (currOffset));
      }
      // Every field advances currOffset, whether or not it is a reference.
      super.doField (typeChar, arrayCount);
    }

    int[] getMap (int aftClassCode) {
      return getReferenceMap (aftClassCode);
    }
  }
}
