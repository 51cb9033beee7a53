package net.jini.discovery;

import net.jini.core.lookup.ServiceRegistrar;

/**
 * Something that discovers lookup services and tells its listeners.
 */
public interface DiscoveryManagement {

	/**
	 * Adds a listener; it is told at once of the lookup services already
	 * discovered.
	 */
	void addDiscoveryListener(DiscoveryListener l);

	/** Returns the lookup services discovered and not discarded. */
	ServiceRegistrar[] getRegistrars();

	/**
	 * Drops a lookup service (one that no longer answers, say) and tells
	 * the listeners; it may be discovered again.
	 */
	void discard(ServiceRegistrar reg);

	/** Stops discovery. */
	void terminate();
}
