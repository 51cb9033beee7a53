package com.sun.jini.fiddler;

import static org.junit.Assert.*;

import com.sun.jini.lookup.service.LookupService;

import java.rmi.MarshalledObject;
import java.rmi.NoSuchObjectException;
import java.rmi.server.UnicastRemoteObject;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.LookupDiscoveryRegistration;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/** Calls the lookup discovery stand-in through the project's FiddlerImpl_Stub. */
public class FiddlerTest {

    public static class Name implements Entry {
	public String name;
	public Name() {}
	public Name(String name) { this.name = name; }
    }

    static class Listener implements RemoteEventListener {
	final LinkedBlockingQueue got = new LinkedBlockingQueue();
	public void notify(RemoteEvent e) { got.add(e); }
	RemoteEvent next() throws InterruptedException {
	    // poll gives null after ten seconds without an event, so the assertion fails with "no
	    // event" instead of hanging the test.
	    RemoteEvent e = (RemoteEvent) got.poll(10, TimeUnit.SECONDS);
	    assertNotNull("no event", e);
	    return e;
	}
    }

    FiddlerImpl impl;
    Fiddler fiddler;

    @Before
    public void export() throws Exception {
	System.setProperty("java.rmi.server.hostname", "127.0.0.1");
	impl = new FiddlerImpl();
	// Tests call this stub, not impl, so every call crosses RMI as a client's would.
	fiddler = (Fiddler) UnicastRemoteObject.exportObject(impl, 0);
    }

    @After
    public void unexport() throws Exception {
	// admin destroys the impl itself, so this second destroy fails to unexport with
	// NoSuchObjectException.
	try {
	    impl.destroy();
	} catch (NoSuchObjectException e) {
	    // destroyed by the test
	}
    }

    /**
     * Job 1 runs in a child JVM inside a private network namespace, since
     * a registration's groups are looked for by multicast (RegistrationCheck).
     */
    @Test
    public void registrationsInPrivateNamespace() throws Exception {
	// run gives "exit -1 ..." when unshare cannot be started and another exit code when namespaces
	// are refused; either way the test is skipped, not failed.
	Assume.assumeTrue(run("unshare", "-rn", "true").startsWith("exit 0"));
	String java = System.getProperty("java.home") + "/bin/java";
	// Inside the namespace, loopback is brought up and all multicast is routed over it. The java
	// path and class path reach the script as $0 and $1.
	String out = run("unshare", "-rn", "sh", "-c",
	    "ip link set lo up && ip route add 224.0.0.0/4 dev lo && exec \"$0\" -cp \"$1\" "
	    + "org.junit.runner.JUnitCore " + RegistrationCheck.class.getName(),
	    java, System.getProperty("java.class.path"));
	// Passes only when the child exits 0 and JUnitCore reports its single test passed.
	assertTrue(out, out.startsWith("exit 0") && out.contains("OK (1 test)"));
    }

    /** Runs the command; returns "exit N" and its output. */
    private static String run(String... cmd) throws InterruptedException {
	try {
	    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
	    String out = new String(p.getInputStream().readAllBytes());
	    return "exit " + p.waitFor() + "\n" + out;
	} catch (java.io.IOException e) {
	    return "exit -1 " + e;
	}
    }

    @Test
    public void discoversTheLookupServiceAtItsLocator() throws Exception {
	LookupService ls = new LookupService(0, new String[] {"g"}, false);
	Listener listener = new Listener();
	RemoteEventListener target = (RemoteEventListener)
	    UnicastRemoteObject.exportObject(listener, 0);
	try {
	    // NO_GROUPS leaves the locator as the only way to discovery. The "mine" handback must come
	    // back on each event.
	    LookupDiscoveryRegistration reg = fiddler.register(
		DiscoveryGroupManagement.NO_GROUPS,
		new LookupLocator[] {ls.getLocator()}, target,
		new MarshalledObject("mine"), 60000);
	    RemoteEvent ev = listener.next();
	    assertEquals(FiddlerImpl.DISCOVERED_EVENT_ID, ev.getID());
	    assertEquals("mine", ev.getRegistrationObject().get());
	    // The event's source is the proxy Reg.proxy builds, carrying the same registration id.
	    assertEquals(reg.getID(), ((LookupDiscoveryRegistration) ev.getSource()).getID());
	    MarshalledObject[] found = fiddler.getRegistrars(reg.getID());
	    assertEquals(1, found.length);
	    assertEquals(ls.getRegistrar(), found[0].get());

	    // Discarded, then found again at its locator.
	    fiddler.discard(reg.getID(), ls.getRegistrar());
	    // The locator is still listed, so the discarded registrar is found again, giving a
	    // discarded event followed by a discovered one.
	    assertEquals(FiddlerImpl.DISCARDED_EVENT_ID, listener.next().getID());
	    assertEquals(FiddlerImpl.DISCOVERED_EVENT_ID, listener.next().getID());
	    assertEquals(1, fiddler.getRegistrars(reg.getID()).length);
	} finally {
	    UnicastRemoteObject.unexportObject(listener, true);
	    ls.stop();
	}
    }

    @Test
    public void admin() throws Exception {
	Fiddler admin = (Fiddler) fiddler.getAdmin();
	assertEquals(fiddler.getProxyID(), admin.getProxyID());

	admin.addLookupAttributes(new Entry[] {new Name("a"), new Name("b")});
	admin.modifyLookupAttributes(new Entry[] {new Name("a")}, new Entry[] {new Name("c")});
	Entry[] attrs = admin.getLookupAttributes();
	// modifyLookupAttributes replaced "a" in place, so "c" keeps the first slot ahead of "b".
	assertEquals("c", ((Name) attrs[0]).name);
	assertEquals("b", ((Name) attrs[1]).name);
	admin.setLookupGroups(new String[] {"x"});
	admin.addLookupGroups(new String[] {"y"});
	admin.removeLookupGroups(new String[] {"x"});
	assertArrayEquals(new String[] {"y"}, admin.getLookupGroups());
	LookupLocator a = new LookupLocator("jini://127.0.0.1:4160");
	LookupLocator b = new LookupLocator("jini://127.0.0.1:4161");
	admin.setLookupLocators(new LookupLocator[] {a});
	admin.addLookupLocators(new LookupLocator[] {b});
	admin.removeLookupLocators(new LookupLocator[] {a});
	assertArrayEquals(new LookupLocator[] {b}, admin.getLookupLocators());

	// The lease bound caps what is granted.
	admin.setLeaseDurationBound(5000);
	assertEquals(5000, admin.getLeaseDurationBound());
	// 60000 ms is asked, but grant caps anything above the 5000 ms bound. Lease.ANY on renewal
	// likewise yields 5000.
	LookupDiscoveryRegistration reg = fiddler.register(DiscoveryGroupManagement.NO_GROUPS,
							   null, null, null, 60000);
	assertTrue(reg.getExpiration() <= System.currentTimeMillis() + 5000);
	assertEquals(5000, fiddler.renewLease(reg.getID(), reg.getLeaseID(), Lease.ANY));

	// setDebugProperty reports a change only: null to "trace" gives true, and "trace" again gives
	// false.
	assertTrue(admin.setDebugProperty("trace"));
	assertFalse(admin.setDebugProperty("trace"));
	assertEquals("trace", admin.getDebugProperty());
	admin.setLogToSnapshotThreshold(7);
	assertEquals(7, admin.getLogToSnapshotThreshold());
	admin.setSnapshotWeight(2.5f);
	assertEquals(2.5f, admin.getSnapshotWeight(), 0);
	admin.setStorageLocation("/tmp/fiddler");
	assertEquals("/tmp/fiddler", admin.getStorageLocation());

	// destroy ends every registration and unexports the service, so the next call through the stub
	// throws NoSuchObjectException.
	admin.destroy();
	try {
	    fiddler.getGroups(reg.getID());
	    fail();
	} catch (NoSuchObjectException e) {
	}
    }
}
