package COM.zenvenix;

import COM.zenvenix.imp.ArrayField;
import COM.zenvenix.imp.ClassField;
import COM.zenvenix.imp.Utilities;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

/**
 * Base class for classes which provide realization information.
 * A ClassInfo subclass for a user class contains information required to
 * implement that user class as a persistent class.
 * ClassInfo objects have to do with definitions of classes, they do
 * not correspond to instances of the classes themselves.
 * <p>
 * If the user wants to provide explicit information about his classes to
 * ObjectStore then he ought to write a subclass of this class and register
 * it with ObjectStore.
 * <p>
 * ObjectStore infers the class name of such a ClassInfo class from the
 * class name by appending any of these strings to the class name: "ClassInfo",
 * "Info", "CI", and searches for them in this order.  The ClassInfo class
 * must therefore be in the same package as the class it describes, and it
 * is only used if its class descriptor is that class.
 *
 * @see COM.zenvenix.imp.Field
 */
public abstract class ClassInfo {

  /** The number of persistent fields declared by the superclasses of the described class. */
  public int fieldNumberOffset = 0;

  /**
   * Set only by register(): inherited from a registered superclass or found by
   * checkHasLocalLazyRefs. It is never reset to false.
   */
  private boolean hasLazyRefs = false;

  /**
   * Maps a fully qualified class name to its ClassInfo. Entries are keyed by the descriptor's
   * name, not by the name a caller asked for.
   */
  private static final Hashtable registry = new Hashtable(50);

  private static String[] knownSuffixes =
    { "ClassInfo", "Info", "CI" };

  /**
   * Fully qualified field names mapped to themselves, used as sets. DynamicClassInfo reads them
   * only when it builds its field list, so declarations must come before that class is registered.
   */
  private static Hashtable persistentFields = new Hashtable(10);

  private static Hashtable transientFields = new Hashtable(10);

  /**
   * The class part is everything before the last dot, e.g. "p.Foo.x" gives class "p.Foo". Only a
   * class already in the registry is checked; an unregistered class passes.
   */
  private static void checkFieldDeclaration(String fieldName, boolean forTransient) {
    int lastDot;
    if ((lastDot = fieldName.lastIndexOf('.')) < 0)
      throw new IllegalArgumentException("the field name must be fully qualified.");

    String className = fieldName.substring(0, lastDot);
    String fieldOnly = fieldName.substring(lastDot + 1);

    ClassInfo ci = (ClassInfo) registry.get(className);
    if (ci != null) {
      Field[] classFields = ci.getFields();
      int i;

      for (i = 0; i < classFields.length; i++)
        if (classFields[i].getName().equals(fieldOnly)) {
          break;
        }

      // i equal to the array length means no registered field matched.
      if (forTransient) {
        if (i != classFields.length) {
          throw new SchemaException("Field: " + fieldName +
                                    " was assumed to be persistent " +
                                    "when the schema for it was built earlier.");
        }
      } else {
        if (i == classFields.length) {
          throw new SchemaException("Field: " + fieldName +
                                    " was assumed to be transient " +
                                    "when the schema for it was built earlier.");
        }
      }
    }
  }

  /**
   * Called only from register() after fieldNumberOffset and inherited lazy refs are set. Stops at
   * the first field that sets hasLazyRefs.
   */
  private void checkHasLocalLazyRefs(String className) {
    Field[] fields = getFields();

    // InterfaceInfo returns null fields.
    if (fields == null)
      // Interface ClassInfo
      return;

    for (int i = 0; i < fields.length; i++) {
      Field f = fields[i];
      int fType = f.getType();
      // embedded class field: inherits lazy references of its type
      if (fType == 11 && f.isEmbedded()) {
        String typeName = ((ClassField) f).getTypeName();
        if (!typeName.equals("COM.zenvenix.Persistent") &&
            !typeName.equals("java.lang.Object")) {
          try {
            // get() may load, build and register the field's type, so registration can recurse
            // here.
            ClassInfo classInfo = get(typeName);
            if (classInfo.hasLazyRefs) {
              hasLazyRefs = true;
              break; // for loop
            }
          } catch (ClassNotRegisteredException cnre) {
            throw new SchemaException("While registering " + className +
                                      ": ClassInfo for " + typeName +
                                      " should have been registered.");
          }
        }
      }

      // embedded array: check its element type
      if (fType == 13 && f.isEmbedded()) {
        // For an embedded array, the element type replaces the field type so the check below
        // applies to the elements.
        fType = ((ArrayField) f).getElementType();
      }

      if (fType == 10) {
        hasLazyRefs = true;
        break;
      }
    }
  }

  /** Constructor for ClassInfo subclasses. */
  protected ClassInfo() {
  }

  /**
   * Create a new instance of the class whose schema is represented by this
   * class information.  It is public for internal use and not for customer use.
   *
   * @return an instance of a class for which this is the class information.
   */
  public abstract IPersistent create();

  /** Look up the ClassInfo for class className in the registry. If it is not found in the registry,
     * then this method tries to load the class whose name is given by className.
     * It then attempts to load a class whose name is constructed by adding a
     * suffix defined by knownSuffixes (such as "Info") to the className.
     * If no such class is found, a ClassInfo is built from the loaded class if it
     * is an interface or implements IPersistent.
     * A ClassInfo that is found or built is added to the registry using register(ClassInfo).
     * @return the ClassInfo matching <var>className</var>.
     * @exception ClassNotRegisteredException if no ClassInfo is found matching
     * <var>className</var> in the registry and none can be loaded or built for <var>className</var>.
     * @exception IllegalArgumentException is thrown if className is null.
     */
  public static ClassInfo get(String className) {
    // throwNullArgumentException throws IllegalArgumentException.
    if (className == null)
      Utilities.throwNullArgumentException
        ("ClassInfo", "get", "className");

    Class clazz = null;
    ClassInfo classInfo = (ClassInfo) registry.get(className);
    if (classInfo == null) {
      try {
        // Loading the class runs its static initializers, which may call register() for it.
        clazz = Class.forName(className);
      } catch (ClassNotFoundException cnfe) {
        try {
          clazz = Utilities.findClass(className);
        } catch (ClassNotFoundException cnfe2) {
        }
      } catch (IllegalArgumentException iae) {
      }

      // Loading the class may have registered its ClassInfo.
      classInfo = (ClassInfo) registry.get(className);
    }

    if (classInfo == null) {
      classInfo = lookupClassInfoByName(className);
      if (classInfo != null) {
        // Creating the suffix-named ClassInfo may itself have registered one; the registered
        // instance is preferred.
        ClassInfo foundInfo = (ClassInfo) registry.get(className);
        if (foundInfo != null) {
          classInfo = foundInfo;
        } else {
          register(classInfo);
        }
      }
    }

    if (classInfo == null) {
      // A ClassInfo is built only when the class itself could be loaded. A concrete class that is
      // not IPersistent gets none.
      if (clazz != null) {
        if (clazz.isInterface()) {
          classInfo = new InterfaceInfo(clazz);
        } else {
          if (IPersistent.class.isAssignableFrom(clazz)) {
            classInfo =  new DynamicClassInfo(clazz);
          }
        }
      }
      if (classInfo == null) {
        throw new ClassNotRegisteredException(className);
      }

      register(classInfo);
    }

    return classInfo;
  }

  /**
   * @return The class whose schema is represented by this class information.
   * It is public for internal use and not for customer use.
   * @exception ClassNotFoundException if the class corresponding to this class
   * info is not found.
   */
  public abstract Class getClassDescriptor() throws ClassNotFoundException;

  /**
   * @return an array of Field objects representing the fields in the schema
   * of the class. It is public for internal use and not for customer use.
   */
  public abstract Field[] getFields();

  final public boolean getHasLazyRefs() {
    return hasLazyRefs;
  }

  /**
   * Get the ClassInfo associated with className by trying each of the
   * known suffixes appended to the class name.
   */
  private static ClassInfo lookupClassInfoByName(String className) {
    // The first suffix that yields a matching ClassInfo wins; for "p.Foo" the order is
    // "p.FooClassInfo", "p.FooInfo", "p.FooCI".
    for (int i = 0; i < knownSuffixes.length; i++) {
      String suffix = knownSuffixes[i];
      ClassInfo ci =
        lookupClassInfoByName(className + suffix, className);
      if (ci != null)
        return ci;
    }

    return null;
  }

  /**
   * This method attempts to load a class whose name is given by
   * classInfoName.  If it succeeds, it makes sure the class extends
   * ClassInfo and that an instance of it describes the className class.
   * If so, it returns this ClassInfo; otherwise it returns null.
   */
  private static ClassInfo lookupClassInfoByName(String classInfoName,
                                                 String className) {
    Class clazz = null;
    try {
      clazz = Class.forName(classInfoName);
    } catch (ClassNotFoundException cnfe) {
      try {
        clazz = Utilities.findClass(classInfoName);
      } catch (ClassNotFoundException cnfe2) {
      }
    } catch (IllegalArgumentException iae) {
    }

    if (clazz == null)
      return null;

    // A class with a matching name that is not a ClassInfo is ignored rather than reported.
    if (!ClassInfo.class.isAssignableFrom(clazz)) {
      // Don't throw an exception, leave it null
      return null;
    }

    ClassInfo classInfo = null;
    try {
      // Needs an accessible no-argument constructor; failure yields null, not an exception.
      classInfo = (ClassInfo) clazz.newInstance();
    } catch (InstantiationException ie) {
    } catch (IllegalAccessException iae) {
    }

    if (classInfo == null)
      return null;

    try {
      // Make sure the ClassInfo describes className
      if (classInfo.getClassDescriptor().getName().equals(className))
        return classInfo;
    } catch (ClassNotFoundException cnfe) {
    }

    return null;
  }

  /**
   * Declares the field with the fully qualified name fieldName persistent.
   *
   * @exception SchemaException is thrown if the class of the field has already
   * been registered without this field among its persistent fields.
   * @exception SchemaException is thrown if <var>fieldName</var> was previously declared to be
   * transient via a call to <code>ClassInfo.noteTransientField</code>
   */
  public static void notePersistentField(String fieldName) {
    // Checked against registered schema before the transient set, so a conflict with built schema
    // is reported first.
    checkFieldDeclaration(fieldName, false);

    if (transientFields.get(fieldName) != null) {
      throw(new SchemaException("Field: " + fieldName +
                                " was previously declared to be transient via a " +
                                "call to ClassInfo.noteTransientField()"));
    }

    persistentFields.put(fieldName, fieldName);
  }

  /**
   * Declares the field with the fully qualified name fieldName transient.
   *
   * @exception SchemaException is thrown if the class of the field has already
   * been registered with this field among its persistent fields.
   * @exception SchemaException is thrown if <var>fieldName</var> was previously declared to be
   * persistent via a call to <code>ClassInfo.notePersistentField</code>
   */
  public static void noteTransientField(String fieldName) {
    checkFieldDeclaration(fieldName, true);

    if (persistentFields.get(fieldName) != null) {
      throw(new SchemaException("Field: " + fieldName +
                                " was previously declared to be persistent via a " +
                                "call to ClassInfo.notePersistentField()"));
    }

    transientFields.put(fieldName, fieldName);
  }

  /** Adds <var>classInfo</var> to the registry.
   *
   * @return <var>classInfo</var>.
   * @exception IllegalArgumentException if <var>classInfo</var> is null.
   */
  public static ClassInfo register(ClassInfo classInfo) {
    // throwNullArgumentException throws IllegalArgumentException.
    if (classInfo == null)
      Utilities.throwNullArgumentException
        ("ClassInfo", "register", "classInfo");

    Class clazz = null;
    try {
      clazz = classInfo.getClassDescriptor();
    } catch (ClassNotFoundException cnfe) {
      throw new SchemaException(cnfe.getMessage());
    }

    // Interfaces skip offset and lazy-reference computation and keep their defaults.
    if (!clazz.isInterface()) {
      if (clazz.getName().equals("COM.zenvenix.Persistent"))
        throw new SchemaException
          ("Attempt to register class COM.zenvenix.Persistent");

      // The superclass must be registrable; get() may register it first, so registration walks up
      // the hierarchy.
      Class superClass = clazz.getSuperclass();
      if (superClass.getName().equals("COM.zenvenix.Persistent") ||
          superClass.getName().equals("java.lang.Object")) {
        classInfo.fieldNumberOffset = 0;
      } else {
        ClassInfo superclassClassInfo = null;
        try {
          superclassClassInfo = ClassInfo.get(superClass.getName());
        } catch (ClassNotRegisteredException cnre) {
          throw new SchemaException("While registering " + clazz.getName() +
                                    ": ClassInfo for " + superClass.getName() +
                                    " should have been registered.");
        }
        // Offset is the superclass offset plus its field count, e.g. a superclass with offset 2
        // and 3 fields gives 5.
        classInfo.fieldNumberOffset =
          superclassClassInfo.fieldNumberOffset +
          (superclassClassInfo.getFields() == null ? 0 : superclassClassInfo.getFields().length);

        if (superclassClassInfo.hasLazyRefs)
          classInfo.hasLazyRefs = true;
      }

      // Scanning local fields is skipped when a lazy reference was already inherited.
      if (!classInfo.hasLazyRefs) {
        classInfo.checkHasLocalLazyRefs(clazz.getName());
      }
    }

    // Replaces any earlier entry for the same class name.
    registry.put(clazz.getName(), classInfo);

    return classInfo;
  }

  /** Removes the ClassInfo for <var>className</var> from the registry.
   */
  public static void remove(String className) {
    if (className == null)
      Utilities.throwNullArgumentException
        ("ClassInfo", "remove", "className");

    // Offsets already computed for registered subclasses are not updated.
    registry.remove(className);
  }

  // ClassInfo for an interface; it has no fields and no instances.
  static class InterfaceInfo extends ClassInfo {

    /**
     * create() returns null and getFields() returns null; callers must accept both.
     */
    InterfaceInfo(Class iface) {
      this.iface = iface;
    }

    public IPersistent create() {
      return null;
    }

    public Class getClassDescriptor() {
      return iface;
    }

    public Field[] getFields() {
      return null;
    }

    Class iface;
  }

  // ClassInfo built by reflection for a class that has no registered ClassInfo.
  static class DynamicClassInfo extends ClassInfo {

    /**
     * Fails with ClassNotRegisteredException for a non-public class, since instances are created
     * by reflection.
     */
    DynamicClassInfo(Class dclass) {
      // Use of reflection to instantiate objects requires that the class be public.
      if ((dclass.getModifiers() & Modifier.PUBLIC) == 0)
        throw(new ClassNotRegisteredException(dclass, "The class " + dclass +
                                              "must be public or it must use ClassInfo.register() to register " +
                                              "itself as a persistence capable class."));

      this.dclass = dclass;

      // The field list is fixed here; later notePersistentField or noteTransientField calls do not
      // change it.
      fields = computeFields();

      // Look up the constructor used to create hollow instances
      if ((dclass.getModifiers() & Modifier.ABSTRACT) == 0) {
        try {
          hollowConstructor =
            dclass.getConstructor(ClassInfo.class);
        } catch (NoSuchMethodException nsme) {
          throw(new ClassNotRegisteredException(dclass, "The class " + dclass +
                                                " requires a public constructor which takes a " +
                                                " COM.zenvenix.ClassInfo argument."));
        }
      }
    }

    private Field computeField(java.lang.reflect.Field f) {
      Class ftype = f.getType();
      String fname = f.getName();

      // Primitive Type
      if (ftype.isPrimitive()) {
        return new COM.zenvenix.imp.Field(fname, Field.getPrimFieldTypeEnum(ftype));
      }

      // Array-type
      if (ftype.isArray()) {
        // Loop to find base element type and the number of dimensions
        int rank = 0;
        Class et = null;
        // Walks the component types to the base element, e.g. int[][] gives rank 2 and element
        // type int.
        for (Class fct = ftype.getComponentType(); fct != null; fct = fct.getComponentType()) {
          ++rank;
          et = fct;
        }

        // Array of primitive? Array of class?
        if (et.isPrimitive()) {
          return new ArrayField(fname, Field.getPrimFieldTypeEnum(et), rank);
        } else if (et.isInterface()) {
          return Field.createInterfaceArray(fname, et.getName(), rank);
        } else {
          return Field.createClassArray(fname, et.getName(), rank);
        }
      }

      // Interface type or class type?
      if (ftype.isInterface()) {
        return Field.createInterface(fname, ftype.getName());
      }

      // Otherwise it's a class
      return Field.createClass(fname, ftype.getName());

    }


    private Field[] computeFields() {
      java.lang.reflect.Field[] reflectFields = dclass.getDeclaredFields();
      Field[] fields = new Field[reflectFields.length];
      int indx = 0;

      for (int i = 0; i < reflectFields.length; i++) {
        java.lang.reflect.Field f = reflectFields[i];
        String fname;

        // Static fields are never part of the persistent schema.
        if ((f.getModifiers() & Modifier.STATIC) != 0) {
          continue;
        }

        fname = dclass.getName() + '.' + f.getName();
        // A field is skipped if declared transient through noteTransientField, or if it has the
        // transient modifier and was not declared persistent through notePersistentField.
        if (!(transientFields.get(fname) != null ||
              (((f.getModifiers() & Modifier.TRANSIENT) != 0) &&
               persistentFields.get(fname) == null))) {

          fields[indx++] = computeField(f);
        }
      }

      // The array is returned as is when no field was skipped.
      if (indx == fields.length)
        return fields;

      Field[] truncated = new Field[indx];
      System.arraycopy(fields, 0, truncated, 0, indx);
      return truncated;
    }

    public IPersistent create() {
      try {
        // The constructor taking a ClassInfo receives null as its argument.
        return (IPersistent) hollowConstructor.newInstance(hollowConstructorArguments);
      } catch (IllegalAccessException iae) {
        throw new ObjectStoreException("Could not access constructor." + iae.getMessage());
      } catch (InvocationTargetException ite) {
        throw new ObjectStoreException("Could not invoke constructor. " + ite.getMessage());
      } catch (InstantiationException ie) {
        throw new ObjectStoreException("Could not invoke constructor. " + ie.getMessage());
      }
    }

    public Class getClassDescriptor() {
      return dclass;
    }

    public Field[] getFields() {
      return fields;
    }

    private Class dclass;           // Describes the class
    private Constructor hollowConstructor;
    private Field[] fields;

    /**
     * Shared by all instances; its single element stays null.
     */
    private static final Object[] hollowConstructorArguments = new Object[1];
  }

}
