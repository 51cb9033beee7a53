/*
 * Tests the binder's RemoteJoinAdminImpl against an in-process LookupService and an RMI registry
 * on loopback, both made fresh by setUp before each test and shut down by tearDown after it. Each
 * test drives the binder through the plain path, the activatable path, a restarted lookup service,
 * the group calls in a child JVM, or a state that cannot be unpacked. The binder advertises String
 * proxies, which lets item, names and await find a service by its proxy string. They then poll its
 * sorted attribute names until they match.
 */
package com.sun.jini.mahout.binder;

import static org.junit.Assert.*;

import com.sun.jini.lookup.service.LookupService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.activation.ActivationException;
import java.rmi.activation.ActivationGroupID;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceTemplate;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The binder against the stand-in lookup service and an RMI registry, both
 * on 127.0.0.1.
 */
public class BinderTest {

	/**
	 * Entry classes are matched on their public fields, so the field is public and a public no-arg
	 * constructor is kept; names() casts every attribute to this class, so only Name and Place
	 * attributes may be used here.
	 */
	public static class Name implements Entry {
		public String name;

		public Name() {
		}

		public Name(String name) {
			this.name = name;
		}
	}

	/**
	 * A subclass lets the tests check that a Name template also matches Place entries; names()
	 * renders it as "name@room".
	 */
	public static class Place extends Name {
		public String room;

		public Place() {
		}

		public Place(String name, String room) {
			super(name);
			this.room = room;
		}
	}

	/** A state that cannot be unpacked */
	static class Corrupt extends JoinAdminActivationState {
		/**
		 * The arguments never matter, because unpacking this state always fails.
		 */
		Corrupt() {
			super("x", null, null, null, null, 0);
		}

		/**
		 * Deserialization of this class always throws, which corruptStateFailsActivation expects
		 * to see as the cause of the ActivationException.
		 */
		private void readObject(ObjectInputStream in) throws IOException {
			throw new InvalidObjectException("corrupt");
		}
	}

	private LookupService lookup;
	private Registry registry;
	private int regPort;

	@Before
	public void setUp() throws Exception {
		// Stubs exported from now on carry the loopback address, so remote calls stay on
		// 127.0.0.1.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		lookup = new LookupService(0, new String[0], false);
		// Binding to port 0 and closing the socket yields a free loopback port for the registry to
		// bind next.
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		regPort = s.getLocalPort();
		s.close();
		registry = LocateRegistry.createRegistry(regPort, null,
				p -> new ServerSocket(p, 50, InetAddress.getLoopbackAddress()));
	}

	@After
	public void tearDown() throws Exception {
		lookup.stop();
		// Forced unexport frees the registry even while calls are in progress, so the next test's
		// registry starts clean.
		UnicastRemoteObject.unexportObject(registry, true);
	}

	private static ServiceItem item(LookupService ls, String service) throws Exception {
		// Every advertised proxy is a String, so this template lists them all, up to 10 matches,
		// and the loop picks the one equal to the service; null when none is.
		ServiceMatches m = ls.getRegistrar().lookup(
				new ServiceTemplate(null, new Class[] { String.class }, null), 10);
		for (int i = 0; i < m.totalMatches; i++)
			if (service.equals(m.items[i].service))
				return m.items[i];
		return null;
	}

	/** The names of the service's attributes in the lookup service, sorted; null when it is not there. */
	private static String names(LookupService ls, String service) throws Exception {
		ServiceItem item = item(ls, service);
		return item == null ? null : names(item.attributeSets);
	}

	private static String names(Entry[] a) {
		// For attributes Name("a") and Place("c","1") this gives "[a, c@1]"; the sort is by
		// string, so capitals come first, as in "[B, C@1, a]".
		String[] n = new String[a.length];
		for (int i = 0; i < a.length; i++)
			n[i] = ((Name) a[i]).name
					+ (a[i] instanceof Place ? "@" + ((Place) a[i]).room : "");
		Arrays.sort(n);
		return Arrays.asList(n).toString();
	}

	/** Waits until the lookup service shows the service with these names (null: not there). */
	static void await(LookupService ls, String service, String expected)
			throws Exception {
		// Polls every 50 ms for up to 10 s; String.valueOf turns null into "null", so an expected
		// null waits for the service to vanish, and the final assert reports the last value seen.
		long end = System.currentTimeMillis() + 10000;
		String got;
		while (!String.valueOf(got = names(ls, service)).equals(String.valueOf(expected))
				&& System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals(expected, got);
	}

	/** Job 2: the plain path. */
	@Test
	public void plainBindsAdvertisesAndDestroys() throws Exception {
		RemoteJoinAdminImpl impl = new RemoteJoinAdminImpl("plain",
				new Entry[] { new Name("a") });
		impl.enableRegistryBinding("binder/plain", regPort);
		RefHolder holder = (RefHolder) registry.lookup("binder/plain");
		assertTrue(holder instanceof RemoteJoinAdminImpl_Stub);
		assertEquals("plain", holder.proxy());

		// both lookup services hold it under the ID the first one assigned
		LookupService second = new LookupService(0, new String[0], false);
		DirectoryAdmin admin = (DirectoryAdmin) holder;
		admin.addLookupLocators(new LookupLocator[] { lookup.getLocator(),
				second.getLocator() });
		await(lookup, "plain", "[a]");
		await(second, "plain", "[a]");
		// The second registration reuses the ID the first lookup service assigned.
		assertEquals(item(lookup, "plain").serviceID, item(second, "plain").serviceID);
		assertEquals(2, admin.getLookupLocators().length);

		// Destroy is expected to leave both lookup services, unbind the name and unexport the
		// object, which the checks below confirm.
		impl.destroy();
		await(lookup, "plain", null);
		await(second, "plain", null);
		second.stop();
		try {
			registry.lookup("binder/plain");
			fail("still bound");
		} catch (NotBoundException e) {
		}
		try {
			holder.proxy();
			fail("still exported");
		} catch (NoSuchObjectException e) {
		}
	}

	/** Job 1: the activatable path, and the JoinAdmin calls through the stub. */
	@Test
	public void activatableAdvertisesAndIsAdministered() throws Exception {
		JoinAdminActivationState state = new JoinAdminActivationState("act",
				new Entry[] { new Name("a") }, new String[0],
				new LookupLocator[] { lookup.getLocator() }, "binder/act", regPort);
		LocalActivatableObjectTable.Findable stub = RemoteJoinAdminImpl
				.createActivatable(state, null, new ActivationGroupID());
		assertTrue(stub instanceof RemoteJoinAdminImpl_Stub);
		await(lookup, "act", "[a]");
		RefHolder holder = (RefHolder) registry.lookup("binder/act");
		// The stub returned by createActivatable is the same one bound in the registry.
		assertEquals(stub, holder);
		assertEquals("act", holder.proxy());

		DirectoryAdmin admin = (DirectoryAdmin) stub;
		admin.addLookupAttributes(new Entry[] { new Name("b"), new Place("c", "1") });
		await(lookup, "act", "[a, b, c@1]");
		// a template matches entries of its class and subclasses on its non-null fields
		admin.modifyLookupAttributes(new Entry[] { new Name("b"), new Name("c") },
				new Entry[] { new Name("B"), new Name("C") });
		// The Name("c") template matched the Place entry, and only its name changed, so the room
		// survives as "C@1".
		await(lookup, "act", "[B, C@1, a]");
		// A Place template with all fields null matches any Place, and the null replacement
		// deletes the matched entry.
		admin.modifyLookupAttributes(new Entry[] { new Place() }, new Entry[] { null });
		await(lookup, "act", "[B, a]");
		assertEquals("[B, a]", names(admin.getLookupAttributes()));

		assertEquals(0, admin.getLookupGroups().length);
		admin.removeLookupLocators(new LookupLocator[] { lookup.getLocator() });
		await(lookup, "act", null);
		assertEquals(0, admin.getLookupLocators().length);
		admin.setLookupLocators(new LookupLocator[] { lookup.getLocator() });
		await(lookup, "act", "[B, a]");
		admin.setLookupLocators(new LookupLocator[0]);
		await(lookup, "act", null);
		// The binder is not destroyed here, so the name is unbound by hand.
		registry.unbind("binder/act");
	}

	/** A lookup service that lost the registration is joined anew, with the attributes of now. */
	@Test
	public void restartedLookupIsJoinedAgain() throws Exception {
		RemoteJoinAdminImpl impl = new RemoteJoinAdminImpl("again",
				new Entry[] { new Name("a") });
		// A fixed port lets the restarted lookup service reuse the locator the binder already
		// holds.
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = s.getLocalPort();
		s.close();
		LookupService first = new LookupService(port, new String[0], false);
		impl.addLookupLocators(new LookupLocator[] { first.getLocator() });
		await(first, "again", "[a]");
		first.stop();
		LookupService second = null;
		// After stop the port may still be busy; binding is retried every 100 ms and gives up on
		// the 51st failure.
		for (int i = 0; second == null; i++) {
			try {
				second = new LookupService(port, new String[0], false);
			} catch (java.net.BindException e) {
				if (i == 50)
					throw e;
				Thread.sleep(100);
			}
		}
		// The new attribute must reach the restarted lookup service, which proves it is joined
		// anew with the current set.
		impl.addLookupAttributes(new Entry[] { new Name("b") });
		await(second, "again", "[a, b]");
		impl.destroy();
		second.stop();
	}

	/**
	 * Job 1, groups: the group calls against a lookup service found by
	 * multicast, in a child JVM inside a private network namespace
	 * (GroupCheck), or skipped where that is not allowed.
	 */
	@Test
	public void groupsInPrivateNamespace() throws Exception {
		// Skips the test where unshare is missing or user and network namespaces are refused; run
		// returns -1 when the command cannot start.
		Assume.assumeTrue(run("unshare", "-rn", "true") == 0);
		// Inside the namespace the script brings up lo and routes multicast to it, then execs java
		// with $0, $1 and $2 taken from the three arguments that follow: the java binary, the
		// patch directory for java.rmi and this class path.
		assertEquals(0, run("unshare", "-rn", "sh", "-c",
				"ip link set lo up && ip route add 224.0.0.0/4 dev lo && exec \"$0\" "
						+ "--patch-module java.rmi=\"$1\" "
						+ "--add-exports java.rmi/java.rmi.activation=ALL-UNNAMED -cp \"$2\" "
						+ GroupCheck.class.getName(),
				System.getProperty("java.home") + "/bin/java",
				new File("../stubs/activation/target/classes").getAbsolutePath(),
				System.getProperty("java.class.path")));
	}

	private static int run(String... cmd) throws InterruptedException {
		try {
			// Child output goes to this process's console so failures of GroupCheck stay visible.
			return new ProcessBuilder(cmd).inheritIO().start().waitFor();
		} catch (IOException e) {
			return -1;
		}
	}

	/** Job 3: a state that cannot be unpacked. */
	@Test
	public void corruptStateFailsActivation() throws Exception {
		ActivationGroupID group = new ActivationGroupID();
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.err is captured with autoflush so the binder's report can be checked, and
		// restored in finally even when activation succeeds.
		System.setErr(new PrintStream(out, true));
		try {
			RemoteJoinAdminImpl.createActivatable(new Corrupt(), null, group);
			fail("activated");
		} catch (ActivationException e) {
			assertTrue(e.getCause() instanceof InvalidObjectException);
		} finally {
			System.setErr(err);
		}
		String report = out.toString();
		// The report names the activation ID, the group ID on its own line and the cause's
		// message.
		assertTrue(report, report.startsWith(
				"binder:Binder can't unpack persistent state ActivationID:ActivationID["));
		assertTrue(report, report.contains(" Group ID:" + group + "\n"));
		assertTrue(report, report.contains("InvalidObjectException: corrupt"));
	}
}
