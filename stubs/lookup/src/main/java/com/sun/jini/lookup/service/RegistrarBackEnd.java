/*
 * Stand-in for a lookup service (see LookupService): the remote calls
 * behind its leases and service registrations.
 */
package com.sun.jini.lookup.service;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.lookup.ServiceID;

/**
 * The calls RegistrarLease and Registration make on the lookup service.
 */
public interface RegistrarBackEnd extends Remote {

	/** Renews a lease; returns its new expiration. */
	long renewLease(long leaseID, long duration)
		throws LeaseDeniedException, UnknownLeaseException, RemoteException;

	void cancelLease(long leaseID)
		throws UnknownLeaseException, RemoteException;

	void addAttributes(ServiceID sid, Entry[] attrSets)
		throws UnknownLeaseException, RemoteException;

	void modifyAttributes(ServiceID sid, Entry[] attrSetTemplates,
			      Entry[] attrSets)
		throws UnknownLeaseException, RemoteException;
}
