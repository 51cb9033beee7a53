package com.sun.jini.outrigger;

import com.sun.jini.admin.DestroyAdmin;
import com.sun.jini.mahout.KillVMAdmin;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.space.JavaSpace;

/**
 * The administrative methods supported by an Outrigger admin.
 **/

interface OutriggerAdmin extends Remote, DestroyAdmin, KillVMAdmin {

    /**
     * Returns the collection of entries that match the template i.e.,
     * the matches.
     * @param tmpl the template in question
     * @param txn the transaction in question
     * @return a <code>RemoteIter</code> of <code>EntryRep</code>'s.
     * @throws RemoteException
     * @throws TransactionException on canonical txn error
     */
    public RemoteIter contents (EntryRep tmpl, Transaction txn)
	throws TransactionException, RemoteException;

    /**
     * Returns an implementation of the space hidden by this admin
     * interface.
     * @throws RemoteException
     */
    public JavaSpace space() throws RemoteException;
}
