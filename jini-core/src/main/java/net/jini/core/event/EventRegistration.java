package net.jini.core.event;

import java.io.Serializable;

import net.jini.core.lease.Lease;

/**
 * What an event registration returns: the kind of event the listener
 * will get, the source, the lease of the registration and the sequence
 * number at the time of registration.
 */
public class EventRegistration implements Serializable {

	private static final long serialVersionUID = 1L;

	protected long eventID;
	protected Object source;
	protected Lease lease;
	protected long seqNum;

	public EventRegistration(long eventID, Object source, Lease lease,
				 long seqNum) {
		this.eventID = eventID;
		this.source = source;
		this.lease = lease;
		this.seqNum = seqNum;
	}

	public long getID() {
		return eventID;
	}

	public Object getSource() {
		return source;
	}

	public Lease getLease() {
		return lease;
	}

	public long getSequenceNumber() {
		return seqNum;
	}
}
