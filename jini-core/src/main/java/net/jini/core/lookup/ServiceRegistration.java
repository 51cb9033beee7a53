package net.jini.core.lookup;

import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.lease.Lease;
import net.jini.core.lease.UnknownLeaseException;

/**
 * What registering a service returns: its id, the lease of the
 * registration, and the means to change its attribute sets.
 */
public interface ServiceRegistration {

	ServiceID getServiceID();

	Lease getLease();

	/** Adds attribute sets to the service. */
	void addAttributes(Entry[] attrSets)
		throws UnknownLeaseException, RemoteException;

	/**
	 * Changes the service's attribute sets that match each template:
	 * non-null fields of attrSets[i] replace the fields of the sets that
	 * match attrSetTemplates[i]; a null attrSets[i] deletes them.
	 */
	void modifyAttributes(Entry[] attrSetTemplates, Entry[] attrSets)
		throws UnknownLeaseException, RemoteException;
}
