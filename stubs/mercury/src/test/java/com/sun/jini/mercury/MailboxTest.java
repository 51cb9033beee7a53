/*
 * Each test exports a fresh MailboxImpl and a Listener on anonymous ports, calls the mailbox
 * through the stub that exportObject returns, and unexports both afterwards. The listener records
 * the sequence number of each event delivered to it.
 */
package com.sun.jini.mercury;

import static org.junit.Assert.*;

import com.sun.jini.lease.landlord.Landlord;
import com.sun.jini.proxy.ThrowThis;
import com.sun.jini.proxy.UUID;

import java.rmi.NoSuchObjectException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.LeaseMapException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.event.MailboxRegistration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Calls the mailbox stand-in through the project's MailboxImpl_Stub. */
public class MailboxTest {

    public static class Name implements Entry {
	public String name;
	public Integer floor;
	public Name() {}
	public Name(String name, Integer floor) { this.name = name; this.floor = floor; }
    }

    static class Listener implements RemoteEventListener {
	final Vector got = new Vector();
	public void notify(RemoteEvent e) { got.addElement(new Long(e.getSequenceNumber())); }
    }

    MailboxImpl impl;
    MailboxBackEnd mailbox;
    Listener listener;
    RemoteEventListener target;

    @Before
    public void export() throws Exception {
	System.setProperty("java.rmi.server.hostname", "127.0.0.1");
	impl = new MailboxImpl();
	mailbox = (MailboxBackEnd) UnicastRemoteObject.exportObject(impl, 0);
	listener = new Listener();
	target = (RemoteEventListener) UnicastRemoteObject.exportObject(listener, 0);
    }

    @After
    public void unexport() throws Exception {
	UnicastRemoteObject.unexportObject(listener, true);
	try {
	    UnicastRemoteObject.unexportObject(impl, true);
	} catch (NoSuchObjectException e) {
	    // destroyed by the test
	}
    }

    static RemoteEvent event(long seq) {
	return new RemoteEvent("source", 1, seq, null);
    }

    @Test
    public void storesEventsThenDeliversThemInOrder() throws Exception {
	assertTrue(mailbox instanceof MailboxImpl_Stub);
	MailboxRegistration reg = mailbox.register(60000);
	mailbox.notify(reg.getID(), event(1));
	mailbox.notify(reg.getID(), event(2));
	assertEquals(0, listener.got.size());
	mailbox.enableDelivery(reg.getID(), target);
	mailbox.notify(reg.getID(), event(3));
	// Events 1 and 2 were stored while no listener was set. Enabling delivery sends them in order,
	// and event 3 is then delivered as soon as it arrives.
	assertEquals("[1, 2, 3]", listener.got.toString());
	try {
	    mailbox.notify(new UUID(1, 2), event(4));
	    fail();
	} catch (ThrowThis e) {
	    assertTrue(e.getRemoteException() instanceof NoSuchObjectException);
	}
    }

    @Test
    public void deliveryAndLeases() throws Exception {
	MailboxRegistration reg = mailbox.register(60000);
	UUID id = reg.getID();
	mailbox.enableDelivery(id, target);
	mailbox.disableDelivery(id);
	mailbox.notify(id, event(1));
	assertEquals(0, listener.got.size());
	mailbox.enableDelivery(id, target);
	assertEquals(1, listener.got.size());

	assertEquals(5000, mailbox.renew(id, 5000));
	assertEquals(MailboxImpl.MAX_LEASE, mailbox.renew(id, Long.MAX_VALUE));
	Landlord.RenewResults r = mailbox.renewAll(new Object[] {id, new UUID(1, 2)},
						   new long[] {1000, 1000});
	assertEquals(1000, r.granted[0]);
	assertEquals(-1, r.granted[1]);
	assertTrue(r.denied[0] instanceof UnknownLeaseException);

	// A registration whose lease runs out is gone, with its events.
	MailboxRegistration shortReg = mailbox.register(50);
	mailbox.notify(shortReg.getID(), event(2));
	// Sleeping 100 ms outlasts the 50 ms lease, so the next lookup drops the registration along
	// with its stored event 2.
	Thread.sleep(100);
	try {
	    mailbox.enableDelivery(shortReg.getID(), target);
	    fail();
	} catch (ThrowThis e) {
	}
	try {
	    mailbox.renew(shortReg.getID(), 1000);
	    fail();
	} catch (UnknownLeaseException e) {
	}

	MailboxRegistration other = mailbox.register(60000);
	mailbox.cancel(id);
	try {
	    mailbox.notify(id, event(3));
	    fail();
	} catch (ThrowThis e) {
	}
	try {
	    mailbox.cancelAll(new Object[] {other.getID(), id});
	    fail();
	} catch (LeaseMapException e) {
	    assertEquals(1, e.exceptionMap.size());
	    assertTrue(e.exceptionMap.get(id) instanceof UnknownLeaseException);
	}
	try {
	    mailbox.disableDelivery(other.getID());
	    fail();
	} catch (ThrowThis e) {
	}
    }

    @Test
    public void admin() throws Exception {
	MailboxBackEnd admin = (MailboxBackEnd) mailbox.getAdmin();
	assertNotNull(admin.getProxyID());
	assertEquals(admin.getProxyID(), mailbox.getProxyID());

	admin.addLookupAttributes(new Entry[] {new Name("a", 1), new Name("b", 2)});
	admin.modifyLookupAttributes(new Entry[] {new Name("a", null)},
				     new Entry[] {new Name(null, 5)});
	admin.modifyLookupAttributes(new Entry[] {new Name(null, 2)}, new Entry[] {null});
	Entry[] attrs = admin.getLookupAttributes();
	assertEquals(1, attrs.length);
	assertEquals("a", ((Name) attrs[0]).name);
	assertEquals(Integer.valueOf(5), ((Name) attrs[0]).floor);

	admin.setLookupGroups(new String[] {"x"});
	admin.addLookupGroups(new String[] {"y", "x"});
	admin.removeLookupGroups(new String[] {"x"});
	assertArrayEquals(new String[] {"y"}, admin.getLookupGroups());

	LookupLocator a = new LookupLocator("jini://127.0.0.1:4160");
	LookupLocator b = new LookupLocator("jini://127.0.0.1:4161");
	admin.setLookupLocators(new LookupLocator[] {a});
	admin.addLookupLocators(new LookupLocator[] {b});
	admin.removeLookupLocators(new LookupLocator[] {a});
	assertArrayEquals(new LookupLocator[] {b}, admin.getLookupLocators());

	admin.setStorageLocation("/tmp/mercury");
	assertEquals("/tmp/mercury", admin.getStorageLocation());

	admin.destroy();
	try {
	    mailbox.register(1000);
	    fail();
	} catch (NoSuchObjectException e) {
	}
    }
}
