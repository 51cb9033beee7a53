/*
 * Stands in for the JDK's rmic command, which JDK 15 removed. For each class named on the command
 * line it writes a v1.2 stub, <class>_Stub.java, and compiles it: a RemoteStub that implements
 * the class's remote interfaces and forwards every remote method through its RemoteRef with the
 * method's hash, like the _Stub files in this tree. The source is kept beside the class file.
 */
package rmic;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.Remote;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.tools.ToolProvider;

public class Main {

    /**
     * Usage: rmic [-classpath path] [-d directory] [-v1.2] class ...
     * Exits with 1 when a class cannot be found or a stub does not compile.
     */
    public static void main(String[] args) throws Exception {
	String classPath = ".";
	String destination = ".";
	Vector classNames = new Vector();
	for (int i = 0; i < args.length; i++) {
	    if (args[i].equals("-classpath") || args[i].equals("-cp")) {
		classPath = args[++i];
	    } else if (args[i].equals("-d")) {
		destination = args[++i];
	    } else if (args[i].equals("-v1.2")) {
		// the only stub version written
	    } else if (args[i].startsWith("-")) {
		System.err.println("rmic: unsupported option " + args[i]);
		System.exit(1);
	    } else {
		classNames.addElement(args[i]);
	    }
	}
	if (classNames.isEmpty()) {
	    System.err.println("Usage: rmic [-classpath path] [-d directory] [-v1.2] class ...");
	    System.exit(1);
	}

	Vector urls = new Vector();
	StringTokenizer st = new StringTokenizer(classPath, File.pathSeparator);
	while (st.hasMoreTokens()) {
	    urls.addElement(new File(st.nextToken()).toURI().toURL());
	}
	ClassLoader loader = new URLClassLoader((URL[]) urls.toArray(new URL[0]));

	Vector compileArgs = new Vector();
	compileArgs.addElement("-nowarn");
	compileArgs.addElement("-classpath");
	compileArgs.addElement(classPath);
	compileArgs.addElement("-d");
	compileArgs.addElement(destination);
	for (int i = 0; i < classNames.size(); i++) {
	    String name = (String) classNames.elementAt(i);
	    Class c;
	    try {
		c = Class.forName(name, false, loader);
	    } catch (ClassNotFoundException e) {
		System.err.println("rmic: class " + name + " not found in " + classPath);
		System.exit(1);
		return;
	    }
	    File source = new File(destination,
				   c.getName().replace('.', File.separatorChar) + "_Stub.java");
	    source.getParentFile().mkdirs();
	    FileWriter w = new FileWriter(source);
	    w.write(stubSource(c));
	    w.close();
	    compileArgs.addElement(source.getPath());
	}
	int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null,
		(String[]) compileArgs.toArray(new String[0]));
	System.exit(rc == 0 ? 0 : 1);
    }

    /**
     * The v1.2 method hash: SHA-1 of the modified UTF-8 form (as DataOutput.writeUTF writes it)
     * of the method name followed by its JVM descriptor; the first 8 bytes, little-endian.
     */
    static long methodHash(Method m) throws Exception {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	new DataOutputStream(bytes).writeUTF(nameAndDescriptor(m));
	byte[] digest = MessageDigest.getInstance("SHA-1").digest(bytes.toByteArray());
	long hash = 0;
	for (int i = 0; i < 8; i++) {
	    hash |= ((long) (digest[i] & 0xFF)) << (8 * i);
	}
	return hash;
    }

    /**
     * The method name followed by its JVM descriptor, e.g. "cancel(Ljava/lang/Object;)V".
     */
    static String nameAndDescriptor(Method m) {
	StringBuffer s = new StringBuffer(m.getName()).append('(');
	Class[] params = m.getParameterTypes();
	for (int i = 0; i < params.length; i++) {
	    s.append(params[i].descriptorString());
	}
	return s.append(')').append(m.getReturnType().descriptorString()).toString();
    }

    /**
     * The exceptions a stub method may throw when two interfaces declare it: those of either
     * list that are covered by some exception of the other.
     */
    private static Vector intersect(Vector a, Vector b) {
	Vector result = new Vector();
	for (int pass = 0; pass < 2; pass++) {
	    Vector from = pass == 0 ? a : b;
	    Vector other = pass == 0 ? b : a;
	    for (int i = 0; i < from.size(); i++) {
		Class e = (Class) from.elementAt(i);
		for (int j = 0; j < other.size(); j++) {
		    if (((Class) other.elementAt(j)).isAssignableFrom(e) && !result.contains(e)) {
			result.addElement(e);
		    }
		}
	    }
	}
	return result;
    }

    /**
     * Writes the stub of class c: it implements the remote interfaces of c and its superclasses
     * and has one method for each of their methods, in order of name and descriptor.
     */
    static String stubSource(Class c) throws Exception {
	Vector interfaces = new Vector();
	for (Class k = c; k != null; k = k.getSuperclass()) {
	    Class[] direct = k.getInterfaces();
	    for (int i = 0; i < direct.length; i++) {
		if (Remote.class.isAssignableFrom(direct[i]) && !interfaces.contains(direct[i])) {
		    interfaces.addElement(direct[i]);
		}
	    }
	}
	// name + descriptor -> the first Method found, and the exceptions all declarations allow
	Hashtable methods = new Hashtable();
	Hashtable exceptions = new Hashtable();
	Hashtable nameCount = new Hashtable();
	for (int i = 0; i < interfaces.size(); i++) {
	    Method[] ms = ((Class) interfaces.elementAt(i)).getMethods();
	    for (int j = 0; j < ms.length; j++) {
		String key = nameAndDescriptor(ms[j]);
		Vector declared = new Vector();
		Collections.addAll(declared, ms[j].getExceptionTypes());
		if (methods.containsKey(key)) {
		    exceptions.put(key, intersect((Vector) exceptions.get(key), declared));
		} else {
		    methods.put(key, ms[j]);
		    exceptions.put(key, declared);
		    Integer n = (Integer) nameCount.get(ms[j].getName());
		    nameCount.put(ms[j].getName(), Integer.valueOf(n == null ? 1 : n.intValue() + 1));
		}
	    }
	}
	Vector keys = new Vector(methods.keySet());
	Collections.sort(keys);

	String pkg = c.getPackageName();
	String stubName = c.getName().substring(pkg.length() == 0 ? 0 : pkg.length() + 1) + "_Stub";
	StringBuffer s = new StringBuffer();
	if (pkg.length() > 0) {
	    s.append("package ").append(pkg).append(";\n\n");
	}
	s.append("public final class ").append(stubName).append("\n    extends java.rmi.server.RemoteStub\n    implements ");
	for (int i = 0; i < interfaces.size(); i++) {
	    s.append(i > 0 ? ", " : "").append(((Class) interfaces.elementAt(i)).getCanonicalName());
	}
	s.append("\n{\n    private static final long serialVersionUID = 2L;\n\n");

	String[] fields = new String[keys.size()];
	for (int i = 0; i < keys.size(); i++) {
	    Method m = (Method) methods.get(keys.elementAt(i));
	    fields[i] = m.getName() + "Method"
		+ (((Integer) nameCount.get(m.getName())).intValue() > 1 ? "_" + i : "");
	    s.append("    private static java.lang.reflect.Method ").append(fields[i]).append(";\n");
	}
	s.append("\n    static {\n\ttry {\n");
	for (int i = 0; i < keys.size(); i++) {
	    Method m = (Method) methods.get(keys.elementAt(i));
	    s.append("\t    ").append(fields[i]).append(" = ")
		.append(m.getDeclaringClass().getCanonicalName()).append(".class.getMethod(\"")
		.append(m.getName()).append("\", new Class[] {");
	    Class[] params = m.getParameterTypes();
	    for (int j = 0; j < params.length; j++) {
		s.append(j > 0 ? ", " : "").append(params[j].getCanonicalName()).append(".class");
	    }
	    s.append("});\n");
	}
	s.append("\t} catch (NoSuchMethodException e) {\n")
	    .append("\t    throw new NoSuchMethodError(\"stub class initialization failed\");\n")
	    .append("\t}\n    }\n\n");
	s.append("    public ").append(stubName).append("(java.rmi.server.RemoteRef ref) {\n\tsuper(ref);\n    }\n");

	for (int i = 0; i < keys.size(); i++) {
	    Method m = (Method) methods.get(keys.elementAt(i));
	    Vector declared = (Vector) exceptions.get(keys.elementAt(i));
	    Class[] params = m.getParameterTypes();
	    Class ret = m.getReturnType();
	    s.append("\n    public ").append(ret.getCanonicalName()).append(' ').append(m.getName()).append('(');
	    for (int j = 0; j < params.length; j++) {
		s.append(j > 0 ? ", " : "").append(params[j].getCanonicalName()).append(" $param_").append(j + 1);
	    }
	    s.append(")");
	    for (int j = 0; j < declared.size(); j++) {
		s.append(j > 0 ? ", " : "\n\tthrows ").append(((Class) declared.elementAt(j)).getCanonicalName());
	    }
	    s.append("\n    {\n\ttry {\n\t    ");
	    if (ret != void.class) {
		s.append("Object $result = ");
	    }
	    s.append("ref.invoke(this, ").append(fields[i]).append(", ");
	    if (params.length == 0) {
		s.append("null");
	    } else {
		s.append("new java.lang.Object[] {");
		for (int j = 0; j < params.length; j++) {
		    s.append(j > 0 ? ", " : "").append("$param_").append(j + 1);
		}
		s.append("}");
	    }
	    s.append(", ").append(methodHash(m)).append("L);\n");
	    if (ret != void.class) {
		s.append("\t    return ((").append(ret.getCanonicalName()).append(") $result);\n");
	    }
	    s.append("\t} catch (java.lang.RuntimeException e) {\n\t    throw e;\n");
	    // Checked exceptions are rethrown as declared; one covered by another declared one
	    // needs no catch of its own. Any other exception is unexpected.
	    boolean coversAll = false;
	    for (int j = 0; j < declared.size(); j++) {
		Class e = (Class) declared.elementAt(j);
		boolean covered = RuntimeException.class.isAssignableFrom(e)
		    || Error.class.isAssignableFrom(e);
		for (int k = 0; k < declared.size(); k++) {
		    covered |= k != j && ((Class) declared.elementAt(k)).isAssignableFrom(e);
		}
		if (!covered) {
		    s.append("\t} catch (").append(e.getCanonicalName()).append(" e) {\n\t    throw e;\n");
		    coversAll |= e.isAssignableFrom(Exception.class);
		}
	    }
	    if (!coversAll) {
		s.append("\t} catch (java.lang.Exception e) {\n")
		    .append("\t    throw new java.rmi.UnexpectedException(\"undeclared checked exception\", e);\n");
	    }
	    s.append("\t}\n    }\n");
	}
	s.append("}\n");
	return s.toString();
    }
}
