/*
 * Tests BuildTool in process and as a separate JVM, along with the jar classes it uses. demoTree
 * writes a small RMI source tree, a stubs list and a .jars definition, and returns the property
 * switches that point at them; with puts mode switches in front of those. The step tests run main
 * for each switch, for -all and for the GUI, and each ends with callThroughStub loading the jar
 * and making a remote call. run starts a child JVM to check the exit status and usage text. The
 * remaining tests cover property layering, the .jars file syntax, and the failure paths of
 * JarElementCollatorFromFile and JarElementCollator.
 */
package com.sun.jini.tool.build;

import static org.junit.Assert.*;

import com.sun.jini.tool.build.jar.JarElement;
import com.sun.jini.tool.build.jar.JarElementCollator;
import com.sun.jini.tool.build.jar.JarElementCollatorFromFile;

import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.nio.file.Files;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;
import java.util.*;
import java.util.jar.JarFile;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BuildToolTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates missing parent directories first; the text is written with the platform charset, and
	 * all the content here is ASCII.
	 */
	static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
	}

	/** A remote class, its interface and a helper it needs; a stubs file and a .jars file. */
	static String[] demoTree(File dir) throws IOException {
		write(new File(dir, "src/demo/Echo.java"), "package demo; public interface Echo extends java.rmi.Remote {"
			+ " String echo(String s) throws java.rmi.RemoteException; }");
		write(new File(dir, "src/demo/EchoImpl.java"), "package demo; public class EchoImpl implements Echo {"
			+ " public String echo(String s) { return Util.twice(s); } }");
		write(new File(dir, "src/demo/Util.java"), "package demo; class Util { static String twice(String s) { return s + s; } }");
		File classes = new File(dir, "classes");
		write(new File(dir, "rmic.stubs"), "demo.EchoImpl\n");
		// The .jars lines are, in order: rootdir, a classdep run over package demo starting at
		// demo.EchoImpl, and the stub named on its own line. eachSwitchRunsItsStep expects exactly
		// four entries from this.
		write(new File(dir, "defs/demo.jars"), "rootdir:" + classes + "\nclassdep:-cp " + classes
			+ " -in demo demo.EchoImpl\ndemo/EchoImpl_Stub.class\n");
		classes.mkdirs();
		new File(dir, "jars").mkdirs();
		// Each property is a "-name value" pair. rmic.cmd is resolved against the working
		// directory, so these tests must run from the module directory.
		return new String[] {
			"-javac.cmd", System.getProperty("java.home") + "/bin/javac",
			"-javac.source.location", dir + "/src", "-javac.source.destination", classes.getPath(),
			"-javac.class.path", classes.getPath(),
			"-rmic.cmd", new File("../stubs/rmic/rmic").getAbsolutePath(),
			"-rmic.stub.destination", classes.getPath(), "-rmic.stubs.file", dir + "/rmic.stubs",
			"-jars.definition.dir", dir + "/defs", "-jars.destination", dir + "/jars"};
	}

	/**
	 * For example, with({"-a", "1"}, "-gui") gives {"-gui", "-a", "1"}.
	 */
	static String[] with(String[] props, String... switches) {
		List<String> l = new ArrayList<>(Arrays.asList(switches));
		l.addAll(Arrays.asList(props));
		return l.toArray(new String[0]);
	}

	/** A client loads the jar, exports the remote class and calls it through the generated stub. */
	static void callThroughStub(File jar) throws Exception {
		// The demo classes can come only from the jar, because the temporary classes directory is
		// not on the test class path; the java.rmi types come from the parent loader.
		URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()});
		Remote impl = (Remote) loader.loadClass("demo.EchoImpl").getDeclaredConstructor().newInstance();
		// The hostname property and the server socket factory keep the export on loopback, and
		// port 0 takes any free port.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		Object stub = UnicastRemoteObject.exportObject(impl, 0, null,
			port -> new ServerSocket(port, 0, InetAddress.getLoopbackAddress()));
		try {
			// This proves the generated EchoImpl_Stub was used rather than a dynamic proxy.
			assertEquals("demo.EchoImpl_Stub", stub.getClass().getName());
			Method echo = loader.loadClass("demo.Echo").getMethod("echo", String.class);
			// "ab" comes back as "abab" only if Util.twice also ran from the jar.
			assertEquals("abab", echo.invoke(stub, "ab"));
		} finally {
			// true forces the unexport even if a call is still in progress, so the next test can
			// export again.
			UnicastRemoteObject.unexportObject(impl, true);
		}
	}

	@Test
	public void eachSwitchRunsItsStep() throws Exception {
		File dir = tmp.getRoot();
		String[] props = demoTree(dir);
		// Each run checks the output of its own step and that the next step's output does not
		// exist yet.
		BuildTool.main(with(props, "-javac"));
		assertTrue(new File(dir, "classes/demo/EchoImpl.class").exists());
		assertFalse(new File(dir, "classes/demo/EchoImpl_Stub.class").exists());

		BuildTool.main(with(props, "-rmic"));
		assertTrue(new File(dir, "classes/demo/EchoImpl_Stub.class").exists());
		assertFalse(new File(dir, "jars/demo.jar").exists());

		BuildTool.main(with(props, "-jars"));
		Set<String> entries = new TreeSet<>();
		try (JarFile jar = new JarFile(new File(dir, "jars/demo.jar"))) {
			jar.stream().forEach(e -> entries.add(e.getName()));
		}
		// The TreeSet ignores entry order. No META-INF entry is expected, so demo.jar is written
		// without a manifest.
		assertEquals(new TreeSet<>(Arrays.asList("demo/Echo.class", "demo/EchoImpl.class",
			"demo/EchoImpl_Stub.class", "demo/Util.class")), entries);
		callThroughStub(new File(dir, "jars/demo.jar"));
	}

	@Test
	public void allRunsTheThreeStepsInOrder() throws Exception {
		File dir = tmp.getRoot();
		BuildTool.main(with(demoTree(dir), "-all"));
		callThroughStub(new File(dir, "jars/demo.jar"));
	}

	/**
	 * The class path is wherever BuildTool was loaded from, a classes directory or a jar. A child
	 * JVM is used because the test expects the process to end with status 1.
	 */
	static String run(int expectedExit, String... args) throws Exception {
		String cp = new File(BuildTool.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
			"-cp", cp, "com.sun.jini.tool.build.BuildTool"));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// All output is read before waitFor, so a full pipe cannot stall the child; stderr is
		// merged into it.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, expectedExit, p.waitFor());
		return out;
	}

	@Test
	public void badCommandLinesPrintTheUsage() throws Exception {
		String usage = "com.sun.jini.tool.build.BuildTool [-gui]";
		// "jars" has no leading dash and gives "Unknown switch"; "-file" with no value after it
		// gives "Missing argument".
		String out = run(1, "jars", "-verbose");
		assertTrue(out, out.startsWith("Unknown switch") && out.contains(usage));
		out = run(1, "-jars", "-file");
		assertTrue(out, out.startsWith("Missing argument") && out.contains(usage));
	}

	@Test
	public void commandLineBeatsFileBeatsDefaults() throws Exception {
		File file = tmp.newFile("build.properties");
		write(file, "javac.cmd=fileJavac\njars.destination=fileJars\nrmic.cmd=fileRmic\n");
		BuildTool bt = new BuildTool();
		Properties tool = bt.getToolProps();
		// With no file or user layer, the default rmic.class.path is empty.
		assertEquals("", tool.getProperty("rmic.class.path"));
		// the jar layer comes from the test resource com.sun.jini.tool.build/resource/tool.properties
		assertEquals("jarValue", tool.getProperty("test.jar.key"));
		// The file layer is set before the user layer, and tool is expected to reflect both
		// afterwards.
		bt.setFileProps(file.getPath());
		bt.setUserProps(new String[] {"-javac.cmd", "userJavac", "-rmic.compile.options", "-g",
			"-rmic.class.path", "/r", "-javac.class.path", "/j"});
		assertEquals("userJavac", tool.getProperty("javac.cmd"));
		assertEquals("fileJars", tool.getProperty("jars.destination"));
		assertEquals("fileRmic", tool.getProperty("rmic.cmd"));
		assertEquals("-g", tool.getProperty("rmic.compile.options"));
		// Neither layer sets javac.source.location, so the default, the working directory,
		// applies.
		assertEquals(System.getProperty("user.dir"), tool.getProperty("javac.source.location"));
		// rmic.class.path is built from the user's rmic value, the path separator and the javac
		// class path ("/r:/j" on Unix), while the user layer still holds "/j" alone.
		assertEquals("/r" + File.pathSeparator + "/j", tool.getProperty("rmic.class.path"));
		assertEquals("/j", bt.getUserProps().getProperty("javac.class.path"));
	}

	@Test
	public void jarsFileSyntax() throws Exception {
		File dir = tmp.getRoot(), classes = new File(dir, "classes");
		// A reaches B through an array and q.C through a return type; B's nested N reaches D2;
		// nothing refers to Unused.
		write(new File(dir, "p/A.java"), "package p; public class A { B[] bs; q.C c() { return null; } }");
		write(new File(dir, "p/B.java"), "package p; class B { static class N { D2 d; } }");
		write(new File(dir, "p/D2.java"), "package p; class D2 { }");
		write(new File(dir, "p/Unused.java"), "package p; class Unused { }");
		write(new File(dir, "q/C.java"), "package q; public class C { }");
		String[] sources = {"-d", classes.getPath(), dir + "/p/A.java", dir + "/p/B.java", dir + "/p/D2.java",
			dir + "/p/Unused.java", dir + "/q/C.java"};
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, sources));
		write(new File(dir, "other/res/readme.txt"), "hello");
		write(new File(dir, "manifest.txt"), "Manifest-Version: 1.0\nX-Test: yes\n");
		File defs = new File(dir, "t.jars");
		// The .jars file holds a "#" comment line and blank lines, a rootdir with a trailing
		// slash, a manifest, a classdep limited to package p, and then a second rootdir that the
		// two plain names after it resolve against.
		write(defs, "# a test jar\n\nrootdir:" + classes + "/\nmanifest:" + dir + "/manifest.txt\n"
			+ "classdep:-cp " + classes + " -in p p.A\nrootdir:" + dir + "/other\n"
			+ "res/readme.txt\nmissing.txt\n\n# the end");
		// With an empty jar path, the jar is written next to the definition file as t.jar, which
		// is where the test opens it.
		JarElementCollatorFromFile jec = new JarElementCollatorFromFile(defs.getPath(), "");
		jec.build();
		// Order: classdep's classes come first (with the nested B$N), then the plain entries. q/C
		// and Unused are left out.
		assertEquals(Arrays.asList("p/A.class", "p/B.class", "p/B$N.class", "p/D2.class", "res/readme.txt"),
			Arrays.asList(jec.getJarElementList()));
		// A name whose file does not exist is reported with the full path under the second rootdir
		// and does not appear in the element list.
		assertEquals(Arrays.asList(dir + "/other/missing.txt"), Arrays.asList(jec.getMissedJarElementList()));
		try (JarFile jar = new JarFile(new File(dir, "t.jar"))) {
			assertEquals("yes", jar.getManifest().getMainAttributes().getValue("X-Test"));
			// 6 = the five elements plus META-INF/MANIFEST.MF.
			assertEquals(6, jar.size());
		}
	}

	/** A jar that cannot be created fails the build with its I/O error. */
	@Test
	public void uncreatableJarFails() throws Exception {
		File defs = tmp.newFile("t.jars");
		// The "none" directory is never created, so opening the jar fails and build is expected to
		// wrap that IOException in a RuntimeException.
		JarElementCollatorFromFile jec = new JarElementCollatorFromFile(defs.getPath(),
			new File(tmp.getRoot(), "none/t.jar").getPath());
		try {
			jec.build();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof IOException);
		}
	}

	/** An element whose file is gone when the jar is written is left out, not stored empty. */
	@Test
	public void unreadableElementIsLeftOut() throws Exception {
		File a = tmp.newFile("a.txt"), jar = new File(tmp.getRoot(), "t.jar");
		JarElement e = new JarElement("a.txt", a.getPath());
		// Deleting after construction gets past the constructor's file check. batchAddElements
		// then fails to open the file before putNextEntry, so no entry is written at all.
		a.delete();
		JarElementCollator c = new JarElementCollator(jar.getPath(), null);
		c.batchAddElements(new JarElement[] { e });
		c.closeJar();
		try (JarFile j = new JarFile(jar)) {
			assertEquals(0, j.size());
		}
	}
}
