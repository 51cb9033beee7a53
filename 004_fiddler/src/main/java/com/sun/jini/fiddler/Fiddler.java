package com.sun.jini.fiddler;

import com.sun.jini.admin.DestroyAdmin;
import com.sun.jini.admin.StorageLocationAdmin;
import com.sun.jini.mahout.KillVMAdmin;
import com.sun.jini.proxy.ThrowThis;
import com.sun.jini.proxy.UUID;

import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.admin.Administrable;
import net.jini.admin.JoinAdmin;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.LookupDiscoveryRegistration;

/**
 * The remote interface of the lookup discovery service: for each
 * registration, named by its id, it discovers the lookup services of
 * the registration's groups and locators and tells the registration's
 * listener of each one found. A registration's lease is named by the
 * registration's id and the lease id.
 */
public interface Fiddler extends Remote, FiddlerAdmin, JoinAdmin,
    DestroyAdmin, Administrable, StorageLocationAdmin, KillVMAdmin
{
    /** Returns the id of this service. */
    UUID getProxyID() throws RemoteException;

    /**
     * Creates a registration that discovers the lookup services of the
     * given groups and locators, tells the listener of each one with the
     * handback, and is leased for the given duration.
     */
    LookupDiscoveryRegistration register(String[] groups,
	    LookupLocator[] locators, RemoteEventListener listener,
	    MarshalledObject handback, long leaseDuration)
	throws RemoteException;

    /**
     * Returns the lookup services the registration has discovered, each
     * marshalled.
     * @throws ThrowThis if the registration is unknown
     */
    MarshalledObject[] getRegistrars(UUID registrationID)
	throws ThrowThis, RemoteException;

    /** @throws ThrowThis if the registration is unknown */
    String[] getGroups(UUID registrationID) throws ThrowThis, RemoteException;

    /** @throws ThrowThis if the registration is unknown */
    LookupLocator[] getLocators(UUID registrationID)
	throws ThrowThis, RemoteException;

    /** @throws ThrowThis if the registration is unknown */
    void addGroups(UUID registrationID, String[] groups)
	throws ThrowThis, RemoteException;

    /** @throws ThrowThis if the registration is unknown */
    void setGroups(UUID registrationID, String[] groups)
	throws ThrowThis, RemoteException;

    /** @throws ThrowThis if the registration is unknown */
    void removeGroups(UUID registrationID, String[] groups)
	throws ThrowThis, RemoteException;

    /** @throws ThrowThis if the registration is unknown */
    void addLocators(UUID registrationID, LookupLocator[] locators)
	throws ThrowThis, RemoteException;

    /** @throws ThrowThis if the registration is unknown */
    void setLocators(UUID registrationID, LookupLocator[] locators)
	throws ThrowThis, RemoteException;

    /** @throws ThrowThis if the registration is unknown */
    void removeLocators(UUID registrationID, LookupLocator[] locators)
	throws ThrowThis, RemoteException;

    /**
     * Drops a lookup service from those the registration has discovered,
     * so that it may be discovered again.
     * @throws ThrowThis if the registration is unknown
     */
    void discard(UUID registrationID, ServiceRegistrar registrar)
	throws ThrowThis, RemoteException;

    /**
     * Renews the registration's lease for the given duration.
     * @return the duration granted
     */
    long renewLease(UUID registrationID, long leaseID, long duration)
	throws UnknownLeaseException, RemoteException;

    /**
     * Renews the leases of the given registrations, each for the duration
     * at the same index.
     */
    FiddlerRenewResults renewLeases(UUID[] registrationIDs, long[] leaseIDs,
	    long[] durations)
	throws RemoteException;

    /** Cancels the registration's lease, ending the registration. */
    void cancelLease(UUID registrationID, long leaseID)
	throws UnknownLeaseException, RemoteException;

    /**
     * Cancels the leases of the given registrations.
     * @return the exception of each lease not cancelled, in order, or
     *         <code>null</code> if all were cancelled
     */
    Exception[] cancelLeases(UUID[] registrationIDs, long[] leaseIDs)
	throws RemoteException;
}
