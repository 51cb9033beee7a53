package com.sun.jini.outrigger;

import java.io.Serializable;
import java.rmi.MarshalException;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.space.JavaSpace;

/**
 * The <code>JavaSpace</code> that clients hold: it turns entries into
 * <code>EntryRep</code>s and calls the space's remote interface.
 **/

public class SpaceProxy implements JavaSpace, Serializable {
    private static final long serialVersionUID = 1L;

    /** The space's stub. */
    private final OutriggerSpace space;

    SpaceProxy(OutriggerSpace space) {
	this.space = space;
    }

    /**
     * Returns the rep of an entry: the entry itself if it is a snapshot,
     * null for a null template.
     */
    static EntryRep repFor(Entry e) throws MarshalException {
	if (e == null || e instanceof EntryRep)
	    return (EntryRep) e;
	return new EntryRep(e);
    }

    private static Entry entryFor(EntryRep rep) throws UnusableEntryException {
	return rep == null ? null : rep.entry();
    }

    /** The longest one remote wait lasts, so that an interrupt is seen. */
    private static final long SLICE = 1000;

    /**
     * Waits for a match in remote calls of at most SLICE each, and ends
     * with InterruptedException when the calling thread is interrupted.
     */
    private Entry waitFor(Entry tmpl, Transaction txn, long timeout,
			  boolean take)
	throws UnusableEntryException, TransactionException,
	       InterruptedException, RemoteException
    {
	EntryRep rep = repFor(tmpl);
	long now = System.currentTimeMillis();
	long end = (timeout > Long.MAX_VALUE - now) ? Long.MAX_VALUE : now + timeout;
	while (true) {
	    if (Thread.interrupted())
		throw new InterruptedException();
	    long left = Math.max(0, end - System.currentTimeMillis());
	    EntryRep r = space.getMatch(rep, txn, Math.min(left, SLICE), take, false);
	    if (r != null || left <= SLICE)
		return entryFor(r);
	}
    }

    public Lease write(Entry entry, Transaction txn, long lease)
	throws TransactionException, RemoteException
    {
	return space.write(repFor(entry), txn, lease);
    }

    public Entry read(Entry tmpl, Transaction txn, long timeout)
	throws UnusableEntryException, TransactionException,
	       InterruptedException, RemoteException
    {
	return waitFor(tmpl, txn, timeout, false);
    }

    public Entry readIfExists(Entry tmpl, Transaction txn, long timeout)
	throws UnusableEntryException, TransactionException,
	       InterruptedException, RemoteException
    {
	return entryFor(space.getMatch(repFor(tmpl), txn, timeout, false, true));
    }

    public Entry take(Entry tmpl, Transaction txn, long timeout)
	throws UnusableEntryException, TransactionException,
	       InterruptedException, RemoteException
    {
	return waitFor(tmpl, txn, timeout, true);
    }

    public Entry takeIfExists(Entry tmpl, Transaction txn, long timeout)
	throws UnusableEntryException, TransactionException,
	       InterruptedException, RemoteException
    {
	return entryFor(space.getMatch(repFor(tmpl), txn, timeout, true, true));
    }

    public EventRegistration notify(Entry tmpl, Transaction txn,
				    RemoteEventListener listener, long lease,
				    MarshalledObject handback)
	throws TransactionException, RemoteException
    {
	return space.notify(repFor(tmpl), txn, listener, lease, handback);
    }

    public Entry snapshot(Entry e) throws RemoteException {
	return repFor(e);
    }

    /** Returns the space's admin. */
    public Object getAdmin() throws RemoteException {
	return space.getAdmin();
    }

    public boolean equals(Object o) {
	return o instanceof SpaceProxy && space.equals(((SpaceProxy) o).space);
    }

    public int hashCode() {
	return space.hashCode();
    }
}
