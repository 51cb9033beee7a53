/*
 * Tests unicast discovery of one lookup service through a LookupDiscoveryManager, the parsing and
 * equality of jini URLs, and group discovery by multicast in a child JVM. The multicast child runs
 * under unshare with its own loopback network. Recorder turns discovery callbacks into strings on
 * a queue, so the test can check the order of events with a bounded wait.
 */
package net.jini.lookup;

import static org.junit.Assert.*;

import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Test;

import com.sun.jini.lookup.service.LookupService;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.LookupDiscoveryManager;

public class DiscoveryTest {

	/** Records "discovered n" / "discarded n" (n registrars). */
	static class Recorder implements DiscoveryListener {
		/**
		 * Listener calls fill this queue and the test thread drains it, so it must be a
		 * thread-safe queue.
		 */
		final LinkedBlockingQueue<String> q = new LinkedBlockingQueue<String>();

		public void discovered(DiscoveryEvent e) {
			q.add("discovered " + e.getRegistrars().length);
		}

		public void discarded(DiscoveryEvent e) {
			q.add("discarded " + e.getRegistrars().length);
		}

		/**
		 * Gives null after ten seconds with no event, so the assertEquals that follows fails
		 * instead of hanging.
		 */
		String next() throws InterruptedException {
			return q.poll(10, TimeUnit.SECONDS);
		}
	}

	/** Job 3: a locator's lookup service is discovered (once it is up), discarded and found again. */
	@Test
	public void locatorDiscoveryAndDiscard() throws Exception {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		// Binding port 0 and closing at once yields a port that the locator can name before any
		// lookup service listens there.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		LookupLocator loc = new LookupLocator("jini://127.0.0.1:" + port + "/");
		Recorder rec = new Recorder();
		LookupDiscoveryManager ldm = new LookupDiscoveryManager(DiscoveryGroupManagement.NO_GROUPS,
			new LookupLocator[] { loc }, rec);
		// While nothing listens on the port, the manager can find nothing, so no registrar is
		// known yet.
		Thread.sleep(300);
		assertEquals(0, ldm.getRegistrars().length);
		LookupService ls = new LookupService(port, new String[] { "g" }, false);
		try {
			assertEquals("discovered 1", rec.next());
			ServiceRegistrar reg = ldm.getRegistrars()[0];
			assertEquals(ls.getRegistrar(), reg);
			assertEquals(loc, reg.getLocator());
			ldm.discard(reg);
			assertEquals("discarded 1", rec.next());
			assertEquals(0, ldm.getRegistrars().length);
			// Discarding the registrar does not drop the locator, so the same lookup service is
			// found again.
			assertEquals("discovered 1", rec.next());
			Recorder late = new Recorder();
			ldm.addDiscoveryListener(late);
			// A listener added after discovery is still told of the registrar already known.
			assertEquals("discovered 1", late.next());
			ldm.removeLocators(new LookupLocator[] { loc });
			// Removing the locator ends its discovery, and the manager reports it as a discard.
			assertEquals("discarded 1", rec.next());
			assertEquals(0, ldm.getRegistrars().length);
		} finally {
			ldm.terminate();
			ls.stop();
		}
	}

	@Test
	public void locatorUrls() throws Exception {
		// A URL without a port takes DISCOVERY_PORT 4160, and host comparison ignores case.
		assertEquals(new LookupLocator("h", 4160), new LookupLocator("jini://h"));
		assertEquals(new LookupLocator("host.X", 1234), new LookupLocator("JINI://Host.x:1234/"));
		// Rejected in order: wrong scheme, empty host, non-numeric port, port 0 outside 1..65535,
		// and a path after the host.
		String[] bad = { "http://h", "jini://", "jini://h:x", "jini://h:0", "jini://h/a" };
		for (int i = 0; i < bad.length; i++) {
			try {
				new LookupLocator(bad[i]);
				fail(bad[i]);
			} catch (MalformedURLException e) {
			}
		}
	}

	/**
	 * Job 3, groups: multicast discovery, run in a child JVM inside a private
	 * network namespace (MulticastCheck), or skipped where that is not allowed.
	 */
	@Test
	public void groupDiscoveryInPrivateNamespace() throws Exception {
		// The test is skipped when the user cannot create a user and network namespace, or when
		// unshare cannot start at all, which run reports as -1.
		Assume.assumeTrue(run("unshare", "-rn", "true") == 0);
		String java = System.getProperty("java.home") + "/bin/java";
		assertEquals(0, run("unshare", "-rn", "sh", "-c",
			"ip link set lo up && ip route add 224.0.0.0/4 dev lo && exec \"$0\" -cp \"$1\" "
			+ MulticastCheck.class.getName(), java, System.getProperty("java.class.path")));
	}

	private static int run(String... cmd) throws InterruptedException {
		try {
			return new ProcessBuilder(cmd).inheritIO().start().waitFor();
		} catch (java.io.IOException e) {
			return -1;
		}
	}
}
