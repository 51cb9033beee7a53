/*
 * Ties transaction lifecycle calls to the server's object table. serverBegin passes the
 * transaction type to objectTable.begin and marks any open database in use, while commit and abort
 * forward directly to the table. A checkpoint is a commit, and serverAfterCheckpoint starts a
 * fresh begin. The static assure helpers guard actions on whether a transaction exists and, for
 * updates, whether its type is 7 or 4.
 */
package COM.zenvenix.imp.pro;

import COM.zenvenix.FatalInternalException;
import COM.zenvenix.NoTransactionInProgressException;
import COM.zenvenix.TransactionInProgressException;
import COM.zenvenix.UpdateReadOnlyException;
import COM.zenvenix.imp.ObjectManager;

import java.io.IOException;

public final class Transaction extends
   COM.zenvenix.imp.Transaction
{

    Server sv;

    Transaction (Server server, int transType, ObjectManager objectManager) {
	super(transType, objectManager);

	sv = server;
    }

    static void assure (String action)
    {
	if (! inTransaction()) {
	    throw new NoTransactionInProgressException("Attempt to " + action + " without a transaction in progress.");
	}
    }

    static void assureNone (String action)
    {
	if (inTransaction()) {
	    throw new TransactionInProgressException("Attempt to " + action + " with a transaction in progress.");
	}
    }

    static void assureUpdate (String action)
    {
	// Checked first so that current() below has a transaction to return.
	assure(action);
	COM.zenvenix.Transaction t = COM.zenvenix.Transaction.current();
	int type = t.getType();
	// only the update transaction types (7 and 4) are allowed
	if (type == 7 |
	    type == 4) {
	    return;
	} else {
	    throw new UpdateReadOnlyException("Attempt to " + action + " without an update transaction in progress.");
	}
    }


    public void serverAbort ()
    {
	try {
	    sv.objectTable.abort();
	} catch (IOException e) {
	    // Unlike commit, an abort I/O error becomes a FatalInternalException and the IOException
	    // is not attached.
	    throw new FatalInternalException("IOException inside abort");

	}
    }

    public void serverAfterCheckpoint ()
    {
	serverBegin();
    }

    public void serverBegin ()
    {
	sv.objectTable.begin(type);
	// internally change the database state
	if (sv.currentDatabase != null) {
	    // With no open database, only the table's transaction begins.
	    sv.currentDatabase.makeInUse();
	}
    }

    public void serverCheckpoint ()
    {
	serverCommit();
    }

    public void serverCommit ()
    {
	try {
	    sv.objectTable.commit();
	} catch (IOException e) {
	    sv.IOFailure(e);
	}
    }

    public boolean serverHasLockContention()
    {
	// Always false, because no locks are ever taken.
	return false;
    }
}
