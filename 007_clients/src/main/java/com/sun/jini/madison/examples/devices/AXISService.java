package com.sun.jini.madison.examples.devices;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.admin.Administrable;

/**
 * An AXIS network camera offered as a service. Its admin is a
 * <code>DeviceServiceAdmin</code>.
 */
public interface AXISService extends Remote, Administrable {

    /**
     * Returns the service's <code>DeviceServiceAdmin</code>. Declared
     * here too, in a remote interface, so that a proxy made by RMI
     * carries the call.
     */
    Object getAdmin() throws RemoteException;

    /**
     * Returns the bytes of the picture the camera gives under the name
     * (such as "snap.jpeg").
     */
    byte[] exec(String name) throws RemoteException;
}
