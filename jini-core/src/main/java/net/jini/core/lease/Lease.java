package net.jini.core.lease;

import java.rmi.RemoteException;

/**
 * A lease: a grant of a resource until an expiration time, which the
 * holder renews or cancels.
 */
public interface Lease {

	/** A duration that asks for a lease that never expires. */
	long FOREVER = Long.MAX_VALUE;

	/** A duration that leaves the length of the lease to the grantor. */
	long ANY = -1;

	/** Returns the expiration time, in milliseconds since the epoch. */
	long getExpiration();

	/** Gives the resource up before the lease expires. */
	void cancel() throws UnknownLeaseException, RemoteException;

	/** Asks for the lease to run for the given duration from now. */
	void renew(long duration)
		throws LeaseDeniedException, UnknownLeaseException, RemoteException;
}
