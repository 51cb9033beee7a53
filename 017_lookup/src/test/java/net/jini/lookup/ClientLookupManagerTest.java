/*
 * Exercises ClientLookupManager lookups and LookupCache events against a lookup service that a
 * Fixture starts for each test. setUp builds a manager that discovers only that locator
 * (NO_GROUPS) and waits up to 10 s until it has it. tearDown terminates the manager, then its
 * discovery manager, then stops the lookup service. Services are registered through the fixture
 * under an id and a Name value; NOT_B filters on the id, and Recorder turns cache events into
 * strings that each test reads back with a 10 s timeout.
 */
package net.jini.lookup;

import static org.junit.Assert.*;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistration;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.LookupDiscoveryManager;

public class ClientLookupManagerTest {

	private Fixture f;
	private ClientLookupManager clm;

	@Before
	public void setUp() throws Exception {
		f = new Fixture();
		clm = new ClientLookupManager(new LookupDiscoveryManager(DiscoveryGroupManagement.NO_GROUPS,
			new LookupLocator[] { f.ls.getLocator() }, null), null);
		// Discovery is asynchronous, so this polls every 50 ms; the assertion fails if nothing was
		// found within 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (clm.getLookupServices().length == 0 && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals(1, clm.getLookupServices().length);
	}

	@After
	public void tearDown() {
		clm.terminate();
		clm.getDiscoveryManager().terminate();
		f.ls.stop();
	}

	/**
	 * Rejects every item whose id starts with "b".
	 */
	private static final ServiceItemFilter NOT_B = new ServiceItemFilter() {
		public boolean check(ServiceItem item) {
			return !Fixture.id(item).startsWith("b");
		}
	};

	/** Job 1: lookups find the registered services the filter lets through. */
	@Test
	public void lookupFindsServicesThroughFilter() throws Exception {
		f.register("a1", "x", 60000);
		f.register("b1", "x", 60000);
		f.register("a2", "y", 60000);
		// A single lookup may return any of the matches, so it is repeated to catch a b1 that
		// slipped past the filter.
		for (int i = 0; i < 5; i++)
			assertTrue(Fixture.id(clm.lookup(Fixture.SVC, NOT_B)).startsWith("a"));
		// Three are registered and the filter drops b1, leaving 2.
		ServiceItem[] items = clm.lookup(Fixture.SVC, 5, NOT_B);
		assertEquals(2, items.length);
		assertEquals(1, clm.lookup(Fixture.SVC, 1, null).length);
		// The Name value "y" with a null wildcard field matches only a2.
		ServiceTemplate y = new ServiceTemplate(null, null, new Entry[] { new Fixture.Name("y", null) });
		assertEquals("a2", Fixture.id(clm.lookup(y, null)));

		// a timed lookup finds at once what is there, and waits for what comes
		long t0 = System.currentTimeMillis();
		assertEquals("a2", Fixture.id(clm.lookup(y, null, 10000)));
		// With a match already there, the lookup returns well before its 10 s wait ends.
		assertTrue(System.currentTimeMillis() - t0 < 5000);
		assertEquals("a2", Fixture.id(clm.lookup(y, null, 1)));
		// c1 is registered 500 ms later, so the next lookup has to wait for it.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(500);
					f.register("c1", "z", 60000);
				} catch (Exception e) {
				}
			}
		}.start();
		ServiceTemplate z = new ServiceTemplate(null, null, new Entry[] { new Fixture.Name("z", null) });
		assertEquals("c1", Fixture.id(clm.lookup(z, null, 10000)));
		assertNull(clm.lookup(new ServiceTemplate(null, null, new Entry[] { new Fixture.Name("none", null) }),
			null, 300));
		// min and max are 4, but only a1, a2 and c1 pass NOT_B; after the 500 ms wait, the three
		// found are returned.
		ServiceItem[] two = clm.lookup(Fixture.SVC, 4, 4, NOT_B, 500);
		assertEquals(3, two.length);

		// a lookup service that fails is dropped
		f.ls.stop();
		// Once the lookup service has stopped, lookups find nothing, and the manager is expected
		// to drop it within 5 s.
		assertEquals(0, clm.lookup(Fixture.SVC, 5, null).length);
		long end = System.currentTimeMillis() + 5000;
		while (clm.getLookupServices().length > 0 && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals(0, clm.getLookupServices().length);
	}

	/** Records the cache's events as "added a1" and so on. */
	private static class Recorder implements ServiceDiscoveryListener {
		/**
		 * A blocking queue, because events arrive on other threads and next waits for them.
		 */
		final LinkedBlockingQueue<String> q = new LinkedBlockingQueue<String>();

		public void serviceAdded(ServiceDiscoveryEvent e) {
			q.add("added " + Fixture.id(e.getPostEventServiceItem()));
		}

		public void serviceChanged(ServiceDiscoveryEvent e) {
			// This assumes the Name is the first attribute set.
			q.add("changed " + Fixture.id(e.getPostEventServiceItem()) + " "
				+ ((Fixture.Name) e.getPostEventServiceItem().attributeSets[0]).name);
		}

		public void serviceRemoved(ServiceDiscoveryEvent e) {
			q.add("removed " + Fixture.id(e.getPreEventServiceItem()));
		}

		String next() throws InterruptedException {
			return q.poll(10, TimeUnit.SECONDS);
		}
	}

	/** Job 2: a cache follows services as they come, change and go. */
	@Test
	public void cacheReportsAddedChangedRemoved() throws Exception {
		// a1 is registered before the cache exists, so the cache's first lookup reports it.
		ServiceRegistration r1 = f.register("a1", "x", 60000);
		Recorder rec = new Recorder();
		LookupCache cache = clm.createLookupCache(Fixture.SVC, NOT_B, rec);
		assertEquals("added a1", rec.next());
		ServiceRegistration r2 = f.register("a2", "x", 60000);
		assertEquals("added a2", rec.next());
		// b1 fails the filter and gives no event, so the next event is the change to a1.
		f.register("b1", "x", 60000);
		r1.modifyAttributes(new Entry[] { new Fixture.Name("x", null) },
			new Entry[] { new Fixture.Name("w", null) });
		assertEquals("changed a1 w", rec.next());
		r2.getLease().cancel();
		assertEquals("removed a2", rec.next());
		assertEquals(1, cache.lookup(null, 5).length);

		// discard drops a service until the lookup service reports it again
		cache.discard(cache.lookup(null).service);
		assertEquals("removed a1", rec.next());
		assertNull(cache.lookup(null));
		// Changing a1's attributes makes the lookup service report it again, which brings it back
		// into the cache.
		r1.addAttributes(new Entry[] { new Fixture.Name("v", null) });
		assertEquals("added a1", rec.next());
		// No further event within 300 ms: b1 never reaches the listener.
		assertNull(rec.q.poll(300, TimeUnit.MILLISECONDS));
		cache.terminate();
	}

	/** A listener added later hears of the cached items; the others hear nothing again. */
	@Test
	public void addedListenerAloneHearsCachedItems() throws Exception {
		f.register("a1", "x", 60000);
		Recorder rec = new Recorder(), late = new Recorder();
		LookupCache cache = clm.createLookupCache(Fixture.SVC, null, rec);
		assertEquals("added a1", rec.next());
		cache.addListener(late);
		assertEquals("added a1", late.next());
		assertTrue(rec.q.isEmpty());
		cache.terminate();
	}

	/** maxMatches holds over several lookup services, each with a match. */
	@Test
	public void maxMatchesOverTwoLookupServices() throws Exception {
		Fixture other = new Fixture();
		try {
			f.register("a1", "x", 60000);
			other.register("a2", "x", 60000);
			((LookupDiscoveryManager) clm.getDiscoveryManager())
				.addLocators(new LookupLocator[] { other.ls.getLocator() });
			long end = System.currentTimeMillis() + 10000;
			while (clm.getLookupServices().length < 2 && System.currentTimeMillis() < end)
				Thread.sleep(50);
			assertEquals(2, clm.lookup(Fixture.SVC, 5, null).length);
			assertEquals(1, clm.lookup(Fixture.SVC, 1, null).length);
			// With min and max both 1, the timed lookup returns one item even though two lookup
			// services each hold a match.
			assertEquals(1, clm.lookup(Fixture.SVC, 1, 1, null, 1000).length);
		} finally {
			other.ls.stop();
		}
	}

	/** The waiting lookup of a manager that has found no lookup service yet stops at maxMatches. */
	@Test
	public void waitingLookupStopsAtMaxMatches() throws Exception {
		for (int i = 0; i < 5; i++)
			f.register("a" + i, "x", 60000);
		// This manager has not discovered anything yet, so the timed lookup must wait for
		// discovery and then return only 1 of the 5.
		ClientLookupManager fresh = new ClientLookupManager(new LookupDiscoveryManager(
			DiscoveryGroupManagement.NO_GROUPS, new LookupLocator[] { f.ls.getLocator() }, null), null);
		try {
			assertEquals(1, fresh.lookup(Fixture.SVC, 1, 1, null, 6000).length);
		} finally {
			fresh.terminate();
			fresh.getDiscoveryManager().terminate();
		}
	}

	/** More matches than one lookup returns (100) neither fail nor stop the cache. */
	@Test
	public void moreThanHundredMatches() throws Exception {
		for (int i = 0; i < 110; i++)
			f.register("a" + i, "x", 60000);
		// 110 are registered, but a lookup asking for 200 gets 100.
		assertEquals(100, clm.lookup(Fixture.SVC, 200, null).length);
		// each lookup starts at a random one of the 100 items it gets
		for (int i = 0; i < 50; i++)
			assertNotNull(clm.lookup(Fixture.SVC, null));
		Recorder rec = new Recorder();
		clm.createLookupCache(Fixture.SVC, null, rec);
		// The cache is expected to report at least the 100 items it fetched; further events are
		// not checked.
		for (int i = 0; i < 100; i++)
			assertTrue(rec.next().startsWith("added"));
		Recorder rec2 = new Recorder();
		// A second cache still hears of a registration made afterwards, which shows the overflow
		// left event handling running.
		clm.createLookupCache(new ServiceTemplate(null, null, new Entry[] { new Fixture.Name("late", null) }),
			null, rec2);
		f.register("late", "late", 60000);
		assertEquals("added late", rec2.next());
	}
}
