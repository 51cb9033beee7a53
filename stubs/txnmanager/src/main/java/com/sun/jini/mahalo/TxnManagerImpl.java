/*
 * Stand-in for a transaction manager service, written from the space's and
 * its clients' calls: creates transactions with a lease, lets participants
 * join, and commits (prepare every participant, then commit; abort all if
 * one refuses) or aborts them.  State is kept in memory.
 */
package com.sun.jini.mahalo;

import com.sun.jini.lease.landlord.Landlord;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.Vector;

import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.LeaseMapException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.transaction.CannotCommitException;
import net.jini.core.transaction.CannotJoinException;
import net.jini.core.transaction.UnknownTransactionException;
import net.jini.core.transaction.server.CrashCountException;
import net.jini.core.transaction.server.TransactionManager;
import net.jini.core.transaction.server.TransactionParticipant;

public class TxnManagerImpl implements TransactionManager, Landlord {

    /** One transaction: its state, lease end, participants and their crash counts. */
    private static class Txn {
	int state = TransactionParticipant.ACTIVE;
	long expires;
	Vector parts = new Vector();
	Vector crashCounts = new Vector();
    }

    /** A transaction's lease: renew and cancel go to the manager. */
    private static class TxnLease implements Lease, Serializable {
	private static final long serialVersionUID = 1L;
	private final Landlord landlord;
	private final Long id;
	private long expiration;

	TxnLease(Landlord landlord, long id, long expiration) {
	    this.landlord = landlord;
	    this.id = new Long(id);
	    this.expiration = expiration;
	}

	public long getExpiration() {
	    return expiration;
	}

	public void cancel() throws UnknownLeaseException, RemoteException {
	    landlord.cancel(id);
	}

	public void renew(long duration)
	    throws LeaseDeniedException, UnknownLeaseException, RemoteException
	{
	    expiration = expiration(System.currentTimeMillis(), landlord.renew(id, duration));
	}
    }

    private final Hashtable txns = new Hashtable();
    private long lastId;
    private TransactionManager self;

    private static long expiration(long now, long duration) {
	if (duration == Lease.ANY || duration > Long.MAX_VALUE - now)
	    return Long.MAX_VALUE;
	return now + duration;
    }

    /** Exports a manager and returns its stub. */
    public static TransactionManager export() throws RemoteException {
	TxnManagerImpl impl = new TxnManagerImpl();
	impl.self = (TransactionManager) UnicastRemoteObject.exportObject(impl, 0);
	return impl.self;
    }

    /**
     * Starts a manager and binds it as "TransactionManager" in an RMI
     * registry it creates on the port of the setting
     * <code>txnmanager.port</code> (default 1099).
     */
    public static void main(String[] args) throws Exception {
	System.setProperty("java.rmi.server.hostname",
			   System.getProperty("java.rmi.server.hostname", "127.0.0.1"));
	int port = Integer.getInteger("txnmanager.port", 1099).intValue();
	LocateRegistry.createRegistry(port, null, new RMIServerSocketFactory() {
	    public ServerSocket createServerSocket(int p) throws IOException {
		return new ServerSocket(p, 50, InetAddress.getByName("127.0.0.1"));
	    }
	}).rebind("TransactionManager", export());
	System.out.println("transaction manager bound on port " + port);
    }

    /**
     * Returns the transaction; an active one whose lease has ended is
     * aborted first.
     */
    private Txn txn(long id) throws UnknownTransactionException {
	Txn t = (Txn) txns.get(new Long(id));
	if (t == null)
	    throw new UnknownTransactionException("no transaction " + id);
	if (t.state == TransactionParticipant.ACTIVE
	    && t.expires < System.currentTimeMillis())
	    abortAll(t, id);
	return t;
    }

    private void abortAll(Txn t, long id) {
	t.state = TransactionParticipant.ABORTED;
	for (int i = 0; i < t.parts.size(); i++) {
	    try {
		((TransactionParticipant) t.parts.elementAt(i)).abort(self, id);
	    } catch (Exception e) {
		// the participant is gone or does not know the transaction
	    }
	}
    }

    public synchronized Created create(long lease) {
	long id = ++lastId;
	Txn t = new Txn();
	t.expires = expiration(System.currentTimeMillis(), lease);
	txns.put(new Long(id), t);
	return new Created(id, new TxnLease((Landlord) self, id, t.expires));
    }

    public synchronized void join(long id, TransactionParticipant part, long crashCount)
	throws UnknownTransactionException, CannotJoinException, CrashCountException
    {
	Txn t = txn(id);
	if (t.state != TransactionParticipant.ACTIVE)
	    throw new CannotJoinException("transaction " + id + " is not active");
	int i = t.parts.indexOf(part);
	if (i < 0) {
	    t.parts.addElement(part);
	    t.crashCounts.addElement(new Long(crashCount));
	} else if (((Long) t.crashCounts.elementAt(i)).longValue() != crashCount) {
	    throw new CrashCountException("participant restarted");
	}
    }

    public synchronized int getState(long id) throws UnknownTransactionException {
	return txn(id).state;
    }

    public synchronized void commit(long id)
	throws UnknownTransactionException, CannotCommitException
    {
	Txn t = txn(id);
	if (t.state != TransactionParticipant.ACTIVE)
	    throw new CannotCommitException("transaction " + id + " is not active");
	t.state = TransactionParticipant.VOTING;
	int[] votes = new int[t.parts.size()];
	for (int i = 0; i < votes.length; i++) {
	    try {
		votes[i] = ((TransactionParticipant) t.parts.elementAt(i)).prepare(self, id);
	    } catch (Exception e) {
		votes[i] = TransactionParticipant.ABORTED;
	    }
	    if (votes[i] == TransactionParticipant.ABORTED) {
		abortAll(t, id);
		throw new CannotCommitException("a participant refused to prepare");
	    }
	}
	t.state = TransactionParticipant.COMMITTED;
	for (int i = 0; i < votes.length; i++) {
	    if (votes[i] == TransactionParticipant.PREPARED) {
		try {
		    ((TransactionParticipant) t.parts.elementAt(i)).commit(self, id);
		} catch (Exception e) {
		    // A participant that fails to take the commit is only reported here and never tried
		    // again in this stub, unlike a Jini transaction manager, which must keep trying until
		    // every prepared participant has been told to commit.
		    System.err.println("participant did not commit " + id + ": " + e);
		}
	    }
	}
    }

    public synchronized void abort(long id) throws UnknownTransactionException {
	Txn t = txn(id);
	if (t.state == TransactionParticipant.COMMITTED)
	    throw new UnknownTransactionException("transaction " + id + " committed");
	abortAll(t, id);
    }

    // Landlord: the leases of the transactions

    public synchronized long renew(Object cookie, long duration)
	throws UnknownLeaseException
    {
	Txn t = (Txn) txns.get(cookie);
	if (t == null || t.state != TransactionParticipant.ACTIVE
	    || t.expires < System.currentTimeMillis())
	    throw new UnknownLeaseException("no lease " + cookie);
	long now = System.currentTimeMillis();
	t.expires = expiration(now, duration);
	return t.expires - now;
    }

    public synchronized void cancel(Object cookie) throws UnknownLeaseException {
	try {
	    abort(((Long) cookie).longValue());
	} catch (UnknownTransactionException e) {
	    throw new UnknownLeaseException("no lease " + cookie);
	}
    }

    public RenewResults renewAll(Object[] cookies, long[] durations) {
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
	if (denied.size() > 0) {
	    d = new Exception[denied.size()];
	    denied.copyInto(d);
	}
	return new RenewResults(granted, d);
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
	if (failed.size() > 0)
	    throw new LeaseMapException("some leases not cancelled", failed);
    }
}
