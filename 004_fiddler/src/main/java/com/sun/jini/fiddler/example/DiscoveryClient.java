package com.sun.jini.fiddler.example;

import com.sun.jini.fiddler.Fiddler;

import java.rmi.MarshalledObject;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.LookupDiscoveryRegistration;

/**
 * Looks the lookup discovery service up as "fiddler" in the RMI registry
 * on 127.0.0.1 (port from the property <code>fiddler.port</code>, default
 * 1099), registers to discover the lookup service at the locator of the
 * property <code>fiddler.locator</code> (default jini://127.0.0.1:4160),
 * waits for the event that tells of it, prints the lookup services the
 * registration has discovered, and cancels the registration.
 */
public class DiscoveryClient implements RemoteEventListener {

    public synchronized void notify(RemoteEvent ev) {
	System.out.println("event " + ev.getID() + " #" + ev.getSequenceNumber());
	notifyAll();
    }

    public static void main(String[] args) throws Exception {
	System.setProperty("java.rmi.server.hostname", "127.0.0.1");
	int port = Integer.getInteger("fiddler.port", 1099).intValue();
	LookupLocator locator = new LookupLocator(
	    System.getProperty("fiddler.locator", "jini://127.0.0.1:4160"));
	Fiddler fiddler = (Fiddler)
	    LocateRegistry.getRegistry("127.0.0.1", port).lookup("fiddler");

	DiscoveryClient listener = new DiscoveryClient();
	RemoteEventListener target = (RemoteEventListener)
	    UnicastRemoteObject.exportObject(listener, 0);
	LookupDiscoveryRegistration reg = null;
	try {
	    synchronized (listener) {
		reg = fiddler.register(new String[0],
				       new LookupLocator[] {locator}, target,
				       new MarshalledObject("example"), 60 * 1000);
		System.out.println("registration " + reg.getID() + " looks for "
				   + locator);
		listener.wait(10 * 1000);
	    }
	    MarshalledObject[] found = fiddler.getRegistrars(reg.getID());
	    for (int i = 0; i < found.length; i++) {
		ServiceRegistrar r = (ServiceRegistrar) found[i].get();
		System.out.println("discovered " + r.getLocator());
	    }
	} finally {
	    try {
		if (reg != null) {
		    fiddler.cancelLease(reg.getID(), reg.getLeaseID());
		    System.out.println("registration cancelled");
		}
	    } finally {
		UnicastRemoteObject.unexportObject(listener, true);
	    }
	}
    }
}
