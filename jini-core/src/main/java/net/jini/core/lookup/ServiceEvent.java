package net.jini.core.lookup;

import java.rmi.MarshalledObject;

import net.jini.core.event.RemoteEvent;

/**
 * The event a lookup service sends when a service passes one of the
 * transitions a notify registration asked for. The item is the service
 * after the change, or null when it no longer matches.
 */
public class ServiceEvent extends RemoteEvent {

	private static final long serialVersionUID = 1L;

	protected ServiceID serviceID;
	protected int transition;
	protected ServiceItem item;

	public ServiceEvent(Object source, long eventID, long seqNum,
			    MarshalledObject handback, ServiceID serviceID,
			    int transition, ServiceItem item) {
		super(source, eventID, seqNum, handback);
		this.serviceID = serviceID;
		this.transition = transition;
		this.item = item;
	}

	public ServiceID getServiceID() {
		return serviceID;
	}

	/** One of the ServiceRegistrar.TRANSITION_* values. */
	public int getTransition() {
		return transition;
	}

	public ServiceItem getServiceItem() {
		return item;
	}
}
