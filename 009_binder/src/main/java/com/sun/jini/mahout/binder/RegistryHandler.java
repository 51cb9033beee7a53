package com.sun.jini.mahout.binder;

import java.io.IOException;
import java.net.InetAddress;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * Binds a {@link RemoteJoinAdminImpl} under a name in the RMI registry of
 * this host at a port, and unbinds it.
 * 
 */
class RegistryHandler {

	/** The object bound */
	private RemoteJoinAdminImpl impl;

	/** The name it is bound under */
	private String name;

	/** The port of the registry */
	private int port;

	/**
	 * @param impl
	 * @param name
	 * @param port
	 */
	RegistryHandler(RemoteJoinAdminImpl impl, String name, int port) {
		this.impl = impl;
		this.name = name;
		this.port = port;
	}

	/**
	 * @return the registry at the port on this host
	 */
	private Registry registry() throws RemoteException {
		return LocateRegistry.getRegistry(InetAddress.getLoopbackAddress()
				.getHostAddress(), port);
	}

	/**
	 * Binds the stub of the object under the name, replacing any binding of
	 * that name.
	 * 
	 * @throws IOException
	 */
	void register() throws IOException {
		registry().rebind(name, impl);
	}

	/**
	 * Unbinds the name; a name no longer bound or a registry gone is
	 * ignored.
	 */
	void unregister() {
		try {
			registry().unbind(name);
		} catch (NotBoundException e) {
			// already unbound
		} catch (RemoteException e) {
			// the registry cannot be reached
		}
	}
}
