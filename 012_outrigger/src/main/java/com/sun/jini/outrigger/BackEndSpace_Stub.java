/*
 * Client-side proxy that forwards calls on the back-end space's remote interfaces over Java RMI:
 * transaction participation, lease landlord operations, space reads and writes, event notification
 * and admin control. A static initializer runs once when the class loads. It loads each declaring
 * interface by name and resolves a reflective Method for every operation using its exact parameter
 * types. Each interface method packs its arguments into an Object array, boxing primitives. It
 * hands that array, its Method and its hash literal to the inherited RemoteRef, then casts or
 * unboxes the reply. Runtime exceptions, RemoteException and the method's declared checked
 * exceptions are rethrown unchanged; any other checked exception is wrapped in
 * UnexpectedException. The only per-instance state is the RemoteRef given to the constructor.
 */
package com.sun.jini.outrigger;

import java.lang.reflect.Method;
import java.rmi.server.RemoteStub;

/**
 * The RMI stub for BackEndSpace.
 */
public final class BackEndSpace_Stub 
    extends RemoteStub
    implements BackEndControl, OutriggerSpace, java.rmi.Remote
{
    /**
     * Instances of this stub are serialized to clients, so the fixed serialVersionUID keeps the
     * serialized form compatible between the sending and receiving sides.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Each of these fields holds the reflective Method for one remote operation. It is set once in
     * the static initializer and passed to RemoteRef.invoke on every call. The two getMatch fields
     * differ only in the parameter lists they were resolved with.
     */
    private static Method $method_abort_0;
    private static Method $method_cancel_1;
    private static Method $method_cancelAll_2;
    private static Method $method_commit_3;
    private static Method $method_contents_4;
    private static Method $method_destroy_5;
    private static Method $method_finishAndTerminate_6;
    private static Method $method_getAdmin_7;
    private static Method $method_getMatch_8;
    private static Method $method_getMatch_9;
    private static Method $method_getSpaceProxy_10;
    private static Method $method_killVM_11;
    private static Method $method_notify_12;
    private static Method $method_prepare_13;
    private static Method $method_prepareAndCommit_14;
    private static Method $method_renew_15;
    private static Method $method_renewAll_16;
    private static Method $method_space_17;
    private static Method $method_write_18;
    
    /**
     * These package-visible fields cache Class objects for the static initializer. Each lookup
     * expression tests the field for null and calls loadClass only on the first use, so a class
     * such as OutriggerSpace is loaded once even though many methods name it.
     */
    static java.lang.Class transactionParticipantClass;
    
    static java.lang.Class transactionManagerClass;
    
    static java.lang.Class landlordClass;
    
    static java.lang.Class objectClass;
    
    /**
     * This field is filled by loading the JVM binary name for Object[], because an array type can
     * be named to Class.forName only in that form; the long[] cache below uses the name for a
     * primitive long array in the same way.
     */
    static java.lang.Class objectArrayClass;
    
    static java.lang.Class outriggerAdminClass;
    
    static java.lang.Class entryRepClass;
    
    static java.lang.Class transactionClass;
    
    static java.lang.Class destroyAdminClass;
    
    static java.lang.Class backEndControlClass;
    
    static java.lang.Class outriggerSpaceClass;
    
    static java.lang.Class remoteEventListenerClass;
    
    static java.lang.Class killVMAdminClass;
    
    static java.lang.Class marshalledObjectClass;
    
    static java.lang.Class longArrayClass;
    
    static {
        // Every lookup must match a method on the named interface exactly, with primitive
        // parameters given as long.class or boolean.class. A lookup that fails surfaces as
        // NoSuchMethodError thrown out of class initialization, and the stub then cannot be used
        // at all.
        try {
            // abort, commit, prepare and prepareAndCommit are all resolved on
            // TransactionParticipant with the signature (TransactionManager, long), so only the
            // method name tells these four lookups apart.
            $method_abort_0 = (transactionParticipantClass != null ? transactionParticipantClass : (transactionParticipantClass = loadClass("net.jini.core.transaction.server.TransactionParticipant"))).getMethod("abort", new Class[] {(transactionManagerClass != null ? transactionManagerClass : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))), long.class});
            $method_cancel_1 = (landlordClass != null ? landlordClass : (landlordClass = loadClass("com.sun.jini.lease.landlord.Landlord"))).getMethod("cancel", new Class[] {(objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")))});
            // cancelAll takes a single Object[] parameter, so its lookup uses the cached array
            // class rather than Object.
            $method_cancelAll_2 = (landlordClass != null ? landlordClass : (landlordClass = loadClass("com.sun.jini.lease.landlord.Landlord"))).getMethod("cancelAll", new Class[] {(objectArrayClass != null ? objectArrayClass : (objectArrayClass = loadClass("[Ljava.lang.Object;")))});
            $method_commit_3 = (transactionParticipantClass != null ? transactionParticipantClass : (transactionParticipantClass = loadClass("net.jini.core.transaction.server.TransactionParticipant"))).getMethod("commit", new Class[] {(transactionManagerClass != null ? transactionManagerClass : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))), long.class});
            $method_contents_4 = (outriggerAdminClass != null ? outriggerAdminClass : (outriggerAdminClass = loadClass("com.sun.jini.outrigger.OutriggerAdmin"))).getMethod("contents", new Class[] {(entryRepClass != null ? entryRepClass : (entryRepClass = loadClass("com.sun.jini.outrigger.EntryRep"))), (transactionClass != null ? transactionClass : (transactionClass = loadClass("net.jini.core.transaction.Transaction")))});
            $method_destroy_5 = (destroyAdminClass != null ? destroyAdminClass : (destroyAdminClass = loadClass("com.sun.jini.admin.DestroyAdmin"))).getMethod("destroy", new Class[] {});
            $method_finishAndTerminate_6 = (backEndControlClass != null ? backEndControlClass : (backEndControlClass = loadClass("com.sun.jini.outrigger.BackEndControl"))).getMethod("finishAndTerminate", new Class[] {});
            $method_getAdmin_7 = (outriggerSpaceClass != null ? outriggerSpaceClass : (outriggerSpaceClass = loadClass("com.sun.jini.outrigger.OutriggerSpace"))).getMethod("getAdmin", new Class[] {});
            // getMatch is overloaded. This five-argument form and the seven-argument form on the
            // next line, which adds a RemoteEventListener and a second long, get separate Method
            // fields because each lookup names its full parameter list.
            $method_getMatch_8 = (outriggerSpaceClass != null ? outriggerSpaceClass : (outriggerSpaceClass = loadClass("com.sun.jini.outrigger.OutriggerSpace"))).getMethod("getMatch", new Class[] {(entryRepClass != null ? entryRepClass : (entryRepClass = loadClass("com.sun.jini.outrigger.EntryRep"))), (transactionClass != null ? transactionClass : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))), long.class, boolean.class, boolean.class});
            $method_getMatch_9 = (outriggerSpaceClass != null ? outriggerSpaceClass : (outriggerSpaceClass = loadClass("com.sun.jini.outrigger.OutriggerSpace"))).getMethod("getMatch", new Class[] {(entryRepClass != null ? entryRepClass : (entryRepClass = loadClass("com.sun.jini.outrigger.EntryRep"))), (transactionClass != null ? transactionClass : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))), long.class, boolean.class, boolean.class, (remoteEventListenerClass != null ? remoteEventListenerClass : (remoteEventListenerClass = loadClass("net.jini.core.event.RemoteEventListener"))), long.class});
            $method_getSpaceProxy_10 = (outriggerSpaceClass != null ? outriggerSpaceClass : (outriggerSpaceClass = loadClass("com.sun.jini.outrigger.OutriggerSpace"))).getMethod("getSpaceProxy", new Class[] {});
            $method_killVM_11 = (killVMAdminClass != null ? killVMAdminClass : (killVMAdminClass = loadClass("com.sun.jini.mahout.KillVMAdmin"))).getMethod("killVM", new Class[] {});
            $method_notify_12 = (outriggerSpaceClass != null ? outriggerSpaceClass : (outriggerSpaceClass = loadClass("com.sun.jini.outrigger.OutriggerSpace"))).getMethod("notify", new Class[] {(entryRepClass != null ? entryRepClass : (entryRepClass = loadClass("com.sun.jini.outrigger.EntryRep"))), (transactionClass != null ? transactionClass : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))), (remoteEventListenerClass != null ? remoteEventListenerClass : (remoteEventListenerClass = loadClass("net.jini.core.event.RemoteEventListener"))), long.class, (marshalledObjectClass != null ? marshalledObjectClass : (marshalledObjectClass = loadClass("java.rmi.MarshalledObject")))});
            $method_prepare_13 = (transactionParticipantClass != null ? transactionParticipantClass : (transactionParticipantClass = loadClass("net.jini.core.transaction.server.TransactionParticipant"))).getMethod("prepare", new Class[] {(transactionManagerClass != null ? transactionManagerClass : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))), long.class});
            $method_prepareAndCommit_14 = (transactionParticipantClass != null ? transactionParticipantClass : (transactionParticipantClass = loadClass("net.jini.core.transaction.server.TransactionParticipant"))).getMethod("prepareAndCommit", new Class[] {(transactionManagerClass != null ? transactionManagerClass : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))), long.class});
            $method_renew_15 = (landlordClass != null ? landlordClass : (landlordClass = loadClass("com.sun.jini.lease.landlord.Landlord"))).getMethod("renew", new Class[] {(objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"))), long.class});
            // renewAll's lookup needs both array classes, Object[] for the lease cookies and
            // long[] for the durations, loaded through their binary names.
            $method_renewAll_16 = (landlordClass != null ? landlordClass : (landlordClass = loadClass("com.sun.jini.lease.landlord.Landlord"))).getMethod("renewAll", new Class[] {(objectArrayClass != null ? objectArrayClass : (objectArrayClass = loadClass("[Ljava.lang.Object;"))), (longArrayClass != null ? longArrayClass : (longArrayClass = loadClass("[J")))});
            $method_space_17 = (outriggerAdminClass != null ? outriggerAdminClass : (outriggerAdminClass = loadClass("com.sun.jini.outrigger.OutriggerAdmin"))).getMethod("space", new Class[] {});
            $method_write_18 = (outriggerSpaceClass != null ? outriggerSpaceClass : (outriggerSpaceClass = loadClass("com.sun.jini.outrigger.OutriggerSpace"))).getMethod("write", new Class[] {(entryRepClass != null ? entryRepClass : (entryRepClass = loadClass("com.sun.jini.outrigger.EntryRep"))), (transactionClass != null ? transactionClass : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))), long.class});
        } catch (NoSuchMethodException $noSuchMethod) {
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
    
    /**
     * The RemoteRef passed here is kept by RemoteStub in the inherited ref field. Every remote
     * method below sends its call through that ref, so it must not be null.
     */
    public BackEndSpace_Stub( java.rmi.server.RemoteRef ref )
    {
        super(ref);
    }
    
    public void abort( net.jini.core.transaction.server.TransactionManager $param_0, long $param_1 ) throws java.rmi.RemoteException, net.jini.core.transaction.UnknownTransactionException
    {
        try {
            // The long duration is boxed into a Long because invoke accepts only an Object array.
            // The reply is discarded since abort returns void. The long literal is the hash that
            // identifies this operation to the server and must stay paired with its Method.
            ref.invoke(this, $method_abort_0, new java.lang.Object[] {$param_0, new Long($param_1)}, 6453339918227979758L);
        } catch ( RuntimeException $e ) {
            // RuntimeException is caught first so that it passes through unchanged instead of
            // reaching the final Exception catch. The same catch order appears in every remote
            // method here.
            throw $e;
        } catch ( java.rmi.RemoteException $e ) {
            throw $e;
        } catch ( net.jini.core.transaction.UnknownTransactionException $e ) {
            throw $e;
        } catch ( java.lang.Exception $e ) {
            // Only checked exceptions that abort does not declare reach this point, for example
            // from invoke's general Exception signature. They are wrapped so the method keeps its
            // declared throws clause.
            throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
        }
    }
    
    public void cancel( java.lang.Object $param_0 ) throws net.jini.core.lease.UnknownLeaseException, java.rmi.RemoteException
    {
        try {
            // The lease cookie is sent as the sole argument. An UnknownLeaseException reported for
            // it reaches the caller unchanged.
            ref.invoke(this, $method_cancel_1, new java.lang.Object[] {$param_0}, -7019438009129597702L);
        } catch ( RuntimeException $e ) {
            throw $e;
        } catch ( java.rmi.RemoteException $e ) {
            throw $e;
        } catch ( net.jini.core.lease.UnknownLeaseException $e ) {
            throw $e;
        } catch ( java.lang.Exception $e ) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
        }
    }
    
    public void cancelAll( java.lang.Object[] $param_0 ) throws java.rmi.RemoteException, net.jini.core.lease.LeaseMapException
    {
        try {
            // The caller's array is wrapped as the single element of a new Object array. invoke
            // therefore sees one argument that is itself an array, rather than taking each cookie
            // as a separate argument.
            ref.invoke(this, $method_cancelAll_2, new java.lang.Object[] {$param_0}, 8791774960970389254L);
        } catch ( RuntimeException $e ) {
            throw $e;
        } catch ( java.rmi.RemoteException $e ) {
            throw $e;
        } catch ( net.jini.core.lease.LeaseMapException $e ) {
            throw $e;
        } catch ( java.lang.Exception $e ) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
        }
    }
    
    /**
     * Class.forName here uses the class loader that defined this stub. ClassNotFoundException is
     * checked, so it is turned into NoClassDefFoundError; that lets the lookup expressions in the
     * static initializer call this without a matching catch clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    public void commit( net.jini.core.transaction.server.TransactionManager $param_0, long $param_1 ) throws java.rmi.RemoteException, net.jini.core.transaction.UnknownTransactionException
    {
        try {
            // commit sends the same (manager, boxed id) pair as abort and prepare but under its
            // own Method and hash, so the server dispatches it as a separate operation.
            ref.invoke(this, $method_commit_3, new java.lang.Object[] {$param_0, new Long($param_1)}, -4824188504637219834L);
        } catch ( RuntimeException $e ) {
            throw $e;
        } catch ( java.rmi.RemoteException $e ) {
            throw $e;
        } catch ( net.jini.core.transaction.UnknownTransactionException $e ) {
            throw $e;
        } catch ( java.lang.Exception $e ) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
        }
    }
    
    public com.sun.jini.outrigger.RemoteIter contents( com.sun.jini.outrigger.EntryRep $param_0, net.jini.core.transaction.Transaction $param_1 ) throws java.rmi.RemoteException, net.jini.core.transaction.TransactionException
    {
        try {
            // The reply arrives as a plain Object and is cast to RemoteIter. A null reply passes
            // the cast and is returned as null.
            Object $result = ref.invoke(this, $method_contents_4, new java.lang.Object[] {$param_0, $param_1}, 1413214262953773603L);
            return ((com.sun.jini.outrigger.RemoteIter)$result);
        } catch ( RuntimeException $e ) {
            throw $e;
        } catch ( java.rmi.RemoteException $e ) {
            throw $e;
        } catch ( net.jini.core.transaction.TransactionException $e ) {
            throw $e;
        } catch ( java.lang.Exception $e ) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
        }
    }
    
    public void destroy() throws java.rmi.RemoteException
    {
        try {
            // destroy has no parameters, so null is passed as the argument array instead of an
            // empty one. The other no-argument methods below do the same.
            ref.invoke(this, $method_destroy_5, null, 6818594404755407126L);
        } catch ( RuntimeException $e ) {
            throw $e;
        } catch ( java.rmi.RemoteException $e ) {
            throw $e;
        } catch ( java.lang.Exception $e ) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
        }
    }
    
    public void finishAndTerminate() throws java.rmi.RemoteException
    {
        try {
            // finishAndTerminate declares only RemoteException. Any checked exception other than
            // that is therefore wrapped in UnexpectedException below.
            ref.invoke(this, $method_finishAndTerminate_6, null, 8854441836553041200L);
        } catch ( RuntimeException $e ) {
            throw $e;
        } catch ( java.rmi.RemoteException $e ) {
            throw $e;
        } catch ( java.lang.Exception $e ) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
        }
    }
    
    public java.lang.Object getAdmin() throws java.rmi.RemoteException
    {
        try {
            // The admin object is returned as whatever Object the server replies with. The cast to
            // Object is a no-op kept to match the pattern of the other methods.
            Object $result = ref.invoke(this, $method_getAdmin_7, null, -3932229466367774995L);
            return ((java.lang.Object)$result);
        } catch ( RuntimeException $e ) {
            throw $e;
        } catch ( java.rmi.RemoteException $e ) {
            throw $e;
        } catch ( java.lang.Exception $e ) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
        }
    }
    
    public com.sun.jini.outrigger.EntryRep getMatch( com.sun.jini.outrigger.EntryRep $param_0, net.jini.core.transaction.Transaction $param_1, long $param_2, boolean $param_3, boolean $param_4 ) throws com.sun.jini.outrigger.TransactionConflictException, java.rmi.RemoteException, net.jini.core.transaction.TransactionException
    {
        try {
            // Two booleans and a long are boxed in parameter order. This argument array must match
            // the five-parameter getMatch Method chosen in the static initializer, or the server
            // would see the wrong overload.
            Object $result = ref.invoke(this, $method_getMatch_8, new java.lang.Object[] {$param_0, $param_1, new Long($param_2), new Boolean($param_3), new Boolean($param_4)}, 2093971754836272352L);
            return ((com.sun.jini.outrigger.EntryRep)$result);
        } catch ( RuntimeException $e ) {
            throw $e;
        } catch ( java.rmi.RemoteException $e ) {
            throw $e;
        } catch ( com.sun.jini.outrigger.TransactionConflictException $e ) {
            // Both TransactionConflictException and TransactionException are declared, so both
            // pass through unchanged. TransactionConflictException is tested first, so it is
            // rethrown under its own type before the broader transaction catch is reached.
            throw $e;
        } catch ( net.jini.core.transaction.TransactionException $e ) {
            throw $e;
        } catch ( java.lang.Exception $e ) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
        }
    }
    
    public java.lang.Object getMatch( com.sun.jini.outrigger.EntryRep $param_0, net.jini.core.transaction.Transaction $param_1, long $param_2, boolean $param_3, boolean $param_4, net.jini.core.event.RemoteEventListener $param_5, long $param_6 ) throws com.sun.jini.outrigger.TransactionConflictException, java.rmi.RemoteException, net.jini.core.transaction.TransactionException
    {
        try {
            // Seven arguments are sent, including the listener passed as-is and two boxed longs.
            // The reply is typed only as Object, so callers must check what they receive.
            Object $result = ref.invoke(this, $method_getMatch_9, new java.lang.Object[] {$param_0, $param_1, new Long($param_2), new Boolean($param_3), new Boolean($param_4), $param_5, new Long($param_6)}, -1174097275698406443L);
            return ((java.lang.Object)$result);
        } catch ( RuntimeException $e ) {
            throw $e;
        } catch ( java.rmi.RemoteException $e ) {
            throw $e;
        } catch ( com.sun.jini.outrigger.TransactionConflictException $e ) {
            throw $e;
        } catch ( net.jini.core.transaction.TransactionException $e ) {
            throw $e;
        } catch ( java.lang.Exception $e ) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
        }
    }
    
    public com.sun.jini.outrigger.SpaceProxy getSpaceProxy() throws java.rmi.RemoteException
    {
        try {
            // The reply is cast to SpaceProxy. Any non-matching object would fail here as a
            // ClassCastException, which the RuntimeException catch rethrows.
            Object $result = ref.invoke(this, $method_getSpaceProxy_10, null, 8637049657603514517L);
            return ((com.sun.jini.outrigger.SpaceProxy)$result);
        } catch ( RuntimeException $e ) {
            throw $e;
        } catch ( java.rmi.RemoteException $e ) {
            throw $e;
        } catch ( java.lang.Exception $e ) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
        }
    }
    
    public long killVM() throws java.rmi.RemoteException
    {
        try {
            // killVM takes no arguments, so null is sent as the argument array. Its long reply
            // comes back boxed as a Long and is unboxed by the cast and longValue call on the next
            // line.
            Object $result = ref.invoke(this, $method_killVM_11, null, -6458979503315254155L);
            return ((Long)$result).longValue();
        } catch ( RuntimeException $e ) {
            throw $e;
        } catch ( java.rmi.RemoteException $e ) {
            throw $e;
        } catch ( java.lang.Exception $e ) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
        }
    }
    
    public net.jini.core.event.EventRegistration notify( com.sun.jini.outrigger.EntryRep $param_0, net.jini.core.transaction.Transaction $param_1, net.jini.core.event.RemoteEventListener $param_2, long $param_3, java.rmi.MarshalledObject $param_4 ) throws java.rmi.RemoteException, net.jini.core.transaction.TransactionException
    {
        try {
            // The MarshalledObject argument is placed in the array without unwrapping. Only the
            // long lease duration needs boxing.
            Object $result = ref.invoke(this, $method_notify_12, new java.lang.Object[] {$param_0, $param_1, $param_2, new Long($param_3), $param_4}, 2221258817580006806L);
            return ((net.jini.core.event.EventRegistration)$result);
        } catch ( RuntimeException $e ) {
            throw $e;
        } catch ( java.rmi.RemoteException $e ) {
            throw $e;
        } catch ( net.jini.core.transaction.TransactionException $e ) {
            throw $e;
        } catch ( java.lang.Exception $e ) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
        }
    }
    
    public int prepare( net.jini.core.transaction.server.TransactionManager $param_0, long $param_1 ) throws java.rmi.RemoteException, net.jini.core.transaction.UnknownTransactionException
    {
        try {
            // prepare's int result travels as an Integer. It is cast and unboxed here, so the
            // Method's return type and this cast must agree.
            Object $result = ref.invoke(this, $method_prepare_13, new java.lang.Object[] {$param_0, new Long($param_1)}, 6712869487572224562L);
            return ((Integer)$result).intValue();
        } catch ( RuntimeException $e ) {
            throw $e;
        } catch ( java.rmi.RemoteException $e ) {
            throw $e;
        } catch ( net.jini.core.transaction.UnknownTransactionException $e ) {
            throw $e;
        } catch ( java.lang.Exception $e ) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
        }
    }
    
    public int prepareAndCommit( net.jini.core.transaction.server.TransactionManager $param_0, long $param_1 ) throws java.rmi.RemoteException, net.jini.core.transaction.UnknownTransactionException
    {
        try {
            // prepareAndCommit is dispatched apart from prepare only by its Method and hash; the
            // argument array and the Integer unboxing of the reply are the same.
            Object $result = ref.invoke(this, $method_prepareAndCommit_14, new java.lang.Object[] {$param_0, new Long($param_1)}, -5362015305467031464L);
            return ((Integer)$result).intValue();
        } catch ( RuntimeException $e ) {
            throw $e;
        } catch ( java.rmi.RemoteException $e ) {
            throw $e;
        } catch ( net.jini.core.transaction.UnknownTransactionException $e ) {
            throw $e;
        } catch ( java.lang.Exception $e ) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
        }
    }
    
    public long renew( java.lang.Object $param_0, long $param_1 ) throws net.jini.core.lease.LeaseDeniedException, net.jini.core.lease.UnknownLeaseException, java.rmi.RemoteException
    {
        try {
            // The granted duration comes back boxed as a Long and is unboxed on return. Either
            // LeaseDeniedException or UnknownLeaseException may arrive from the server, and each
            // is rethrown unchanged.
            Object $result = ref.invoke(this, $method_renew_15, new java.lang.Object[] {$param_0, new Long($param_1)}, 6383706010821042857L);
            return ((Long)$result).longValue();
        } catch ( RuntimeException $e ) {
            throw $e;
        } catch ( java.rmi.RemoteException $e ) {
            throw $e;
        } catch ( net.jini.core.lease.LeaseDeniedException $e ) {
            throw $e;
        } catch ( net.jini.core.lease.UnknownLeaseException $e ) {
            throw $e;
        } catch ( java.lang.Exception $e ) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
        }
    }
    
    public com.sun.jini.lease.landlord.Landlord.RenewResults renewAll( java.lang.Object[] $param_0, long[] $param_1 ) throws java.rmi.RemoteException
    {
        try {
            // The two arrays are sent as two elements of the argument array. Per-lease outcomes
            // come back inside the RenewResults object rather than as exceptions, which is why
            // only RemoteException is declared.
            Object $result = ref.invoke(this, $method_renewAll_16, new java.lang.Object[] {$param_0, $param_1}, -6123150850103711266L);
            return ((com.sun.jini.lease.landlord.Landlord.RenewResults)$result);
        } catch ( RuntimeException $e ) {
            throw $e;
        } catch ( java.rmi.RemoteException $e ) {
            throw $e;
        } catch ( java.lang.Exception $e ) {
            // Because renewAll declares no lease exceptions, any checked exception the call raises
            // other than RemoteException ends up wrapped here.
            throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
        }
    }
    
    public net.jini.space.JavaSpace space() throws java.rmi.RemoteException
    {
        try {
            // The JavaSpace returned here is whatever object the server's reply contains, cast to
            // JavaSpace.
            Object $result = ref.invoke(this, $method_space_17, null, 7969051337042362555L);
            return ((net.jini.space.JavaSpace)$result);
        } catch ( RuntimeException $e ) {
            throw $e;
        } catch ( java.rmi.RemoteException $e ) {
            throw $e;
        } catch ( java.lang.Exception $e ) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
        }
    }
    
    public net.jini.core.lease.Lease write( com.sun.jini.outrigger.EntryRep $param_0, net.jini.core.transaction.Transaction $param_1, long $param_2 ) throws java.rmi.RemoteException, net.jini.core.transaction.TransactionException
    {
        try {
            // The entry, transaction and boxed lease duration are sent in that order. The reply is
            // cast to Lease, and a TransactionException from the server reaches the caller
            // unchanged.
            Object $result = ref.invoke(this, $method_write_18, new java.lang.Object[] {$param_0, $param_1, new Long($param_2)}, -7011269791106585516L);
            return ((net.jini.core.lease.Lease)$result);
        } catch ( RuntimeException $e ) {
            throw $e;
        } catch ( java.rmi.RemoteException $e ) {
            throw $e;
        } catch ( net.jini.core.transaction.TransactionException $e ) {
            throw $e;
        } catch ( java.lang.Exception $e ) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
        }
    }
    
}
