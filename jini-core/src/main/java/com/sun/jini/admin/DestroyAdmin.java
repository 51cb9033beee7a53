package com.sun.jini.admin;

import java.rmi.RemoteException;

/**
 * A service that can be told to shut itself down for good.
 */
public interface DestroyAdmin {

    /**
     * Destroys the service: it stops serving and drops its state.
     */
    void destroy() throws RemoteException;
}
