package com.sun.jini.mahout.binder;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A remote object that holds a reference to a service, as bound in an RMI
 * registry.
 * 
 */
public interface RefHolder extends Remote {

	/**
	 * Get the service object held by the remote object.
	 * 
	 * @return the service object
	 * @throws RemoteException
	 */
	Object proxy() throws RemoteException;
}
