/*
 * Stand-in for the lookup discovery service behind 004's FiddlerImpl_Stub,
 * which cannot be had here. It keeps its registrations in memory and
 * discovers lookup services for each through a LookupDiscoveryManager.
 * Exported with UnicastRemoteObject.exportObject(impl, 0), so clients get
 * the project's FiddlerImpl_Stub.
 */
package com.sun.jini.fiddler;

import com.sun.jini.lookup.service.StandInServer;
import com.sun.jini.proxy.ThrowThis;
import com.sun.jini.proxy.UUID;

import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.discovery.LookupDiscoveryRegistration;

/**
 * A lookup discovery service: each registration discovers the lookup
 * services of its groups and locators, and its listener is told with
 * an event carrying the registration's handback as each is discovered
 * or discarded. A registration ends when its lease is cancelled or runs
 * out.
 */
public class FiddlerImpl extends StandInServer implements Fiddler {

    /** The event id of the events that tell of lookup services discovered. */
    public static final long DISCOVERED_EVENT_ID = 1;

    /** The event id of the events that tell of lookup services discarded. */
    public static final long DISCARDED_EVENT_ID = 2;

    private static final SecureRandom random = new SecureRandom();

    private final UUID proxyID = newID();

    /** The registrations, by id. */
    private final Hashtable regs = new Hashtable();

    /** The id of the next registration's lease. */
    private long nextLeaseID = 1;

    private long leaseDurationBound = 24 * 60 * 60 * 1000L;
    private String debugProperty;

    /** A registration: its lease, discovery and listener. */
    private class Reg implements DiscoveryListener {
	final UUID id = newID();
	final long leaseID;
	long expiration;
	final RemoteEventListener listener;
	final MarshalledObject handback;
	long seq;
	final LookupDiscoveryManager ldm;

	Reg(String[] groups, LookupLocator[] locators,
	    RemoteEventListener listener, MarshalledObject handback,
	    long leaseID, long expiration)
	    throws IOException
	{
	    this.listener = listener;
	    this.handback = handback;
	    this.leaseID = leaseID;
	    this.expiration = expiration;
	    ldm = new LookupDiscoveryManager(groups, locators, this);
	}

	LookupDiscoveryRegistration proxy() {
	    return new LookupDiscoveryRegistration(id, leaseID, expiration);
	}

	public void discovered(DiscoveryEvent e) {
	    send(DISCOVERED_EVENT_ID);
	}

	public void discarded(DiscoveryEvent e) {
	    send(DISCARDED_EVENT_ID);
	}

	/** Tells the listener, while the registration lasts. */
	private synchronized void send(long eventID) {
	    if (listener == null || reg(id) != this)
		return;
	    try {
		listener.notify(new RemoteEvent(proxy(), eventID, ++seq,
						handback));
	    } catch (Exception e) {
		// the listener is gone or does not want it: dropped
	    }
	}
    }

    static UUID newID() {
	return new UUID(random.nextLong(), random.nextLong());
    }

    /** The duration granted for the one asked. */
    private synchronized long grant(long duration) {
	return (duration == Lease.ANY || duration > leaseDurationBound)
	    ? leaseDurationBound : duration;
    }

    /**
     * Returns the live registration of the id, ending expired ones.
     */
    private synchronized Reg reg(UUID id) {
	Reg reg = (Reg) regs.get(id);
	if (reg != null && reg.expiration <= System.currentTimeMillis()) {
	    end(reg);
	    return null;
	}
	return reg;
    }

    private synchronized void end(Reg reg) {
	regs.remove(reg.id);
	reg.ldm.terminate();
    }

    private Reg known(UUID id) throws ThrowThis {
	Reg reg = reg(id);
	if (reg == null)
	    throw new ThrowThis(new NoSuchObjectException(
		"unknown registration " + id));
	return reg;
    }

    /** Returns the registration the lease belongs to. */
    private Reg leased(UUID id, long leaseID) throws UnknownLeaseException {
	Reg reg = reg(id);
	if (reg == null || reg.leaseID != leaseID)
	    throw new UnknownLeaseException("unknown lease " + leaseID);
	return reg;
    }

    public UUID getProxyID() {
	return proxyID;
    }

    public synchronized LookupDiscoveryRegistration register(String[] groups,
	    LookupLocator[] locators, RemoteEventListener listener,
	    MarshalledObject handback, long leaseDuration)
	throws RemoteException
    {
	for (Enumeration e = regs.keys(); e.hasMoreElements(); )
	    reg((UUID) e.nextElement());
	try {
	    Reg reg = new Reg(groups, locators, listener, handback,
		nextLeaseID++,
		System.currentTimeMillis() + grant(leaseDuration));
	    regs.put(reg.id, reg);
	    return reg.proxy();
	} catch (IOException e) {
	    throw new RemoteException("cannot start discovery", e);
	}
    }

    public MarshalledObject[] getRegistrars(UUID id)
	throws ThrowThis, RemoteException
    {
	ServiceRegistrar[] found = known(id).ldm.getRegistrars();
	MarshalledObject[] m = new MarshalledObject[found.length];
	try {
	    for (int i = 0; i < found.length; i++)
		m[i] = new MarshalledObject(found[i]);
	} catch (IOException e) {
	    throw new RemoteException("cannot marshal a registrar", e);
	}
	return m;
    }

    public String[] getGroups(UUID id) throws ThrowThis {
	return known(id).ldm.getGroups();
    }

    public void addGroups(UUID id, String[] groups)
	throws ThrowThis, RemoteException
    {
	try {
	    known(id).ldm.addGroups(groups);
	} catch (IOException e) {
	    throw new RemoteException("cannot start discovery", e);
	}
    }

    public void setGroups(UUID id, String[] groups)
	throws ThrowThis, RemoteException
    {
	try {
	    known(id).ldm.setGroups(groups);
	} catch (IOException e) {
	    throw new RemoteException("cannot start discovery", e);
	}
    }

    public void removeGroups(UUID id, String[] groups) throws ThrowThis {
	known(id).ldm.removeGroups(groups);
    }

    public LookupLocator[] getLocators(UUID id) throws ThrowThis {
	return known(id).ldm.getLocators();
    }

    public void addLocators(UUID id, LookupLocator[] locators)
	throws ThrowThis
    {
	known(id).ldm.addLocators(locators);
    }

    public void setLocators(UUID id, LookupLocator[] locators)
	throws ThrowThis
    {
	known(id).ldm.setLocators(locators);
    }

    public void removeLocators(UUID id, LookupLocator[] locators)
	throws ThrowThis
    {
	known(id).ldm.removeLocators(locators);
    }

    public void discard(UUID id, ServiceRegistrar registrar) throws ThrowThis {
	known(id).ldm.discard(registrar);
    }

    /* The registrations' leases */

    public long renewLease(UUID id, long leaseID, long duration)
	throws UnknownLeaseException
    {
	Reg reg = leased(id, leaseID);
	long granted = grant(duration);
	reg.expiration = System.currentTimeMillis() + granted;
	return granted;
    }

    public FiddlerRenewResults renewLeases(UUID[] ids, long[] leaseIDs,
					   long[] durations)
    {
	long[] granted = new long[ids.length];
	Vector denied = new Vector();
	for (int i = 0; i < ids.length; i++) {
	    try {
		granted[i] = renewLease(ids[i], leaseIDs[i], durations[i]);
	    } catch (UnknownLeaseException e) {
		granted[i] = -1;
		denied.addElement(e);
	    }
	}
	return new FiddlerRenewResults(granted, exceptions(denied));
    }

    public void cancelLease(UUID id, long leaseID)
	throws UnknownLeaseException
    {
	end(leased(id, leaseID));
    }

    public Exception[] cancelLeases(UUID[] ids, long[] leaseIDs) {
	Vector failed = new Vector();
	for (int i = 0; i < ids.length; i++) {
	    try {
		cancelLease(ids[i], leaseIDs[i]);
	    } catch (UnknownLeaseException e) {
		failed.addElement(e);
	    }
	}
	return exceptions(failed);
    }

    /** The exceptions in v, or null if there are none. */
    private static Exception[] exceptions(Vector v) {
	if (v.isEmpty())
	    return null;
	Exception[] a = new Exception[v.size()];
	v.copyInto(a);
	return a;
    }

    /*
     * FiddlerAdmin: the lease bound is kept to; the debug property is
     * kept as set. The rest of its admin calls are StandInServer's.
     */

    public synchronized long getLeaseDurationBound() {
	return leaseDurationBound;
    }

    public synchronized void setLeaseDurationBound(long newBound) {
	leaseDurationBound = newBound;
    }

    public synchronized String getDebugProperty() {
	return debugProperty;
    }

    public synchronized boolean setDebugProperty(String value) {
	boolean changed = value == null ? debugProperty != null
					: !value.equals(debugProperty);
	debugProperty = value;
	return changed;
    }

    /** Ends every registration and stops serving. */
    public synchronized void destroy() throws NoSuchObjectException {
	Object[] all = regs.values().toArray();
	for (int i = 0; i < all.length; i++)
	    end((Reg) all[i]);
	UnicastRemoteObject.unexportObject(this, true);
    }

    /**
     * Exports a lookup discovery service and binds its stub as "fiddler"
     * in an RMI registry it creates on 127.0.0.1, on the port of the
     * property <code>fiddler.port</code> (default 1099).
     */
    public static void main(String[] args) throws Exception {
	StandInServer.serve("fiddler", new FiddlerImpl());
    }
}
