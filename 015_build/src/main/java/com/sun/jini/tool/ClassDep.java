package com.sun.jini.tool;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Finds the classes that a set of root classes needs, by reading their class files: each class
 * that a class file names (in its constant pool, or in the types of its fields and methods) is
 * read in turn. Only classes whose class files are on the class path are followed, so the
 * platform's classes are left out. The arguments are:
 * <pre>
 *   -cp path      where the class files are: directories and jar files (default: java.class.path)
 *   -in package   follow only the classes of this package and its subpackages; may be repeated,
 *                 and without it every class found on the class path is followed
 *   class ...     the root classes, which are always part of the result
 * </pre>
 */
public class ClassDep {
	private String classPath = System.getProperty("java.class.path");
	private Vector inPackages = new Vector();
	private Vector roots = new Vector();

	public ClassDep(String[] args) {
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-cp")) {
				classPath = args[++i];
			}
			else if (args[i].equals("-in")) {
				inPackages.addElement(args[++i]);
			}
			else {
				roots.addElement(args[i]);
			}
		}
	}

	/**
	 * Returns the names of the roots and of the classes they need ("a.b.C", "a.b.C$D"), sorted.
	 * A class whose file cannot be found or read is left out.
	 */
	public String[] compute() {
		Vector found = new Vector();
		Vector todo = new Vector(roots);
		URLClassLoader path = new URLClassLoader(classPathURLs(), null);
		while (!todo.isEmpty()) {
			String name = (String) todo.remove(0);
			if (found.contains(name) || !(roots.contains(name) || isIn(name))) {
				continue;
			}
			URL url = path.findResource(name.replace('.', '/') + ".class");
			if (url == null) {
				continue;
			}
			try {
				InputStream in = url.openStream();
				try {
					todo.addAll(namedClasses(in));
				}
				finally {
					in.close();
				}
				found.addElement(name);
			}
			catch (IOException ioe) {
				System.out.println("Could not read " + url + ": " + ioe.toString());
			}
		}
		try {
			path.close();
		}
		catch (IOException ioe) {
		}
		Collections.sort(found);
		String[] result = new String[found.size()];
		found.copyInto(result);
		return result;
	}

	private URL[] classPathURLs() {
		Vector urls = new Vector();
		StringTokenizer st = new StringTokenizer(classPath, File.pathSeparator);
		while (st.hasMoreTokens()) {
			try {
				urls.addElement(new File(st.nextToken()).toURI().toURL());
			}
			catch (MalformedURLException e) {
			}
		}
		URL[] result = new URL[urls.size()];
		urls.copyInto(result);
		return result;
	}

	private boolean isIn(String name) {
		if (inPackages.isEmpty()) {
			return true;
		}
		for (int i = 0; i < inPackages.size(); i++) {
			String p = (String) inPackages.elementAt(i);
			if (name.startsWith(p + ".")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds the class names in a descriptor such as "([Ljava/lang/String;I)La/B;" to names.
	 */
	private static void addDescriptorClasses(String descriptor, Vector names) {
		for (int i = 0; i < descriptor.length(); i++) {
			if (descriptor.charAt(i) == 'L') {
				int end = descriptor.indexOf(';', i);
				names.addElement(descriptor.substring(i + 1, end).replace('/', '.'));
				i = end;
			}
		}
	}

	/**
	 * Reads a class file (JVM specification, chapter 4) and returns the names of the classes it
	 * names: class constants, and the classes in field, method and name-and-type descriptors.
	 */
	private static Vector namedClasses(InputStream is) throws IOException {
		DataInputStream in = new DataInputStream(is);
		in.readInt();		// magic
		in.readInt();		// minor and major version
		int count = in.readUnsignedShort();
		String[] utf8 = new String[count];
		Vector classIndexes = new Vector();
		Vector descriptorIndexes = new Vector();
		for (int i = 1; i < count; i++) {
			int tag = in.readUnsignedByte();
			switch (tag) {
			case 1:			// Utf8
				utf8[i] = in.readUTF();
				break;
			case 7:			// Class
				classIndexes.addElement(Integer.valueOf(in.readUnsignedShort()));
				break;
			case 12:		// NameAndType
				in.readUnsignedShort();
				descriptorIndexes.addElement(Integer.valueOf(in.readUnsignedShort()));
				break;
			case 16:		// MethodType
				descriptorIndexes.addElement(Integer.valueOf(in.readUnsignedShort()));
				break;
			case 8: case 19: case 20:	// String, Module, Package
				in.readUnsignedShort();
				break;
			case 15:		// MethodHandle
				in.readUnsignedByte();
				in.readUnsignedShort();
				break;
			case 3: case 4: case 9: case 10: case 11: case 17: case 18:
				in.readInt();
				break;
			case 5: case 6:		// Long and Double take two entries
				in.readLong();
				i++;
				break;
			default:
				throw new IOException("unknown constant pool tag " + tag);
			}
		}
		in.readUnsignedShort();		// access flags
		in.readUnsignedShort();		// this class
		in.readUnsignedShort();		// super class
		in.readFully(new byte[2 * in.readUnsignedShort()]);	// interfaces, also class constants
		for (int members = 0; members < 2; members++) {	// fields, then methods
			int n = in.readUnsignedShort();
			for (int i = 0; i < n; i++) {
				in.readUnsignedShort();		// access flags
				in.readUnsignedShort();		// name
				descriptorIndexes.addElement(Integer.valueOf(in.readUnsignedShort()));
				int attributes = in.readUnsignedShort();
				for (int a = 0; a < attributes; a++) {
					in.readUnsignedShort();
					in.readFully(new byte[in.readInt()]);
				}
			}
		}

		Vector names = new Vector();
		for (int i = 0; i < classIndexes.size(); i++) {
			String name = utf8[((Integer) classIndexes.elementAt(i)).intValue()];
			if (name.startsWith("[")) {
				addDescriptorClasses(name, names);
			}
			else {
				names.addElement(name.replace('/', '.'));
			}
		}
		for (int i = 0; i < descriptorIndexes.size(); i++) {
			addDescriptorClasses(utf8[((Integer) descriptorIndexes.elementAt(i)).intValue()], names);
		}
		return names;
	}
}
