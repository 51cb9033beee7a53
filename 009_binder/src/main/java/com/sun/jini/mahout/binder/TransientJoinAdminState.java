package com.sun.jini.mahout.binder;

import com.sun.jini.lookup.JoinManager;

import java.io.IOException;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;

/**
 * Implementation of the {@link JoinAdminState} which does not save state.
 * 
 */

class TransientJoinAdminState implements JoinAdminState {

	/** Name is only set when the registry binding is enabled */
	private String name;

	/** Port is only set when the registry binding is enabled */
	private int port;

	/** The service that is advertised */
	private Object service;

	/** A list of attributes that the Join Manager should advertise */
	private Entry[] attributes;

	/** This is a local copy of the join manager. */
	private JoinManager mgr;

	/**
	 * name and port keep their default values until this flag is set.
	 */
	private boolean registryEnabled = false;

	/**
	 * Constructor that keeps the service and its attributes.
	 * 
	 * @param service
	 * @param attributes
	 */
	TransientJoinAdminState(Object service, Entry[] attributes) {
		super();
		this.service = service;
		this.attributes = attributes;
	}

	/**
	 * Does nothing because there are no persistent records to purge.
	 */
	public boolean destroy() {
		// Always reports success; no records exist to remove.
		return true;
	}

	/**
	 * If registryBindingEnabled is not true then this method throws an
	 * IllegalStateException. Otherwise it returns the name recorded by
	 * {@link #recordRegistryBindingEnable(String, int)}.
	 * 
	 * @return the name advertised. If the registry binding is not enabled then
	 *         this throws an exception
	 */
	public String getName() {
		if (!isRegistryBindingEnabled())
			throw new IllegalStateException("Registry binding not enabled");
		return name;
	}

	/**
	 * If registryBindingEnabled is not true then this method throws an
	 * IllegalStateException. Otherwise it returns the port recorded by
	 * {@link #recordRegistryBindingEnable(String, int)}.
	 * 
	 * @return the registry port advertised. If the registry binding is not
	 *         enabled then this throws an exception
	 */
	public int getPort() {
		if (!isRegistryBindingEnabled())
			throw new IllegalStateException("Registry binding not enabled");
		return port;
	}

	/**
	 * @return the service that this state is describing
	 */
	public Object getService() {
		return service;
	}

	/**
	 * Always null; this state keeps no service ID.
	 */
	public ServiceID getServiceID() {
		return null;
	}

	public boolean isRegistryBindingEnabled() {
		return registryEnabled;
	}

	/**
	 * Enables registry binding and records the name and the port.
	 * 
	 * @see com.sun.jini.mahout.RegistryAdmin#enableRegistryBinding(String,
	 *      int)
	 * 
	 * @param name
	 * @param port
	 * @throws IllegalStateException
	 *             if registry binding is already enabled
	 */
	public void recordRegistryBindingEnable(String name, int port) {
		// Enabling twice throws, so name and port can be set only once per instance.
		if (isRegistryBindingEnabled())
			throw new IllegalStateException("Registry binding already enabled");
		registryEnabled = true;
		this.port = port;
		this.name = name;
	}

	/**
	 * Starts a new {@link JoinManager} based on information held in this object.
	 * @see JoinAdminState#startNewJoinManager()
	 */
	public JoinManager startNewJoinManager() throws IOException {
		// An empty groups array means no groups, unlike null, which asks for all groups. Together
		// with the empty locator array, nothing is discovered until groups or locators are added
		// through the admin methods.
		return new JoinManager(service, attributes,
				new String[0], new LookupLocator[0],
				null, // no service id
				null);
	}

	/**
	 * This does nothing, because there is no persistent state saved.
	 */
	public void updateAttributes() {
	}

	/**
	 * This does nothing, because there is no persistent state saved.
	 */
	public void updateGroups() {
	}

	/**
	 * This does nothing, because there is no persistent state saved.
	 */
	public void updateLookupLocators() {
	}
}
