package com.sun.jini.norm.example;

import com.sun.jini.norm.NormServer;

import java.rmi.MarshalledObject;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.lease.LeaseRenewalSet;

/**
 * Looks the lease renewal service up as "norm" in the RMI registry on
 * 127.0.0.1 (port from the property <code>norm.port</code>, default
 * 1099), creates a renewal set leased for three seconds, asks to be
 * warned two seconds before the set's lease ends, and when the warning
 * comes renews the set's lease, then cancels it.
 */
public class RenewalClient implements RemoteEventListener {

    public synchronized void notify(RemoteEvent ev) {
	System.out.println("event " + ev.getID() + " #" + ev.getSequenceNumber()
			   + ", handback " + handback(ev));
	notifyAll();
    }

    static Object handback(RemoteEvent ev) {
	try {
	    return ev.getRegistrationObject().get();
	} catch (Exception e) {
	    return e;
	}
    }

    public static void main(String[] args) throws Exception {
	System.setProperty("java.rmi.server.hostname", "127.0.0.1");
	int port = Integer.getInteger("norm.port", 1099).intValue();
	NormServer norm = (NormServer)
	    LocateRegistry.getRegistry("127.0.0.1", port).lookup("norm");

	LeaseRenewalSet set = norm.createLeaseRenewalSet(3000);
	System.out.println("set " + set.getID() + ", lease ends "
			   + new Date(set.getExpiration()));
	RenewalClient listener = new RenewalClient();
	RemoteEventListener target = (RemoteEventListener)
	    UnicastRemoteObject.exportObject(listener, 0);
	try {
	EventRegistration er = norm.setExpirationWarningListener(set.getID(),
	    target, 2000, new MarshalledObject("set ends soon"));
	System.out.println("warnings come as event " + er.getID());
	synchronized (listener) {
	    listener.wait(5000);
	}
	long granted = norm.renew(set.getID(), 60 * 1000);
	System.out.println("set lease renewed for " + granted + " ms");
	norm.cancel(set.getID());
	System.out.println("set cancelled");
	} finally {
	    UnicastRemoteObject.unexportObject(listener, true);
	}
    }
}
