package com.sun.jini.lease.landlord;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.LeaseMapException;
import net.jini.core.lease.UnknownLeaseException;

/**
 * The remote side of a service's leases: each lease is named by the
 * cookie the service gave it.
 */
public interface Landlord extends Remote {

    /**
     * Renews the lease of the given cookie for the given duration.
     * @return the duration granted, in milliseconds
     */
    long renew(Object cookie, long duration)
	throws LeaseDeniedException, UnknownLeaseException, RemoteException;

    /**
     * Cancels the lease of the given cookie.
     */
    void cancel(Object cookie) throws UnknownLeaseException, RemoteException;

    /**
     * Renews the leases of the given cookies, each for the duration at
     * the same index.
     */
    RenewResults renewAll(Object[] cookies, long[] durations)
	throws RemoteException;

    /**
     * Cancels the leases of the given cookies.
     * @throws LeaseMapException if some of them could not be cancelled
     */
    void cancelAll(Object[] cookies)
	throws LeaseMapException, RemoteException;

    /**
     * The outcome of <code>renewAll</code>: the duration granted to each
     * lease, in order, and the exceptions of those that were not renewed.
     */
    public static class RenewResults implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The duration granted to each lease, in the order asked;
	 * <code>-1</code> where the lease was not renewed.
	 */
	public long[] granted;

	/**
	 * The exception of each lease not renewed, in order;
	 * <code>null</code> when every lease was renewed.
	 */
	public Exception[] denied;

	/**
	 * Creates the outcome of a <code>renewAll</code>.
	 */
	public RenewResults(long[] granted, Exception[] denied) {
	    this.granted = granted;
	    this.denied = denied;
	}
    }
}
