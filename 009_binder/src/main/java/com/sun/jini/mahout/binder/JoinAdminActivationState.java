package com.sun.jini.mahout.binder;

import com.sun.jini.lookup.JoinManager;

import java.io.IOException;
import java.io.Serializable;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;

/**
 * The state an activatable {@link RemoteJoinAdminImpl} is created from: the
 * service, its attributes, the groups and locators of the lookup services
 * it joins and, when it is to be bound in a registry, the name and port.
 * 
 */
public class JoinAdminActivationState implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The service that is advertised */
	private Object service;

	/** The attributes it is advertised with */
	private Entry[] attributes;

	/** The groups of the lookup services to join */
	private String[] groups;

	/** The lookup services to join by locator */
	private LookupLocator[] locators;

	/** The registry name, null when not bound in a registry */
	private String name;

	/** The registry port */
	private int port;

	/**
	 * @param service
	 * @param attributes
	 * @param groups
	 * @param locators
	 * @param name
	 *            the name to bind the service under, or null for no
	 *            registry binding
	 * @param port
	 *            the port of the registry
	 */
	public JoinAdminActivationState(Object service, Entry[] attributes,
			String[] groups, LookupLocator[] locators, String name, int port) {
		this.service = service;
		this.attributes = attributes;
		this.groups = groups;
		this.locators = locators;
		this.name = name;
		this.port = port;
	}

	/**
	 * Makes the working state of an activated instance from this one.
	 * 
	 * @return the state
	 */
	JoinAdminState unpackJoinAdminState() {
		TransientJoinAdminState state = new TransientJoinAdminState(service,
				attributes) {
			public JoinManager startNewJoinManager() throws IOException {
				return new JoinManager(service, attributes, groups, locators,
						null, null);
			}
		};
		if (name != null)
			state.recordRegistryBindingEnable(name, port);
		return state;
	}
}
