/*
 * Describes a schema field whose type is a named class or interface and writes that type into a
 * schema type encoding. makeEmbedded marks a class-typed field as embedded. encodeType then writes
 * an 'E' prefix and, when Class.forName can load the class, requires it to implement
 * COM.zenvenix.IPersistent and not be abstract. It then delegates to SchemaManager's interface or
 * class encoder. The IPersistent class object is cached in a static field after first use.
 */
package COM.zenvenix.imp;

import COM.zenvenix.SchemaException;

import java.lang.reflect.Modifier;

public class ClassField extends Field {

    private String className;

    /**
     * Fixed at construction; it selects the interface encoder in encodeType and makes makeEmbedded
     * throw.
     */
    boolean isInterface;
    boolean isEmbeddedField = false;


    // Statics and helpers

    static Class iPersistentClass;

    /**
     * Wraps the checked ClassNotFoundException in a NoClassDefFoundError that carries the same
     * message, so the caller can use it inside an expression without a try block.
     */
    static Class classForName( String className ) {
	Class foundClass = null;

	try {
	    foundClass = Class.forName(className);
	} catch (ClassNotFoundException cnf) {
	    throw new NoClassDefFoundError(cnf.getMessage());
	}
	return foundClass;
    }




    public ClassField(String name, String className, boolean interfaceType) {
        super(name, (byte) 11);
        this.className = className;
        isInterface = interfaceType;
    }

    void encodeType( StringBuffer buffer , boolean indexed) {
        if (isEmbeddedField == true) {
            // Make sure the class implements IPersistent
            Class derived = null;
            buffer.append('E');     // and it's an embedded thingy.
            try {
                // Try and load the class.
                // This may fail (i.e. the class might not be loaded), in which
                // case we just skip the test.
                derived = Class.forName(className);
            } catch (ClassNotFoundException cnfe) {
                // we'll silently fall thru
            }

            // The first check to run loads IPersistent and stores it in iPersistentClass, and
            // later checks reuse it; both checks are skipped when the class could not be loaded.
            if ((derived != null) && !(iPersistentClass != null ? iPersistentClass : (iPersistentClass = classForName("COM.zenvenix.IPersistent"))).isAssignableFrom(derived))
                throw new SchemaException("The class \"" + className + 
                    "\" associated with the embedded field \"" + 
                    getName() + "\" must implement the COM.zenvenix.IPersistent interface.");

            if ((derived != null) && Modifier.isAbstract(derived.getModifiers())) {
                throw new SchemaException("The class \"" + className + 
                    "\" associated with the embedded field \"" + 
                    getName() + "\" must not be abstract.");
            }
        }

        if (isInterface) {
            SchemaManager.encodeInterfaceType(className, buffer);
        } else {
            SchemaManager.encodeClassType(className, buffer, indexed);
        }
    }


    public String getClassName() {
	return className;
    }

    public String getTypeName() {
	return className;
    }

    /*
     * Interface: Field
     */
    public boolean isEmbedded() {
        return isEmbeddedField;
    }


    /**
     * On an interface-typed field it throws before setting the flag; on success it returns this.
     */
    public COM.zenvenix.Field makeEmbedded() {
        // Interface-typed fields cannot be embedded.
        if (isInterface)
            throw new IllegalArgumentException(
                '\"' + name + "\" cannot be embedded, since it is an interface type"); 
        isEmbeddedField = true;
        return this;
    }
}
