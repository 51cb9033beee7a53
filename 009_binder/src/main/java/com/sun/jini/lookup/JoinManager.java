package com.sun.jini.lookup;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lease.Lease;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceRegistration;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lease.LeaseListener;
import net.jini.lease.LeaseRenewalEvent;
import net.jini.lease.LeaseRenewalManager;

/**
 * Joins a service to lookup services: discovers the lookup services of its
 * groups and at its locators, registers the service with each one found,
 * keeps the leases of the registrations renewed, and carries changes of the
 * attributes to the lookup services. A lookup service that is discarded (its
 * locator or group removed) no longer holds the service; one that loses the
 * registration is joined anew when it is discovered again.
 * 
 */
public class JoinManager {

	/** The service that is advertised */
	private Object service;

	/** The attributes it is advertised with */
	private Entry[] attrs;

	/** Its service ID, null until a lookup service assigns one */
	private ServiceID serviceID;

	/** Discovers the lookup services */
	private LookupDiscoveryManager ldm;

	/** Renews the leases of the registrations */
	private LeaseRenewalManager leaseMgr;

	/** Each lookup service joined, to its ServiceRegistration */
	private Hashtable regs = new Hashtable();

	private boolean terminated;

	/**
	 * Starts joining the lookup services of the groups and at the locators.
	 * 
	 * @param obj
	 *            the service
	 * @param attrSets
	 *            its attributes
	 * @param groups
	 *            the groups to discover; null for all, empty for none
	 * @param locators
	 *            the lookup services to join by locator
	 * @param serviceID
	 *            the service's ID, or null to take the one the first lookup
	 *            service assigns
	 * @param leaseMgr
	 *            renews the leases, or null for a new one
	 * @throws IOException
	 *             if discovery cannot start
	 */
	public JoinManager(Object obj, Entry[] attrSets, String[] groups,
			LookupLocator[] locators, ServiceID serviceID,
			LeaseRenewalManager leaseMgr) throws IOException {
		this.service = obj;
		this.attrs = (attrSets == null) ? new Entry[0] : (Entry[]) attrSets
				.clone();
		this.serviceID = serviceID;
		this.leaseMgr = (leaseMgr == null) ? new LeaseRenewalManager()
				: leaseMgr;
		ldm = new LookupDiscoveryManager(groups, locators,
				new DiscoveryListener() {
					public void discovered(DiscoveryEvent e) {
						ServiceRegistrar[] r = e.getRegistrars();
						for (int i = 0; i < r.length; i++)
							register(r[i]);
					}

					public void discarded(DiscoveryEvent e) {
						ServiceRegistrar[] r = e.getRegistrars();
						for (int i = 0; i < r.length; i++)
							withdraw(r[i]);
					}
				});
	}

	/**
	 * Registers the service with a lookup service; one that cannot be
	 * reached is discarded, to be discovered again.
	 */
	private synchronized void register(final ServiceRegistrar reg) {
		if (terminated || regs.containsKey(reg))
			return;
		try {
			final ServiceRegistration sr = reg.register(new ServiceItem(
					serviceID, service, attrs), Lease.FOREVER);
			if (serviceID == null)
				serviceID = sr.getServiceID();
			regs.put(reg, sr);
			leaseMgr.renewUntil(sr.getLease(), Lease.FOREVER,
					new LeaseListener() {
						public void notify(LeaseRenewalEvent e) {
							lost(reg, sr);
						}
					});
		} catch (RemoteException e) {
			ldm.discard(reg);
		}
	}

	/**
	 * Drops a registration that a lookup service no longer holds (its lease
	 * could not be renewed, or it cannot be reached) and discards the lookup
	 * service, to be joined anew when it is discovered again.
	 */
	private synchronized void lost(ServiceRegistrar reg, ServiceRegistration sr) {
		if (regs.get(reg) != sr)
			return;
		regs.remove(reg);
		ldm.discard(reg);
	}

	/**
	 * Cancels the registration with a lookup service, so it no longer holds
	 * the service.
	 */
	private void withdraw(ServiceRegistrar reg) {
		ServiceRegistration sr;
		synchronized (this) {
			sr = (ServiceRegistration) regs.remove(reg);
		}
		if (sr != null)
			cancel(sr);
	}

	private void cancel(ServiceRegistration sr) {
		try {
			leaseMgr.cancel(sr.getLease());
		} catch (Exception e) {
			// the lookup service is gone or dropped the service already
		}
	}

	/**
	 * Adds attributes to the service.
	 * 
	 * @param attrSets
	 * @param update
	 *            true to change the registrations made already, false to
	 *            change only those made from now on
	 */
	public synchronized void addAttributes(Entry[] attrSets, boolean update) {
		Entry[] a = new Entry[attrs.length + attrSets.length];
		System.arraycopy(attrs, 0, a, 0, attrs.length);
		System.arraycopy(attrSets, 0, a, attrs.length, attrSets.length);
		attrs = a;
		if (update)
			update(attrSets, null);
	}

	/**
	 * Modifies the attributes that match each template: the non-null fields
	 * of attrSets[i] are set in each attribute that matches attrSetTemplates[i],
	 * or those attributes are deleted when attrSets[i] is null.
	 * 
	 * @param attrSetTemplates
	 * @param attrSets
	 * @param update
	 *            true to change the registrations made already, false to
	 *            change only those made from now on
	 */
	public synchronized void modifyAttributes(Entry[] attrSetTemplates,
			Entry[] attrSets, boolean update) {
		Vector v = new Vector();
		for (int j = 0; j < attrs.length; j++)
			v.addElement(attrs[j]);
		for (int i = 0; i < attrSetTemplates.length; i++) {
			for (int j = v.size() - 1; j >= 0; j--) {
				Entry e = (Entry) v.elementAt(j);
				if (!matches(attrSetTemplates[i], e))
					continue;
				if (attrSets[i] == null)
					v.removeElementAt(j);
				else
					setFields(e, attrSets[i]);
			}
		}
		attrs = new Entry[v.size()];
		v.copyInto(attrs);
		if (update)
			update(attrSetTemplates, attrSets);
	}

	/**
	 * The public fields an entry is matched on and changed by.
	 */
	private static boolean isEntryField(Field f) {
		int m = f.getModifiers();
		return (m & (Modifier.STATIC | Modifier.FINAL | Modifier.TRANSIENT)) == 0;
	}

	/**
	 * An entry matches a template of its class or of a superclass when each
	 * non-null field of the template equals the entry's.
	 */
	private static boolean matches(Entry tmpl, Entry e) {
		if (!tmpl.getClass().isInstance(e))
			return false;
		Field[] f = tmpl.getClass().getFields();
		try {
			for (int i = 0; i < f.length; i++) {
				if (!isEntryField(f[i]))
					continue;
				Object t = f[i].get(tmpl);
				if (t != null && !t.equals(f[i].get(e)))
					return false;
			}
		} catch (IllegalAccessException ex) {
			return false;
		}
		return true;
	}

	/** Sets the non-null fields of changes in e. */
	private static void setFields(Entry e, Entry changes) {
		Field[] f = changes.getClass().getFields();
		try {
			for (int i = 0; i < f.length; i++) {
				Object v = isEntryField(f[i]) ? f[i].get(changes) : null;
				if (v != null)
					f[i].set(e, v);
			}
		} catch (IllegalAccessException ex) {
			throw new IllegalArgumentException(ex.toString());
		}
	}

	/**
	 * Carries a change of attributes to every registration: added when
	 * attrSets is null, else modified. A registration that fails is lost.
	 */
	private void update(Entry[] a, Entry[] attrSets) {
		for (Enumeration e = ((Hashtable) regs.clone()).keys(); e
				.hasMoreElements();) {
			ServiceRegistrar reg = (ServiceRegistrar) e.nextElement();
			ServiceRegistration sr = (ServiceRegistration) regs.get(reg);
			try {
				if (attrSets == null)
					sr.addAttributes(a);
				else
					sr.modifyAttributes(a, attrSets);
			} catch (UnknownLeaseException ex) {
				lost(reg, sr);
			} catch (RemoteException ex) {
				lost(reg, sr);
			}
		}
	}

	/**
	 * @return the attributes of the service
	 */
	public synchronized Entry[] getAttributes() {
		return (Entry[]) attrs.clone();
	}

	/**
	 * @return the groups discovered
	 */
	public String[] getGroups() {
		return ldm.getGroups();
	}

	public void addGroups(String[] groups) throws IOException {
		ldm.addGroups(groups);
	}

	/**
	 * Stops discovering the groups; the lookup services of those groups
	 * alone are left.
	 */
	public void removeGroups(String[] groups) throws IOException {
		ldm.removeGroups(groups);
	}

	public void setGroups(String[] groups) throws IOException {
		ldm.setGroups(groups);
	}

	/**
	 * @return the locators of the lookup services joined
	 */
	public LookupLocator[] getLocators() {
		return ldm.getLocators();
	}

	public void addLocators(LookupLocator[] locators) {
		ldm.addLocators(locators);
	}

	/**
	 * Stops joining the lookup services at the locators, unless they are
	 * discovered by group as well.
	 */
	public void removeLocators(LookupLocator[] locators) {
		ldm.removeLocators(locators);
	}

	public void setLocators(LookupLocator[] locators) {
		ldm.setLocators(locators);
	}

	/**
	 * Stops discovery and withdraws the service from every lookup service.
	 */
	public void terminate() {
		Hashtable joined;
		synchronized (this) {
			if (terminated)
				return;
			terminated = true;
			joined = regs;
			regs = new Hashtable();
		}
		ldm.terminate();
		for (Enumeration e = joined.elements(); e.hasMoreElements();)
			cancel((ServiceRegistration) e.nextElement());
	}
}
