package com.sun.jini.outrigger;

import COM.zenvenix.ObjectStore;
import COM.zenvenix.ObjectStoreConstants;

import com.sun.jini.lease.landlord.Landlord;
import com.sun.jini.mahout.binder.RemoteJoinAdminImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.MarshalledObject;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.jini.core.entry.Entry;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.LeaseMapException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.transaction.ServerTransaction;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.UnknownTransactionException;
import net.jini.core.transaction.server.CrashCountException;
import net.jini.core.transaction.server.TransactionManager;
import net.jini.core.transaction.server.TransactionParticipant;
import net.jini.space.JavaSpace;

/**
 * The space server.  Its entries, notify registrations and entry types
 * are kept in a zenvenix database through an <code>ODIStore</code>; what
 * transactions hold until they end is kept in memory.  It is exported
 * with <code>UnicastRemoteObject.exportObject(this, 0)</code>, so clients
 * get a <code>BasicSpace_Stub</code>, and hands out a
 * <code>SpaceProxy</code> over that stub.
 **/

public class BasicSpace implements OutriggerSpace {

    /** Debugging output, by subject (see <code>Debug</code>). */
    static final Debug debug = new Debug("com.sun.jini.outrigger.debug");

    // Set by the store from the database, and cleared when it resets.
    EntryHolderSet contents;
    TemplateHolderSet templates;
    TypeTree types;

    private final String name;
    private final ODIStore store;
    private final OutriggerSpace self;	// our stub
    private final SpaceProxy proxy;
    private final Notifier notifier;

    /** Told to transaction managers; a new one at each start. */
    private final long crashCount = System.currentTimeMillis();

    /** The last id given to an entry or a registration. */
    private long lastId;

    /** Registrations by id (a Long), as read from templates. */
    private final Hashtable chits = new Hashtable();

    /** TransactableMgrs by ServerTransaction. */
    private final Hashtable txns = new Hashtable();

    /** Counts changes that can wake a waiting read or take. */
    private long changes;

    /** The binder that advertises a space started by main; null otherwise. */
    private RemoteJoinAdminImpl binder;

    /**
     * Creates the space on the database in the given directory (created
     * if need be) and exports it.
     * @param name the space's name, which names its database file
     * @param path the database directory
     */
    public BasicSpace(String name, String path) throws RemoteException {
	this.name = name;
	new File(path).mkdirs();
	store = new ODIStore(this, name, path, ObjectStoreConstants.RETAIN_HOLLOW);
	store.setupStore();
	startTxn();
	try {
	    for (Enumeration e = contents.keys(); e.hasMoreElements();)
		lastId = Math.max(lastId, ((Long) e.nextElement()).longValue());
	    for (Enumeration e = templates.keys(); e.hasMoreElements();) {
		Long id = (Long) e.nextElement();
		Object[] reg = (Object[]) fromBytes(templates.get(id));
		NotifyChit chit = (NotifyChit) reg[0];
		chit.handle((TemplateHandle) reg[1]);
		chits.put(id, chit);
		lastId = Math.max(lastId, id.longValue());
	    }
	} finally {
	    commitTxn();
	}
	self = (OutriggerSpace) UnicastRemoteObject.exportObject(this, 0);
	proxy = new SpaceProxy(self);
	notifier = new Notifier(this);
    }

    /**
     * Starts a space and advertises its proxy in an RMI registry it
     * creates, listening on every interface.  Settings: <code>outrigger.name</code> (default
     * <code>JavaSpace</code>), the name it is bound under and the name of
     * its database file; <code>outrigger.dir</code> (default
     * <code>outrigger-db</code>), its database directory;
     * <code>outrigger.port</code> (default 1099), the registry's port.
     */
    public static void main(String[] args) throws IOException {
	System.setProperty("java.rmi.server.hostname",
			   System.getProperty("java.rmi.server.hostname", "127.0.0.1"));
	String name = System.getProperty("outrigger.name", "JavaSpace");
	int port = Integer.getInteger("outrigger.port", 1099).intValue();
	LocateRegistry.createRegistry(port);
	BasicSpace space = new BasicSpace(name,
			System.getProperty("outrigger.dir", "outrigger-db"));
	space.binder = new RemoteJoinAdminImpl(space.getSpaceProxy(), new Entry[0]);
	space.binder.enableRegistryBinding(name, port);
	System.out.println("space " + name + " running");
    }

    /**
     * Returns when a lease of the given duration, granted now, ends.
     */
    static long expiration(long now, long duration) {
	if (duration == Lease.ANY || duration > Long.MAX_VALUE - now)
	    return Long.MAX_VALUE;
	return now + duration;
    }

    private static byte[] toBytes(Object o) {
	try {
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    ObjectOutputStream out = new ObjectOutputStream(bytes);
	    out.writeObject(o);
	    out.close();
	    return bytes.toByteArray();
	} catch (IOException e) {
	    throw new IllegalArgumentException("cannot store " + o + ": " + e);
	}
    }

    private static Object fromBytes(Object stored) {
	ObjectStore.fetch(stored);
	try {
	    return new ObjectInputStream(
			new ByteArrayInputStream((byte[]) stored)).readObject();
	} catch (Exception e) {
	    throw new IllegalStateException("cannot read stored object: " + e);
	}
    }

    private synchronized long nextId() {
	return ++lastId;
    }

    /** Wakes the reads and takes waiting for an entry. */
    private void changed() {
	synchronized (txns) {
	    changes++;
	    txns.notifyAll();
	}
    }

    String getName() {
	return name;
    }

    void startTxn() {
	store.startTxn();
    }

    void commitTxn() {
	store.endTxn(true);
    }

    /**
     * Returns the holder of a transaction, joining the transaction the
     * first time; null for no transaction.  No lock is held while joining,
     * as the manager may call prepare or commit meanwhile; joining twice
     * is harmless.
     */
    private TransactableMgr enlist(Transaction txn) throws TransactionException, RemoteException {
	if (txn == null)
	    return null;
	ServerTransaction st = (ServerTransaction) txn;
	if (txns.get(st) == null) {
	    try {
		st.join(self, crashCount);
	    } catch (CrashCountException e) {
		throw new TransactionException("joined before a restart");
	    }
	}
	synchronized (txns) {
	    TransactableMgr mgr = (TransactableMgr) txns.get(st);
	    if (mgr == null) {
		mgr = new TransactableMgr(st);
		txns.put(st, mgr);
	    }
	    return mgr;
	}
    }

    private TransactableMgr mgrFor(TransactionManager mgr, long id)
	throws UnknownTransactionException
    {
	TransactableMgr t = (TransactableMgr) txns.get(new ServerTransaction(mgr, id));
	if (t == null)
	    throw new UnknownTransactionException("not joined: " + id);
	return t;
    }

    /**
     * Returns true if the entry is of the template's class or a subclass,
     * and its fields match the template's.  A null template matches any
     * entry.  Called with the store's lock held.
     */
    private boolean matches(EntryRep entry, EntryRep tmpl) {
	return tmpl == null
	    || (types.isA(entry.classFor(), tmpl.classFor()) && entry.fieldsMatch(tmpl));
    }

    /**
     * Adds an entry to the stored contents.  Called with the store's lock
     * held.
     */
    private void store(EntryRep rep) {
	contents.put(new Long(rep.id), toBytes(rep));
    }

    /**
     * Finds an entry matching the template that the transaction (or, if
     * null, no transaction) can see: its own writes first, then the
     * stored entries, dropping those whose lease has ended.  A taken entry
     * leaves the space, or, under a transaction, is held by it.
     */
    private EntryRep find(EntryRep tmpl, TransactableMgr mgr, boolean take) {
	long now = System.currentTimeMillis();
	startTxn();
	try {
	    if (mgr != null) {
		for (int i = 0; i < mgr.writes.size(); i++) {
		    EntryRep rep = (EntryRep) mgr.writes.elementAt(i);
		    if (rep.expires >= now && matches(rep, tmpl)) {
			if (take)
			    mgr.writes.removeElementAt(i);
			return rep;
		    }
		}
	    }
	    Vector ids = new Vector();
	    for (Enumeration e = contents.keys(); e.hasMoreElements();)
		ids.addElement(e.nextElement());
	    for (int i = 0; i < ids.size(); i++) {
		Object id = ids.elementAt(i);
		EntryRep rep = (EntryRep) fromBytes(contents.get(id));
		if (rep.expires < now) {
		    contents.remove(id);
		} else if (matches(rep, tmpl)) {
		    if (take) {
			contents.remove(id);
			if (mgr != null)
			    mgr.takes.addElement(rep);
		    }
		    return rep;
		}
	    }
	    return null;
	} finally {
	    commitTxn();
	}
    }

    public Lease write(EntryRep rep, Transaction txn, long lease)
	throws TransactionException, RemoteException
    {
	TransactableMgr mgr = enlist(txn);
	rep.id = nextId();
	rep.expires = expiration(System.currentTimeMillis(), lease);
	startTxn();
	try {
	    if (types.get(rep.classFor()) == null)
		types.put(rep.classFor(), rep.supertypes());
	    if (mgr == null)
		store(rep);
	    else
		mgr.writes.addElement(rep);
	} finally {
	    commitTxn();
	}
	notifier.newEntry(rep, mgr);
	changed();
	return new SpaceLease(self, rep.id, rep.expires);
    }

    public EntryRep getMatch(EntryRep tmpl, Transaction txn, long timeout,
			     boolean take, boolean ifExists)
	throws TransactionException, RemoteException
    {
	TransactableMgr mgr = enlist(txn);
	long end = expiration(System.currentTimeMillis(), timeout);
	while (true) {
	    long seen;
	    synchronized (txns) {
		seen = changes;
	    }
	    EntryRep rep = find(tmpl, mgr, take);
	    long left = end - System.currentTimeMillis();
	    if (rep != null || ifExists || left <= 0)
		return rep;
	    synchronized (txns) {
		try {
		    if (changes == seen)
			txns.wait(left);
		} catch (InterruptedException e) {
		    return null;
		}
	    }
	}
    }

    public Object getMatch(EntryRep tmpl, Transaction txn, long timeout,
			   boolean take, boolean ifExists,
			   RemoteEventListener listener, long leaseTime)
	throws TransactionException, RemoteException
    {
	EntryRep rep = find(tmpl, enlist(txn), take);
	if (rep != null || listener == null)
	    return rep;
	return notify(tmpl, txn, listener, leaseTime, null);
    }

    public EventRegistration notify(EntryRep tmpl, Transaction txn,
				    RemoteEventListener listener, long lease,
				    MarshalledObject handback)
	throws TransactionException, RemoteException
    {
	long id = nextId();
	long expires = expiration(System.currentTimeMillis(), lease);
	NotifyChit chit = new NotifyChit(listener, id, handback);
	chit.setExpiration(expires);
	chit.handle(new TemplateHandle(tmpl, id));
	startTxn();
	try {
	    templates.put(new Long(id), toBytes(new Object[] {chit, chit.handle()}));
	    chits.put(new Long(id), chit);
	} finally {
	    commitTxn();
	}
	return new EventRegistration(id, proxy, new SpaceLease(self, id, expires), 0);
    }

    /**
     * Returns the registrations whose template matches the entry and that
     * can see the transaction, counting the match on each.  Called by the
     * Notifier with the store's lock held.
     * @param proxyOnly set when the entry comes back from an aborted take;
     * it is matched the same way
     */
    Vector chitsFor(EntryRep rep, TransactableMgr txn, boolean proxyOnly) {
	Vector v = new Vector();
	for (Enumeration e = chits.elements(); e.hasMoreElements();) {
	    NotifyChit chit = (NotifyChit) e.nextElement();
	    if (chit.canSee(txn) && matches(rep, chit.handle().tmpl)) {
		chit.handle().matched();
		v.addElement(chit);
	    }
	}
	return v;
    }

    /**
     * Stores a registration's new count of matches.  Called by the
     * Notifier with the store's lock held.
     */
    void notifiedOp(long id, long numMatches) {
	NotifyChit chit = (NotifyChit) chits.get(new Long(id));
	if (chit != null)
	    templates.put(new Long(id), toBytes(new Object[] {chit, chit.handle()}));
    }

    /** Returns true if the registration's lease has ended. */
    boolean expired(NotifyChit chit, long now) {
	return chit.getExpiration() < now;
    }

    public SpaceProxy getSpaceProxy() {
	return proxy;
    }

    public Object getAdmin() {
	return self;
    }

    public JavaSpace space() {
	return proxy;
    }

    // Landlord

    public long renew(Object cookie, long duration)
	throws LeaseDeniedException, UnknownLeaseException
    {
	long now = System.currentTimeMillis();
	startTxn();
	try {
	    Object stored = contents.get(cookie);
	    NotifyChit chit = (NotifyChit) chits.get(cookie);
	    if (stored != null) {
		EntryRep rep = (EntryRep) fromBytes(stored);
		if (rep.expires >= now) {
		    rep.expires = expiration(now, duration);
		    store(rep);
		    return rep.expires - now;
		}
		contents.remove(cookie);
	    } else if (chit != null && !expired(chit, now)) {
		chit.setExpiration(expiration(now, duration));
		notifiedOp(((Long) cookie).longValue(), 0);
		return chit.getExpiration() - now;
	    }
	    throw new UnknownLeaseException("no lease " + cookie);
	} finally {
	    commitTxn();
	}
    }

    /**
     * Cancels the lease of an entry or a registration.
     */
    public void cancel(Object cookie) throws UnknownLeaseException {
	startTxn();
	try {
	    if (contents.remove(cookie) == null) {
		if (chits.remove(cookie) == null)
		    throw new UnknownLeaseException("no lease " + cookie);
		templates.remove(cookie);
	    }
	} finally {
	    commitTxn();
	}
    }

    public Landlord.RenewResults renewAll(Object[] cookies, long[] durations) {
	long[] granted = new long[cookies.length];
	Vector denied = new Vector();
	for (int i = 0; i < cookies.length; i++) {
	    try {
		granted[i] = renew(cookies[i], durations[i]);
	    } catch (Exception e) {
		granted[i] = -1;
		denied.addElement(e);
	    }
	}
	Exception[] d = null;
	if (denied.size() > 0) {
	    d = new Exception[denied.size()];
	    denied.copyInto(d);
	}
	return new Landlord.RenewResults(granted, d);
    }

    public void cancelAll(Object[] cookies) throws LeaseMapException {
	Hashtable failed = new Hashtable();
	for (int i = 0; i < cookies.length; i++) {
	    try {
		cancel(cookies[i]);
	    } catch (UnknownLeaseException e) {
		failed.put(cookies[i], e);
	    }
	}
	if (failed.size() > 0)
	    throw new LeaseMapException("some leases not cancelled", failed);
    }

    // TransactionParticipant

    public int prepare(TransactionManager mgr, long id)
	throws UnknownTransactionException
    {
	TransactableMgr t = mgrFor(mgr, id);
	if (t.writes.size() > 0 || t.takes.size() > 0)
	    return TransactionParticipant.PREPARED;
	txns.remove(t.txn);
	return TransactionParticipant.NOTCHANGED;
    }

    /**
     * Makes the transaction's writes visible; its takes are final.
     */
    public void commit(TransactionManager mgr, long id)
	throws UnknownTransactionException
    {
	TransactableMgr t = mgrFor(mgr, id);
	txns.remove(t.txn);
	startTxn();
	try {
	    for (int i = 0; i < t.writes.size(); i++)
		store((EntryRep) t.writes.elementAt(i));
	} finally {
	    commitTxn();
	}
	for (int i = 0; i < t.writes.size(); i++)
	    notifier.newEntry((EntryRep) t.writes.elementAt(i), null);
	changed();
    }

    /**
     * Discards the transaction's writes and puts back what it took.
     */
    public void abort(TransactionManager mgr, long id)
	throws UnknownTransactionException
    {
	TransactableMgr t = mgrFor(mgr, id);
	txns.remove(t.txn);
	startTxn();
	try {
	    for (int i = 0; i < t.takes.size(); i++)
		store((EntryRep) t.takes.elementAt(i));
	} finally {
	    commitTxn();
	}
	for (int i = 0; i < t.takes.size(); i++)
	    notifier.abortForEntry((EntryRep) t.takes.elementAt(i));
	changed();
    }

    public int prepareAndCommit(TransactionManager mgr, long id)
	throws UnknownTransactionException
    {
	int result = prepare(mgr, id);
	if (result == TransactionParticipant.PREPARED) {
	    commit(mgr, id);
	    result = TransactionParticipant.COMMITTED;
	}
	return result;
    }

    // OutriggerAdmin

    public RemoteIter contents(EntryRep tmpl, Transaction txn)
	throws TransactionException, RemoteException
    {
	TransactableMgr mgr = enlist(txn);
	final Vector reps = new Vector();
	long now = System.currentTimeMillis();
	startTxn();
	try {
	    if (mgr != null)
		for (int i = 0; i < mgr.writes.size(); i++)
		    reps.addElement(mgr.writes.elementAt(i));
	    for (Enumeration e = contents.elements(); e.hasMoreElements();)
		reps.addElement(fromBytes(e.nextElement()));
	    for (int i = reps.size() - 1; i >= 0; i--) {
		EntryRep rep = (EntryRep) reps.elementAt(i);
		if (rep.expires < now || !matches(rep, tmpl))
		    reps.removeElementAt(i);
	    }
	} finally {
	    commitTxn();
	}
	RemoteIter iter = new RemoteIter() {
	    public EntryRep next() throws NoSuchObjectException {
		if (reps.size() > 0) {
		    EntryRep rep = (EntryRep) reps.elementAt(0);
		    reps.removeElementAt(0);
		    return rep;
		}
		UnicastRemoteObject.unexportObject(this, true);
		return null;
	    }
	};
	return (RemoteIter) UnicastRemoteObject.exportObject(iter, 0);
    }

    /**
     * Withdraws the space, closes its database and deletes its database
     * directory.  A space started by main is unbound from its registry
     * and its virtual machine ends half a second later.
     */
    public void destroy() throws NoSuchObjectException {
	if (binder != null)
	    binder.destroy();
	finish();
	store.destroy();
	if (binder != null)
	    exitSoon();
    }

    /**
     * Ends this virtual machine half a second from now.
     */
    public long killVM() {
	exitSoon();
	return 500L;
    }

    /** Ends this virtual machine half a second from now. */
    static void exitSoon() {
	new Thread("exit") {
	    public void run() {
		try {
		    Thread.sleep(500L);
		} catch (InterruptedException e) {
		}
		System.exit(0);
	    }
	}.start();
    }

    /**
     * Withdraws the space and closes its database.
     */
    void finish() throws NoSuchObjectException {
	UnicastRemoteObject.unexportObject(this, true);
	store.close(false);
    }
}
