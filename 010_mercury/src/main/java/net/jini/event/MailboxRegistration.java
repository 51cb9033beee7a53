package net.jini.event;

import com.sun.jini.proxy.UUID;

import java.io.Serializable;

/**
 * A registration with an event mailbox service: its id, which names it
 * to the service and is the cookie of its lease, and when that lease
 * ends.
 */
public class MailboxRegistration implements Serializable {

    private static final long serialVersionUID = 1L;

    private final UUID id;
    private final long expiration;

    public MailboxRegistration(UUID id, long expiration) {
	this.id = id;
	this.expiration = expiration;
    }

    /** Returns the id of the registration and cookie of its lease. */
    public UUID getID() {
	return id;
    }

    /** Returns when the lease ends, in milliseconds since the epoch. */
    public long getExpiration() {
	return expiration;
    }
}
