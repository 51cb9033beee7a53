/*
 * Checks a LeaseRenewalManager against three registrations with one-second leases. One is renewed
 * forever, one is renewed until 1.6 seconds from now, and one is cancelled under the manager so
 * that its renewal fails. The listener only queues failure events, so the test can check that only
 * the cancelled lease is reported.
 */
package net.jini.lookup;

import static org.junit.Assert.*;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import net.jini.core.lease.Lease;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.lookup.ServiceRegistration;
import net.jini.lease.LeaseListener;
import net.jini.lease.LeaseRenewalEvent;
import net.jini.lease.LeaseRenewalManager;

public class LeaseRenewalTest {

	/**
	 * Job 4: a renewed lease outlives its first duration, one renewed until a
	 * time ends then, and one that cannot be renewed is reported.
	 */
	@Test
	public void renewalsAndFailures() throws Exception {
		Fixture f = new Fixture();
		try {
			final LinkedBlockingQueue<LeaseRenewalEvent> failed = new LinkedBlockingQueue<LeaseRenewalEvent>();
			LeaseListener listener = new LeaseListener() {
				public void notify(LeaseRenewalEvent e) {
					failed.add(e);
				}
			};
			ServiceRegistration kept = f.register("kept", "x", 1000);
			ServiceRegistration until = f.register("until", "x", 1000);
			ServiceRegistration lost = f.register("lost", "x", 1000);
			LeaseRenewalManager lrm = new LeaseRenewalManager();
			lrm.renewUntil(kept.getLease(), Lease.FOREVER, listener);
			lrm.renewUntil(until.getLease(), System.currentTimeMillis() + 1600, listener);
			lrm.renewUntil(lost.getLease(), Lease.FOREVER, listener);
			// The lease is cancelled directly, not through the manager, so the manager's next
			// renewal meets an unknown lease.
			lost.getLease().cancel();
			LeaseRenewalEvent e = failed.poll(5, TimeUnit.SECONDS);
			assertSame(lost.getLease(), e.getLease());
			assertTrue(e.getException() instanceof UnknownLeaseException);
			Thread.sleep(2500);
			// After 2.5 s the "until" lease has passed its 1.6 s end and "lost" is cancelled, so
			// only "kept" still matches.
			assertEquals(1, f.ls.getRegistrar().lookup(Fixture.SVC, 10).totalMatches);
			assertEquals(kept.getServiceID(), f.ls.getRegistrar().lookup(Fixture.SVC, 10).items[0].serviceID);
			// Letting a lease run out at its renewUntil end is not reported as a failure.
			assertNull(failed.poll());
			lrm.cancel(kept.getLease());
			assertEquals(0, f.ls.getRegistrar().lookup(Fixture.SVC, 10).totalMatches);
		} finally {
			f.ls.stop();
		}
	}
}
