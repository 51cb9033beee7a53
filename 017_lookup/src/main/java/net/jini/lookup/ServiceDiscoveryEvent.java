package net.jini.lookup;

import java.util.EventObject;

import net.jini.core.lookup.ServiceItem;

/**
 * A service added to, changed in or removed from a LookupCache: the item
 * before (null when added) and after (null when removed).
 */
public class ServiceDiscoveryEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private ServiceItem preEventItem;
	private ServiceItem postEventItem;

	public ServiceDiscoveryEvent(Object source, ServiceItem preEventItem,
				     ServiceItem postEventItem) {
		super(source);
		this.preEventItem = preEventItem;
		this.postEventItem = postEventItem;
	}

	public ServiceItem getPreEventServiceItem() {
		return preEventItem;
	}

	public ServiceItem getPostEventServiceItem() {
		return postEventItem;
	}
}
