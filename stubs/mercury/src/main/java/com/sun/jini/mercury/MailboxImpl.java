/*
 * Stand-in for the event mailbox service behind 010's MailboxImpl_Stub,
 * which cannot be had here. It keeps its registrations and their events
 * in memory. Exported with UnicastRemoteObject.exportObject(impl, 0), so
 * clients get the project's MailboxImpl_Stub.
 */
package com.sun.jini.mercury;

import com.sun.jini.lease.landlord.Landlord;
import com.sun.jini.proxy.ThrowThis;
import com.sun.jini.proxy.UUID;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseMapException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.event.MailboxRegistration;

/**
 * An event mailbox: each registration stores the events sent for it
 * until delivery to a listener is enabled, then delivers them in order,
 * and each new one as it comes. A registration ends, with its events,
 * when its lease is cancelled or runs out.
 */
public class MailboxImpl implements MailboxBackEnd {

    /** The longest lease granted, in milliseconds. */
    static final long MAX_LEASE = 24 * 60 * 60 * 1000L;

    private static final SecureRandom random = new SecureRandom();

    private final UUID proxyID = newID();

    /** The registrations, by id. */
    private final Hashtable regs = new Hashtable();

    private Vector attributes = new Vector();
    private Vector groups = new Vector();
    private Vector locators = new Vector();
    private String storageLocation;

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

    public Landlord.RenewResults renewAll(Object[] cookies, long[] durations) {
	long[] granted = new long[cookies.length];
	Vector denied = new Vector();
	for (int i = 0; i < cookies.length; i++) {
	    try {
		granted[i] = renew(cookies[i], durations[i]);
	    } catch (UnknownLeaseException e) {
		granted[i] = -1;
		denied.addElement(e);
	    }
	}
	Exception[] d = null;
	if (!denied.isEmpty()) {
	    d = new Exception[denied.size()];
	    denied.copyInto(d);
	}
	return new Landlord.RenewResults(granted, d);
    }

    public void cancelAll(Object[] cookies) throws LeaseMapException {
	Hashtable failed = new Hashtable();
	for (int i = 0; i < cookies.length; i++) {
	    try {
		cancel(cookies[i]);
	    } catch (UnknownLeaseException e) {
		failed.put(cookies[i], e);
	    }
	}
	if (!failed.isEmpty())
	    throw new LeaseMapException("some leases not cancelled", failed);
    }

    /* JoinAdmin: the attributes, groups and locators it joins with. */

    public synchronized Entry[] getLookupAttributes() {
	Entry[] a = new Entry[attributes.size()];
	attributes.copyInto(a);
	return a;
    }

    public synchronized void addLookupAttributes(Entry[] attrSets) {
	for (int i = 0; i < attrSets.length; i++)
	    attributes.addElement(attrSets[i]);
    }

    /**
     * Changes each attribute that matches a template (the template's
     * class or a subclass, equal in the template's non-null public fields)
     * by the non-null fields of the entry at the template's index, or
     * removes it where that entry is null.
     */
    public synchronized void modifyLookupAttributes(Entry[] attrSetTemplates,
						    Entry[] attrSets)
    {
	for (int i = attributes.size(); --i >= 0; ) {
	    Entry attr = (Entry) attributes.elementAt(i);
	    for (int j = 0; j < attrSetTemplates.length; j++) {
		if (!fields(attrSetTemplates[j], attr, false))
		    continue;
		if (attrSets[j] == null) {
		    attributes.removeElementAt(i);
		    break;
		}
		fields(attrSets[j], attr, true);
	    }
	}
    }

    /**
     * Matches the non-null public fields of from against to, or copies
     * them into to.
     */
    static boolean fields(Entry from, Entry to, boolean copy) {
	if (!from.getClass().isInstance(to))
	    return false;
	Field[] f = from.getClass().getFields();
	try {
	    for (int i = 0; i < f.length; i++) {
		int mod = f[i].getModifiers();
		if (Modifier.isStatic(mod) || Modifier.isFinal(mod))
		    continue;
		Object v = f[i].get(from);
		if (v == null)
		    continue;
		if (copy)
		    f[i].set(to, v);
		else if (!v.equals(f[i].get(to)))
		    return false;
	    }
	} catch (IllegalAccessException e) {
	    throw new IllegalArgumentException(e.toString());
	}
	return true;
    }

    public synchronized String[] getLookupGroups() {
	String[] g = new String[groups.size()];
	groups.copyInto(g);
	return g;
    }

    public synchronized void addLookupGroups(String[] g) {
	add(groups, g);
    }

    public synchronized void removeLookupGroups(String[] g) {
	for (int i = 0; i < g.length; i++)
	    groups.removeElement(g[i]);
    }

    public synchronized void setLookupGroups(String[] g) {
	groups = new Vector();
	add(groups, g);
    }

    public synchronized LookupLocator[] getLookupLocators() {
	LookupLocator[] l = new LookupLocator[locators.size()];
	locators.copyInto(l);
	return l;
    }

    public synchronized void addLookupLocators(LookupLocator[] l) {
	add(locators, l);
    }

    public synchronized void removeLookupLocators(LookupLocator[] l) {
	for (int i = 0; i < l.length; i++)
	    locators.removeElement(l[i]);
    }

    public synchronized void setLookupLocators(LookupLocator[] l) {
	locators = new Vector();
	add(locators, l);
    }

    /** Adds the elements of a to v, each once. */
    static void add(Vector v, Object[] a) {
	for (int i = 0; i < a.length; i++)
	    if (!v.contains(a[i]))
		v.addElement(a[i]);
    }

    /* The other admin calls. */

    public Object getAdmin() throws NoSuchObjectException {
	return RemoteObject.toStub(this);
    }

    public synchronized String getStorageLocation() {
	return storageLocation;
    }

    public synchronized void setStorageLocation(String location) {
	storageLocation = location;
    }

    /** Drops every registration and stops serving. */
    public synchronized void destroy() throws NoSuchObjectException {
	regs.clear();
	UnicastRemoteObject.unexportObject(this, true);
    }

    /** Ends this virtual machine a second after returning. */
    public long killVM() {
	new Thread() {
	    public void run() {
		try {
		    Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		System.exit(0);
	    }
	}.start();
	return 1000;
    }

    /**
     * Exports a mailbox on 127.0.0.1 and binds its stub as "mercury" in an
     * RMI registry it creates on 127.0.0.1, on the port of the property
     * <code>mercury.port</code> (default 1099).
     */
    public static void main(String[] args) throws Exception {
	if (System.getProperty("java.rmi.server.hostname") == null)
	    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
	int port = Integer.getInteger("mercury.port", Registry.REGISTRY_PORT)
	    .intValue();
	MailboxImpl impl = new MailboxImpl();
	LocateRegistry.createRegistry(port, null, new RMIServerSocketFactory() {
	    public ServerSocket createServerSocket(int p) throws IOException {
		return new ServerSocket(p, 50, InetAddress.getByName("127.0.0.1"));
	    }
	}).rebind("mercury", UnicastRemoteObject.exportObject(impl, 0));
	System.out.println("mercury: bound in the registry on port " + port);
    }
}
