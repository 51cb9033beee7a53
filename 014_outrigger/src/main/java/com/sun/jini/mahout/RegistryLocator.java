package com.sun.jini.mahout;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

/**
 * Points at an RMI registry by host and port.
 */
public class RegistryLocator implements Locator {
	private final String host;
	private final int port;

	public RegistryLocator(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Returns the registry (a <code>java.rmi.registry.Registry</code>).
	 */
	public Object locate() throws RemoteException {
		return LocateRegistry.getRegistry(host, port);
	}
}
