package net.jini.core.transaction.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.core.transaction.UnknownTransactionException;

/**
 * A service that has joined a transaction: its manager asks it to prepare,
 * then to commit or abort.  The states are also the manager's states of a
 * transaction.
 */
public interface TransactionParticipant extends Remote {

	/** The transaction is running. */
	int ACTIVE = 1;
	/** The manager is asking the participants to prepare. */
	int VOTING = 2;
	/** The participant has changes and is ready to commit them. */
	int PREPARED = 3;
	/** The participant has nothing to commit. */
	int NOTCHANGED = 4;
	/** The transaction has committed. */
	int COMMITTED = 5;
	/** The transaction has aborted. */
	int ABORTED = 6;

	/**
	 * Gets ready to commit the transaction.
	 * @return PREPARED, NOTCHANGED or ABORTED
	 */
	int prepare(TransactionManager mgr, long id)
		throws UnknownTransactionException, RemoteException;

	/** Makes the transaction's changes permanent. */
	void commit(TransactionManager mgr, long id)
		throws UnknownTransactionException, RemoteException;

	/** Discards the transaction's changes. */
	void abort(TransactionManager mgr, long id)
		throws UnknownTransactionException, RemoteException;

	/**
	 * Prepares and, if that succeeds, commits, for a transaction it is the
	 * only participant of.
	 * @return COMMITTED, NOTCHANGED or ABORTED
	 */
	int prepareAndCommit(TransactionManager mgr, long id)
		throws UnknownTransactionException, RemoteException;
}
