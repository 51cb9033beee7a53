package net.jini.core.transaction.server;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.transaction.CannotCommitException;
import net.jini.core.transaction.CannotJoinException;
import net.jini.core.transaction.UnknownTransactionException;

/**
 * Creates transactions and drives their participants through commit or
 * abort.
 */
public interface TransactionManager extends Remote {

	/**
	 * What create returns: the new transaction's id and its lease.
	 */
	public static class Created implements Serializable {

		private static final long serialVersionUID = 1L;

		public final long id;

		public final Lease lease;

		public Created(long id, Lease lease) {
			this.id = id;
			this.lease = lease;
		}
	}

	/** Creates a transaction that lives for the lease's duration. */
	Created create(long lease) throws LeaseDeniedException, RemoteException;

	/** Adds the participant to the transaction. */
	void join(long id, TransactionParticipant part, long crashCount)
		throws UnknownTransactionException, CannotJoinException,
		       CrashCountException, RemoteException;

	/** Returns the transaction's state (TransactionParticipant's states). */
	int getState(long id) throws UnknownTransactionException, RemoteException;

	/**
	 * Prepares every participant and then commits them; if one refuses,
	 * aborts them all.
	 */
	void commit(long id)
		throws UnknownTransactionException, CannotCommitException,
		       RemoteException;

	/** Aborts every participant. */
	void abort(long id) throws UnknownTransactionException, RemoteException;
}
