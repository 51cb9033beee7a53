package net.jini.lease;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Vector;

import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;

/**
 * Renews leases for their holder until a desired expiration. A lease is
 * renewed when half of the time it had left at its last renewal is gone.
 * When a lease cannot be renewed (the grantor refuses, no longer knows
 * it, or cannot be reached before it expires) it is dropped and its
 * LeaseListener, if any, is told.
 */
public class LeaseRenewalManager {

	/** Wait before trying again after a failure that may pass, in ms. */
	private static final long RETRY = 1000;

	/** The managed leases, one Managed each. */
	private final Vector leases = new Vector();

	/** The renewal thread, null when there is nothing to renew. */
	private Thread thread;

	/** A managed lease. */
	private static class Managed {
		final Lease lease;
		final long desired;
		final LeaseListener listener;
		long renewAt;

		Managed(Lease lease, long desired, LeaseListener listener) {
			this.lease = lease;
			this.desired = desired;
			this.listener = listener;
		}
	}

	public LeaseRenewalManager() {
	}

	/**
	 * Renews the lease until desiredExpiration (Lease.FOREVER: until it
	 * is removed or cancelled). A lease managed already is managed anew.
	 */
	public synchronized void renewUntil(Lease lease, long desiredExpiration,
					    LeaseListener listener) {
		drop(lease);
		Managed m = new Managed(lease, desiredExpiration, listener);
		m.renewAt = renewTime(System.currentTimeMillis(),
				      lease.getExpiration());
		leases.addElement(m);
		if (thread == null) {
			thread = new Thread("LeaseRenewalManager") {
				public void run() {
					renewLoop();
				}
			};
			thread.setDaemon(true);
			thread.start();
		}
		notifyAll();
	}

	/** Stops renewing the lease and cancels it. */
	public void cancel(Lease lease)
		throws UnknownLeaseException, RemoteException {
		synchronized (this) {
			drop(lease);
		}
		lease.cancel();
	}

	/** Stops managing the lease, if it is managed. */
	private void drop(Lease lease) {
		for (int i = 0; i < leases.size(); i++) {
			if (((Managed) leases.elementAt(i)).lease.equals(lease)) {
				leases.removeElementAt(i);
				return;
			}
		}
	}

	private static long renewTime(long now, long expiration) {
		return now + (expiration - now) / 2;
	}

	private void renewLoop() {
		while (true) {
			Managed due = null;
			synchronized (this) {
				if (leases.isEmpty()) {
					thread = null;
					return;
				}
				long now = System.currentTimeMillis();
				for (int i = 0; i < leases.size(); i++) {
					Managed m = (Managed) leases.elementAt(i);
					if (due == null || m.renewAt < due.renewAt)
						due = m;
				}
				if (due.renewAt > now) {
					try {
						wait(due.renewAt - now);
					} catch (InterruptedException e) {
						thread = null;
						return;
					}
					continue;
				}
			}
			renew(due);
		}
	}

	/** Renews one lease that is due, or drops it and tells its listener. */
	private void renew(Managed m) {
		long expiration = m.lease.getExpiration();
		long now = System.currentTimeMillis();
		if (m.desired != Lease.FOREVER && expiration >= m.desired) {
			synchronized (this) {
				leases.removeElement(m);
			}
			return;
		}
		Throwable failure = null;
		long next = 0;
		try {
			m.lease.renew(m.desired == Lease.FOREVER ?
				      Lease.FOREVER : m.desired - now);
			next = renewTime(System.currentTimeMillis(),
					 m.lease.getExpiration());
		} catch (LeaseDeniedException e) {
			failure = e;
		} catch (UnknownLeaseException e) {
			failure = e;
		} catch (NoSuchObjectException e) {
			failure = e;
		} catch (RemoteException e) {
			// may pass: try again while the lease lasts
			next = System.currentTimeMillis() + RETRY;
			if (next >= expiration)
				failure = e;
		} catch (RuntimeException e) {
			failure = e;
		}
		synchronized (this) {
			if (!leases.contains(m))
				return;
			if (failure != null)
				leases.removeElement(m);
			else
				m.renewAt = next;
		}
		if (failure != null && m.listener != null)
			m.listener.notify(new LeaseRenewalEvent(this, m.lease, failure));
	}
}
