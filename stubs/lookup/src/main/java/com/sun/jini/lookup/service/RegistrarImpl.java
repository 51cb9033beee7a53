/*
 * Stand-in for a lookup service (see LookupService): the registrar
 * itself, with its services, event registrations and leases in memory.
 */
package com.sun.jini.lookup.service;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.rmi.MarshalledObject;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Random;
import java.util.Vector;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lease.Lease;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.lookup.ServiceEvent;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceRegistration;
import net.jini.core.lookup.ServiceTemplate;

/**
 * The registrar. Items are never changed once stored: a change stores a
 * new item, so an event holds the item as it was when it happened.
 */
public class RegistrarImpl implements ServiceRegistrar, RegistrarBackEnd {

	/** The longest lease granted, in ms (also for ANY and FOREVER). */
	static final long MAX_LEASE = 5 * 60 * 1000;
	/** How often expired leases are looked for, in ms. */
	private static final long REAP_INTERVAL = 200;

	/** A registered service. */
	private static class Svc {
		ServiceItem item;
		long leaseID;
		long expiration;
	}

	/** An event registration; its lease id is its event id. */
	private static class Ev {
		long id;
		long expiration;
		long seq;
		ServiceTemplate tmpl;
		int transitions;
		RemoteEventListener listener;
		MarshalledObject handback;
	}

	private final Vector services = new Vector();
	private final Vector events = new Vector();
	/** Events to send, each {Ev, ServiceEvent}, in order. */
	private final Vector outbox = new Vector();
	private final Random random = new Random();
	private long nextID = 1;
	private final String[] groups;
	private final LookupLocator locator;
	/** This registrar's stub, set once it is exported. */
	private ServiceRegistrar proxy;
	private boolean stopped;

	RegistrarImpl(String[] groups, LookupLocator locator) {
		this.groups = groups;
		this.locator = locator;
	}

	/** Takes the stub and starts sending events and reaping leases. */
	void start(ServiceRegistrar proxy) {
		this.proxy = proxy;
		Thread sender = new Thread("lookup event sender") {
			public void run() {
				sendEvents();
			}
		};
		sender.setDaemon(true);
		sender.start();
		Thread reaper = new Thread("lookup lease reaper") {
			public void run() {
				reap();
			}
		};
		reaper.setDaemon(true);
		reaper.start();
	}

	synchronized void stop() {
		stopped = true;
		notifyAll();
	}

	private static long expiration(long duration) {
		if (duration < 0 || duration > MAX_LEASE)
			duration = MAX_LEASE;
		return System.currentTimeMillis() + duration;
	}

	/* ServiceRegistrar */

	public synchronized ServiceRegistration register(ServiceItem item,
							  long leaseDuration) {
		ServiceID sid = item.serviceID;
		if (sid == null)
			sid = new ServiceID(random.nextLong(), random.nextLong());
		Entry[] attrs = item.attributeSets == null ?
			new Entry[0] : (Entry[]) item.attributeSets.clone();
		ServiceItem post = new ServiceItem(sid, item.service, attrs);
		Svc s = findService(sid);
		ServiceItem pre = null;
		if (s == null) {
			s = new Svc();
			services.addElement(s);
		} else {
			pre = s.item;
		}
		s.item = post;
		s.leaseID = nextID++;
		s.expiration = expiration(leaseDuration);
		changed(sid, pre, post);
		RegistrarBackEnd server = (RegistrarBackEnd) proxy;
		return new Registration(server, sid,
			new RegistrarLease(server, s.leaseID, s.expiration));
	}

	public synchronized ServiceMatches lookup(ServiceTemplate tmpl,
						  int maxMatches) {
		Vector v = new Vector();
		for (int i = 0; i < services.size(); i++) {
			ServiceItem item = ((Svc) services.elementAt(i)).item;
			if (matches(tmpl, item))
				v.addElement(item);
		}
		ServiceItem[] items = new ServiceItem[Math.min(v.size(), maxMatches)];
		for (int i = 0; i < items.length; i++)
			items[i] = (ServiceItem) v.elementAt(i);
		return new ServiceMatches(items, v.size());
	}

	public synchronized EventRegistration notify(ServiceTemplate tmpl,
		int transitions, RemoteEventListener listener,
		MarshalledObject handback, long leaseDuration) {
		Ev e = new Ev();
		e.id = nextID++;
		e.expiration = expiration(leaseDuration);
		e.tmpl = tmpl;
		e.transitions = transitions;
		e.listener = listener;
		e.handback = handback;
		events.addElement(e);
		return new EventRegistration(e.id, proxy,
			new RegistrarLease((RegistrarBackEnd) proxy, e.id, e.expiration),
			e.seq);
	}

	public String[] getGroups() {
		return (String[]) groups.clone();
	}

	public LookupLocator getLocator() {
		return locator;
	}

	/* RegistrarBackEnd */

	public synchronized long renewLease(long leaseID, long duration)
		throws UnknownLeaseException {
		long now = System.currentTimeMillis();
		Svc s = findServiceLease(leaseID);
		if (s != null && s.expiration > now)
			return s.expiration = expiration(duration);
		Ev e = findEvent(leaseID);
		if (e != null && e.expiration > now)
			return e.expiration = expiration(duration);
		throw new UnknownLeaseException("no lease " + leaseID);
	}

	public synchronized void cancelLease(long leaseID)
		throws UnknownLeaseException {
		Svc s = findServiceLease(leaseID);
		if (s != null) {
			services.removeElement(s);
			changed(s.item.serviceID, s.item, null);
			return;
		}
		Ev e = findEvent(leaseID);
		if (e == null)
			throw new UnknownLeaseException("no lease " + leaseID);
		events.removeElement(e);
	}

	public synchronized void addAttributes(ServiceID sid, Entry[] attrSets)
		throws UnknownLeaseException {
		Svc s = liveService(sid);
		Vector v = new Vector();
		for (int i = 0; i < s.item.attributeSets.length; i++)
			v.addElement(s.item.attributeSets[i]);
		for (int i = 0; i < attrSets.length; i++) {
			boolean dup = false;
			for (int j = 0; j < v.size(); j++)
				if (sameEntry(attrSets[i], (Entry) v.elementAt(j)))
					dup = true;
			if (!dup)
				v.addElement(attrSets[i]);
		}
		setItem(s, v);
	}

	public synchronized void modifyAttributes(ServiceID sid,
		Entry[] attrSetTemplates, Entry[] attrSets)
		throws UnknownLeaseException {
		Svc s = liveService(sid);
		// Nothing here checks that attrSetTemplates and attrSets have the same length, whereas the
		// public ServiceRegistration.modifyAttributes throws IllegalArgumentException when they
		// differ. In this stub, a longer attrSets just has its extra elements ignored. A shorter
		// one throws ArrayIndexOutOfBoundsException, but only when an attribute matches a template
		// whose index lies past its end.
		Vector v = new Vector();
		Entry[] old = s.item.attributeSets;
		for (int i = 0; i < old.length; i++) {
			int k = 0;
			while (k < attrSetTemplates.length
			       && !matchEntry(attrSetTemplates[k], old[i]))
				k++;
			if (k == attrSetTemplates.length)
				v.addElement(old[i]);
			else if (attrSets[k] != null)
				v.addElement(modified(old[i], attrSets[k]));
		}
		setItem(s, v);
	}

	/* Helpers, called holding this object's lock */

	private Svc findService(ServiceID sid) {
		for (int i = 0; i < services.size(); i++) {
			Svc s = (Svc) services.elementAt(i);
			if (s.item.serviceID.equals(sid))
				return s;
		}
		return null;
	}

	private Svc liveService(ServiceID sid) throws UnknownLeaseException {
		Svc s = findService(sid);
		if (s == null || s.expiration <= System.currentTimeMillis())
			throw new UnknownLeaseException("service not registered");
		return s;
	}

	private Svc findServiceLease(long leaseID) {
		for (int i = 0; i < services.size(); i++) {
			Svc s = (Svc) services.elementAt(i);
			if (s.leaseID == leaseID)
				return s;
		}
		return null;
	}

	private Ev findEvent(long id) {
		for (int i = 0; i < events.size(); i++) {
			Ev e = (Ev) events.elementAt(i);
			if (e.id == id)
				return e;
		}
		return null;
	}

	private void setItem(Svc s, Vector attrs) {
		Entry[] a = new Entry[attrs.size()];
		attrs.copyInto(a);
		ServiceItem pre = s.item;
		s.item = new ServiceItem(pre.serviceID, pre.service, a);
		changed(pre.serviceID, pre, s.item);
	}

	/**
	 * Queues a ServiceEvent for every registration whose template sees
	 * the change from pre to post (null: not registered) as one of the
	 * transitions it asked for.
	 */
	private void changed(ServiceID sid, ServiceItem pre, ServiceItem post) {
		for (int i = 0; i < events.size(); i++) {
			Ev e = (Ev) events.elementAt(i);
			boolean was = pre != null && matches(e.tmpl, pre);
			boolean is = post != null && matches(e.tmpl, post);
			int t;
			if (was)
				t = is ? TRANSITION_MATCH_MATCH : TRANSITION_MATCH_NOMATCH;
			else if (is)
				t = TRANSITION_NOMATCH_MATCH;
			else
				continue;
			if ((e.transitions & t) == 0)
				continue;
			outbox.addElement(new Object[] { e, new ServiceEvent(proxy, e.id,
				++e.seq, e.handback, sid, t, is ? post : null) });
		}
		notifyAll();
	}

	/* Matching */

	static boolean matches(ServiceTemplate tmpl, ServiceItem item) {
		if (tmpl.serviceID != null && !tmpl.serviceID.equals(item.serviceID))
			return false;
		if (tmpl.serviceTypes != null)
			for (int i = 0; i < tmpl.serviceTypes.length; i++)
				if (tmpl.serviceTypes[i] != null
				    && !tmpl.serviceTypes[i].isInstance(item.service))
					return false;
		if (tmpl.attributeSetTemplates != null) {
			for (int i = 0; i < tmpl.attributeSetTemplates.length; i++) {
				Entry t = tmpl.attributeSetTemplates[i];
				if (t == null)
					continue;
				boolean found = false;
				for (int j = 0; j < item.attributeSets.length && !found; j++)
					found = matchEntry(t, item.attributeSets[j]);
				if (!found)
					return false;
			}
		}
		return true;
	}

	/** The public fields of an entry class: not static, final or transient. */
	private static Vector entryFields(Class c) {
		Vector v = new Vector();
		Field[] f = c.getFields();
		for (int i = 0; i < f.length; i++)
			if ((f[i].getModifiers() & (Modifier.STATIC | Modifier.FINAL
						    | Modifier.TRANSIENT)) == 0)
				v.addElement(f[i]);
		return v;
	}

	/**
	 * An entry matches a template when it is an instance of the
	 * template's class and every non-null field of the template equals
	 * the entry's.
	 */
	static boolean matchEntry(Entry tmpl, Entry e) {
		if (!tmpl.getClass().isInstance(e))
			return false;
		try {
			Vector fields = entryFields(tmpl.getClass());
			for (int i = 0; i < fields.size(); i++) {
				Field f = (Field) fields.elementAt(i);
				Object v = f.get(tmpl);
				// Field values are compared here with equals. The Jini entry matching rules
				// compare the serialized forms of the values instead, so in this stub a field
				// whose class defines equals differently from its serialized form can match where
				// the real lookup service would not, or the other way round.
				if (v != null && !v.equals(f.get(e)))
					return false;
			}
			return true;
		} catch (IllegalAccessException ex) {
			return false;
		}
	}

	private static boolean sameEntry(Entry a, Entry b) {
		return a.getClass() == b.getClass() && matchEntry(a, b)
			&& matchEntry(b, a);
	}

	/** A copy of the entry with the non-null fields of mod set in it. */
	private static Entry modified(Entry e, Entry mod) {
		try {
			Entry copy = (Entry) new MarshalledObject(e).get();
			Vector fields = entryFields(mod.getClass());
			for (int i = 0; i < fields.size(); i++) {
				Field f = (Field) fields.elementAt(i);
				if (f.get(mod) != null)
					f.set(copy, f.get(mod));
			}
			return copy;
		} catch (IOException ex) {
			throw new IllegalArgumentException(ex.toString());
		} catch (ClassNotFoundException ex) {
			throw new IllegalArgumentException(ex.toString());
		} catch (IllegalAccessException ex) {
			throw new IllegalArgumentException(ex.toString());
		}
	}

	/* Threads */

	private void sendEvents() {
		while (true) {
			Object[] next;
			synchronized (this) {
				while (outbox.isEmpty() && !stopped) {
					try {
						wait();
					} catch (InterruptedException ex) {
						return;
					}
				}
				if (stopped)
					return;
				next = (Object[]) outbox.elementAt(0);
				outbox.removeElementAt(0);
			}
			Ev e = (Ev) next[0];
			try {
				e.listener.notify((ServiceEvent) next[1]);
			} catch (UnknownEventException ex) {
				drop(e);
			} catch (NoSuchObjectException ex) {
				drop(e);
			} catch (RemoteException ex) {
				// the listener may be back for the next event
			} catch (RuntimeException ex) {
				// thrown by the listener: the next event goes all the same
			}
		}
	}

	private synchronized void drop(Ev e) {
		events.removeElement(e);
	}

	private void reap() {
		while (true) {
			synchronized (this) {
				try {
					wait(REAP_INTERVAL);
				} catch (InterruptedException ex) {
					return;
				}
				if (stopped)
					return;
				long now = System.currentTimeMillis();
				for (int i = services.size() - 1; i >= 0; i--) {
					Svc s = (Svc) services.elementAt(i);
					if (s.expiration <= now) {
						services.removeElementAt(i);
						changed(s.item.serviceID, s.item, null);
					}
				}
				for (int i = events.size() - 1; i >= 0; i--)
					if (((Ev) events.elementAt(i)).expiration <= now)
						events.removeElementAt(i);
			}
		}
	}
}
