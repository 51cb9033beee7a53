package com.sun.jini.mahout.binder;

import com.sun.jini.lookup.JoinManager;

import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.activation.Activatable;
import java.rmi.activation.ActivationDesc;
import java.rmi.activation.ActivationException;
import java.rmi.activation.ActivationGroup;
import java.rmi.activation.ActivationGroupID;
import java.rmi.activation.ActivationID;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;

/**
 * Remote implementation of the {@link DirectoryAdmin}, {@link RefHolder}, and
 * {@link LocalActivatableObjectTable.Findable} interfaces.
 * 
 */
public class RemoteJoinAdminImpl implements DirectoryAdmin, RefHolder,
LocalActivatableObjectTable.Findable {

	/** Handles the JoinManager that manages advertising the service */
	private JoinManager mgr; // if null, then not running

	/** Keeps the record of state changes and all the important parts of state */
	private JoinAdminState state;

	/** The activation id for this instance, null when not activatable */
	private ActivationID actID;

	/**
	 * Set up handling of DNS style name bindings in the RMI registry.
	 */
	private RegistryHandler handler;

	/** Cached class object for this class */
	static Class remoteJoinAdminImplClass;

	/**
	 * Constructor. Exports the Impl and keeps the service and its attributes
	 * in a transient state object.
	 * 
	 * @param service
	 * @param servAttrs
	 * @throws RemoteException
	 */
	public RemoteJoinAdminImpl(Object service, Entry[] servAttrs)
			throws RemoteException {
		super();
		// Exporting on an anonymous port makes this object reachable for remote calls; the
		// JoinManager is started here, with no groups or locators until they are added.
		UnicastRemoteObject.exportObject(this);

		// create a state object
		state = new TransientJoinAdminState(service, servAttrs);
		try {
			mgr = state.startNewJoinManager();
		} catch (IOException e) {
			throw new RemoteException("Could not start JoinManager", e);
		}
	}

	/**
	 * Activation constructor. Exports the Impl, restores the persisted state,
	 * registers the Impl with the local activation table and advertises the
	 * service.
	 * 
	 * @param actID
	 *            the activation ID for this instance
	 * @param state
	 *            the marshalled activation state
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	public RemoteJoinAdminImpl(ActivationID actID, MarshalledObject state)
			throws IOException, ClassNotFoundException {
		super();
		// Set before restoreState so a failed restore can report the ID through corruptedState,
		// and so destroy() knows to leave this instance exported.
		this.actID = actID;

		// Port 0 lets the RMI runtime choose any free port for this activatable object.
		Activatable.exportObject(this, actID, 0);
		try {
			// Both unpacking failures are logged with the activation and group IDs, then rethrown
			// unchanged so the activation attempt itself fails.
			restoreState(state);
		} catch (IOException e) {
			corruptedState("Binder can't unpack persistent state", e);
			throw e;
		} catch (ClassNotFoundException e) {
			corruptedState("Binder can't unpack persistent state", e);
			throw e;
		}
		// register the stub of this Impl as the key for the Impl itself
		LocalActivatableObjectTable.register(
				(LocalActivatableObjectTable.Findable) RemoteObject
						.toStub(this), this);
		// Comes last because the JoinManager and the registry binding are both built from the
		// restored state.
		advertise();
	}

	/**
	 * Does nothing; the work is done in the activation constructor.
	 */
	public void activate() {
		// the work is done in the constructor
	}

	/**
	 * Add to the current attribute set of entries for the service
	 * 
	 * @see DirectoryAdmin#addLookupAttributes(net.jini.core.entry.Entry[])
	 * 
	 */
	public void addLookupAttributes(Entry[] servAttrs) {
		// The JoinManager is changed first and the state records it after; if logging fails the
		// new attributes stay live but unrecorded, and the caller gets a RuntimeException with no
		// cause attached.
		mgr.addAttributes(servAttrs, true);
		try {
			state.updateAttributes();
		} catch (IOException e) {
			throw new RuntimeException("Could not log change");
		}
	}

	/**
	 * Add new groups to the JoinManager
	 * 
	 * @see DirectoryAdmin#addLookupGroups(java.lang.String[])
	 * 
	 */
	public void addLookupGroups(String[] groups) {
		try {
			// If the JoinManager rejects the change, the state is never asked to record it.
			mgr.addGroups(groups);
		} catch (IOException e) {
			throw new RuntimeException("Could not change groups");
		}
		try {
			state.updateGroups();
		} catch (IOException e) {
			throw new RuntimeException("Could not log change");
		}

	}

	/**
	 * Add new locators to the set of new lookup locators to the JoinManager.
	 * 
	 * @see DirectoryAdmin#addLookupLocators(net.jini.core.discovery.LookupLocator[])
	 * 
	 */
	public void addLookupLocators(LookupLocator[] lookups) {
		mgr.addLocators(lookups);
		try {
			state.updateLookupLocators();
		} catch (IOException e) {
			throw new RuntimeException("Could not log change");
		}
	}

	/**
	 * Advertise this as a service. Starts a JoinManager if none is running
	 * and, if registry binding is enabled, binds in the registry.
	 * 
	 * @throws IOException
	 */
	protected void advertise() throws IOException {
		// Guards against a second JoinManager when advertise() runs again; the registry binding
		// below is redone on every call.
		if (mgr == null) {
			mgr = state.startNewJoinManager();
		}
		// The check must come first: getName() and getPort() on the transient state throw
		// IllegalStateException while binding is disabled.
		if (state.isRegistryBindingEnabled()) {
			handler = new RegistryHandler(this, state.getName(), state.getPort());
			handler.register();
		}
	}

	/**
	 * Loads a class by name, converting a ClassNotFoundException into a
	 * NoClassDefFoundError.
	 * 
	 * @param className
	 * @return the loaded class
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Reports a corrupted state together with the activation and group IDs.
	 * 
	 * @param message
	 * @param e
	 */
	protected void corruptedState(String message, Exception e) {
		// currentGroupID() returns null when no activation group is active in this VM, so "null"
		// can appear in the report.
		reportError(message + " ActivationID:" + actID + " Group ID:"
				+ ActivationGroup.currentGroupID(), e);
	}

	/**
	 * Registers an activation descriptor for a new activatable instance of
	 * this class and returns its stub.
	 * 
	 * @param state
	 *            the object containing all state for the server implementation
	 * @param path
	 *            the code location for the activation descriptor
	 * @param groupid
	 *            the activation group to use
	 * @throws RemoteException
	 * @throws ActivationException
	 * @throws IOException
	 */
	static LocalActivatableObjectTable.Findable createActivatable(
			JoinAdminActivationState state, String path, ActivationGroupID groupid)
			throws RemoteException, ActivationException, IOException {

		// Only registers the descriptor; no instance is created until the first call through the
		// returned stub. The restart flag true asks the activation system to reactivate the object
		// when its group restarts.
		LocalActivatableObjectTable.Findable impl = (LocalActivatableObjectTable.Findable) Activatable
				.register(new ActivationDesc(groupid, (remoteJoinAdminImplClass != null ? remoteJoinAdminImplClass : (remoteJoinAdminImplClass = loadClass("com.sun.jini.mahout.binder.RemoteJoinAdminImpl"))).getName(), path,
						new MarshalledObject(state), true));
		return impl;
	}

	/**
	 * Stops advertising, unbinds from the registry, destroys the state and,
	 * if not activatable, unexports this object.
	 * 
	 * @see net.jini.admin.Administrable#destroy()
	 */
	public void destroy() {
		// Advertising stops and the registry name is unbound before the state is destroyed; either
		// step is skipped when it was never started.
		if (mgr != null)
			mgr.terminate();
		// must unbind
		if (handler != null)
			handler.unregister();

		state.destroy();
		// Only non-activatable instances are unexported. Passing true forces it even with calls in
		// progress, and an object already unexported is ignored.
		if (actID == null) {
			try {
				UnicastRemoteObject.unexportObject(this, true);
			} catch (NoSuchObjectException e) {
				// already unexported
			}
		}
	}

	/**
	 * Records the registry binding and binds this object in the RMI registry
	 * under the given name and port.
	 * 
	 * @see com.sun.jini.mahout.RegistryAdmin#enableRegistryBinding(java.lang.String,
	 *      int)
	 * 
	 */
	public void enableRegistryBinding(String name, int port) throws IOException {
		// The state records name and port first (the transient state throws if binding is already
		// enabled), and the handler then reads them back from the state.
		state.recordRegistryBindingEnable(name, port);
		handler = new RegistryHandler(this, state.getName(), state.getPort());
		handler.register();
	}

	/**
	 * Get the current attributes for the service.
	 * 
	 * @see DirectoryAdmin#getLookupAttributes()
	 * 
	 */
	public Entry[] getLookupAttributes() {
		// Reads the JoinManager's current view, not the state's copy.
		return mgr.getAttributes();
	}

	/**
	 * Get the list of groups that the JoinManager is using.
	 * 
	 * @see DirectoryAdmin#getLookupGroups()
	 * 
	 */
	public String[] getLookupGroups() {
		return mgr.getGroups();
	}

	/**
	 * Get the list of locators that the JoinManager is using.
	 * 
	 * @see DirectoryAdmin#getLookupLocators()
	 * 
	 */
	public LookupLocator[] getLookupLocators() {
		return mgr.getLocators();
	}

	/**
	 * Modify the current attribute set of entries through the JoinManager.
	 * 
	 * @see DirectoryAdmin#modifyLookupAttributes(net.jini.core.entry.Entry[],
	 *      net.jini.core.entry.Entry[])
	 * 
	 */
	public void modifyLookupAttributes(Entry[] attrSets0,
			Entry[] attrSets1) {
		mgr.modifyAttributes(attrSets0, attrSets1, true);
		try {
			state.updateAttributes();
		} catch (IOException e) {
			throw new RuntimeException("Could not log change");
		}
	}

	/**
	 * Get the service object held in the state.
	 * 
	 * @return the service object
	 * 
	 */
	public Object proxy() {
		// Returns the service object kept in the state, not a stub for this admin object.
		return state.getService();
	}

	/**
	 * Remove groups from the list of group to advertise to the JoinManager.
	 * 
	 * @see DirectoryAdmin#removeLookupGroups(java.lang.String[])
	 * 
	 */
	public void removeLookupGroups(String[] groups) {
		try {
			mgr.removeGroups(groups);
		} catch (IOException e) {
			throw new RuntimeException("Could not change groups");
		}
		try {
			state.updateGroups();
		} catch (IOException e) {
			throw new RuntimeException("Could not log change");
		}

	}

	/**
	 * Remove locators from the set of new lookup locators to the JoinManager.
	 * 
	 * @see DirectoryAdmin#removeLookupLocators(net.jini.core.discovery.LookupLocator[])
	 * 
	 */
	public void removeLookupLocators(LookupLocator[] lookups) {
		mgr.removeLocators(lookups);
		try {
			state.updateLookupLocators();
		} catch (IOException e) {
			throw new RuntimeException("Could not log change");
		}
	}

	/**
	 * Reports errors to System.err and any thrown exception to System.err as
	 * well
	 * 
	 * @param message
	 *            The String to leave on a line of its own from the exception
	 * @param e
	 *            (optional) the exception that has the stack trace printed out
	 *            to System.err after the message has been printed
	 */
	private void reportError(String message, Exception e) {
		System.err.println("binder:" + message);
		if (e != null) {
			e.printStackTrace();
		}
	}

	/**
	 * Restores the state from the marshalled activation state.
	 * 
	 * @param object
	 *            the marshalled JoinAdminActivationState
	 */
	protected void restoreState(MarshalledObject object) throws IOException,
	ClassNotFoundException {
		// A marshalled object that is not a JoinAdminActivationState fails here with a
		// ClassCastException.
		JoinAdminActivationState acstate = (JoinAdminActivationState) object.get();
		state = acstate.unpackJoinAdminState();
	}

	/**
	 * Set the current set of groups to advertise with the JoinManager
	 * 
	 * @see DirectoryAdmin#setLookupGroups(java.lang.String[])
	 * 
	 */
	public void setLookupGroups(String[] groups) {
		try {
			mgr.setGroups(groups);
		} catch (IOException e) {
			throw new RuntimeException("Could not change groups");
		}
		try {
			state.updateGroups();
		} catch (IOException e) {
			throw new RuntimeException("Could not log change");
		}
	}

	/**
	 * Set the new lookup locators for the JoinManager.
	 * 
	 * @see DirectoryAdmin#setLookupLocators(net.jini.core.discovery.LookupLocator[])
	 * 
	 */
	public void setLookupLocators(LookupLocator[] lookups) {
		mgr.setLocators(lookups);
		try {
			state.updateLookupLocators();
		} catch (IOException e) {
			throw new RuntimeException("Could not log change");
		}
	}

}
