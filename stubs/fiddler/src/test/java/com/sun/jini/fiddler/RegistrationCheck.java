package com.sun.jini.fiddler;

import static org.junit.Assert.*;

import com.sun.jini.proxy.ThrowThis;
import com.sun.jini.proxy.UUID;

import java.rmi.NoSuchObjectException;
import java.rmi.server.UnicastRemoteObject;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.discovery.LookupDiscoveryRegistration;

import org.junit.Test;

/**
 * Job 1 of FiddlerTest, run by it in a private network namespace: a
 * registration's groups and locators, and its lease.
 */
public class RegistrationCheck {

    @Test
    public void registrationGroupsLocatorsAndLease() throws Exception {
	System.setProperty("java.rmi.server.hostname", "127.0.0.1");
	FiddlerImpl impl = new FiddlerImpl();
	Fiddler fiddler = (Fiddler) UnicastRemoteObject.exportObject(impl, 0);
	assertTrue(fiddler instanceof FiddlerImpl_Stub);
	LookupLocator l1 = new LookupLocator("jini://127.0.0.1:1");
	LookupLocator l2 = new LookupLocator("jini://127.0.0.1:2");
	LookupDiscoveryRegistration reg = fiddler.register(new String[] {"a", "b"},
	    new LookupLocator[] {l1}, null, null, 60000);
	UUID id = reg.getID();

	fiddler.addGroups(id, new String[] {"c", "a"});
	assertArrayEquals(new String[] {"a", "b", "c"}, fiddler.getGroups(id));
	fiddler.removeGroups(id, new String[] {"a"});
	assertArrayEquals(new String[] {"b", "c"}, fiddler.getGroups(id));
	fiddler.setGroups(id, new String[] {"x"});
	assertArrayEquals(new String[] {"x"}, fiddler.getGroups(id));

	fiddler.addLocators(id, new LookupLocator[] {l2});
	assertArrayEquals(new LookupLocator[] {l1, l2}, fiddler.getLocators(id));
	fiddler.removeLocators(id, new LookupLocator[] {l1});
	fiddler.setLocators(id, new LookupLocator[] {l1});
	assertArrayEquals(new LookupLocator[] {l1}, fiddler.getLocators(id));

	assertEquals(5000, fiddler.renewLease(id, reg.getLeaseID(), 5000));
	LookupDiscoveryRegistration other = fiddler.register(new String[0], null, null, null, 60000);
	FiddlerRenewResults r = fiddler.renewLeases(new UUID[] {id, other.getID()},
	    new long[] {reg.getLeaseID(), reg.getLeaseID()}, new long[] {1000, 1000});
	assertEquals(1000, r.granted[0]);
	assertEquals(-1, r.granted[1]);
	assertTrue(r.denied[0] instanceof UnknownLeaseException);
	assertNull(fiddler.cancelLeases(new UUID[] {other.getID()},
					new long[] {other.getLeaseID()}));

	fiddler.cancelLease(id, reg.getLeaseID());
	try {
	    fiddler.getGroups(id);
	    fail();
	} catch (ThrowThis e) {
	    assertTrue(e.getRemoteException() instanceof NoSuchObjectException);
	}
	try {
	    fiddler.cancelLease(id, reg.getLeaseID());
	    fail();
	} catch (UnknownLeaseException e) {
	}
	assertEquals(1, fiddler.cancelLeases(new UUID[] {id}, new long[] {reg.getLeaseID()}).length);

	// A registration whose lease runs out is gone.
	LookupDiscoveryRegistration brief = fiddler.register(new String[] {"x"}, null, null, null, 50);
	Thread.sleep(100);
	try {
	    fiddler.setGroups(brief.getID(), new String[0]);
	    fail();
	} catch (ThrowThis e) {
	}
	impl.destroy();
    }
}
