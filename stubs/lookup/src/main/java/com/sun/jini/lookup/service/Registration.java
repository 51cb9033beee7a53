/*
 * Stand-in for a lookup service (see LookupService): what registering a
 * service returns.
 */
package com.sun.jini.lookup.service;

import java.io.Serializable;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.lease.Lease;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceRegistration;

/**
 * A service registration: its id, its lease, and its attribute calls.
 */
public class Registration implements ServiceRegistration, Serializable {

	private static final long serialVersionUID = 1L;

	private final RegistrarBackEnd server;
	private final ServiceID sid;
	private final Lease lease;

	Registration(RegistrarBackEnd server, ServiceID sid, Lease lease) {
		this.server = server;
		this.sid = sid;
		this.lease = lease;
	}

	public ServiceID getServiceID() {
		return sid;
	}

	public Lease getLease() {
		return lease;
	}

	public void addAttributes(Entry[] attrSets)
		throws UnknownLeaseException, RemoteException {
		server.addAttributes(sid, attrSets);
	}

	public void modifyAttributes(Entry[] attrSetTemplates, Entry[] attrSets)
		throws UnknownLeaseException, RemoteException {
		server.modifyAttributes(sid, attrSetTemplates, attrSets);
	}
}
