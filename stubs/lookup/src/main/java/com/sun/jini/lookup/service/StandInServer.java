/*
 * Part of the stand-ins: what the stand-in services of stubs/fiddler,
 * stubs/mercury and stubs/norm share. Each extends this for the state
 * of its own admin and the remote calls they have in common.
 */
package com.sun.jini.lookup.service;

import com.sun.jini.lease.landlord.Landlord;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.Vector;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lease.LeaseMapException;

/**
 * The admin state of a stand-in service: the attributes, groups and
 * locators it joins with, and the settings it keeps as set; and the
 * calls its server shares with the others.
 */
public class StandInServer {

    private Vector attributes = new Vector();
    private Vector groups = new Vector();
    private Vector locators = new Vector();
    private String storageLocation;
    private int logToSnapshotThreshold = 50;
    private float snapshotWeight = 10;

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

    /* The other admin settings, kept as set. */

    public synchronized String getStorageLocation() {
	return storageLocation;
    }

    public synchronized void setStorageLocation(String location) {
	storageLocation = location;
    }

    public synchronized int getLogToSnapshotThreshold() {
	return logToSnapshotThreshold;
    }

    public synchronized void setLogToSnapshotThreshold(int threshold) {
	logToSnapshotThreshold = threshold;
    }

    public synchronized float getSnapshotWeight() {
	return snapshotWeight;
    }

    public synchronized void setSnapshotWeight(float weight) {
	snapshotWeight = weight;
    }

    /* The calls the servers share. */

    /** The stub of this server, which is its own admin. */
    public Object getAdmin() throws NoSuchObjectException {
	return RemoteObject.toStub((Remote) this);
    }

    /**
     * Renews the leases of the cookies, each for the duration at the
     * same index, where this server is their landlord.
     */
    public Landlord.RenewResults renewAll(Object[] cookies, long[] durations) {
	Landlord landlord = (Landlord) this;
	long[] granted = new long[cookies.length];
	Vector denied = new Vector();
	for (int i = 0; i < cookies.length; i++) {
	    try {
		granted[i] = landlord.renew(cookies[i], durations[i]);
	    } catch (RuntimeException e) {
		throw e;
	    } catch (Exception e) {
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

    /**
     * Cancels the leases of the cookies, where this server is their
     * landlord.
     */
    public void cancelAll(Object[] cookies) throws LeaseMapException {
	Landlord landlord = (Landlord) this;
	Hashtable failed = new Hashtable();
	for (int i = 0; i < cookies.length; i++) {
	    try {
		landlord.cancel(cookies[i]);
	    } catch (RuntimeException e) {
		throw e;
	    } catch (Exception e) {
		failed.put(cookies[i], e);
	    }
	}
	if (!failed.isEmpty())
	    throw new LeaseMapException("some leases not cancelled", failed);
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
     * Exports the service on 127.0.0.1 and binds its stub as name in an
     * RMI registry it creates on 127.0.0.1, on the port of the property
     * <code>name.port</code> (default 1099).
     */
    public static void serve(String name, Remote impl) throws IOException {
	if (System.getProperty("java.rmi.server.hostname") == null)
	    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
	int port = Integer.getInteger(name + ".port", Registry.REGISTRY_PORT)
	    .intValue();
	LocateRegistry.createRegistry(port, null, new RMIServerSocketFactory() {
	    public ServerSocket createServerSocket(int p) throws IOException {
		return new ServerSocket(p, 50, InetAddress.getByName("127.0.0.1"));
	    }
	}).rebind(name, UnicastRemoteObject.exportObject(impl, 0));
	System.out.println(name + ": bound in the registry on port " + port);
    }
}
