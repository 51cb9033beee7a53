package com.sun.jini.outrigger;

import com.sun.jini.lease.landlord.Landlord;

import java.io.Serializable;
import java.rmi.RemoteException;

import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;

/**
 * The lease the space hands out for an entry or a notify registration,
 * named by its id; renew and cancel go to the space.
 **/

class SpaceLease implements Lease, Serializable {
    private static final long serialVersionUID = 1L;

    private final Landlord landlord;
    private final Long cookie;
    private long expiration;

    SpaceLease(Landlord landlord, long id, long expiration) {
	this.landlord = landlord;
	this.cookie = new Long(id);
	this.expiration = expiration;
    }

    public long getExpiration() {
	return expiration;
    }

    public void cancel() throws UnknownLeaseException, RemoteException {
	landlord.cancel(cookie);
    }

    public void renew(long duration)
	throws LeaseDeniedException, UnknownLeaseException, RemoteException
    {
	long now = System.currentTimeMillis();
	expiration = BasicSpace.expiration(now, landlord.renew(cookie, duration));
    }
}
