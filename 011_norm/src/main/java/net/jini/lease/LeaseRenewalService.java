package net.jini.lease;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A service that renews leases on behalf of their holders.
 */
public interface LeaseRenewalService extends Remote {

    /**
     * Creates a renewal set, itself leased for the given duration.
     */
    LeaseRenewalSet createLeaseRenewalSet(long leaseDuration)
	throws RemoteException;
}
