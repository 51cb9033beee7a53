/*
 * Keeps in-memory join-admin state: the service and attributes given at construction, a registry
 * binding name and port that can be recorded once, and lazily created discovery and join managers.
 * startNewLookupDiscoveryManager must run before startNewJoinManager, and each returns its cached
 * manager on later calls. The update methods do nothing, destroy only returns true, and no service
 * ID is kept.
 */
package com.sun.jini.mahout.binder;

import java.io.IOException;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lease.LeaseRenewalManager;
import net.jini.lookup.JoinManager;
import net.jini.lookup.ServiceIDListener;

/**
 * Transient information about the state to expose to this service's <code>JoinAdmin</code>.
 * 
 */
class TransientJoinAdminState implements JoinAdminState {

	/**
	 * Service and attributes are handed unchanged to the JoinManager when it is first created.
	 */
	private Object service;
	private Entry[] attributes;
	private JoinManager mgr;
	private LookupDiscoveryManager ldm;

	/**
	 * Stays false until recordRegistryBindingEnable runs and is never reset here; it gates getName
	 * and getPort.
	 */
	private boolean registryEnabled = false;
	private int port;
	private String name;
	
	/**
	 * Construct a <code>TransientJoinAdminState</code>
	 * 
	 * @param service to be reported via this <code>JoinAdmin</code>
	 * @param attributes to be reported via this <code>JoinAdmin</code>
	 * 
	 */
	TransientJoinAdminState(final Object service, final Entry[] attributes) {
		this.service = service;
		this.attributes = attributes;
	}
	
	/**
	 * @see JoinAdminState#destroy()
	 */
	public boolean destroy() {
		return true;
	}
	
	/**
	 * @see JoinAdminState#getName()
	 */
	public String getName() {
		// Throws until a binding is recorded, so the unset null name and zero port are never
		// handed out.
		if (!isRegistryBindingEnabled()) {
			throw new IllegalStateException("Registry binding not enabled");
		}
		return this.name;
	}
	
	/**
	 * @see JoinAdminState#getPort()
	 */
	public int getPort() {
		if (!isRegistryBindingEnabled()) {
			throw new IllegalStateException("Registry binding not enabled");
		}
		return this.port;
	}

	/**
	 * @see JoinAdminState#getService()
	 */
	public Object getService() {
		return this.service;
	}

	/**
	 * @see JoinAdminState#getServiceID()
	 */
	public ServiceID getServiceID() {
		// no-op
		return null;
	}

	/**
	 * @see JoinAdminState#isRegistryBindingEnabled()
	 */
	public boolean isRegistryBindingEnabled() {
		return this.registryEnabled;
	}

	/**
	 * @see JoinAdminState#recordRegistryBindingEnable(String, int)
	 */
	public void recordRegistryBindingEnable(final String name, final int port) {
		// A second call throws, so the name and port can be recorded only once.
		if (isRegistryBindingEnabled()) {
		    throw new IllegalStateException("Registry binding already enabled");
		}
        this.registryEnabled = true;
        this.port = port;
        this.name = name;
	}

	/**
	 * @see JoinAdminState#updateAttributes()
	 */
	public void updateAttributes() {
		// no-op
	}
 
	/**
	 * @see JoinAdminState#updateGroups()
	 */
	public void updateGroups() {
		// no-op
	}
	
	/**
	 * @see JoinAdminState#updateLookupLocators()
	 */
	public void updateLookupLocators() {
		// no-op
	}

	/**
	 * @see JoinAdminState#startNewJoinManager()
	 */
	public JoinManager startNewJoinManager() throws IOException {
		// The JoinManager uses the lookup discovery manager for discovery, so it cannot be built
		// first.
		if (this.ldm == null) {
		    throw new IllegalStateException
			("JoinAdmin:Called startNewJoinManager before startNewLookupDiscoveryManager");
		}
		// Later calls return the existing manager instead of joining again.
		if (this.mgr == null) {
            // No ServiceIDListener is passed, so an assigned service ID is never captured and
            // getServiceID stays null.
            this.mgr  = new JoinManager(service, attributes, (ServiceIDListener)null, (DiscoveryManagement)this.ldm, (LeaseRenewalManager)null);
		}
		return this.mgr;
	}
	
	/**
	 * @see JoinAdminState#startNewLookupDiscoveryManager()
	 */
	public LookupDiscoveryManager startNewLookupDiscoveryManager() throws IOException {
		if (this.ldm == null) {
			try {
				// With no groups and an empty locator array, discovery starts out finding no
				// lookup services.
				this.ldm = new LookupDiscoveryManager(DiscoveryGroupManagement.NO_GROUPS, new LookupLocator[0], null);
			} catch (IOException ioe) {
				// The original stack trace goes only to standard error; the caller gets a new
				// IOException carrying just the message.
				System.err.println("JoinAdmin:Problem starting discovery");
				ioe.printStackTrace();
				throw new IOException("JoinAdmin: Problem starting discovery:" 
						    + ioe.getLocalizedMessage());			
			}
		}
		return this.ldm;
	}

}
