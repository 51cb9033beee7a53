package com.sun.jini.mercury;

import com.sun.jini.admin.DestroyAdmin;
import com.sun.jini.admin.StorageLocationAdmin;
import com.sun.jini.lease.landlord.Landlord;
import com.sun.jini.mahout.KillVMAdmin;
import com.sun.jini.proxy.ThrowThis;
import com.sun.jini.proxy.UUID;

import java.rmi.RemoteException;

import net.jini.admin.Administrable;
import net.jini.admin.JoinAdmin;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.event.MailboxRegistration;

/**
 * The remote interface of the event mailbox service: it keeps the
 * events sent for each registration and delivers them to the listener
 * the registration enables. The leases of the registrations are named
 * by the registrations' ids.
 */
public interface MailboxBackEnd extends Landlord, JoinAdmin, DestroyAdmin,
    Administrable, StorageLocationAdmin, KillVMAdmin
{
    /**
     * Returns the id of this service.
     */
    UUID getProxyID() throws RemoteException;

    /**
     * Creates a registration, leased for the given duration.
     */
    MailboxRegistration register(long leaseDuration) throws RemoteException;

    /**
     * Delivers the events stored for the registration, and from then on
     * each event as it comes, to the given listener.
     * @throws ThrowThis if the registration is unknown
     */
    void enableDelivery(UUID registrationID, RemoteEventListener target)
	throws ThrowThis, RemoteException;

    /**
     * Stops delivering the registration's events; they are stored again.
     * @throws ThrowThis if the registration is unknown
     */
    void disableDelivery(UUID registrationID) throws ThrowThis, RemoteException;

    /**
     * Takes an event sent for the registration.
     * @throws ThrowThis if the registration is unknown
     */
    void notify(UUID registrationID, RemoteEvent theEvent)
	throws ThrowThis, UnknownEventException, RemoteException;
}
