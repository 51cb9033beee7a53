package net.jini.core.event;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.rmi.MarshalledObject;
import java.util.EventObject;

/**
 * An event sent to a remote listener: the source, the kind of event
 * (its id), the sequence number of this event among those of that kind,
 * and the handback object given when the listener was registered.
 */
public class RemoteEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/** The source, kept here because EventObject does not serialize it. */
	private Object src;
	private long eventID;
	private long seqNum;
	private MarshalledObject handback;

	public RemoteEvent(Object source, long eventID, long seqNum,
			   MarshalledObject handback) {
		super(source);
		this.src = source;
		this.eventID = eventID;
		this.seqNum = seqNum;
		this.handback = handback;
	}

	/** Returns the kind of this event. */
	public long getID() {
		return eventID;
	}

	/** Returns the sequence number of this event. */
	public long getSequenceNumber() {
		return seqNum;
	}

	/** Returns the handback object given at registration, or null. */
	public MarshalledObject getRegistrationObject() {
		return handback;
	}

	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		source = src;
	}
}
