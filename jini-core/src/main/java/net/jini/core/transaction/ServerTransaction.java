package net.jini.core.transaction;

import java.io.Serializable;
import java.rmi.RemoteException;

import net.jini.core.transaction.server.CrashCountException;
import net.jini.core.transaction.server.TransactionManager;
import net.jini.core.transaction.server.TransactionParticipant;

/**
 * A transaction held as its manager and the id the manager gave it.  Two
 * are equal when they name the same manager and id.
 */
public class ServerTransaction implements Transaction, Serializable {

	private static final long serialVersionUID = 1L;

	/** The manager of the transaction. */
	public final TransactionManager mgr;

	/** The id of the transaction at its manager. */
	public final long id;

	public ServerTransaction(TransactionManager mgr, long id) {
		this.mgr = mgr;
		this.id = id;
	}

	public void commit()
		throws UnknownTransactionException, CannotCommitException,
		       RemoteException {
		mgr.commit(id);
	}

	public void abort() throws UnknownTransactionException, RemoteException {
		mgr.abort(id);
	}

	/**
	 * Joins the participant to this transaction.
	 * @param crashCount the participant's count of crashes, so the manager
	 * sees when it lost its state
	 */
	public void join(TransactionParticipant part, long crashCount)
		throws UnknownTransactionException, CannotJoinException,
		       CrashCountException, RemoteException {
		mgr.join(id, part, crashCount);
	}

	public int getState() throws UnknownTransactionException, RemoteException {
		return mgr.getState(id);
	}

	public boolean equals(Object o) {
		if (!(o instanceof ServerTransaction))
			return false;
		ServerTransaction t = (ServerTransaction) o;
		return id == t.id && mgr.equals(t.mgr);
	}

	public int hashCode() {
		return (int) id ^ mgr.hashCode();
	}
}
