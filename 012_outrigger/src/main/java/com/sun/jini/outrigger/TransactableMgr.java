package com.sun.jini.outrigger;

import java.util.Vector;

import net.jini.core.transaction.ServerTransaction;

/**
 * What the space holds for a transaction it joined: the entries written
 * under it, seen only under it until it commits, and the entries taken
 * under it, put back if it aborts.
 **/

class TransactableMgr {
    final ServerTransaction txn;

    /** EntryReps written under the transaction. */
    final Vector writes = new Vector();

    /** EntryReps taken under the transaction. */
    final Vector takes = new Vector();

    TransactableMgr(ServerTransaction txn) {
	this.txn = txn;
    }

    public String toString() {
	return "txn " + txn.id;
    }
}
