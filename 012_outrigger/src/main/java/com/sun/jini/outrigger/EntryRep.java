package com.sun.jini.outrigger;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.rmi.MarshalException;
import java.rmi.MarshalledObject;
import java.util.Arrays;
import java.util.Comparator;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;

/**
 * An entry in the form the space keeps it: the names of its class and
 * superclasses, and its public fields, each by name with its value
 * marshalled.  The space never needs the entry's classes.  An
 * <code>EntryRep</code> is itself an <code>Entry</code>, so that a
 * snapshot can be passed where the entry would be.
 **/

public class EntryRep implements Entry {
    private static final long serialVersionUID = 1L;

    /** The entry's class name. */
    private String className;

    /** The names of its superclasses, nearest first, Object left out. */
    private String[] superclasses;

    /** The names of its public fields, sorted. */
    private String[] names;

    /** The fields' values, in the order of names; null for null. */
    private MarshalledObject[] values;

    /** The id the space gave the entry. */
    long id;

    /** When the entry's lease ends, in milliseconds since the epoch. */
    long expires;

    /**
     * Makes the rep of an entry.  Its fields are the public ones that are
     * not static, transient or final.
     * @throws MarshalException if a field cannot be marshalled
     */
    EntryRep(Entry entry) throws MarshalException {
	Class c = entry.getClass();
	className = c.getName();
	int n = 0;
	for (Class s = c.getSuperclass(); s != Object.class; s = s.getSuperclass())
	    n++;
	superclasses = new String[n];
	n = 0;
	for (Class s = c.getSuperclass(); s != Object.class; s = s.getSuperclass())
	    superclasses[n++] = s.getName();

	Field[] fields = entryFields(c);
	names = new String[fields.length];
	values = new MarshalledObject[fields.length];
	for (int i = 0; i < fields.length; i++) {
	    names[i] = fields[i].getName();
	    try {
		Object v = fields[i].get(entry);
		if (v != null)
		    values[i] = new MarshalledObject(v);
	    } catch (IOException e) {
		throw new MarshalException("cannot marshal field " + names[i], e);
	    } catch (IllegalAccessException e) {
		throw new MarshalException("cannot read field " + names[i], e);
	    }
	}
    }

    /** The public fields an entry of class c carries, sorted by name. */
    private static Field[] entryFields(Class c) {
	Field[] all = c.getFields();
	int n = 0;
	for (int i = 0; i < all.length; i++) {
	    int m = all[i].getModifiers();
	    if ((m & (Modifier.STATIC | Modifier.TRANSIENT | Modifier.FINAL)) == 0)
		all[n++] = all[i];
	}
	Field[] fields = new Field[n];
	System.arraycopy(all, 0, fields, 0, n);
	Arrays.sort(fields, new Comparator() {
	    public int compare(Object a, Object b) {
		return ((Field) a).getName().compareTo(((Field) b).getName());
	    }
	});
	return fields;
    }

    /**
     * Rebuilds the entry.
     * @throws UnusableEntryException if its class or a field's value
     * cannot be loaded, or a field cannot be set
     */
    Entry entry() throws UnusableEntryException {
	try {
	    Class c = Class.forName(className, true,
				    Thread.currentThread().getContextClassLoader());
	    Entry e = (Entry) c.getDeclaredConstructor().newInstance();
	    for (int i = 0; i < names.length; i++)
		c.getField(names[i]).set(e, values[i] == null ? null : values[i].get());
	    return e;
	} catch (Exception e) {
	    throw new UnusableEntryException("cannot rebuild " + className, e);
	}
    }

    /** Returns the entry's class name. */
    String classFor() {
	return className;
    }

    /**
     * Returns the entry's superclass names with its own, each between
     * spaces, as the space's TypeTree keeps them.
     */
    String supertypes() {
	StringBuffer b = new StringBuffer(" " + className + " ");
	for (int i = 0; i < superclasses.length; i++)
	    b.append(superclasses[i]).append(' ');
	return b.toString();
    }

    /**
     * Returns true if each non-null field of the template equals this
     * entry's field of the same name.  That the entry's class is the
     * template's class or a subclass is for the caller to check.
     */
    boolean fieldsMatch(EntryRep tmpl) {
	for (int i = 0; i < tmpl.names.length; i++) {
	    if (tmpl.values[i] == null)
		continue;
	    int j = Arrays.binarySearch(names, tmpl.names[i]);
	    if (j < 0 || !tmpl.values[i].equals(values[j]))
		return false;
	}
	return true;
    }

    public String toString() {
	return className + "#" + id;
    }
}
