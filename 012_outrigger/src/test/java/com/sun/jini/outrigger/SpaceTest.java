/*
 * Tests a BasicSpace through its JavaSpace proxy, each test with a new space and database in its
 * own temporary folder. The tests cover matching, leases, notification, transactions, persistence
 * and the admin interface. stop finishes the space after each test and ignores the exception it
 * throws when a test has already destroyed the space.
 */
package com.sun.jini.outrigger;

import static org.junit.Assert.*;

import com.sun.jini.mahalo.TxnManagerImpl;

import java.rmi.MarshalledObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import net.jini.core.entry.Entry;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lease.Lease;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.transaction.ServerTransaction;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.server.TransactionManager;
import net.jini.space.JavaSpace;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The space through its SpaceProxy, one space (and database) per test. */
public class SpaceTest {
    /**
     * Entries keep public object fields and a public no-argument constructor, as JavaSpace entries
     * must. A null field in a template matches any value.
     */
    public static class Msg implements Entry {
	public String text;
	public Integer n;
	public Msg() {}
	public Msg(String text, Integer n) { this.text = text; this.n = n; }
    }

    public static class Sub extends Msg {
	public String more;
	public Sub() {}
	public Sub(String text, Integer n, String more) { super(text, n); this.more = more; }
    }

    /** Keeps the events it gets; throws UnknownEventException if told to. */
    static class Listener implements RemoteEventListener {
	final Vector events = new Vector();
	final boolean unknown;
	Listener(boolean unknown) { this.unknown = unknown; }
	/**
	 * The event is stored and waiters are woken before the exception is thrown, so await still
	 * sees an event that was refused.
	 */
	public synchronized void notify(RemoteEvent e) throws UnknownEventException {
	    events.addElement(e);
	    notifyAll();
	    if (unknown)
		throw new UnknownEventException();
	}
	/** The n-th event, waiting up to ms for it; null if it did not come. */
	synchronized RemoteEvent await(int n, long ms) throws InterruptedException {
	    long end = System.currentTimeMillis() + ms;
	    while (events.size() < n && System.currentTimeMillis() < end)
		wait(Math.max(1, end - System.currentTimeMillis()));
	    return events.size() >= n ? (RemoteEvent) events.elementAt(n - 1) : null;
	}
    }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    BasicSpace space;
    JavaSpace js;

    @BeforeClass public static void loopback() {
	System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    }

    @Before public void start() throws Exception {
	space = new BasicSpace("test", tmp.getRoot().getPath());
	js = space.getSpaceProxy();
    }

    @After public void stop() {
	try {
	    space.finish();
	} catch (Exception e) {
	    // already destroyed
	}
    }

    @Test(timeout = 30000) public void writeReadTake() throws Exception {
	js.write(new Sub("a", 1, "x"), null, Lease.FOREVER);
	// The template has a null text and n = 1, so it matches the Sub written above, because entries
	// of a subclass match a template of their superclass.
	Msg m = (Msg) js.read(new Msg(null, 1), null, JavaSpace.NO_WAIT);
	assertEquals("x", ((Sub) m).more);
	assertNotNull(js.readIfExists(new Sub("a", null, null), null, 0));
	assertNotNull(js.take(new Msg("a", null), null, 0));
	// The one entry was taken, so the space is empty here.
	assertNull(js.takeIfExists(new Msg(), null, 0));
	assertNull(js.read(new Msg(), null, JavaSpace.NO_WAIT));
	new Thread() {
	    public void run() {
		try {
		    Thread.sleep(300);
		    js.write(new Msg("late", 2), null, Lease.FOREVER);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}.start();
	// The take waits up to 10 seconds for the entry that the other thread writes after 300 ms.
	assertEquals("late", ((Msg) js.take(new Msg(), null, 10000)).text);

	// an interrupt ends a waiting take
	final Thread taker = Thread.currentThread();
	new Thread() {
	    public void run() {
		try {
		    Thread.sleep(300);
		} catch (InterruptedException e) {
		}
		taker.interrupt();
	    }
	}.start();
	try {
	    // With an almost unlimited wait, only the interrupt from the other thread can end this
	    // take, which it does by throwing InterruptedException.
	    js.take(new Msg(), null, Long.MAX_VALUE);
	    fail("not interrupted");
	} catch (InterruptedException e) {
	}
    }

    @Test public void matchingRules() throws Exception {
	js.write(new Msg("m", 1), null, Lease.FOREVER);
	assertNull(js.readIfExists(new Sub(), null, 0));	// a subclass template
	assertNull(js.readIfExists(new Msg("m", 2), null, 0));	// a field differs
	assertNotNull(js.readIfExists(null, null, 0));		// null matches all
	assertNotNull(js.readIfExists(js.snapshot(new Msg("m", 1)), null, 0));
    }

    @Test public void leases() throws Exception {
	Lease ending = js.write(new Msg("ending", 1), null, 300);
	Lease renewed = js.write(new Msg("renewed", 1), null, 300);
	Lease cancelled = js.write(new Msg("cancelled", 1), null, Lease.FOREVER);
	// ending and renewed both have 300 ms leases, but this renewal keeps renewed for a minute. The
	// 600 ms sleep below outlives only ending.
	renewed.renew(60000);
	cancelled.cancel();
	assertNull(js.readIfExists(new Msg("cancelled", null), null, 0));
	Thread.sleep(600);
	assertNull(js.readIfExists(new Msg("ending", null), null, 0));
	assertNotNull(js.readIfExists(new Msg("renewed", null), null, 0));
	try {
	    // Renewing an expired lease or cancelling one a second time throws UnknownLeaseException.
	    ending.renew(1000);
	    fail("renewed an ended lease");
	} catch (UnknownLeaseException e) {
	}
	try {
	    cancelled.cancel();
	    fail("cancelled twice");
	} catch (UnknownLeaseException e) {
	}
    }

    /** A renewal asking for any duration is granted a positive one. */
    @Test public void renewAnyDuration() throws Exception {
	long id = js.notify(null, null, (RemoteEventListener)
	    UnicastRemoteObject.exportObject(new Listener(false), 0), 1000, null).getID();
	// The registration ID is renewed directly on the space, and asking for any duration must give
	// a positive one.
	assertTrue(space.renew(new Long(id), Lease.ANY) > 0);
    }

    @Test public void notifyEvents() throws Exception {
	Listener l = new Listener(false);
	EventRegistration reg = js.notify(new Msg("n", null), null,
	    (RemoteEventListener) UnicastRemoteObject.exportObject(l, 0), 2000,
	    new MarshalledObject("hb"));
	// The registration object "hb" comes back with each event, and the event ID matches the
	// registration.
	js.write(new Msg("n", 1), null, Lease.FOREVER);
	RemoteEvent e = l.await(1, 5000);
	assertEquals(reg.getID(), e.getID());
	assertEquals("hb", e.getRegistrationObject().get());
	js.write(new Msg("other", 1), null, Lease.FOREVER);
	js.write(new Msg("n", 2), null, Lease.FOREVER);
	// The write of "other" does not match the template and gives no event, so the second event
	// received carries sequence number 2.
	assertEquals(2, l.await(2, 5000).getSequenceNumber());
	// Sleeps until the 2-second registration lease has ended, plus 100 ms. After that, a matching
	// write must not give a third event.
	Thread.sleep(reg.getLease().getExpiration() - System.currentTimeMillis() + 100);
	js.write(new Msg("n", 3), null, Lease.FOREVER);
	assertNull(l.await(3, 1000));
	assertEquals(2, l.events.size());

	// a listener that does not know the event is dropped
	Listener u = new Listener(true);
	Lease lease = js.notify(null, null,
	    (RemoteEventListener) UnicastRemoteObject.exportObject(u, 0),
	    Lease.FOREVER, null).getLease();
	js.write(new Msg("u", 1), null, Lease.FOREVER);
	assertNotNull(u.await(1, 5000));
	// Once the listener throws UnknownEventException, the registration must be dropped. Renewal is
	// tried up to 50 times at 100 ms intervals until it fails with UnknownLeaseException.
	for (int i = 0; ; i++) {
	    try {
		lease.renew(Lease.FOREVER);
	    } catch (UnknownLeaseException gone) {
		break;
	    }
	    assertTrue("registration kept", i < 50);
	    Thread.sleep(100);
	}
    }

    @Test public void transactions() throws Exception {
	TransactionManager mgr = TxnManagerImpl.export();
	Transaction t = new ServerTransaction(mgr, mgr.create(Lease.FOREVER).id);
	js.write(new Msg("t", 1), t, Lease.FOREVER);
	// An entry written under a transaction is seen only inside that transaction until the commit.
	assertNull(js.readIfExists(new Msg("t", null), null, 0));
	assertNotNull(js.readIfExists(new Msg("t", null), t, 0));
	t.commit();
	assertNotNull(js.readIfExists(new Msg("t", null), null, 0));

	Transaction a = new ServerTransaction(mgr, mgr.create(Lease.FOREVER).id);
	js.write(new Msg("aborted", 1), a, Lease.FOREVER);
	assertNotNull(js.take(new Msg("t", null), a, 0));
	assertNull(js.readIfExists(new Msg("t", null), null, 0));
	// The abort undoes both the write and the take made under transaction a, so "aborted" is gone
	// and "t" is back.
	a.abort();
	assertNull(js.readIfExists(new Msg("aborted", null), null, 0));
	assertNotNull(js.readIfExists(new Msg("t", null), null, 0));
    }

    /** Two clients commit transactions at once: none waits on the other for good. */
    @Test(timeout = 30000) public void concurrentTransactions() throws Exception {
	final TransactionManager mgr = TxnManagerImpl.export();
	final Vector failed = new Vector();
	Thread[] clients = new Thread[2];
	for (int c = 0; c < clients.length; c++) {
	    final int client = c;
	    clients[c] = new Thread() {
		public void run() {
		    try {
			for (int i = 0; i < 20; i++) {
			    Transaction t = new ServerTransaction(mgr, mgr.create(Lease.FOREVER).id);
			    js.write(new Msg("c" + client, i), t, Lease.FOREVER);
			    t.commit();
			}
		    } catch (Exception e) {
			failed.addElement(e);
		    }
		}
	    };
	    clients[c].start();
	}
	for (int c = 0; c < clients.length; c++)
	    clients[c].join();
	// The exceptions of both clients are collected, and an empty vector prints as "[]".
	assertEquals("[]", failed.toString());
	// Client i % 2 wrote entry i / 2, so, for example, i = 5 takes Msg("c1", 2), and all 40
	// entries must be present.
	for (int i = 0; i < 40; i++)
	    assertNotNull(js.takeIfExists(new Msg("c" + i % 2, i / 2), null, 0));
    }

    @Test public void persistenceAndDestroy() throws Exception {
	js.write(new Msg("kept", 1), null, Lease.FOREVER);
	// Finishing and reopening the same directory shows that the entry was kept across the restart.
	space.finish();
	space = new BasicSpace("test", tmp.getRoot().getPath());
	js = space.getSpaceProxy();
	assertNotNull(js.takeIfExists(new Msg("kept", null), null, 0));
	((OutriggerAdmin) ((SpaceProxy) js).getAdmin()).destroy();
	assertFalse(tmp.getRoot().exists());
    }

    @Test public void adminContents() throws Exception {
	js.write(new Msg("c", 1), null, Lease.FOREVER);
	js.write(new Sub("c", 2, "s"), null, Lease.FOREVER);
	js.write(new Msg("d", 3), null, Lease.FOREVER);
	OutriggerAdmin admin = (OutriggerAdmin) ((SpaceProxy) js).getAdmin();
	// The template matches the Msg and the Sub with text "c" but not "d". The iterator returns
	// null after the last entry, so n counts 2.
	RemoteIter it = admin.contents(SpaceProxy.repFor(new Msg("c", null)), null);
	int n = 0;
	for (EntryRep r; (r = it.next()) != null; n++)
	    assertEquals("c", ((Msg) r.entry()).text);
	assertEquals(2, n);
	assertEquals(js, admin.space());
    }
}
