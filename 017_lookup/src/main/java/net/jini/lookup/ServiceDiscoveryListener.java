package net.jini.lookup;

import java.util.EventListener;

/**
 * Told when a LookupCache gains, changes or loses a service.
 */
public interface ServiceDiscoveryListener extends EventListener {

	void serviceAdded(ServiceDiscoveryEvent event);

	void serviceChanged(ServiceDiscoveryEvent event);

	void serviceRemoved(ServiceDiscoveryEvent event);
}
