package com.sun.jini.admin;

import java.io.IOException;
import java.rmi.RemoteException;

/**
 * A service that keeps its state in a place that can be read and moved.
 */
public interface StorageLocationAdmin {

    /** Returns where the service keeps its state. */
    String getStorageLocation() throws RemoteException;

    /**
     * Moves the service's state to the given place.
     * @throws IOException if the state cannot be moved there
     */
    void setStorageLocation(String location)
	throws IOException, RemoteException;
}
