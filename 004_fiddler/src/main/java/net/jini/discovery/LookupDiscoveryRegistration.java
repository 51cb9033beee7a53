package net.jini.discovery;

import com.sun.jini.proxy.UUID;

import java.io.Serializable;

/**
 * A registration with a lookup discovery service: its id, which names it
 * to the service, the id of its lease, and when that lease ends.
 */
public class LookupDiscoveryRegistration implements Serializable {

    private static final long serialVersionUID = 1L;

    private final UUID id;
    private final long leaseID;
    private final long expiration;

    public LookupDiscoveryRegistration(UUID id, long leaseID, long expiration) {
	this.id = id;
	this.leaseID = leaseID;
	this.expiration = expiration;
    }

    /** Returns the id of the registration. */
    public UUID getID() {
	return id;
    }

    /** Returns the id of the registration's lease. */
    public long getLeaseID() {
	return leaseID;
    }

    /** Returns when the lease ends, in milliseconds since the epoch. */
    public long getExpiration() {
	return expiration;
    }
}
