package net.jini.lease;

import java.util.EventObject;

import net.jini.core.lease.Lease;

/**
 * A lease that a LeaseRenewalManager could not renew: the lease, the
 * expiration it had, and the exception that the renewal ended with
 * (null when the lease expired before it could be renewed).
 */
public class LeaseRenewalEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private transient Lease lease;
	private long expiration;
	private Throwable ex;

	public LeaseRenewalEvent(LeaseRenewalManager source, Lease lease,
				 long expiration, Throwable ex) {
		super(source);
		this.lease = lease;
		this.expiration = expiration;
		this.ex = ex;
	}

	public Lease getLease() {
		return lease;
	}

	public long getExpiration() {
		return expiration;
	}

	public Throwable getException() {
		return ex;
	}
}
