package com.sun.jini.outrigger;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A remote iteration over entries, as returned by the admin's
 * <code>contents</code>.
 **/

public interface RemoteIter extends Remote {
    /**
     * Returns the next entry, or null when there are no more.
     */
    EntryRep next() throws RemoteException;
}
