/*
 * Stand-in for a lookup service (see LookupService): the lease of a
 * service registration or of an event registration.
 */
package com.sun.jini.lookup.service;

import java.io.Serializable;
import java.rmi.RemoteException;

import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;

/**
 * A lease granted by the lookup service, known there by its id.
 */
public class RegistrarLease implements Lease, Serializable {

	private static final long serialVersionUID = 1L;

	private final RegistrarBackEnd server;
	private final long id;
	private long expiration;

	RegistrarLease(RegistrarBackEnd server, long id, long expiration) {
		this.server = server;
		this.id = id;
		this.expiration = expiration;
	}

	public synchronized long getExpiration() {
		return expiration;
	}

	public void cancel() throws UnknownLeaseException, RemoteException {
		server.cancelLease(id);
	}

	public void renew(long duration)
		throws LeaseDeniedException, UnknownLeaseException, RemoteException {
		long exp = server.renewLease(id, duration);
		synchronized (this) {
			expiration = exp;
		}
	}

	public int hashCode() {
		return (int) id;
	}

	public boolean equals(Object o) {
		return o instanceof RegistrarLease && ((RegistrarLease) o).id == id
			&& ((RegistrarLease) o).server.equals(server);
	}
}
