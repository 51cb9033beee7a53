package net.jini.lease;

import java.util.EventListener;

/**
 * Told by a LeaseRenewalManager when it could not renew a lease.
 */
public interface LeaseListener extends EventListener {

	void notify(LeaseRenewalEvent e);
}
