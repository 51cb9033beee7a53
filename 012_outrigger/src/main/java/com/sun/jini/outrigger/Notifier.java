package com.sun.jini.outrigger;

import COM.zenvenix.NoTransactionInProgressException;

import com.sun.jini.collection.FastList;
import com.sun.jini.constants.TimeConstants;
import com.sun.jini.lease.landlord.LeasedResource;
import com.sun.jini.thread.RetryTask;
import com.sun.jini.thread.TaskManager;

import java.io.PrintWriter;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lease.UnknownLeaseException;

/**
 * The notifier thread is responsible for driving notification
 * requests.<p>
 *
 * Matching notifications are queued as tasks on a TaskManager, and
 * each task is retried until it succeeds or gives up.<p>
 */

class Notifier extends Thread implements TimeConstants {
	//Match new entries against templates
    private FastList possibles;

    //Send exceptions & notifications
    private TaskManager pending;

    //The space for which we're notifying
    private BasicSpace space;

    ///////////////////////////
    // These should be tuned eventually
    ///////////////////////////

    private static final long PAUSE_TIME = 5000L;
    private static final int MAX_ATTEMPTS = 10;

    ///////////////////////////
    // Useful for debugging
    ///////////////////////////

    private static final PrintWriter dbgNotify =
	                         BasicSpace.debug.getWriter("notify");

    /**
     * Try for a day.
     */
    private static final long MAX_TIME = 86400000L;

    // Retry delays, turned into running totals below
    private static final long[] delays = {1000L, 5000L, 10000L, 60000L, 60000L};

    static {
	// Turns the step delays into cumulative offsets: {1000, 5000, 10000, 60000, 60000} becomes
	// {1000, 6000, 16000, 76000, 136000} ms.
	for (int i = 1; i < delays.length; i++)
	    delays[i] += delays[i - 1];
    }


    Notifier (BasicSpace space) {
	super("Notifier");
	this.space = space;
	pending = new TaskManager();
	possibles = new FastList();
	start();
    }


    /**
     * The space is going down. Make sure that all of the templates
     * that could match this entry get notified. In this case, we
     * notify will a null txn, because we want all templates the
     * entry could be matched against to be notified.
     */
    void abortForEntry(EntryRep er){
	possibles.add(new WriteNode(er, true));
	doNotify();
    }

    /**
     * private method to check our list of possible new entries to see
     * if they match any outstanding templates.
     */

    private void checkPossibles() {
	// With nothing queued, wait up to PAUSE_TIME (5 s) for doNotify(). An interrupt returns to
	// run(), which simply calls this again.
	if (possibles.head() == null) {
	    synchronized (this) {
		try {
		    wait(PAUSE_TIME);
		} catch (InterruptedException ie){
		    return;
		}
	    }
	}
	WriteNode node = (WriteNode) possibles.head();
	// The wait can end by timeout with the list still empty, so check again.
	if (node == null) return;	// still header, nothing is there

	try {
	    // Matching runs inside a space transaction. commitTxn() is in the finally so the DB lock
	    // is released even if matching throws.
	    space.startTxn();

            for (; node != null; node = (WriteNode) node.next()) {
                // Take the node off the list before matching, so a later pass never matches the
                // same write twice.
                possibles.remove(node);

                Vector v = space.chitsFor(node.entry, node.txn, node.proxyOnly);

                if (dbgNotify != null)
                    dbgNotify.println("entry " + node.entry +
                                ", txn " + node.txn + " got " +
                                (v == null ? -1 : v.size()));

                if (v == null || v.size() == 0) {
                    continue;
                } else {
                    // Match statistics are recorded once per batch, before any task for it is
                    // queued.
                    logMatches(v);              // Sum the template matches

                    for (int i = 0; i < v.size(); ++i) {
                        // Add a new notify task
                        NotifyChit chit = (NotifyChit) v.elementAt(i);
                        // One task per chit. NotifyTask.runAfter keeps tasks for the same chit
                        // running in queue order.
                        pending.add(new NotifyTask(this, chit));
                    }
                }
            }
        } finally {
            space.commitTxn();
        }
    }

    private void doNotify() {
	// Should we provide the following logic inside FastList?
	synchronized (this) {
	    // Wakes the timed wait in checkPossibles(). notifyAll() needs this monitor held.
	    notifyAll();
	}
    }

    /**
     * Put a chit on the queue with a forced notification, so that the
     * next attempt sends regardless of the last notified count.
     */

    void exceptionToSend(NotifyChit chit) {
        if (dbgNotify != null)
            dbgNotify.println("exceptionToSend: " + chit);

        // Sets lastNotified to -1, so shouldNotify() passes for any count of 0 or more, even one
        // already sent.
        chit.forceNotify();
	pending.add(new NotifyTask(this, chit));

	doNotify();
    }

    // Log which templates matched and by how much.
    private void logMatches(Vector v) {
	// A single chit needs no duplicate check.
	if(v.size() != 1){
	    //Ensure we count only unique template matches
	    Set tmpls = new HashSet();
	    for (Enumeration e = v.elements(); e.hasMoreElements();){
		NotifyChit nc = (NotifyChit)e.nextElement();
		TemplateHandle th = nc.handle();
		// Several chits can share one template handle. Each handle's count is reported once per
		// batch.
		if (!tmpls.contains(th)){
		    tmpls.add(th);
		    space.notifiedOp(nc.id(), th.numMatches());
		}
	    }
	} else {
	    NotifyChit nc = (NotifyChit)v.elementAt(0);
	    TemplateHandle th = nc.handle();
	    space.notifiedOp(nc.id(), th.numMatches());
	}
    }

    /**
     * Add a new possible entry
     */

    void newEntry (EntryRep er, TransactableMgr txn) {
	possibles.add(new WriteNode(er, txn));
	doNotify();
    }

    /**
     * The main thread loop.  Keeps checking the possible new entries
     * against the outstanding templates.
     */

    public void run () {
	while (true) checkPossibles();
    }


    /**
     * Returns the space this notifier serves.
     */
    BasicSpace space() {
	return space;
    }

    //Stores an entry and the txn it was written under
    private static class WriteNode extends FastList.Node {
	EntryRep entry;
	TransactableMgr txn;
	boolean proxyOnly;

	WriteNode(EntryRep entry, TransactableMgr txn) {
	    this.entry = entry;
	    this.txn = txn;
	}

	/**
	 * txn stays null here, so chitsFor is asked with no transaction, as abortForEntry requires.
	 */
	WriteNode(EntryRep entry, boolean proxyOnly){
	    this.entry = entry;
	    this.proxyOnly = proxyOnly;
	}
    }

    //
    // The basic (no-exception) notification task.
    //

    private static class NotifyTask extends RetryTask {

        private final Notifier notifier;
        private NotifyChit chit;

        NotifyTask(Notifier notifier, NotifyChit chit) {
            // The task is queued on the notifier's own TaskManager.
            super(notifier.pending);
            this.notifier = notifier;
            this.chit = chit;
        }

        /**
         * Always call getListener rather than chit.listener().  If we
         * get a <code>NoTransactionInProgressException</code>, then
         * get the listener within a transaction.
         */

        private RemoteEventListener getListener(NotifyChit chit)
            throws RemoteException
        {
            try {
                return chit.listener();
            } catch (NoTransactionInProgressException e) {
                // The listener could not be read outside a transaction, so read it again inside
                // one. The finally commits it whether or not the read succeeds.
                BasicSpace db = notifier.space();
                try {
                    db.startTxn();
                    return chit.listener();
                } finally {
                    db.commitTxn();
                }
            }
        }

        /**
         * Unwanted notification task.  Remove from the space, since
         * we can't get rid of it from the task list.
         */

        private void notWanted(LeasedResource lr) {
            try {
                // A lease that is already gone is not an error here.
                notifier.space.cancel(lr.getCookie());
            } catch (UnknownLeaseException e) {
                // User removed itself.  Fine.
            }
        }


        /**
         * Run after any earlier task for the same chit.
         */

        public boolean runAfter(List tasks, int max) {
            // Returns true if any of the first max queued tasks holds the same chit object,
            // compared by identity. That keeps one chit's sends one at a time and in order.
            for (int i = 0; i < max; ++i) {
                Object o = tasks.get(i);
                if (o instanceof NotifyTask) {
                    if (((NotifyTask) o).chit == chit) // have same chit
                        return true;
                }
            }
            return false;
        }

        /**
         * Try to notify until we've been trying for a day.  Then
         * assume it's not going anywhere.
         */
        public boolean tryOnce() {
            long now = System.currentTimeMillis();
            // No send is tried once more than MAX_TIME (86,400,000 ms, one day) has passed since
            // startTime().
            if ((now - startTime()) > MAX_TIME)
                return true;

            BasicSpace db = notifier.space();
            boolean success = true;

            try {
                TemplateHandle th = chit.handle();

                long seqNum = th.numMatches();

                if(dbgNotify != null) {
                    dbgNotify.println(String.valueOf(this) + ": seqNum = " +
                                      seqNum );
                }

                // A send for this count or a later one has already been made. Returning true ends
                // the task without sending.
                if(!chit.shouldNotify(seqNum)) {
                    // This has been supplanted.  Fine.
                    if (dbgNotify != null)
                        dbgNotify.println(String.valueOf(this) +
                                          ": skipping, already done");
                    return true;
                }
                if (dbgNotify != null)
                    dbgNotify.println(String.valueOf(this) +
                                      ": trying");

                // Send the notify
                RemoteEventListener listener = getListener(chit);

                // Don't notify once the chit's lease has expired.
                boolean go = true;
                // An expired registration is cancelled instead of notified.
                if (db.expired(chit, now)) {
                    notWanted(chit);
                    go = false;
                }
                if (go) {
                    listener.notify(new RemoteEvent(
                                        db.getSpaceProxy(),
                                        th.id(),
                                        seqNum,
                                        chit.handback()));

                    try {
                        // The event is already delivered at this point, so a failure here is only
                        // logged and does not make the task fail.
                        chit.notified(seqNum);
                    } catch (Exception e) {
                        System.err.println("notifier exception:");
                        e.printStackTrace(System.err);
                    }
                }
            }
            catch (NoSuchObjectException e) { // bad news, botched it !
                // NoSuchObjectException, UnknownEventException and RuntimeException all cancel the
                // registration. success stays true, so the task is not retried.
                notWanted(chit);
            }
            catch (UnknownEventException e){
                //So we don't get this chit again
                notWanted(chit);
            }
            catch (RuntimeException e) {
                // Any unexpected runtime failure drops the registration.
                notWanted(chit);
            }
            catch (RemoteException e) {
                // RemoteException is the only failure that leads to a retry.
                success = false;
            }

            if (dbgNotify != null) {
                dbgNotify.println(String.valueOf(this) + ": " +
                                  (success ? "successful" : "failed"));
            }

            // When sendException() is true, a successful send sets the expiration to 0 so the
            // lease ends.
            if (success && chit.sendException()) {
                // The exception has been sent; expire the chit.
                chit.setExpiration(0L);
            }

            // Once attempt() passes MAX_ATTEMPTS (10), a failure reports true, as success does, so
            // no further retry is made.
            if (!success && (attempt() > MAX_ATTEMPTS))
                return true;
            else
                return success;
        }
    }

}
