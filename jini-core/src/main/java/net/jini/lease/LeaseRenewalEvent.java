package net.jini.lease;

import java.util.EventObject;

import net.jini.core.lease.Lease;

/**
 * A lease that a LeaseRenewalManager could not renew, and the exception
 * that the last renewal ended with.
 */
public class LeaseRenewalEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private transient Lease lease;
	private Throwable ex;

	public LeaseRenewalEvent(LeaseRenewalManager source, Lease lease,
				 Throwable ex) {
		super(source);
		this.lease = lease;
		this.ex = ex;
	}

	public Lease getLease() {
		return lease;
	}

	public Throwable getException() {
		return ex;
	}
}
