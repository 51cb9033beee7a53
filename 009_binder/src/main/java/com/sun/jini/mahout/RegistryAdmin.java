package com.sun.jini.mahout;

import java.io.IOException;
import java.rmi.Remote;

/**
 * Administration of the binding of a service in an RMI registry.
 * 
 */
public interface RegistryAdmin extends Remote {

	/**
	 * Binds the service under the given name in the RMI registry of this
	 * host at the given port.
	 * 
	 * @param name
	 * @param port
	 * @throws IOException
	 */
	void enableRegistryBinding(String name, int port) throws IOException;
}
