/*
 * Stand-in for the lease renewal service behind 011's NormServerImpl_Stub,
 * which cannot be had here. It keeps its renewal sets in memory.
 * Exported with UnicastRemoteObject.exportObject(impl, 0), so clients get
 * the project's NormServerImpl_Stub.
 */
package com.sun.jini.norm;

import com.sun.jini.lookup.service.StandInServer;
import com.sun.jini.proxy.ThrowThis;
import com.sun.jini.proxy.UUID;

import java.rmi.MarshalledObject;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Vector;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.lease.LeaseRenewalSet;

/**
 * A lease renewal service: each renewal set holds leases that a thread
 * of the service renews, shortly before they end, until the time asked
 * for each has passed. A set's listeners hear when the set's own lease
 * is about to end, and of each lease that could not be renewed (which
 * then leaves the set). A set ends when its lease is cancelled or runs
 * out.
 */
public class NormServerImpl extends StandInServer implements NormServer {

    /** The longest lease granted to a set, in milliseconds. */
    static final long MAX_LEASE = 24 * 60 * 60 * 1000L;

    /** How long before a lease ends it is renewed, in milliseconds. */
    static final long RENEW_AHEAD = 1000;

    /** How often the sets are looked over, in milliseconds. */
    static final long PERIOD = 100;

    /** The event id of expiration warnings. */
    public static final long EXPIRATION_WARNING_EVENT_ID = 1;

    /** The event id of renewal failures. */
    public static final long RENEWAL_FAILURE_EVENT_ID = 2;

    private static final SecureRandom random = new SecureRandom();

    /** The renewal sets, by id. */
    private final Hashtable sets = new Hashtable();

    /** Renews the leases; null once destroyed. */
    private volatile Thread renewer;

    /** A lease of a set and when its membership ends. */
    private static class Member {
	final Lease lease;
	final long end;

	Member(Lease lease, long end) {
	    this.lease = lease;
	    this.end = end;
	}
    }

    /** A renewal set: its lease, leases and listeners. */
    private static class RenewalSet {
	final UUID id;
	long expiration;
	final Vector members = new Vector();
	RemoteEventListener warningListener;
	long minWarning;
	MarshalledObject warningHandback;
	long warningSeq;
	boolean warned;
	RemoteEventListener failureListener;
	MarshalledObject failureHandback;
	long failureSeq;

	RenewalSet(UUID id, long expiration) {
	    this.id = id;
	    this.expiration = expiration;
	}

	LeaseRenewalSet proxy() {
	    return new LeaseRenewalSet(id, expiration);
	}

	Member member(Lease lease) {
	    for (int i = 0; i < members.size(); i++) {
		Member m = (Member) members.elementAt(i);
		if (m.lease.equals(lease))
		    return m;
	    }
	    return null;
	}

	/** Warns of the set's end when it is near. */
	synchronized void warn(long now) {
	    if (warningListener == null || warned
		|| expiration - now > minWarning)
		return;
	    warned = true;
	    warningListener = send(warningListener, new RemoteEvent(proxy(),
		EXPIRATION_WARNING_EVENT_ID, ++warningSeq, warningHandback));
	}

	/**
	 * Renews the leases that end soon, for what is left of their
	 * membership, and drops those whose membership is over or that
	 * cannot be renewed.
	 */
	synchronized void renew(long now) {
	    for (int i = members.size(); --i >= 0; ) {
		Member m = (Member) members.elementAt(i);
		long ends = m.lease.getExpiration();
		if (m.end <= now) {
		    members.removeElementAt(i);
		} else if (ends - now <= RENEW_AHEAD && ends < m.end) {
		    try {
			m.lease.renew(m.end == Long.MAX_VALUE ? Lease.ANY
							      : m.end - now);
		    } catch (LeaseDeniedException e) {
			fail(i);
		    } catch (UnknownLeaseException e) {
			fail(i);
		    } catch (RemoteException e) {
			// tried again on the next round, while the lease lasts
			if (ends <= now)
			    fail(i);
		    }
		}
	    }
	}

	/** Drops the member at i and tells the failure listener. */
	private void fail(int i) {
	    members.removeElementAt(i);
	    if (failureListener != null)
		failureListener = send(failureListener, new RemoteEvent(
		    proxy(), RENEWAL_FAILURE_EVENT_ID, ++failureSeq,
		    failureHandback));
	}
    }

    /**
     * Sends the event; returns the listener, or null if it no longer
     * wants events of this kind.
     */
    static RemoteEventListener send(RemoteEventListener l, RemoteEvent ev) {
	try {
	    l.notify(ev);
	} catch (UnknownEventException e) {
	    return null;
	} catch (RemoteException e) {
	}
	return l;
    }

    public NormServerImpl() {
	renewer = new Thread("renewer") {
	    public void run() {
		while (renewer == this) {
		    long now = System.currentTimeMillis();
		    Object[] all;
		    synchronized (NormServerImpl.this) {
			all = sets.values().toArray();
		    }
		    for (int i = 0; i < all.length; i++) {
			RenewalSet s = (RenewalSet) all[i];
			if (set(s.id) != null) {
			    s.warn(now);
			    s.renew(now);
			}
		    }
		    try {
			Thread.sleep(PERIOD);
		    } catch (InterruptedException e) {
		    }
		}
	    }
	};
	renewer.setDaemon(true);
	renewer.start();
    }

    /** The duration granted to a set for the one asked. */
    static long grant(long duration) {
	return (duration == Lease.ANY || duration > MAX_LEASE) ? MAX_LEASE
							       : duration;
    }

    /** Returns the live set of the id, dropping expired ones. */
    private synchronized RenewalSet set(Object id) {
	RenewalSet s = (RenewalSet) sets.get(id);
	if (s != null && s.expiration <= System.currentTimeMillis()) {
	    sets.remove(id);
	    return null;
	}
	return s;
    }

    private RenewalSet known(UUID id) throws ThrowThis {
	RenewalSet s = set(id);
	if (s == null)
	    throw new ThrowThis(new NoSuchObjectException("unknown set " + id));
	return s;
    }

    public synchronized LeaseRenewalSet createLeaseRenewalSet(
	long leaseDuration)
    {
	RenewalSet s = new RenewalSet(
	    new UUID(random.nextLong(), random.nextLong()),
	    System.currentTimeMillis() + grant(leaseDuration));
	sets.put(s.id, s);
	return s.proxy();
    }

    public void renewFor(UUID id, Lease leaseToRenew, long membershipDuration)
	throws ThrowThis
    {
	RenewalSet s = known(id);
	long end = System.currentTimeMillis() + membershipDuration;
	if (membershipDuration < 0 || end < 0)
	    end = Long.MAX_VALUE;
	synchronized (s) {
	    s.members.removeElement(s.member(leaseToRenew));
	    s.members.addElement(new Member(leaseToRenew, end));
	}
    }

    public Lease remove(UUID id, Lease leaseToRemove) throws ThrowThis {
	RenewalSet s = known(id);
	synchronized (s) {
	    Member m = s.member(leaseToRemove);
	    if (m == null)
		return null;
	    s.members.removeElement(m);
	    return m.lease;
	}
    }

    public EventRegistration setExpirationWarningListener(UUID id,
	    RemoteEventListener listener, long minWarning,
	    MarshalledObject handback)
	throws ThrowThis
    {
	RenewalSet s = known(id);
	synchronized (s) {
	    s.warningListener = listener;
	    s.minWarning = minWarning;
	    s.warningHandback = handback;
	    s.warned = false;
	    return new EventRegistration(EXPIRATION_WARNING_EVENT_ID,
					 s.proxy(), null, s.warningSeq);
	}
    }

    public EventRegistration setRenewalFailureListener(UUID id,
	    RemoteEventListener listener, MarshalledObject handback)
	throws ThrowThis
    {
	RenewalSet s = known(id);
	synchronized (s) {
	    s.failureListener = listener;
	    s.failureHandback = handback;
	    return new EventRegistration(RENEWAL_FAILURE_EVENT_ID,
					 s.proxy(), null, s.failureSeq);
	}
    }

    /* Landlord: a set's lease has the set's id as its cookie. */

    public long renew(Object cookie, long duration)
	throws UnknownLeaseException
    {
	RenewalSet s = set(cookie);
	if (s == null)
	    throw new UnknownLeaseException("unknown lease " + cookie);
	long granted = grant(duration);
	synchronized (s) {
	    s.expiration = System.currentTimeMillis() + granted;
	    s.warned = false;
	}
	return granted;
    }

    public synchronized void cancel(Object cookie)
	throws UnknownLeaseException
    {
	if (set(cookie) == null)
	    throw new UnknownLeaseException("unknown lease " + cookie);
	sets.remove(cookie);
    }

    /** Drops every set, stops renewing and stops serving. */
    public synchronized void destroy() throws NoSuchObjectException {
	renewer = null;
	sets.clear();
	UnicastRemoteObject.unexportObject(this, true);
    }

    /**
     * Exports a lease renewal service on 127.0.0.1 and binds its stub as
     * "norm" in an RMI registry it creates on 127.0.0.1, on the port of
     * the property <code>norm.port</code> (default 1099).
     */
    public static void main(String[] args) throws Exception {
	StandInServer.serve("norm", new NormServerImpl());
    }
}
