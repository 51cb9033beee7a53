package com.sun.jini.mahout;

import java.rmi.RemoteException;

/**
 * A service that can be told to end the virtual machine it runs in.
 */
public interface KillVMAdmin {

    /**
     * Ends the service's virtual machine shortly after returning.
     * @return the delay, in milliseconds, before the machine ends
     */
    long killVM() throws RemoteException;
}
