/*
 * Stand-in for the event mailbox service behind 010's MailboxImpl_Stub,
 * which cannot be had here. It keeps its registrations and their events
 * in memory. Exported with UnicastRemoteObject.exportObject(impl, 0), so
 * clients get the project's MailboxImpl_Stub.
 */
package com.sun.jini.mercury;

import com.sun.jini.lookup.service.StandInServer;
import com.sun.jini.proxy.ThrowThis;
import com.sun.jini.proxy.UUID;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lease.Lease;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.event.MailboxRegistration;

/**
 * An event mailbox: each registration stores the events sent for it
 * until delivery to a listener is enabled, then delivers them in order,
 * and each new one as it comes. A registration ends, with its events,
 * when its lease is cancelled or runs out.
 */
public class MailboxImpl extends StandInServer implements MailboxBackEnd {

    /** The longest lease granted, in milliseconds. */
    static final long MAX_LEASE = 24 * 60 * 60 * 1000L;

    private static final SecureRandom random = new SecureRandom();

    private final UUID proxyID = newID();

    /** The registrations, by id. */
    private final Hashtable regs = new Hashtable();

    /** A registration: its lease, stored events and listener. */
    private static class Reg {
	final UUID id;
	long expiration;
	final Vector events = new Vector();
	RemoteEventListener target;

	Reg(UUID id, long expiration) {
	    this.id = id;
	    this.expiration = expiration;
	}

	/**
	 * Sends the stored events to the listener, in order, while it
	 * takes them. An event the listener does not know is dropped;
	 * if the listener cannot be reached, the rest stay stored.
	 */
	synchronized void deliver() {
	    while (target != null && !events.isEmpty()) {
		try {
		    target.notify((RemoteEvent) events.firstElement());
		} catch (UnknownEventException e) {
		} catch (RemoteException e) {
		    return;
		}
		events.removeElementAt(0);
	    }
	}
    }

    static UUID newID() {
	return new UUID(random.nextLong(), random.nextLong());
    }

    /** The duration granted for the one asked. */
    static long grant(long duration) {
	return (duration == Lease.ANY || duration > MAX_LEASE) ? MAX_LEASE
							       : duration;
    }

    /** Returns the live registration of the id, dropping expired ones. */
    private synchronized Reg reg(Object id) {
	Reg reg = (Reg) regs.get(id);
	if (reg != null && reg.expiration <= System.currentTimeMillis()) {
	    regs.remove(id);
	    return null;
	}
	return reg;
    }

    private Reg known(UUID id) throws ThrowThis {
	Reg reg = reg(id);
	if (reg == null)
	    throw new ThrowThis(new NoSuchObjectException(
		"unknown registration " + id));
	return reg;
    }

    public UUID getProxyID() {
	return proxyID;
    }

    public synchronized MailboxRegistration register(long leaseDuration) {
	for (Enumeration e = regs.keys(); e.hasMoreElements(); )
	    reg(e.nextElement());
	Reg reg = new Reg(newID(),
			  System.currentTimeMillis() + grant(leaseDuration));
	regs.put(reg.id, reg);
	return new MailboxRegistration(reg.id, reg.expiration);
    }

    public void enableDelivery(UUID id, RemoteEventListener target)
	throws ThrowThis
    {
	Reg reg = known(id);
	synchronized (reg) {
	    reg.target = target;
	    reg.deliver();
	}
    }

    public void disableDelivery(UUID id) throws ThrowThis {
	Reg reg = known(id);
	synchronized (reg) {
	    reg.target = null;
	}
    }

    public void notify(UUID id, RemoteEvent theEvent) throws ThrowThis {
	Reg reg = known(id);
	synchronized (reg) {
	    reg.events.addElement(theEvent);
	    reg.deliver();
	}
    }

    /* Landlord: a lease's cookie is its registration's id. */

    public long renew(Object cookie, long duration)
	throws UnknownLeaseException
    {
	Reg reg = reg(cookie);
	if (reg == null)
	    throw new UnknownLeaseException("unknown lease " + cookie);
	long granted = grant(duration);
	reg.expiration = System.currentTimeMillis() + granted;
	return granted;
    }

    public synchronized void cancel(Object cookie)
	throws UnknownLeaseException
    {
	if (reg(cookie) == null)
	    throw new UnknownLeaseException("unknown lease " + cookie);
	regs.remove(cookie);
    }

    /** Drops every registration and stops serving. */
    public synchronized void destroy() throws NoSuchObjectException {
	regs.clear();
	UnicastRemoteObject.unexportObject(this, true);
    }

    /**
     * Exports a mailbox on 127.0.0.1 and binds its stub as "mercury" in an
     * RMI registry it creates on 127.0.0.1, on the port of the property
     * <code>mercury.port</code> (default 1099).
     */
    public static void main(String[] args) throws Exception {
	StandInServer.serve("mercury", new MailboxImpl());
    }
}
