/*
 * Client-side RMI proxy for an outrigger space, forwarding each call to the remote object behind a
 * RemoteRef. Each public method packs its arguments into an Object array, boxing primitives. It
 * passes that array, a cached reflective Method and a per-method long constant to the inherited
 * ref's invoke, then casts or unboxes the returned Object. The Method handles are resolved once in
 * the static initializer, using lazily filled Class fields and loadClass, so every call depends on
 * class initialization having succeeded. Exceptions are sorted the same way in every method:
 * unchecked ones and the declared checked ones pass through unchanged, and any other checked
 * exception is wrapped in UnexpectedException.
 */
package com.sun.jini.outrigger;

import com.sun.jini.lease.landlord.Landlord;

import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.LeaseMapException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.UnknownTransactionException;
import net.jini.core.transaction.server.TransactionManager;
import net.jini.space.JavaSpace;

public final class BasicSpace_Stub extends RemoteStub
    implements OutriggerSpace, Remote
{
    /**
     * Declares the serialization version explicitly instead of letting Java compute one from the
     * class's shape.
     */
    private static final long serialVersionUID = 2L;

    /**
     * Hands the reference to RemoteStub, which keeps it in the inherited ref field that every
     * remote method below calls invoke on.
     */
    public BasicSpace_Stub(RemoteRef ref) {
	super(ref);
    }

    /**
     * Forwards a transaction abort. The primitive id is boxed into a Long because invoke accepts
     * only an Object array, and the result is ignored because the method returns void.
     */
    public void abort(TransactionManager transactionManager,
		      long id)
	throws RemoteException, UnknownTransactionException
    {
	try {
	    Object ret =
		ref.invoke(this, $method_abort_0, new Object[] {
                    transactionManager, new Long(id)}, 6453339918227979758L);
	} catch (RuntimeException e) {
	    // Unchecked exceptions are rethrown first so that the final catch of Exception never wraps
	    // them.
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UnknownTransactionException e) {
	    throw e;
	} catch (Exception e) {
	    // Any checked exception this method does not declare ends up here. UnexpectedException is
	    // a RemoteException, so it fits the throws clause and keeps the original exception as its
	    // cause.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Cancels one lease named by an opaque cookie. An UnknownLeaseException raised remotely
     * reaches the caller unchanged.
     */
    public void cancel(Object cookie) 
        throws UnknownLeaseException, RemoteException
    {
	try {
	    Object ret =
		ref.invoke(this, $method_cancel_1, new Object[] {
			cookie }, -7019438009129597702L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UnknownLeaseException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * The whole cookie array travels as a single argument, so it is wrapped as the only element of
     * a new Object array rather than spread across the parameters.
     */
    public void cancelAll(Object[] cookies) 
	throws RemoteException, LeaseMapException
    {
	try {
	    Object ret =
		ref.invoke(this, $method_cancelAll_2, new Object[] {
			cookies }, 8791774960970389254L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (LeaseMapException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Same shape as abort. Only the Method handle and the long constant differ, so the remote side
     * runs commit instead.
     */
    public void commit(TransactionManager transactionManager,
		       long id)
	throws RemoteException, UnknownTransactionException
    {
	try {
	    Object ret =
		ref.invoke(this, $method_commit_3, new Object[] {
                    transactionManager, new Long(id)}, -4824188504637219834L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UnknownTransactionException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Returns the remote iterator over entries matching tmpl under txn. If the result is not a
     * RemoteIter, the cast throws ClassCastException inside the try, and that exception is
     * rethrown unwrapped as a RuntimeException.
     */
    public RemoteIter contents(EntryRep tmpl,
			       Transaction txn)
	throws RemoteException, TransactionException
    {
	try {
	    Object ret =
		ref.invoke(this, $method_contents_4, new Object[] {
                    tmpl, txn}, 1413214262953773603L);
	    return ((RemoteIter) ret);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (TransactionException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public void destroy() throws RemoteException
    {
	try {
	    // Passes null rather than an empty array for an operation with no parameters.
	    Object ret =
		ref.invoke(this, $method_destroy_5, null,
			6818594404755407126L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Returns the remote result as a plain Object, so the cast never fails.
     */
    public Object getAdmin() throws RemoteException
    {
	try {
	    Object ret =
		ref.invoke(this, $method_getAdmin_6, null,
			-3932229466367774995L);
	    return ((Object) ret);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Sends five arguments: timeout is boxed to Long and both flags to Boolean. Their order must
     * match the parameter types listed for $method_getMatch_7 in the static initializer.
     */
    public EntryRep getMatch(EntryRep tmpl,
			     Transaction txn,
			     long timeout,
			     boolean exitOnTimeout,
			     boolean resultDesired)
	throws TransactionConflictException, RemoteException,
	       TransactionException
    {
	try {
	    Object ret =
		ref.invoke(this, $method_getMatch_7, new Object[] {
                    tmpl, txn, new Long(timeout),
                        new Boolean(exitOnTimeout),
                        new Boolean(resultDesired)}, 2093971754836272352L);
	    return ((EntryRep) ret);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (TransactionConflictException e) {
	    throw e;
	} catch (TransactionException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Overload of getMatch that also sends a listener and a second long, duration. It is bound to
     * $method_getMatch_8, whose lookup lists seven parameter types. The result is returned as an
     * untyped Object.
     */
    public Object getMatch(EntryRep tmpl,
			   Transaction txn,
			   long timeout,
			   boolean exitOnTimeout,
			   boolean resultDesired,
			   RemoteEventListener notifyTarget,
			   long duration)
	throws TransactionConflictException, RemoteException,
	       TransactionException
    {
	try {
	    Object ret =
		ref.invoke(this, $method_getMatch_8, new Object[] {
                    tmpl, txn, new Long(timeout),
                        new Boolean(exitOnTimeout),
                        new Boolean(resultDesired), notifyTarget,
                        new Long(duration)}, -1174097275698406443L);
	    return ((Object) ret);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (TransactionConflictException e) {
	    throw e;
	} catch (TransactionException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Takes no arguments and casts the reply to SpaceProxy.
     */
    public SpaceProxy getSpaceProxy() throws RemoteException
    {
	try {
	    Object ret =
		ref.invoke(this, $method_getSpaceProxy_9, null,
			8637049657603514517L);
	    return ((SpaceProxy) ret);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public long killVM() throws RemoteException
    {
	try {
	    Object ret =
		ref.invoke(this, $method_killVM_10, null,
			-6458979503315254155L);
	    // The result arrives as an Object, so it is cast to Long and unboxed. prepare and
	    // prepareAndCommit do the same with Integer.
	    return ((Long) ret).longValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * handback is already a MarshalledObject and is sent as it is. Only duration needs boxing, and
     * the reply is cast to EventRegistration.
     */
    public EventRegistration notify(EntryRep tmpl,
				    Transaction txn,
				    RemoteEventListener notifyTarget,
				    long duration,
				    MarshalledObject handback)
	throws RemoteException, TransactionException
    {
	try {
	    Object ret =
		ref.invoke(this, $method_notify_11, new Object[] {
                    tmpl, txn, notifyTarget, new Long(duration),
                        handback}, 2221258817580006806L);
	    return ((EventRegistration) ret);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (TransactionException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public int prepare(TransactionManager transactionManager,
		       long id)
	throws RemoteException, UnknownTransactionException
    {
	try {
	    Object ret =
		ref.invoke(this, $method_prepare_12, new Object[] {
                    transactionManager, new Long(id)}, 6712869487572224562L);
	    // The int return value is unboxed from the Integer the remote side returns.
	    return ((Integer) ret).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UnknownTransactionException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Same argument packing as prepare, but bound to the prepareAndCommit handle.
     */
    public int prepareAndCommit(TransactionManager transactionManager,
				long id)
	throws RemoteException, UnknownTransactionException
    {
	try {
	    Object ret =
		ref.invoke(this, $method_prepareAndCommit_13, new Object[] {
                    transactionManager, new Long(id)}, -5362015305467031464L);
	    return ((Integer) ret).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UnknownTransactionException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Returns the long unboxed from the reply. LeaseDeniedException and UnknownLeaseException both
     * pass through unwrapped.
     */
    public long renew(Object cookie,
		      long extension)
	throws LeaseDeniedException, UnknownLeaseException, RemoteException
    {
	try {
	    Object ret =
		ref.invoke(this, $method_renew_14, new Object[] {
                    cookie, new Long(extension)}, 6383706010821042857L);
	    return ((Long) ret).longValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (LeaseDeniedException e) {
	    throw e;
	} catch (UnknownLeaseException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * cookies and extensions travel as two separate array arguments. Only RemoteException is
     * declared, so every other checked exception is wrapped.
     */
    public Landlord.RenewResults renewAll(Object[] cookies,
				 long[] extensions)
	throws RemoteException
    {
	try {
	    Object ret =
		ref.invoke(this, $method_renewAll_15, new Object[] {
                    cookies, extensions}, -6123150850103711266L);
	    return ((Landlord.RenewResults) ret);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Takes no arguments and casts the reply to JavaSpace.
     */
    public JavaSpace space() throws RemoteException
    {
	try {
	    Object ret =
		ref.invoke(this, $method_space_16, null, 7969051337042362555L);
	    return ((JavaSpace) ret);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * The lease argument is boxed to Long alongside rep and txn, and the reply is cast to Lease.
     */
    public Lease write(EntryRep rep,
		       Transaction txn,
		       long lease)
	throws RemoteException, TransactionException
    {
	try {
	    Object ret =
		ref.invoke(this, $method_write_17, new Object[] {
                    rep, txn, new Long(lease)}, -7011269791106585516L);
	    return ((Lease) ret);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (TransactionException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Reflective handles, one per remote operation, assigned in the static initializer and passed
     * to invoke on every call. The two getMatch overloads each have their own handle.
     */
    private static java.lang.reflect.Method $method_abort_0;
    private static java.lang.reflect.Method $method_cancel_1;
    private static java.lang.reflect.Method $method_cancelAll_2;
    private static java.lang.reflect.Method $method_commit_3;
    private static java.lang.reflect.Method $method_contents_4;
    private static java.lang.reflect.Method $method_destroy_5;
    private static java.lang.reflect.Method $method_getAdmin_6;
    private static java.lang.reflect.Method $method_getMatch_7;
    private static java.lang.reflect.Method $method_getMatch_8;
    private static java.lang.reflect.Method $method_getSpaceProxy_9;
    private static java.lang.reflect.Method $method_killVM_10;
    private static java.lang.reflect.Method $method_notify_11;
    private static java.lang.reflect.Method $method_prepare_12;
    private static java.lang.reflect.Method $method_prepareAndCommit_13;
    private static java.lang.reflect.Method $method_renew_14;
    private static java.lang.reflect.Method $method_renewAll_15;
    private static java.lang.reflect.Method $method_space_16;
    private static java.lang.reflect.Method $method_write_17;

    /**
     * Class objects start null and are filled as the static initializer needs them. Each class is
     * loaded by loadClass the first time a lookup asks for it and is reused by later lookups.
     */
    static Class transactionParticipantClass = null;
    static Class transactionManagerClass = null;
    static Class landlordClass = null;
    static Class objectClass = null;
    static Class objectArrayClass = null;
    static Class outriggerAdminClass = null;
    static Class entryRepClass = null;
    static Class transactionClass = null;
    static Class destroyAdminClass = null;
    static Class outriggerSpaceClass = null;
    static Class remoteEventListenerClass = null;
    static Class killVMAdminClass = null;
    static Class marshalledObjectClass = null;
    static Class longArrayClass = null;
 
    static {
	// All lookups run during class initialization. If any lookup fails, the class fails to
	// initialize and no stub method can be called.
	try {
	    // Caching in action: this first lookup loads TransactionParticipant and
	    // TransactionManager. The later commit, prepare and prepareAndCommit lookups find both
	    // fields already set and skip loading them.
	    $method_abort_0 =
		(transactionParticipantClass != null
		 ? transactionParticipantClass
		 : (transactionParticipantClass = loadClass("net.jini.core.transaction.server.TransactionParticipant"))).getMethod("abort", new Class[] {(transactionManagerClass != null ? transactionManagerClass : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))), Long.TYPE});
	    $method_cancel_1 = 
		(landlordClass != null ? landlordClass : (landlordClass = loadClass("com.sun.jini.lease.landlord.Landlord"))).getMethod("cancel", new Class[] {(objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")))});
	    // The name given is the JVM descriptor for Object[], which Class.forName accepts for array
	    // types. renewAll uses the descriptor for long[] in the same way.
	    $method_cancelAll_2 =
		(landlordClass != null ? landlordClass : (landlordClass = loadClass("com.sun.jini.lease.landlord.Landlord"))).getMethod("cancelAll", new Class[] {(objectArrayClass != null ? objectArrayClass : (objectArrayClass = loadClass("[Ljava.lang.Object;")))});
	    $method_commit_3 =
		(transactionParticipantClass != null
		 ? transactionParticipantClass
		 : (transactionParticipantClass = loadClass("net.jini.core.transaction.server.TransactionParticipant"))).getMethod("commit", new Class[] {(transactionManagerClass != null ? transactionManagerClass : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))), Long.TYPE});
	    // contents and space are both looked up on OutriggerAdmin, whose Class is cached after
	    // this first use.
	    $method_contents_4 =
		(outriggerAdminClass != null
		 ? outriggerAdminClass
		 : (outriggerAdminClass = loadClass("com.sun.jini.outrigger.OutriggerAdmin"))).getMethod("contents", new Class[] {(entryRepClass != null ? entryRepClass : (entryRepClass = loadClass("com.sun.jini.outrigger.EntryRep"))), (transactionClass != null ? transactionClass : (transactionClass = loadClass("net.jini.core.transaction.Transaction")))});
	    // An empty Class array selects the no-argument method.
	    $method_destroy_5 = 
		(destroyAdminClass != null ? destroyAdminClass : (destroyAdminClass = loadClass("com.sun.jini.admin.DestroyAdmin"))).getMethod("destroy", new Class[] {});
	    $method_getAdmin_6 = 
		(outriggerSpaceClass != null ? outriggerSpaceClass : (outriggerSpaceClass = loadClass("com.sun.jini.outrigger.OutriggerSpace"))).getMethod("getAdmin", new Class[] {});
	    $method_getMatch_7 = 
		(outriggerSpaceClass != null ? outriggerSpaceClass : (outriggerSpaceClass = loadClass("com.sun.jini.outrigger.OutriggerSpace"))).getMethod("getMatch", new Class[] {(entryRepClass != null ? entryRepClass : (entryRepClass = loadClass("com.sun.jini.outrigger.EntryRep"))), (transactionClass != null ? transactionClass : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))), Long.TYPE, Boolean.TYPE, Boolean.TYPE});
	    // This lookup differs from the previous one only in its seven parameter types, which add
	    // the listener and a second Long.TYPE. That difference is what separates the two getMatch
	    // handles.
	    $method_getMatch_8 = 
		(outriggerSpaceClass != null ? outriggerSpaceClass : (outriggerSpaceClass = loadClass("com.sun.jini.outrigger.OutriggerSpace"))).getMethod("getMatch", new Class[] {(entryRepClass != null ? entryRepClass : (entryRepClass = loadClass("com.sun.jini.outrigger.EntryRep"))), (transactionClass != null ? transactionClass : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))), Long.TYPE, Boolean.TYPE, Boolean.TYPE, (remoteEventListenerClass != null ? remoteEventListenerClass : (remoteEventListenerClass = loadClass("net.jini.core.event.RemoteEventListener"))), Long.TYPE});
	    $method_getSpaceProxy_9 =
		(outriggerSpaceClass != null ? outriggerSpaceClass : (outriggerSpaceClass = loadClass("com.sun.jini.outrigger.OutriggerSpace"))).getMethod("getSpaceProxy", new Class[] {});
	    // killVM is resolved on an interface from another package, loaded by name like the rest.
	    $method_killVM_10 =
		(killVMAdminClass != null ? killVMAdminClass : (killVMAdminClass = loadClass("com.sun.jini.mahout.KillVMAdmin"))).getMethod("killVM", new Class[] {});
	    $method_notify_11 =
		(outriggerSpaceClass != null ? outriggerSpaceClass : (outriggerSpaceClass = loadClass("com.sun.jini.outrigger.OutriggerSpace"))).getMethod("notify", new Class[] {(entryRepClass != null ? entryRepClass : (entryRepClass = loadClass("com.sun.jini.outrigger.EntryRep"))), (transactionClass != null ? transactionClass : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))), (remoteEventListenerClass != null ? remoteEventListenerClass : (remoteEventListenerClass = loadClass("net.jini.core.event.RemoteEventListener"))), Long.TYPE, (marshalledObjectClass != null ? marshalledObjectClass : (marshalledObjectClass = loadClass("java.rmi.MarshalledObject")))});
	    $method_prepare_12 =
		(transactionParticipantClass != null
		 ? transactionParticipantClass
		 : (transactionParticipantClass = loadClass("net.jini.core.transaction.server.TransactionParticipant"))).getMethod("prepare", new Class[] {(transactionManagerClass != null ? transactionManagerClass : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))), Long.TYPE});
	    $method_prepareAndCommit_13 =
		(transactionParticipantClass != null
		 ? transactionParticipantClass
		 : (transactionParticipantClass = loadClass("net.jini.core.transaction.server.TransactionParticipant"))).getMethod("prepareAndCommit", new Class[] {(transactionManagerClass != null ? transactionManagerClass : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))), Long.TYPE});
	    $method_renew_14 =
		(landlordClass != null ? landlordClass : (landlordClass = loadClass("com.sun.jini.lease.landlord.Landlord"))).getMethod("renew", new Class[] {(objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"))), Long.TYPE});
	    $method_renewAll_15 =
		(landlordClass != null ? landlordClass : (landlordClass = loadClass("com.sun.jini.lease.landlord.Landlord"))).getMethod("renewAll", new Class[] {(objectArrayClass != null ? objectArrayClass : (objectArrayClass = loadClass("[Ljava.lang.Object;"))), (longArrayClass != null ? longArrayClass : (longArrayClass = loadClass("[J")))});
	    $method_space_16 =
		(outriggerAdminClass != null
		 ? outriggerAdminClass
		 : (outriggerAdminClass = loadClass("com.sun.jini.outrigger.OutriggerAdmin"))).getMethod("space", new Class[] {});
	    $method_write_17 =
		(outriggerSpaceClass != null ? outriggerSpaceClass : (outriggerSpaceClass = loadClass("com.sun.jini.outrigger.OutriggerSpace"))).getMethod("write", new Class[] {(entryRepClass != null ? entryRepClass : (entryRepClass = loadClass("com.sun.jini.outrigger.EntryRep"))), (transactionClass != null ? transactionClass : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))), Long.TYPE});
	} catch (NoSuchMethodException e) {
	    // Only NoSuchMethodException is caught here. A class that cannot be found already surfaces
	    // as NoClassDefFoundError from loadClass, so both failures end class initialization with
	    // an Error.
	    throw new NoSuchMethodError(
			"stub class initialization failed");
	}
    }

    /**
     * Loads a class by its fully qualified name or array descriptor. The checked
     * ClassNotFoundException becomes an Error, so the static initializer's ternaries can call this
     * inline without their own catch blocks.
     */
    static Class loadClass(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
	    // Keeps the original exception's message, but the exception itself is not attached as a
	    // cause.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
