package net.jini.core.transaction;

import java.rmi.RemoteException;

/**
 * A transaction, created by a transaction manager, under which a client
 * calls the services that join it.
 */
public interface Transaction {

	/**
	 * Commits the transaction: every participant makes its changes
	 * visible, or, if one cannot, all of them are rolled back.
	 */
	void commit()
		throws UnknownTransactionException, CannotCommitException,
		       RemoteException;

	/**
	 * Aborts the transaction: every participant discards its changes.
	 */
	void abort() throws UnknownTransactionException, RemoteException;
}
