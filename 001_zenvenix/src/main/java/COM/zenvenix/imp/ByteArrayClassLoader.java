package COM.zenvenix.imp;

import java.lang.reflect.Array;
import java.util.Hashtable;

//
// A class loader that resolves a binary byte array for a class, and defines it.
//

public final class ByteArrayClassLoader extends ClassLoader {

    // Maps class names to the classes defined or resolved by this loader.

    static private Hashtable classnameToClass = new Hashtable();

    // Add a class and classname to this loader.  We remember that we've loaded
    // it, so that we don't try and go from class name to byte[].

    public Class addClass(String classname, byte[] data) {

        // The class's protection domain is null, which is sort of what we want.

        Class aClass = defineClass(classname, data, 0, data.length);
        // The class is cached by name so loadClass finds it before findLoadedClass or the system
        // loader. The table is static and shared by every instance.
        resolveClass(aClass);
        classnameToClass.put(classname, aClass);
        return aClass;
    }


    /**
     * Builds array classes for element classes added here. For example, "[[Lfoo.Bar;" has its
     * first "L" at index 2, giving element name "foo.Bar" and dims {1,1}. Returns null for names
     * not starting with "[" or for unknown elements.
     */
    private Class loadArrayClass(String classname) {

        if (! classname.startsWith("[")) {
            return null;
        } else {
            // Generate the class.
            // First, get the component type's name from the classname.
            int size = classname.indexOf("L");    // find out array's dimension
            String elementTypeName = classname.substring(size + 1, classname.length() - 1);
            Class elementType = (Class) classnameToClass.get(elementTypeName);
            if (elementType == null)
                return null;        // we don't have it in the table

    	    // Now, figure out the array's sizes for each dimension.

            int[] dims = new int[size];

            // A length of 1 per dimension is enough, since only the class of the instance is
            // needed.
            for (int i = 0; i < size; i++)
                dims[i] = 1;

    	    // Generate an array instance so we can resolve the generic signature
            // name to a Class.

	    Class result = Array.newInstance(elementType, dims).getClass();

            // Cache the instance as well.

            classnameToClass.put(classname, result);    // so we don't have to do it again.
            return result;
        }
    }



    protected Class loadClass (String classname, boolean resolve) throws ClassNotFoundException {
        // First look in our newly created hash table, then look in our loaded classes,
        // then look at the extendable system classes.

        Class aClass = null;

        // The shared table is checked first, so a name added here shadows any other class of that
        // name.
        aClass = (Class) classnameToClass.get(classname);
        if (aClass == null)
            aClass = loadArrayClass(classname); // Make sure the cache is updated.
        if (aClass == null)            // then a Class of the name may have been defined.
             aClass = findLoadedClass(classname);
        if (aClass == null)            // finally, it might be a system class.
            aClass = findSystemClass(classname);
        if (aClass == null)
            throw new ClassNotFoundException(classname);
        if (resolve)
            resolveClass(aClass);
        return aClass;
    }
}
