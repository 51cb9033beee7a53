/*
 * Client-side RMI proxy for a remote transaction manager: each public method packs its arguments
 * into an Object array and passes them, with a cached Method and a fixed long, to the inherited
 * RemoteRef; non-void methods then cast or unbox the returned Object. The static initializer runs
 * when the class loads. It resolves each Method from the interface that declares it and fills the
 * Class caches. Instances then share those static Method fields. Every method uses the same
 * exception rule: runtime exceptions and the declared checked exceptions pass through unchanged,
 * and any other checked exception is wrapped in UnexpectedException.
 */
package com.sun.jini.mahalo;

import com.sun.jini.lease.landlord.Landlord;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Map;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.transaction.CannotAbortException;
import net.jini.core.transaction.CannotCommitException;
import net.jini.core.transaction.CannotJoinException;
import net.jini.core.transaction.TimeoutExpiredException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.UnknownTransactionException;
import net.jini.core.transaction.server.CrashCountException;
import net.jini.core.transaction.server.TransactionManager;
import net.jini.core.transaction.server.TransactionParticipant;

/**
 * Final stub whose only instance state is the RemoteRef held by RemoteStub. It implements
 * TxnManager and TransactionManager, so a client can use it wherever either interface is expected,
 * and every call becomes a remote invocation through that reference.
 */
public final class TxnManagerImpl_Stub
    extends RemoteStub
    implements com.sun.jini.mahalo.TxnManager, net.jini.core.transaction.server.TransactionManager, java.rmi.Remote
{

    /**
     * Fixed serialization version for the stub, which is serialized when handed to clients;
     * deserialization compares against this value, 2.
     */
    private static final long serialVersionUID = 2L;

    /**
     * The given reference is stored by RemoteStub as the protected field ref, which every method
     * below uses for its call; no other setup happens per instance.
     */
    public TxnManagerImpl_Stub(RemoteRef remoteref)
    {
        super(remoteref);
    }

    /**
     * Aborts a transaction by id. The primitive id is boxed into a Long because RemoteRef.invoke
     * takes its arguments as an Object array, one entry per declared parameter of the resolved
     * Method.
     */
    public void abort(long l)
        throws RemoteException, CannotAbortException, UnknownTransactionException
    {
        try
        {
            // The last argument is the fixed long operation value that RemoteRef.invoke takes
            // alongside the Method; each stub method passes its own constant.
            ref.invoke(this, abortMethod0, new Object[] {
                new Long(l)
            }, 1764149451194808690L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(CannotAbortException cannotabortexception)
        {
            throw cannotabortexception;
        }
        catch(UnknownTransactionException unknowntransactionexception)
        {
            throw unknowntransactionexception;
        }
        catch(Exception exception)
        {
            // Reached only by checked exceptions that this method does not declare; wrapping them
            // keeps the method's throws clause honest while preserving the original as the cause.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Two-argument form resolved as abort(long, long) on TransactionManager; the second long is
     * boxed after the id in the same order as the declared parameters, and TimeoutExpiredException
     * is passed through in addition to the one-argument form's exceptions.
     */
    public void abort(long l, long l1)
        throws RemoteException, CannotAbortException, TimeoutExpiredException, UnknownTransactionException
    {
        try
        {
            ref.invoke(this, abortMethod1, new Object[] {
                new Long(l), new Long(l1)
            }, -3833553901575764135L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(CannotAbortException cannotabortexception)
        {
            throw cannotabortexception;
        }
        catch(TimeoutExpiredException timeoutexpiredexception)
        {
            throw timeoutexpiredexception;
        }
        catch(UnknownTransactionException unknowntransactionexception)
        {
            throw unknowntransactionexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The Entry array is placed as the single element of a new Object array, so the whole array
     * travels as one argument rather than being treated as the argument list itself.
     */
    public void addLookupAttributes(Entry aentry[])
        throws RemoteException
    {
        try
        {
            ref.invoke(this, addLookupAttributesMethod2, new Object[] {
                aentry
            }, 495230068873959748L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Same single-argument wrapping as addLookupAttributes, here with a String array resolved
     * against JoinAdmin.addLookupGroups.
     */
    public void addLookupGroups(String as[])
        throws RemoteException
    {
        try
        {
            ref.invoke(this, addLookupGroupsMethod3, new Object[] {
                as
            }, -8033838016655335476L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Passes a LookupLocator array as one argument; only RemoteException and unchecked exceptions
     * propagate unwrapped.
     */
    public void addLookupLocators(LookupLocator alookuplocator[])
        throws RemoteException
    {
        try
        {
            ref.invoke(this, addLookupLocatorsMethod4, new Object[] {
                alookuplocator
            }, 5285081001827630511L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Cancels a lease identified by an opaque Object; UnknownLeaseException is the one extra
     * checked exception rethrown unchanged.
     */
    public void cancel(Object obj)
        throws RemoteException, UnknownLeaseException
    {
        try
        {
            ref.invoke(this, cancelMethod5, new Object[] {
                obj
            }, -7019438009129597702L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(UnknownLeaseException unknownleaseexception)
        {
            throw unknownleaseexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends all lease objects in one call and returns the remote result cast to Map.
     */
    public Map cancelAll(Object aobj[])
        throws RemoteException
    {
        try
        {
            // The cast happens inside the try, so a result of another type raises
            // ClassCastException, which the RuntimeException clause rethrows without wrapping; a
            // null result casts to null and is returned as null.
            Map map = (Map)ref.invoke(this, cancelAllMethod6, new Object[] {
                aobj
            }, 8599820510354594243L);
            return map;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Commits the transaction with the given id; the single primitive is boxed into a Long before
     * the call.
     */
    public void commit(long l)
        throws RemoteException, CannotCommitException, UnknownTransactionException
    {
        try
        {
            ref.invoke(this, commitMethod7, new Object[] {
                new Long(l)
            }, -2215226392844126238L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(CannotCommitException cannotcommitexception)
        {
            throw cannotcommitexception;
        }
        catch(UnknownTransactionException unknowntransactionexception)
        {
            throw unknowntransactionexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Timed commit, matching commit(long, long) on TransactionManager; the id comes first and the
     * wait value second, mirroring the declared parameter order used when the Method was resolved.
     */
    public void commit(long l, long l1)
        throws RemoteException, CannotCommitException, TimeoutExpiredException, UnknownTransactionException
    {
        try
        {
            ref.invoke(this, commitMethod8, new Object[] {
                new Long(l), new Long(l1)
            }, -4373221543438004218L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(CannotCommitException cannotcommitexception)
        {
            throw cannotcommitexception;
        }
        catch(TimeoutExpiredException timeoutexpiredexception)
        {
            throw timeoutexpiredexception;
        }
        catch(UnknownTransactionException unknowntransactionexception)
        {
            throw unknowntransactionexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Asks the remote manager to create a transaction with the given lease duration; the reply is
     * cast to TransactionManager.Created, and LeaseDeniedException passes through unchanged.
     */
    public net.jini.core.transaction.server.TransactionManager.Created create(long l)
        throws RemoteException, LeaseDeniedException
    {
        try
        {
            net.jini.core.transaction.server.TransactionManager.Created created = (net.jini.core.transaction.server.TransactionManager.Created)ref.invoke(this, createMethod9, new Object[] {
                new Long(l)
            }, 3841613315814989163L);
            return created;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(LeaseDeniedException leasedeniedexception)
        {
            throw leasedeniedexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * No-argument methods pass null instead of an empty array as the parameter list.
     */
    public void destroy()
        throws RemoteException
    {
        try
        {
            ref.invoke(this, destroyMethod10, null, 6818594404755407126L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Returns whatever object the remote side hands back, without any cast, since the declared
     * return type is Object.
     */
    public Object getAdmin()
        throws RemoteException
    {
        try
        {
            Object obj = ref.invoke(this, getAdminMethod11, null, -3932229466367774995L);
            return obj;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The returned Object is cast to an Entry array; a result of another type fails with
     * ClassCastException, rethrown unwrapped.
     */
    public Entry[] getLookupAttributes()
        throws RemoteException
    {
        try
        {
            Entry aentry[] = (Entry[])ref.invoke(this, getLookupAttributesMethod12, null, -3066153955492126058L);
            return aentry;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Returns the lookup groups as a String array cast from the reply.
     */
    public String[] getLookupGroups()
        throws RemoteException
    {
        try
        {
            String as[] = (String[])ref.invoke(this, getLookupGroupsMethod13, null, 251476207564230156L);
            return as;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Returns the locators cast from the reply to a LookupLocator array.
     */
    public LookupLocator[] getLookupLocators()
        throws RemoteException
    {
        try
        {
            LookupLocator alookuplocator[] = (LookupLocator[])ref.invoke(this, getLookupLocatorsMethod14, null, -34252160162550728L);
            return alookuplocator;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Returns the transaction's state as a primitive int.
     */
    public int getState(long l)
        throws RemoteException, UnknownTransactionException
    {
        try
        {
            // The reply is cast to Integer and unboxed; a null reply would fail with
            // NullPointerException, which the RuntimeException clause rethrows.
            int i = ((Integer)ref.invoke(this, getStateMethod15, new Object[] {
                new Long(l)
            }, -6430682351496873983L)).intValue();
            return i;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(UnknownTransactionException unknowntransactionexception)
        {
            throw unknowntransactionexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Looks up a Transaction by id through the TxnManager interface rather than
     * TransactionManager.
     */
    public Transaction getTransaction(long l)
        throws RemoteException, UnknownTransactionException
    {
        try
        {
            Transaction transaction = (Transaction)ref.invoke(this, getTransactionMethod16, new Object[] {
                new Long(l)
            }, -5586347560366006663L);
            return transaction;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(UnknownTransactionException unknowntransactionexception)
        {
            throw unknowntransactionexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Joins a participant to a transaction. The argument array holds the boxed id, the participant
     * and the boxed count, in the order of the parameter types used to resolve join.
     */
    public void join(long l, TransactionParticipant transactionparticipant, long l1)
        throws RemoteException, CannotJoinException, UnknownTransactionException, CrashCountException
    {
        try
        {
            ref.invoke(this, joinMethod17, new Object[] {
                new Long(l), transactionparticipant, new Long(l1)
            }, 5393409401484881479L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(CannotJoinException cannotjoinexception)
        {
            throw cannotjoinexception;
        }
        catch(UnknownTransactionException unknowntransactionexception)
        {
            throw unknowntransactionexception;
        }
        catch(CrashCountException crashcountexception)
        {
            throw crashcountexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * No-argument call whose reply is cast to Long and unboxed into the returned long.
     */
    public long killVM()
        throws RemoteException
    {
        try
        {
            long l = ((Long)ref.invoke(this, killVMMethod18, null, -6458979503315254155L)).longValue();
            return l;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Returns the remote reply cast to TransactionManager; the cached Method comes from
     * TxnManager.
     */
    public TransactionManager manager()
        throws RemoteException
    {
        try
        {
            TransactionManager transactionmanager = (TransactionManager)ref.invoke(this, managerMethod19, null, -8217753755077189027L);
            return transactionmanager;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Both Entry arrays are sent as two separate elements of the argument array, matching the two
     * array parameters resolved for modifyLookupAttributes.
     */
    public void modifyLookupAttributes(Entry aentry[], Entry aentry1[])
        throws RemoteException
    {
        try
        {
            ref.invoke(this, modifyLookupAttributesMethod20, new Object[] {
                aentry, aentry1
            }, 2468085044107373363L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Removes lookup groups; the String array is wrapped as a single argument, as in
     * addLookupGroups.
     */
    public void removeLookupGroups(String as[])
        throws RemoteException
    {
        try
        {
            ref.invoke(this, removeLookupGroupsMethod21, new Object[] {
                as
            }, 838483172169936249L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Removes locators, passing the array as the only argument.
     */
    public void removeLookupLocators(LookupLocator alookuplocator[])
        throws RemoteException
    {
        try
        {
            ref.invoke(this, removeLookupLocatorsMethod22, new Object[] {
                alookuplocator
            }, -4444041175166262018L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Renews one lease. The lease object and the boxed duration are sent, and the reply is unboxed
     * from Long. LeaseDeniedException and UnknownLeaseException pass through unchanged.
     */
    public long renew(Object obj, long l)
        throws RemoteException, LeaseDeniedException, UnknownLeaseException
    {
        try
        {
            long l1 = ((Long)ref.invoke(this, renewMethod23, new Object[] {
                obj, new Long(l)
            }, 6383706010821042857L)).longValue();
            return l1;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(LeaseDeniedException leasedeniedexception)
        {
            throw leasedeniedexception;
        }
        catch(UnknownLeaseException unknownleaseexception)
        {
            throw unknownleaseexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Batch renewal: the lease objects and the long array of durations travel as two arguments,
     * and the reply is cast to Landlord.RenewResults.
     */
    public Landlord.RenewResults renewAll(Object aobj[], long al[])
        throws RemoteException
    {
        try
        {
            Landlord.RenewResults renewresults = (Landlord.RenewResults)ref.invoke(this, renewAllMethod24, new Object[] {
                aobj, al
            }, -6123150850103711266L);
            return renewresults;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Replaces the lookup groups; same argument wrapping as the add and remove forms.
     */
    public void setLookupGroups(String as[])
        throws RemoteException
    {
        try
        {
            ref.invoke(this, setLookupGroupsMethod25, new Object[] {
                as
            }, 4773486190817653271L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Replaces the lookup locators, wrapping the array as one argument.
     */
    public void setLookupLocators(LookupLocator alookuplocator[])
        throws RemoteException
    {
        try
        {
            ref.invoke(this, setLookupLocatorsMethod26, new Object[] {
                alookuplocator
            }, -435475758538673208L);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Loads a class by its binary name through Class.forName, which uses this class's loader. A
     * missing class becomes a NoClassDefFoundError, so the static initializer, which only catches
     * NoSuchMethodException, fails instead of continuing with a null Class.
     */
    static Class class$(String s)
    {
        Class class1;
        try
        {
            class1 = Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return class1;
    }

    /**
     * Each Method field is assigned once in the static initializer and passed by its matching stub
     * method to invoke; a stub method used before successful initialization cannot run because the
     * class would not be initialized.
     */
    private static Method abortMethod0;
    private static Method abortMethod1;
    private static Method addLookupAttributesMethod2;
    private static Method addLookupGroupsMethod3;
    private static Method addLookupLocatorsMethod4;
    private static Method cancelMethod5;
    private static Method cancelAllMethod6;
    private static Method commitMethod7;
    private static Method commitMethod8;
    private static Method createMethod9;
    private static Method destroyMethod10;
    private static Method getAdminMethod11;
    private static Method getLookupAttributesMethod12;
    private static Method getLookupGroupsMethod13;
    private static Method getLookupLocatorsMethod14;
    private static Method getStateMethod15;
    private static Method getTransactionMethod16;
    private static Method joinMethod17;
    private static Method killVMMethod18;
    private static Method managerMethod19;
    private static Method modifyLookupAttributesMethod20;
    private static Method removeLookupGroupsMethod21;
    private static Method removeLookupLocatorsMethod22;
    private static Method renewMethod23;
    private static Method renewAllMethod24;
    private static Method setLookupGroupsMethod25;
    private static Method setLookupLocatorsMethod26;
    /**
     * Cache of interface and array classes, null until the static initializer first needs each
     * one; the ternary checks there load a class at most once and reuse it for later lookups.
     */
    static Class transactionManagerClass;
    static Class joinAdminClass;
    static Class entryArrayClass;
    static Class stringArrayClass;
    static Class lookupLocatorArrayClass;
    static Class landlordClass;
    static Class objectClass;
    static Class objectArrayClass;
    static Class destroyAdminClass;
    static Class administrableClass;
    static Class txnManagerClass;
    static Class transactionParticipantClass;
    static Class killVMAdminClass;
    static Class longArrayClass;

    // Resolve the remote interface methods once when the stub class loads.
    static 
    {
        // Any NoSuchMethodException from getMethod is turned into an Error below;
        // NoClassDefFoundError from class$ is not caught here and propagates out of initialization
        // directly.
        try
        {
            // Long.TYPE is the primitive long class, so getMethod finds abort(long) and not a
            // method taking a Long object; the two abort lookups differ only in parameter count.
            abortMethod0 = (transactionManagerClass != null ? transactionManagerClass : (transactionManagerClass = class$("net.jini.core.transaction.server.TransactionManager"))).getMethod("abort", new Class[] {
                Long.TYPE
            });
            abortMethod1 = (transactionManagerClass != null ? transactionManagerClass : (transactionManagerClass = class$("net.jini.core.transaction.server.TransactionManager"))).getMethod("abort", new Class[] {
                Long.TYPE, Long.TYPE
            });
            // Array classes are named in JVM descriptor form, a leading bracket and L prefix with
            // a trailing semicolon, which is the form Class.forName accepts for object arrays.
            addLookupAttributesMethod2 = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = class$("net.jini.admin.JoinAdmin"))).getMethod("addLookupAttributes", new Class[] {
                (entryArrayClass != null ? entryArrayClass : (entryArrayClass = class$("[Lnet.jini.core.entry.Entry;")))
            });
            addLookupGroupsMethod3 = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = class$("net.jini.admin.JoinAdmin"))).getMethod("addLookupGroups", new Class[] {
                (stringArrayClass != null ? stringArrayClass : (stringArrayClass = class$("[Ljava.lang.String;")))
            });
            addLookupLocatorsMethod4 = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = class$("net.jini.admin.JoinAdmin"))).getMethod("addLookupLocators", new Class[] {
                (lookupLocatorArrayClass != null ? lookupLocatorArrayClass : (lookupLocatorArrayClass = class$("[Lnet.jini.core.discovery.LookupLocator;")))
            });
            // Lease methods are resolved on Landlord with java.lang.Object as the parameter type,
            // so the stub's cancel and renew accept any object as the lease identifier.
            cancelMethod5 = (landlordClass != null ? landlordClass : (landlordClass = class$("com.sun.jini.lease.landlord.Landlord"))).getMethod("cancel", new Class[] {
                (objectClass != null ? objectClass : (objectClass = class$("java.lang.Object")))
            });
            cancelAllMethod6 = (landlordClass != null ? landlordClass : (landlordClass = class$("com.sun.jini.lease.landlord.Landlord"))).getMethod("cancelAll", new Class[] {
                (objectArrayClass != null ? objectArrayClass : (objectArrayClass = class$("[Ljava.lang.Object;")))
            });
            commitMethod7 = (transactionManagerClass != null ? transactionManagerClass : (transactionManagerClass = class$("net.jini.core.transaction.server.TransactionManager"))).getMethod("commit", new Class[] {
                Long.TYPE
            });
            commitMethod8 = (transactionManagerClass != null ? transactionManagerClass : (transactionManagerClass = class$("net.jini.core.transaction.server.TransactionManager"))).getMethod("commit", new Class[] {
                Long.TYPE, Long.TYPE
            });
            createMethod9 = (transactionManagerClass != null ? transactionManagerClass : (transactionManagerClass = class$("net.jini.core.transaction.server.TransactionManager"))).getMethod("create", new Class[] {
                Long.TYPE
            });
            // An empty Class array selects the no-argument overload; the same pattern is used for
            // getAdmin, the lookup getters, killVM and manager.
            destroyMethod10 = (destroyAdminClass != null ? destroyAdminClass : (destroyAdminClass = class$("com.sun.jini.admin.DestroyAdmin"))).getMethod("destroy", new Class[0]);
            getAdminMethod11 = (administrableClass != null ? administrableClass : (administrableClass = class$("net.jini.admin.Administrable"))).getMethod("getAdmin", new Class[0]);
            getLookupAttributesMethod12 = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = class$("net.jini.admin.JoinAdmin"))).getMethod("getLookupAttributes", new Class[0]);
            getLookupGroupsMethod13 = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = class$("net.jini.admin.JoinAdmin"))).getMethod("getLookupGroups", new Class[0]);
            getLookupLocatorsMethod14 = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = class$("net.jini.admin.JoinAdmin"))).getMethod("getLookupLocators", new Class[0]);
            getStateMethod15 = (transactionManagerClass != null ? transactionManagerClass : (transactionManagerClass = class$("net.jini.core.transaction.server.TransactionManager"))).getMethod("getState", new Class[] {
                Long.TYPE
            });
            // getTransaction and manager come from TxnManager, while the other transaction calls
            // come from TransactionManager, so both class caches are filled.
            getTransactionMethod16 = (txnManagerClass != null ? txnManagerClass : (txnManagerClass = class$("com.sun.jini.mahalo.TxnManager"))).getMethod("getTransaction", new Class[] {
                Long.TYPE
            });
            // The parameter types listed here fix the argument order that join must use when
            // building its argument array.
            joinMethod17 = (transactionManagerClass != null ? transactionManagerClass : (transactionManagerClass = class$("net.jini.core.transaction.server.TransactionManager"))).getMethod("join", new Class[] {
                Long.TYPE, (transactionParticipantClass != null ? transactionParticipantClass : (transactionParticipantClass = class$("net.jini.core.transaction.server.TransactionParticipant"))), Long.TYPE
            });
            // killVM is resolved on KillVMAdmin, an interface outside this package, loaded by name
            // like the others.
            killVMMethod18 = (killVMAdminClass != null ? killVMAdminClass : (killVMAdminClass = class$("com.sun.jini.mahout.KillVMAdmin"))).getMethod("killVM", new Class[0]);
            managerMethod19 = (txnManagerClass != null ? txnManagerClass : (txnManagerClass = class$("com.sun.jini.mahalo.TxnManager"))).getMethod("manager", new Class[0]);
            // The same cached Entry array class serves both parameters, so after the first lookup
            // the second reuses it.
            modifyLookupAttributesMethod20 = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = class$("net.jini.admin.JoinAdmin"))).getMethod("modifyLookupAttributes", new Class[] {
                (entryArrayClass != null ? entryArrayClass : (entryArrayClass = class$("[Lnet.jini.core.entry.Entry;"))), (entryArrayClass != null ? entryArrayClass : (entryArrayClass = class$("[Lnet.jini.core.entry.Entry;")))
            });
            removeLookupGroupsMethod21 = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = class$("net.jini.admin.JoinAdmin"))).getMethod("removeLookupGroups", new Class[] {
                (stringArrayClass != null ? stringArrayClass : (stringArrayClass = class$("[Ljava.lang.String;")))
            });
            removeLookupLocatorsMethod22 = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = class$("net.jini.admin.JoinAdmin"))).getMethod("removeLookupLocators", new Class[] {
                (lookupLocatorArrayClass != null ? lookupLocatorArrayClass : (lookupLocatorArrayClass = class$("[Lnet.jini.core.discovery.LookupLocator;")))
            });
            renewMethod23 = (landlordClass != null ? landlordClass : (landlordClass = class$("com.sun.jini.lease.landlord.Landlord"))).getMethod("renew", new Class[] {
                (objectClass != null ? objectClass : (objectClass = class$("java.lang.Object"))), Long.TYPE
            });
            // "[J" is the JVM descriptor for a long array, matching the durations parameter of
            // renewAll.
            renewAllMethod24 = (landlordClass != null ? landlordClass : (landlordClass = class$("com.sun.jini.lease.landlord.Landlord"))).getMethod("renewAll", new Class[] {
                (objectArrayClass != null ? objectArrayClass : (objectArrayClass = class$("[Ljava.lang.Object;"))), (longArrayClass != null ? longArrayClass : (longArrayClass = class$("[J")))
            });
            setLookupGroupsMethod25 = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = class$("net.jini.admin.JoinAdmin"))).getMethod("setLookupGroups", new Class[] {
                (stringArrayClass != null ? stringArrayClass : (stringArrayClass = class$("[Ljava.lang.String;")))
            });
            setLookupLocatorsMethod26 = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = class$("net.jini.admin.JoinAdmin"))).getMethod("setLookupLocators", new Class[] {
                (lookupLocatorArrayClass != null ? lookupLocatorArrayClass : (lookupLocatorArrayClass = class$("[Lnet.jini.core.discovery.LookupLocator;")))
            });
        }
        catch(NoSuchMethodException nosuchmethodexception)
        {
            // Throwing an Error here fails class initialization directly, since Errors from a
            // static initializer are not wrapped; later attempts to use the class fail with
            // NoClassDefFoundError, so no stub can run with a null Method.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
}
