package net.jini.core.lookup;

import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;

/**
 * A lookup service: services register with it under a lease, clients
 * look them up by template and ask to be told of changes.
 */
public interface ServiceRegistrar extends Remote {

	/** A service that matched the template no longer matches. */
	int TRANSITION_MATCH_NOMATCH = 1 << 0;
	/** A service that did not match the template now matches. */
	int TRANSITION_NOMATCH_MATCH = 1 << 1;
	/** A service that matches the template changed and still matches. */
	int TRANSITION_MATCH_MATCH = 1 << 2;

	/**
	 * Registers a service for the given lease duration. A service with
	 * the same id replaces the one registered before; a null id gets a
	 * new one.
	 */
	ServiceRegistration register(ServiceItem item, long leaseDuration)
		throws RemoteException;

	/** Returns at most maxMatches of the services that match tmpl. */
	ServiceMatches lookup(ServiceTemplate tmpl, int maxMatches)
		throws RemoteException;

	/**
	 * Registers a listener for ServiceEvents on the given transitions of
	 * the services that match tmpl, for the given lease duration.
	 */
	EventRegistration notify(ServiceTemplate tmpl, int transitions,
				 RemoteEventListener listener,
				 MarshalledObject handback, long leaseDuration)
		throws RemoteException;

	/** Returns the groups this lookup service is a member of. */
	String[] getGroups() throws RemoteException;

	/** Returns a locator for unicast discovery of this lookup service. */
	LookupLocator getLocator() throws RemoteException;
}
