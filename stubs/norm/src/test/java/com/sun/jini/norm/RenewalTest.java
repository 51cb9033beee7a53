/*
 * Each test exports a fresh NormServerImpl and a Listener, calls the service through its stub, and
 * destroys it afterwards. A TestLease writes its end time into the static ends table, and the
 * service runs in this same JVM, so valid() sees the renewals the service makes on its own
 * deserialized copy of the lease.
 */
package com.sun.jini.norm;

import static org.junit.Assert.*;

import com.sun.jini.lease.landlord.Landlord;
import com.sun.jini.proxy.ThrowThis;
import com.sun.jini.proxy.UUID;

import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.rmi.NoSuchObjectException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.Vector;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.LeaseMapException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.lease.LeaseRenewalSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Calls the renewal stand-in through the project's NormServerImpl_Stub. */
public class RenewalTest {

    /** When each test lease ends at its grantor (this JVM), by name. */
    static final Hashtable ends = new Hashtable();

    /** A lease granted 500 ms at a time; one named "deny*" is not renewed. */
    static class TestLease implements Lease, Serializable {
	final String name;
	long expiration;
	TestLease(String name) throws Exception { this.name = name; renew(500); }
	public long getExpiration() { return expiration; }
	public void cancel() { ends.remove(name); }
	public void renew(long d) throws LeaseDeniedException {
	    // The first call comes from the constructor while expiration is still 0, so it is granted.
	    // Later renewals of a "deny" lease throw, which makes the service drop the lease and send
	    // a failure event.
	    if (name.startsWith("deny") && expiration != 0)
		throw new LeaseDeniedException(name);
	    expiration = System.currentTimeMillis() + Math.min(500, d);
	    ends.put(name, new Long(expiration));
	}
	boolean valid() { return ((Long) ends.get(name)).longValue() > System.currentTimeMillis(); }
	public boolean equals(Object o) { return o instanceof TestLease && ((TestLease) o).name.equals(name); }
	public int hashCode() { return name.hashCode(); }
    }

    static class Listener implements RemoteEventListener {
	final Vector got = new Vector();
	public void notify(RemoteEvent e) { got.addElement(e); }
	RemoteEvent next() throws InterruptedException {
	    for (int i = 0; i < 50 && got.isEmpty(); i++)
		Thread.sleep(50);
	    assertFalse("no event", got.isEmpty());
	    return (RemoteEvent) got.remove(0);
	}
    }

    NormServerImpl impl;
    NormServer norm;
    Listener listener;
    RemoteEventListener target;

    @Before
    public void export() throws Exception {
	System.setProperty("java.rmi.server.hostname", "127.0.0.1");
	impl = new NormServerImpl();
	norm = (NormServer) UnicastRemoteObject.exportObject(impl, 0);
	listener = new Listener();
	target = (RemoteEventListener) UnicastRemoteObject.exportObject(listener, 0);
    }

    @After
    public void unexport() throws Exception {
	UnicastRemoteObject.unexportObject(listener, true);
	try {
	    impl.destroy();
	} catch (NoSuchObjectException e) {
	    // destroyed by the test
	}
    }

    @Test
    public void renewsLeasesUntilRemoved() throws Exception {
	assertTrue(norm instanceof NormServerImpl_Stub);
	LeaseRenewalSet set = norm.createLeaseRenewalSet(60000);
	UUID id = set.getID();
	EventRegistration er = norm.setRenewalFailureListener(id, target,
							      new MarshalledObject("failed"));
	assertEquals(NormServerImpl.RENEWAL_FAILURE_EVENT_ID, er.getID());

	TestLease a = new TestLease("a");
	norm.renewFor(id, a, 60000);
	Thread.sleep(1000);
	assertTrue(a.valid());

	norm.renewFor(id, new TestLease("deny"), 60000);
	RemoteEvent ev = listener.next();
	assertEquals(NormServerImpl.RENEWAL_FAILURE_EVENT_ID, ev.getID());
	assertEquals("failed", ev.getRegistrationObject().get());
	assertEquals(id, ((LeaseRenewalSet) ev.getSource()).getID());
	assertNull(norm.remove(id, new TestLease("deny")));

	assertEquals(a, norm.remove(id, a));
	// Once a is removed nothing renews it, so its last grant of at most 500 ms runs out within the
	// 700 ms wait.
	Thread.sleep(700);
	assertFalse(a.valid());

	try {
	    norm.renewFor(new UUID(1, 2), a, 1000);
	    fail();
	} catch (ThrowThis e) {
	    assertTrue(e.getRemoteException() instanceof NoSuchObjectException);
	}
    }

    @Test
    public void setLeases() throws Exception {
	// The warning comes when the set's lease is that near its end.
	LeaseRenewalSet shortSet = norm.createLeaseRenewalSet(800);
	norm.setExpirationWarningListener(shortSet.getID(), target, 600,
					  new MarshalledObject("warn"));
	RemoteEvent ev = listener.next();
	assertEquals(NormServerImpl.EXPIRATION_WARNING_EVENT_ID, ev.getID());
	assertEquals("warn", ev.getRegistrationObject().get());
	TestLease b = new TestLease("b");
	norm.renewFor(shortSet.getID(), b, 60000);
	Thread.sleep(900);
	// The set has ended: it and its leases are gone.
	try {
	    norm.renew(shortSet.getID(), 1000);
	    fail();
	} catch (UnknownLeaseException e) {
	}
	Thread.sleep(700);
	assertFalse(b.valid());

	UUID id = norm.createLeaseRenewalSet(1000).getID();
	assertEquals(60000, norm.renew(id, 60000));
	assertEquals(NormServerImpl.MAX_LEASE, norm.renew(id, Lease.ANY));
	Landlord.RenewResults r = norm.renewAll(new Object[] {new UUID(1, 2), id},
						new long[] {1000, 1000});
	assertEquals(-1, r.granted[0]);
	assertEquals(1000, r.granted[1]);
	assertTrue(r.denied[0] instanceof UnknownLeaseException);
	UUID other = norm.createLeaseRenewalSet(60000).getID();
	norm.cancel(id);
	try {
	    norm.setRenewalFailureListener(id, target, null);
	    fail();
	} catch (ThrowThis e) {
	}
	try {
	    norm.cancelAll(new Object[] {id, other});
	    fail();
	} catch (LeaseMapException e) {
	    assertEquals(1, e.exceptionMap.size());
	    assertTrue(e.exceptionMap.containsKey(id));
	}
	try {
	    norm.cancel(other);
	    fail();
	} catch (UnknownLeaseException e) {
	}
    }

    @Test
    public void admin() throws Exception {
	NormServer admin = (NormServer) norm.getAdmin();
	admin.setLogToSnapshotThreshold(7);
	admin.setSnapshotWeight(2.5f);
	assertEquals(7, admin.getLogToSnapshotThreshold());
	assertEquals(2.5f, admin.getSnapshotWeight(), 0);
	admin.setLookupGroups(new String[] {"x"});
	admin.addLookupGroups(new String[] {"y"});
	admin.removeLookupGroups(new String[] {"x"});
	assertArrayEquals(new String[] {"y"}, admin.getLookupGroups());
	assertEquals(0, admin.getLookupAttributes().length);
	assertEquals(0, admin.getLookupLocators().length);
	admin.destroy();
	try {
	    norm.createLeaseRenewalSet(1000);
	    fail();
	} catch (NoSuchObjectException e) {
	}
    }
}
