/*
 * Copies a persistent object's state between its Java fields and a GenericObject handle by
 * reflection, so subclasses need no per-field code of their own. initializeContents reads handle
 * values into the fields, flushContents writes the fields into the handle, and clearContents
 * zeroes them. Each one hands its work to an ApplyToPersistentFields visitor that climbs the
 * superclass chain up to DynamicPersistent and pairs each non-static, non-transient declared field
 * with the ClassInfo field at the same position. The per-field methods check that both names agree
 * and then switch on the ClassInfo type code. hashCode reads a public int field named
 * ODITheHashCode and throws when the runtime class has none.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.FatalInternalException;
import COM.zenvenix.GenericObject;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.ObjectStoreException;
import COM.zenvenix.Persistent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class DynamicPersistent
    extends Persistent {

    /**
     * The same string literal is what classForName is given in apply and illegalAccessException.
     */
    public static final String className =
        "COM.zenvenix.util.DynamicPersistent";
    /**
     * Looked up once per instance while fields are initialized, using the runtime subclass. It is
     * null when that class has no public field of this name, which makes every hashCode call
     * throw.
     */
    transient Field ODITheHashCodeField = findODITheHashCodeField();

    public DynamicPersistent() {
    }

    /**
     * The ClassInfo argument is ignored; like the no-arg form, this only runs the field
     * initializers.
     */
    public DynamicPersistent(ClassInfo ci) {
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError with the same message, so
     * the lookup can sit inside expressions that declare no checked exceptions.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Synchronized because the visitor keeps the handle and field arrays in its own fields during
     * the walk. Null is passed as the handle because clearing reads nothing from it.
     */
    public synchronized void clearContents() {
        clearContents.apply(getClass(), null);
    }

    /**
     * Resets one field to its type's zero: false, 0, '\0', 0.0, or null for references and
     * Strings. A name mismatch means the ClassInfo and reflected field lists are out of step, and
     * it throws FatalInternalException before anything is written.
     */
    void clearField(Field f, COM.zenvenix.Field fd) {
        if (!fd.getName().equals(f.getName()))
            throw new FatalInternalException(
            "fields don't match. ClassInfo field: "
            + fd.getName()
            + " versus reflection API field:"
            + f.getName());
        try {
            switch (fd.getType()) {

                case 8: // boolean
                    f.setBoolean(this, false);
                    break;

                case 1: // byte
                    f.setByte(this, (byte) 0);
                    break;

                case 2: // char
                    f.setChar(this, '\0');
                    break;

                case 3: // short
                    f.setShort(this, (short) 0);
                    break;

                case 4: // int
                    f.setInt(this, 0);
                    break;

                case 5: // long
                    f.setLong(this, 0L);
                    break;

                case 6: // float
                    f.setFloat(this, 0.0F);
                    break;

                // Type code 10 is handled as an int here, as it is in flushField and
                // initializeField.
                case 10:
                    f.setInt(this, 0);
                    break;

                case 11: // class reference
                    f.set(this, null);
                    break;

                case 12: // interface reference
                    f.set(this, null);
                    break;

                case 13: // array reference
                    f.set(this, null);
                    break;

                case 9: // String
                    f.set(this, null);
                    break;

                case 7: // double
                    f.setDouble(this, 0.0);
                    break;

                default:
                    throw new FatalInternalException(
                        "Unrecognized Field type: "
                        + fd.getType());
            } // switch
        }
        catch (IllegalAccessException e) {
            // illegalAccessException always throws, so a failed reflective access never returns
            // normally.
            illegalAccessException(e);
        }
    }

    /**
     * getFields returns only public fields, inherited ones included, so the field must be public;
     * the first match by name wins.
     */
    private Field findODITheHashCodeField() {
        Class anchor = getClass();
        Field[] fields = anchor.getFields();
        Field found = null;
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equals("ODITheHashCode")) {
                found = fields[i];
                break;
            }
        }
        return found;
    }

    public synchronized void flushContents(GenericObject handle) {
        flushContents.apply(getClass(), handle);
    }

    /**
     * Writes one field's current value into handle slot i. The visitor passes i as position+1. ci
     * is the ClassInfo of the class level that declares the field, which need not be the runtime
     * class.
     */
    void flushField(Field f, ClassInfo ci, COM.zenvenix.Field fd, int i,
                    GenericObject handle) {
        if (!fd.getName().equals(f.getName()))
            throw new FatalInternalException(
                "fields don't match at field number: " + i
                + " ClassInfo field: " + fd.getName()
                + " versus reflection API field:"
                + f.getName());
        try {
            switch (fd.getType()) {

                case 8: // boolean
                    handle.setBooleanField(i, f.getBoolean(this), ci);
                    break;

                case 1: // byte
                    handle.setByteField(i, f.getByte(this), ci);
                    break;

                case 2: // char
                    handle.setCharField(i, f.getChar(this), ci);
                    break;

                case 3: // short
                    handle.setShortField(i, f.getShort(this), ci);
                    break;

                case 4: // int
                    handle.setIntField(i, f.getInt(this), ci);
                    break;

                case 5: // long
                    handle.setLongField(i, f.getLong(this), ci);
                    break;

                case 6: // float
                    handle.setFloatField(i, f.getFloat(this), ci);
                    break;

                case 7: // double
                    handle.setDoubleField(i, f.getDouble(this), ci);
                    break;

                case 10:
                    handle.setIntField(i, f.getInt(this), ci);
                    break;

                case 11: // class reference
                    handle.setClassField(i, f.get(this), ci);
                    break;

                case 12: // interface reference
                    handle.setInterfaceField(i, f.get(this), ci);
                    break;

                case 13: // array reference
                    handle.setArrayField(i, f.get(this), ci);
                    break;

                case 9: // String
                    handle.setStringField(i, (String)f.get(this), ci);
                    break;

                default:
                    throw new FatalInternalException(
                        "Unrecognized Field type: "
                        + fd.getType());
            } // switch
        }
        catch (IllegalAccessException e) {
            illegalAccessException(e);
        }
    }

    /**
     * Calls ObjectStore.fetch(this) and then reads ODITheHashCode reflectively. When that field is
     * absent, every call throws ObjectStoreException instead of falling back to identity hashing.
     */
    public int hashCode() {
        if (ODITheHashCodeField != null) {
            try {
                ObjectStore.fetch(this);
                return ODITheHashCodeField.getInt(this);
            }
            catch (IllegalAccessException e) {
                throw new ObjectStoreException(getClass().getName()
                                               + ".hashCode() was inaccessible");
            }
        }
        // error!
        throw new ObjectStoreException("A definition of "
                                       + getClass().getName()
                                       + ".hashCode() suitable for persistent use was not available.");
    }

    /**
     * Always ends by throwing ObjectStoreException. The class named in the message comes from the
     * cached dynamicPersistentClass, which is loaded on first use.
     */
    private void illegalAccessException(Exception e) {
        throw new ObjectStoreException(
            "Subclasses of "
            + (dynamicPersistentClass != null ? dynamicPersistentClass :
               (dynamicPersistentClass = classForName(
                   "COM.zenvenix.util.DynamicPersistent"))).
            getName()
            + " must be public and have public fields, or they must use the "
            + " JDK 1.2 access control mechanism to enable access"
            );
    }

    public synchronized void initializeContents(GenericObject handle) {
        initializeContents.apply(getClass(), handle);
    }

    /**
     * The inverse of flushField: reads handle slot i by the ClassInfo type code and stores the
     * value into field f, with the same name check first.
     */
    void initializeField(Field f, ClassInfo ci, COM.zenvenix.Field fd, int i,
                         GenericObject handle) {
        if (!fd.getName().equals(f.getName()))
            throw new FatalInternalException(
                "fields don't match at field number: " + i
                + " ClassInfo field: " + fd.getName()
                + " versus reflection API field:"
                + f.getName());
        try {
            switch (fd.getType()) {

                case 8: // boolean
                    f.setBoolean(this, handle.getBooleanField(i, ci));
                    break;

                case 1: // byte
                    f.setByte(this, handle.getByteField(i, ci));
                    break;

                case 2: // char
                    f.setChar(this, handle.getCharField(i, ci));
                    break;

                case 3: // short
                    f.setShort(this, handle.getShortField(i, ci));
                    break;

                case 4: // int
                    f.setInt(this, handle.getIntField(i, ci));
                    break;

                case 5: // long
                    f.setLong(this, handle.getLongField(i, ci));
                    break;

                case 6: // float
                    f.setFloat(this, handle.getFloatField(i, ci));
                    break;

                case 7: // double
                    f.setDouble(this, handle.getDoubleField(i, ci));
                    break;

                case 10:
                    f.setInt(this, handle.getIntField(i, ci));
                    break;

                case 11: // class reference
                    f.set(this, handle.getClassField(i, ci));
                    break;

                case 12: // interface reference
                    f.set(this, handle.getInterfaceField(i, ci));
                    break;

                case 13: // array reference
                    f.set(this, handle.getArrayField(i, ci));
                    break;

                case 9: // String
                    f.set(this, handle.getStringField(i, ci));
                    break;

                default:
                    throw new FatalInternalException(
                        "Unrecognized Field type: "
                        + fd.getType());
            } // switch
        }
        catch (IllegalAccessException e) {
            illegalAccessException(e);
        }
    }

    /**
     * A field counts as persistent only when neither of these modifier bits is set.
     */
    private static final int staticOrTransient
        = Modifier.STATIC | Modifier.TRANSIENT;

    /**
     * Each anonymous visitor passes position i as i+1, so handle field numbers start at 1. For
     * example, the third persistent field of a class, at fields[2], becomes handle field 3.
     */
    private transient ApplyToPersistentFields initializeContents
        = new ApplyToPersistentFields() {
        void fieldAction(Field f, int i) {
            initializeField(f, ci, fields[i], i+1, handle);
        }
    };

    private transient ApplyToPersistentFields flushContents
        = new ApplyToPersistentFields() {
        void fieldAction(Field f, int i) {
            flushField(f, ci, fields[i], i+1, handle);
        }
    };

    private transient ApplyToPersistentFields clearContents
        = new ApplyToPersistentFields() {
        void fieldAction(Field f, int i) {
            clearField(f, fields[i]);
        }
    };

    /**
     * Uses System.identityHashCode instead of hashCode, so printing an object neither fetches it
     * nor throws when ODITheHashCode is absent.
     */
    public String toString() {
        return getClass().getName() + "@"
               + System.identityHashCode(this);
    }

    /**
     * Loaded by name on first need and then reused. apply uses it to know where to stop, and
     * illegalAccessException uses it for its message.
     */
    static Class dynamicPersistentClass;

    /**
     * Visits the persistent (non-static, non-transient) declared fields of a
     * class and of its superclasses below DynamicPersistent, pairing each with
     * the matching ClassInfo field.
     */
    private abstract static class ApplyToPersistentFields {

        GenericObject handle;

        ClassInfo ci;

        COM.zenvenix.Field fields[];

        Field rfields[];

        /**
         * Handles one class level, then recurses into the superclass, stopping before
         * DynamicPersistent so the fields of that class and its ancestors are never visited. At
         * each level it relies on ClassInfo.get(c.getName()).getFields() listing exactly c's
         * persistent declared fields in getDeclaredFields order; the per-field name check throws
         * when they diverge.
         */
        void apply(Class c, GenericObject handle) {
            this.handle = handle;
            ci = ClassInfo.get(c.getName());
            fields = ci.getFields();
            rfields = c.getDeclaredFields();

            // Starting from -1 makes the first call examine index 0. Example: declared fields
            // [static a, b, transient c, d] give indexes 1 and then 3 for ClassInfo fields 0 and
            // 1.
            int rfieldIndex = nextPersistentField( -1);
            for (int i = 0; i < fields.length; i++) {
                fieldAction(rfields[rfieldIndex], i);
                // After the last ClassInfo field this may equal rfields.length, but the loop ends
                // before that index is read.
                rfieldIndex = nextPersistentField(rfieldIndex);
            }
            Class super_ = c.getSuperclass();
            // Stops once the superclass is DynamicPersistent itself; each intermediate class is
            // visited with its own ClassInfo.
            if (super_ != (DynamicPersistent.dynamicPersistentClass != null ?
                           DynamicPersistent.dynamicPersistentClass :
                           (DynamicPersistent.dynamicPersistentClass =
                            DynamicPersistent.classForName(
                                "COM.zenvenix.util.DynamicPersistent"))))
                apply(super_, handle);
        }

        abstract void fieldAction(Field f, int i);

        /**
         * Returns the first index after start whose field is neither static nor transient, or
         * rfields.length when none is left.
         */
        int nextPersistentField(int start) {
            while (true) {
                start++;
                if ((start >= rfields.length)
                    ||
                    ((rfields[start].getModifiers() &
                      DynamicPersistent.staticOrTransient) == 0))
                    return start;
            }

        }

    }

}
