package com.sun.jini.madison.examples.devices;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The admin of a device service.
 */
public interface DeviceServiceAdmin extends Remote {

    /**
     * Withdraws the device service from the network.
     */
    void destroy() throws RemoteException;
}
