package com.sun.jini.outrigger;

import com.sun.jini.lease.landlord.Landlord;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.TransactionParticipant;

/**
 * The remote interface of the space, behind the <code>SpaceProxy</code>
 * that clients hold.
 **/

interface OutriggerSpace
    extends OutriggerAdmin, TransactionParticipant, Landlord
{
    /**
     * Writes an entry.
     * @return the entry's lease
     */
    Lease write(EntryRep entry, Transaction txn, long lease)
	throws TransactionException, RemoteException;

    /**
     * Returns an entry matching the template, waiting up to
     * <code>timeout</code> milliseconds for one, or null.
     * @param take if true the entry is removed from the space
     * @param ifExists if true, returns null at once when none matches
     */
    EntryRep getMatch(EntryRep tmpl, Transaction txn, long timeout,
		      boolean take, boolean ifExists)
	throws TransactionException, TransactionConflictException,
	       RemoteException;

    /**
     * Returns an entry matching the template now, without waiting.  If
     * none matches and a listener is given, the listener is registered as
     * <code>notify</code> would, for <code>leaseTime</code>, and the
     * <code>EventRegistration</code> is returned instead.
     */
    Object getMatch(EntryRep tmpl, Transaction txn, long timeout,
		    boolean take, boolean ifExists,
		    RemoteEventListener listener, long leaseTime)
	throws TransactionException, TransactionConflictException,
	       RemoteException;

    /**
     * Registers the listener for an event at each write of a matching
     * entry.
     */
    EventRegistration notify(EntryRep tmpl, Transaction txn,
			     RemoteEventListener listener, long lease,
			     MarshalledObject handback)
	throws TransactionException, RemoteException;

    /** Returns the proxy clients use. */
    SpaceProxy getSpaceProxy() throws RemoteException;

    /** Returns the space's admin, which is the space's own stub. */
    Object getAdmin() throws RemoteException;
}
