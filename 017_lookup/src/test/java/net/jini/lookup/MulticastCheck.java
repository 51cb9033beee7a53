/*
 * Starts two lookup services, one in g1 and one in g2 and g3, then moves a LookupDiscoveryManager
 * through group changes and checks the registrars after each step. A failed check prints the
 * reason and exits 1. Success exits 0, which the parent test reads.
 */
package net.jini.lookup;

import com.sun.jini.lookup.service.LookupService;

import net.jini.discovery.LookupDiscoveryManager;

/**
 * Group discovery by multicast, to be run only inside a private network
 * namespace (DiscoveryTest): exits 0 when it works.
 */
public class MulticastCheck {

	public static void main(String[] args) throws Exception {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		LookupService a = new LookupService(0, new String[] { "g1" }, true);
		LookupService b = new LookupService(0, new String[] { "g2", "g3" }, true);
		LookupDiscoveryManager ldm = new LookupDiscoveryManager(new String[] { "g1" }, null, null);
		await(ldm, 1);
		check(ldm.getRegistrars()[0].equals(a.getRegistrar()), "g1 finds a");
		Thread.sleep(2500); // b hears the second request too, and must not answer
		check(ldm.getRegistrars().length == 1, "g1 finds only a");
		// Adding g3 also reaches b, so two registrars are expected.
		ldm.addGroups(new String[] { "g3" });
		await(ldm, 2);
		// Without g1, a is dropped and only b remains, found through g3.
		ldm.removeGroups(new String[] { "g1" });
		await(ldm, 1);
		check(ldm.getRegistrars()[0].equals(b.getRegistrar()), "g3 keeps b");
		// Null groups means all groups, so both services are found.
		LookupDiscoveryManager all = new LookupDiscoveryManager(null, null, null);
		await(all, 2);
		System.exit(0);
	}

	/**
	 * Polls every 50 ms for up to 10 s until exactly n registrars are known, then fails through
	 * check if the count still differs.
	 */
	private static void await(LookupDiscoveryManager ldm, int n) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (ldm.getRegistrars().length != n && System.currentTimeMillis() < end)
			Thread.sleep(50);
		check(ldm.getRegistrars().length == n, n + " registrars");
	}

	private static void check(boolean ok, String what) {
		if (!ok) {
			System.err.println("MulticastCheck failed: " + what);
			System.exit(1);
		}
	}
}
