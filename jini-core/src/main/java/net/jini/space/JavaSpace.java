package net.jini.space;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

/**
 * A space of entries: clients write entries and read or take entries that
 * match a template.  A template matches an entry of its class or of a
 * subclass when each of its non-null fields equals the entry's field; a
 * template's null fields match anything.
 */
public interface JavaSpace {

	/** A timeout that does not wait at all. */
	long NO_WAIT = 0;

	/**
	 * Writes an entry into the space, under the transaction if one is given.
	 * @return the lease of the entry in the space
	 */
	Lease write(Entry entry, Transaction txn, long lease)
		throws TransactionException, RemoteException;

	/**
	 * Returns a copy of an entry matching the template, waiting up to
	 * timeout milliseconds for one; null if none came.
	 */
	Entry read(Entry tmpl, Transaction txn, long timeout)
		throws UnusableEntryException, TransactionException,
		       InterruptedException, RemoteException;

	/**
	 * As read, but returns null at once when no entry matches.
	 */
	Entry readIfExists(Entry tmpl, Transaction txn, long timeout)
		throws UnusableEntryException, TransactionException,
		       InterruptedException, RemoteException;

	/**
	 * As read, but removes the entry it returns from the space.
	 */
	Entry take(Entry tmpl, Transaction txn, long timeout)
		throws UnusableEntryException, TransactionException,
		       InterruptedException, RemoteException;

	/**
	 * As take, but returns null at once when no entry matches.
	 */
	Entry takeIfExists(Entry tmpl, Transaction txn, long timeout)
		throws UnusableEntryException, TransactionException,
		       InterruptedException, RemoteException;

	/**
	 * Registers the listener for an event at each write of an entry
	 * matching the template, for the lease's duration.
	 */
	EventRegistration notify(Entry tmpl, Transaction txn,
				 RemoteEventListener listener, long lease,
				 MarshalledObject handback)
		throws TransactionException, RemoteException;

	/**
	 * Returns an entry that stands for the given one and can be passed in
	 * its place without being serialized again.
	 */
	Entry snapshot(Entry e) throws RemoteException;
}
