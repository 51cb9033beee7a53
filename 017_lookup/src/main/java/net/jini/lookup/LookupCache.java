package net.jini.lookup;

import net.jini.core.lookup.ServiceItem;

/**
 * A cache of the services that match a template, kept current by the
 * lookup services' events; made by ClientLookupManager.createLookupCache.
 */
public interface LookupCache {

	/** Returns one cached service that passes the filter, or null. */
	ServiceItem lookup(ServiceItemFilter filter);

	/** Returns at most maxMatches cached services that pass the filter. */
	ServiceItem[] lookup(ServiceItemFilter filter, int maxMatches);

	void addListener(ServiceDiscoveryListener listener);

	void removeListener(ServiceDiscoveryListener listener);

	/** Drops the service (its proxy) from the cache until it is seen again. */
	void discard(Object serviceReference);

	/** Stops the cache and cancels its event registrations. */
	void terminate();
}
