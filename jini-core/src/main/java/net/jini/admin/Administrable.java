package net.jini.admin;

import java.rmi.RemoteException;

/**
 * A service that hands out an object through which it is administered.
 */
public interface Administrable {

    /**
     * Returns the object that administers this service.
     */
    Object getAdmin() throws RemoteException;
}
