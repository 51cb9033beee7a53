package net.jini.lease;

import com.sun.jini.proxy.UUID;

import java.io.Serializable;

/**
 * A renewal set of a lease renewal service: its id, which names it to
 * the service and is the cookie of its lease, and when that lease ends.
 */
public class LeaseRenewalSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private final UUID id;
    private final long expiration;

    public LeaseRenewalSet(UUID id, long expiration) {
	this.id = id;
	this.expiration = expiration;
    }

    /** Returns the id of the set and cookie of its lease. */
    public UUID getID() {
	return id;
    }

    /** Returns when the set's lease ends, in milliseconds since the epoch. */
    public long getExpiration() {
	return expiration;
    }
}
