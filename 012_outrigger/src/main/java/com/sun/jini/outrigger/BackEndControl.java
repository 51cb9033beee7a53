package com.sun.jini.outrigger;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Control of a back-end space by the one that runs it.
 **/

interface BackEndControl extends Remote {
    /**
     * Closes the space's database cleanly and ends the space's virtual
     * machine.
     */
    void finishAndTerminate() throws RemoteException;
}
