package com.sun.jini.mahout.binder;

import com.sun.jini.lookup.JoinManager;

import java.io.IOException;

/**
 * The state of a {@link RemoteJoinAdminImpl}: the service, how it joins
 * lookup services and its registry binding. The update methods record a
 * change made through the JoinManager.
 * 
 */
interface JoinAdminState {

	/**
	 * Purges the records of this state.
	 * 
	 * @return true if they are gone
	 */
	boolean destroy();

	/**
	 * @return the name the service is bound under in the registry
	 */
	String getName();

	/**
	 * @return the port of the registry the service is bound in
	 */
	int getPort();

	/**
	 * @return the service that is advertised
	 */
	Object getService();

	/**
	 * @return true if the service is to be bound in a registry
	 */
	boolean isRegistryBindingEnabled();

	/**
	 * Records that the service is bound in the registry at the port under
	 * the name.
	 * 
	 * @param name
	 * @param port
	 */
	void recordRegistryBindingEnable(String name, int port);

	/**
	 * Starts a JoinManager that advertises the service as this state
	 * describes.
	 * 
	 * @return the JoinManager
	 * @throws IOException
	 */
	JoinManager startNewJoinManager() throws IOException;

	/**
	 * Records a change of the attributes.
	 * 
	 * @throws IOException
	 */
	void updateAttributes() throws IOException;

	/**
	 * Records a change of the groups.
	 * 
	 * @throws IOException
	 */
	void updateGroups() throws IOException;

	/**
	 * Records a change of the lookup locators.
	 * 
	 * @throws IOException
	 */
	void updateLookupLocators() throws IOException;
}
