package net.jini.core.lookup;

import java.io.Serializable;

import net.jini.core.entry.Entry;

/**
 * A service as a lookup service keeps it: its id, its proxy and its
 * attribute sets.
 */
public class ServiceItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The id of the service, or null when a new one is to be assigned. */
	public ServiceID serviceID;
	/** The service's proxy. */
	public Object service;
	/** The attribute sets of the service. */
	public Entry[] attributeSets;

	public ServiceItem(ServiceID serviceID, Object service,
			   Entry[] attrSets) {
		this.serviceID = serviceID;
		this.service = service;
		this.attributeSets = attrSets;
	}

	/** Items of one service (the same serviceID) are equal. */
	public boolean equals(Object o) {
		if (o == this)
			return true;
		return o instanceof ServiceItem && serviceID != null
			&& serviceID.equals(((ServiceItem) o).serviceID);
	}

	public int hashCode() {
		return serviceID == null ? super.hashCode() : serviceID.hashCode();
	}
}
