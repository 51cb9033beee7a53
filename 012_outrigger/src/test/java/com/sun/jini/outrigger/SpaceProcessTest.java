/*
 * Runs a space in a child JVM and reaches it from this one by name through an RMI registry. child
 * starts either BasicSpace or this class's own main, passing the port and data directory as system
 * properties, and returns once the registry's port accepts connections. find then looks up the
 * name "space" through RegistryFinder, and each test drives the space or its admin until the child
 * exits. The temporary folder is the child's data directory and is also what the test checks after
 * the child ends.
 */
package com.sun.jini.outrigger;

import static org.junit.Assert.*;

import com.sun.jini.mahout.RegistryLocator;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.concurrent.TimeUnit;

import net.jini.core.lease.Lease;
import net.jini.space.JavaSpace;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Spaces in a child JVM, found from this one with RegistryFinder. */
public class SpaceProcessTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The child's main: a BackEndSpace bound in a registry it creates. */
    public static void main(String[] args) throws Exception {
	// Set before anything is exported, so that the remote references handed out name the loopback
	// address.
	System.setProperty("java.rmi.server.hostname", "127.0.0.1");
	BackEndSpace s = new BackEndSpace("space", System.getProperty("outrigger.dir"));
	LocateRegistry.createRegistry(Integer.getInteger("outrigger.port").intValue())
	    .rebind("space", (Remote) s.getAdmin());
    }

    /** Starts the class's main in a child JVM; returns once its registry is up. */
    private Process child(String main, int port) throws Exception {
	// The module patches use classes built under the stubs directory one level above the working
	// directory.
	String root = new File("..").getCanonicalPath();
	Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
	    "--patch-module", "jdk.unsupported=" + root + "/stubs/sun-misc/target/classes",
	    "--patch-module", "java.rmi=" + root + "/stubs/activation/target/classes",
	    "--add-exports", "java.rmi/java.rmi.activation=ALL-UNNAMED",
	    "-cp", System.getProperty("java.class.path"),
	    "-Doutrigger.name=space", "-Doutrigger.port=" + port,
	    "-Doutrigger.dir=" + tmp.getRoot(), main).inheritIO().start();
	// Each failed connection waits 100 ms, so the child has about 30 seconds (300 tries) to bring
	// its registry up. The wait fails at once if the child has already exited.
	for (int i = 0; ; i++) {
	    try {
		new Socket("127.0.0.1", port).close();
		return p;
	    } catch (java.io.IOException e) {
		assertTrue("no registry", i < 300 && p.isAlive());
		Thread.sleep(100);
	    }
	}
    }

    /**
     * Port 0 lets the system pick a free port. The socket is closed so that the child or the test
     * registry can bind that port.
     */
    private static int freePort() throws Exception {
	ServerSocket s = new ServerSocket(0);
	int port = s.getLocalPort();
	s.close();
	return port;
    }

    private static Object find(int port) {
	// The policy file is resolved against the working directory before the lookup.
	System.setProperty("java.security.policy", new File("outrigger.policy").getAbsolutePath());
	return new RegistryFinder().find(new RegistryLocator("127.0.0.1", port), "space");
    }

    /** An interrupt ends a wait for a name that is never bound. */
    @Test public void findInterrupted() throws Exception {
	final int port = freePort();
	// Binds the registry to the loopback address only. Nothing is ever bound under "space", so
	// find keeps waiting until it is interrupted.
	Registry r = LocateRegistry.createRegistry(port, null,
	    p -> new ServerSocket(p, 50, InetAddress.getLoopbackAddress()));
	try {
	    Thread t = new Thread(() -> find(port));
	    t.setDaemon(true);
	    t.start();
	    Thread.sleep(500);
	    t.interrupt();
	    t.join(5000);
	    // The interrupt must end the waiting find within the 5-second join.
	    assertFalse(t.isAlive());
	} finally {
	    UnicastRemoteObject.unexportObject(r, true);
	}
    }

    @Test public void startFindAndKillVM() throws Exception {
	int port = freePort();
	Process p = child("com.sun.jini.outrigger.BasicSpace", port);
	try {
	    JavaSpace js = (JavaSpace) find(port);
	    // The entry is written and then taken back to show that the space in the child works.
	    js.write(new SpaceTest.Msg("far", 1), null, Lease.FOREVER);
	    assertEquals("far", ((SpaceTest.Msg) js.take(new SpaceTest.Msg(), null, 0)).text);
	    ((OutriggerAdmin) ((SpaceProxy) js).getAdmin()).killVM();
	    // killVM must end the child process within 10 seconds.
	    assertTrue(p.waitFor(10, TimeUnit.SECONDS));
	} finally {
	    p.destroy();
	}
    }

    @Test public void startFindAndDestroy() throws Exception {
	int port = freePort();
	Process p = child("com.sun.jini.outrigger.BasicSpace", port);
	try {
	    JavaSpace js = (JavaSpace) find(port);
	    ((OutriggerAdmin) ((SpaceProxy) js).getAdmin()).destroy();
	    // destroy leaves the registry empty, then the child exits and its data directory is gone.
	    assertEquals(0, LocateRegistry.getRegistry("127.0.0.1", port).list().length);
	    assertTrue(p.waitFor(10, TimeUnit.SECONDS));
	    assertFalse(tmp.getRoot().exists());
	} finally {
	    p.destroy();
	}
    }

    @Test public void backEndFinishAndTerminate() throws Exception {
	int port = freePort();
	// Runs this class's main in the child, so the registry holds the admin of a BackEndSpace.
	Process p = child("com.sun.jini.outrigger.SpaceProcessTest", port);
	try {
	    OutriggerSpace s = (OutriggerSpace) find(port);
	    s.getSpaceProxy().write(new SpaceTest.Msg("back", 1), null, Lease.FOREVER);
	    ((BackEndControl) s).finishAndTerminate();
	    assertTrue(p.waitFor(10, TimeUnit.SECONDS));
	    // finishAndTerminate must end the child with exit status 0.
	    assertEquals(0, p.exitValue());
	} finally {
	    p.destroy();
	}
	// Opens the child's directory again in this JVM. The entry written through the child must
	// still be there, and its null field matches any value.
	BasicSpace space = new BasicSpace("space", tmp.getRoot().getPath());
	try {
	    assertNotNull(space.getSpaceProxy().readIfExists(new SpaceTest.Msg("back", null), null, 0));
	} finally {
	    space.finish();
	}
    }
}
