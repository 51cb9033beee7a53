package com.sun.jini.norm;

import com.sun.jini.admin.DestroyAdmin;
import com.sun.jini.lease.landlord.Landlord;
import com.sun.jini.mahout.KillVMAdmin;
import com.sun.jini.proxy.ThrowThis;
import com.sun.jini.proxy.UUID;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import net.jini.admin.Administrable;
import net.jini.admin.JoinAdmin;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.lease.LeaseRenewalService;

/**
 * The remote interface of the lease renewal service: each renewal set,
 * named by its id, holds leases that the service renews for the time
 * asked. The sets' own leases are named by the same ids.
 */
public interface NormServer extends LeaseRenewalService, Landlord, NormAdmin,
    JoinAdmin, DestroyAdmin, Administrable, KillVMAdmin
{
    /**
     * Adds a lease to the set, to be renewed until the given duration
     * from now has passed.
     * @throws ThrowThis if the set is unknown
     */
    void renewFor(UUID id, Lease leaseToRenew, long membershipDuration)
	throws ThrowThis, RemoteException;

    /**
     * Takes a lease out of the set.
     * @return the lease as the set holds it, or <code>null</code> if the
     *         set does not hold it
     * @throws ThrowThis if the set is unknown
     */
    Lease remove(UUID id, Lease leaseToRemove)
	throws ThrowThis, RemoteException;

    /**
     * Has the listener told, the given time before the set's lease ends,
     * that it is about to end.
     * @throws ThrowThis if the set is unknown
     */
    EventRegistration setExpirationWarningListener(UUID id,
	    RemoteEventListener listener, long minWarning,
	    MarshalledObject handback)
	throws ThrowThis, RemoteException;

    /**
     * Has the listener told of each lease of the set that could not be
     * renewed.
     * @throws ThrowThis if the set is unknown
     */
    EventRegistration setRenewalFailureListener(UUID id,
	    RemoteEventListener listener, MarshalledObject handback)
	throws ThrowThis, RemoteException;
}
