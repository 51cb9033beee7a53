/*
 * Client-side RMI stub for the Fiddler remote interface. Each public method packs its arguments
 * into an Object array, boxing any primitives, and forwards them through the inherited RemoteRef
 * together with a cached reflective Method and a fixed long hash, then casts or unboxes the reply.
 * The static initializer must finish before any call, since it fills the shared static Method
 * fields that every invocation passes to ref.invoke; those lookups go to Fiddler and to the admin
 * interfaces that declare the methods. Every method applies one exception policy: runtime
 * failures, remote failures and the method's declared checked exceptions pass through unchanged,
 * and any other checked exception is wrapped in UnexpectedException.
 */
package com.sun.jini.fiddler;

import com.sun.jini.proxy.ThrowThis;

import java.lang.reflect.Method;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.LookupDiscoveryRegistration;
import net.jini.id.Uuid;

/**
 * Being both a RemoteStub and a Fiddler, an instance can be serialized to a client, which then
 * calls the service interface on it directly. Being final, the per-call marshalling below cannot
 * be overridden.
 */
public final class FiddlerImpl_Stub
    extends RemoteStub
    implements Fiddler
{

    /**
     * The RemoteRef given here is kept by RemoteStub in the protected ref field, and every method
     * below routes its call through that field. None of the shown methods checks it for null.
     */
    public FiddlerImpl_Stub(RemoteRef remoteref)
    {
        super(remoteref);
    }

    /**
     * Sends the Uuid and the group array as two parameters, in declared order. The long constant
     * is the operation hash that RemoteRef.invoke passes along with addGroupsMethod, so the two
     * must stay paired. ThrowThis is one of this method's declared exceptions, so it is rethrown
     * as received rather than wrapped.
     */
    public void addGroups(Uuid uuid, String as[])
        throws ThrowThis, RemoteException
    {
        try
        {
            // The Object array must list the arguments in the same order as the parameter types
            // that were used to look up addGroupsMethod in the static initializer.
            ref.invoke(this, addGroupsMethod, new Object[] {
                uuid, as
            }, -5012591522722128479L);
            // A void remote method needs nothing from the reply, so the result of invoke is
            // dropped and control returns here.
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            // This clause comes before the generic Exception clause so that unchecked failures
            // reach the caller unwrapped.
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            // RemoteException is checked, so without this earlier clause the final catch would
            // wrap it in another RemoteException layer.
            throw remoteexception;
        }
        catch(ThrowThis throwthis)
        {
            // ThrowThis is declared by this method, so it is allowed through unchanged instead of
            // being turned into an UnexpectedException.
            throw throwthis;
        }
        catch(Exception exception)
        {
            // Only checked exceptions that addGroups does not declare end up here.
            // UnexpectedException extends RemoteException, so the caller still sees only declared
            // types, and the original is kept as the cause.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Works like addGroups, but the second argument is an array of LookupLocator objects, which
     * RMI serializes as part of the call. ThrowThis and RemoteException pass through unchanged.
     */
    public void addLocators(Uuid uuid, LookupLocator alookuplocator[])
        throws ThrowThis, RemoteException
    {
        try
        {
            ref.invoke(this, addLocatorsMethod, new Object[] {
                uuid, alookuplocator
            }, -4436730851240824250L);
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
        catch(ThrowThis throwthis)
        {
            throw throwthis;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The Entry array is the only parameter, so it becomes the single element of the argument
     * array. Only RemoteException is declared, so this method has no extra pass-through clause:
     * any other checked exception is wrapped.
     */
    public void addLookupAttributes(Entry aentry[])
        throws RemoteException
    {
        try
        {
            // The array is wrapped inside a fresh Object array instead of being passed as the
            // argument array itself. Each element of that outer array maps to one remote
            // parameter.
            ref.invoke(this, addLookupAttributesMethod, new Object[] {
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
     * Forwards a single String array. Because only RemoteException is declared, every other
     * checked exception is reported as UnexpectedException.
     */
    public void addLookupGroups(String as[])
        throws RemoteException
    {
        try
        {
            ref.invoke(this, addLookupGroupsMethod, new Object[] {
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
     * Sends one LookupLocator array using the hash that belongs to addLookupLocatorsMethod. The
     * result is ignored because the remote method returns void.
     */
    public void addLookupLocators(LookupLocator alookuplocator[])
        throws RemoteException
    {
        try
        {
            ref.invoke(this, addLookupLocatorsMethod, new Object[] {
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
     * Sends two Uuid values in declared order; swapping them would hand the server the wrong
     * values for its two parameters. UnknownLeaseException is declared, so it reaches the caller
     * unchanged.
     */
    public void cancelLease(Uuid uuid, Uuid uuid1)
        throws RemoteException, UnknownLeaseException
    {
        try
        {
            ref.invoke(this, cancelLeaseMethod, new Object[] {
                uuid, uuid1
            }, -7608313987505146269L);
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
            // This declared lease failure passes through like RemoteException. Any other checked
            // exception still goes to the UnexpectedException clause below.
            throw unknownleaseexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Forwards two Uuid arrays. The server's answer is an array of Exception objects that is
     * returned as a value; none of its elements is thrown here.
     */
    public Exception[] cancelLeases(Uuid auuid[], Uuid auuid1[])
        throws RemoteException
    {
        Exception aexception[];
        try
        {
            // The reply from invoke is typed Object, so it is cast to Exception[]. A mismatched
            // type raises ClassCastException inside the try, and the RuntimeException clause
            // rethrows it unwrapped.
            aexception = (Exception[])(Exception[])ref.invoke(this, cancelLeasesMethod, new Object[] {
                auuid, auuid1
            }, -397742457636611514L);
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
        // The result is returned only after the try, so it is reached only when invoke and the
        // cast both succeed.
        return aexception;
    }

    /**
     * Resolves a class by its binary name through Class.forName, which uses this class's own
     * loader. Array names such as "[Ljava.lang.String;" work as well. It is used only by the
     * static initializer, and it fills each cached Class field on first use.
     */
    static Class class$(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // ClassNotFoundException is checked, and the static initializer catches only
            // NoSuchMethodException. Converting it to NoClassDefFoundError lets it leave the
            // initializer as an Error. Only the message is copied; the original exception is not
            // attached as the cause.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * Takes no arguments, so null is passed in place of an argument array. destroyMethod comes
     * from DestroyAdmin rather than Fiddler, and only RemoteException is declared.
     */
    public void destroy()
        throws RemoteException
    {
        try
        {
            // The RemoteRef accepts null parameters for a no-argument method; the hash alone
            // identifies which operation the server runs.
            ref.invoke(this, destroyMethod, null, 6818594404755407126L);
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
     * Sends a Uuid and a ServiceRegistrar. Like every argument, the registrar must be marshallable
     * by RMI, meaning serializable or itself a remote object, or invoke fails. ThrowThis passes
     * through unchanged.
     */
    public void discard(Uuid uuid, ServiceRegistrar serviceregistrar)
        throws ThrowThis, RemoteException
    {
        try
        {
            ref.invoke(this, discardMethod, new Object[] {
                uuid, serviceregistrar
            }, -3388810311808652613L);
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
        catch(ThrowThis throwthis)
        {
            throw throwthis;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Returns the server's reply uncast, typed only as Object. The lookup uses Administrable's
     * getAdmin, and the call has no arguments.
     */
    public Object getAdmin()
        throws RemoteException
    {
        Object obj;
        try
        {
            // No cast is applied, so any object the server returns, including null, goes straight
            // back to the caller.
            obj = ref.invoke(this, getAdminMethod, null, -3932229466367774995L);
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
        return obj;
    }

    /**
     * The single Uuid is sent and the reply is cast to String[]. ThrowThis is declared here and
     * rethrown as is.
     */
    public String[] getGroups(Uuid uuid)
        throws ThrowThis, RemoteException
    {
        String as[];
        try
        {
            as = (String[])(String[])ref.invoke(this, getGroupsMethod, new Object[] {
                uuid
            }, -3541105064516808589L);
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ThrowThis throwthis)
        {
            throw throwthis;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
        return as;
    }

    /**
     * The remote long result arrives boxed as a Long. It is unboxed inside the try so that a wrong
     * reply type surfaces as a RuntimeException, which is rethrown unchanged.
     */
    public long getLeaseBound()
        throws RemoteException
    {
        long l;
        try
        {
            // Casting to Long and then calling longValue converts the boxed reply to the primitive
            // return type.
            l = ((Long)ref.invoke(this, getLeaseBoundMethod, null, 7548177649246878208L)).longValue();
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
        return l;
    }

    /**
     * Mirrors getGroups for locators. The reply is cast to LookupLocator[] and ThrowThis is passed
     * through.
     */
    public LookupLocator[] getLocators(Uuid uuid)
        throws ThrowThis, RemoteException
    {
        LookupLocator alookuplocator[];
        try
        {
            alookuplocator = (LookupLocator[])(LookupLocator[])ref.invoke(this, getLocatorsMethod, new Object[] {
                uuid
            }, 4355192436185987854L);
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ThrowThis throwthis)
        {
            throw throwthis;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
        return alookuplocator;
    }

    /**
     * Calls JoinAdmin's getLookupAttributes with no arguments and casts the reply to Entry[]. Only
     * RemoteException is declared.
     */
    public Entry[] getLookupAttributes()
        throws RemoteException
    {
        Entry aentry[];
        try
        {
            aentry = (Entry[])(Entry[])ref.invoke(this, getLookupAttributesMethod, null, -3066153955492126058L);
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
        return aentry;
    }

    /**
     * No-argument JoinAdmin call whose reply is cast to String[]. It shares stringArrayClass with
     * the other group methods only through the static initializer, not at call time.
     */
    public String[] getLookupGroups()
        throws RemoteException
    {
        String as[];
        try
        {
            as = (String[])(String[])ref.invoke(this, getLookupGroupsMethod, null, 251476207564230156L);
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
        return as;
    }

    /**
     * No-argument call returning a LookupLocator array. The reply is cast without a length or null
     * check.
     */
    public LookupLocator[] getLookupLocators()
        throws RemoteException
    {
        LookupLocator alookuplocator[];
        try
        {
            alookuplocator = (LookupLocator[])(LookupLocator[])ref.invoke(this, getLookupLocatorsMethod, null, -34252160162550728L);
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
        return alookuplocator;
    }

    /**
     * The int result comes back boxed as an Integer and is unboxed before being returned. The
     * Method is looked up on FiddlerAdmin.
     */
    public int getPersistenceSnapshotThreshold()
        throws RemoteException
    {
        int i;
        try
        {
            i = ((Integer)ref.invoke(this, getPersistenceSnapshotThresholdMethod, null, -5825845661997605281L)).intValue();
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
        return i;
    }

    /**
     * Same pattern as the threshold getter, but the reply is a Float that is unboxed with
     * floatValue.
     */
    public float getPersistenceSnapshotWeight()
        throws RemoteException
    {
        float f;
        try
        {
            f = ((Float)ref.invoke(this, getPersistenceSnapshotWeightMethod, null, 8341978709039983750L)).floatValue();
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
        return f;
    }

    /**
     * Calls Fiddler's getProxyID with no arguments and casts the reply to Uuid.
     */
    public Uuid getProxyID()
        throws RemoteException
    {
        Uuid uuid;
        try
        {
            uuid = (Uuid)(Uuid)ref.invoke(this, getProxyIDMethod, null, -8137144241843631081L);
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
        return uuid;
    }

    /**
     * Sends one Uuid and receives an array of MarshalledObject. The elements stay in serialized
     * form until the caller invokes get on each one, so class loading for their contents happens
     * later, on the caller's side.
     */
    public MarshalledObject[] getRegistrars(Uuid uuid)
        throws ThrowThis, RemoteException
    {
        MarshalledObject amarshalledobject[];
        try
        {
            amarshalledobject = (MarshalledObject[])(MarshalledObject[])ref.invoke(this, getRegistrarsMethod, new Object[] {
                uuid
            }, 9093808941086402591L);
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ThrowThis throwthis)
        {
            throw throwthis;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
        return amarshalledobject;
    }

    /**
     * Method object comes from ServiceProxyAccessor. Like getAdmin, the reply is returned as a
     * plain Object.
     */
    public Object getServiceProxy()
        throws RemoteException
    {
        Object obj;
        try
        {
            obj = ref.invoke(this, getServiceProxyMethod, null, 4500169069588361314L);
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
        return obj;
    }

    /**
     * The two Entry arrays are sent as separate parameters in declared order.
     * modifyLookupAttributesMethod was looked up with entryArrayClass for both parameter types.
     */
    public void modifyLookupAttributes(Entry aentry[], Entry aentry1[])
        throws RemoteException
    {
        try
        {
            ref.invoke(this, modifyLookupAttributesMethod, new Object[] {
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
     * The only call here with five parameters. The primitive long is boxed as a Long for the
     * argument array, and the reply is cast to LookupDiscoveryRegistration.
     */
    public LookupDiscoveryRegistration register(String as[], LookupLocator alookuplocator[], RemoteEventListener remoteeventlistener, MarshalledObject marshalledobject, long l)
        throws RemoteException
    {
        LookupDiscoveryRegistration lookupdiscoveryregistration;
        try
        {
            // The argument order here (groups, locators, listener, marshalled object, then the
            // boxed long) must match the Class array used to look up registerMethod, which ends
            // with Long.TYPE.
            lookupdiscoveryregistration = (LookupDiscoveryRegistration)(LookupDiscoveryRegistration)ref.invoke(this, registerMethod, new Object[] {
                as, alookuplocator, remoteeventlistener, marshalledobject, new Long(l)
            }, 891316454465976272L);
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
        return lookupdiscoveryregistration;
    }

    /**
     * Sends a Uuid and a group array using removeGroupsMethod's hash. ThrowThis passes through
     * unchanged.
     */
    public void removeGroups(Uuid uuid, String as[])
        throws ThrowThis, RemoteException
    {
        try
        {
            ref.invoke(this, removeGroupsMethod, new Object[] {
                uuid, as
            }, 3751544181314183810L);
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
        catch(ThrowThis throwthis)
        {
            throw throwthis;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Same shape as removeGroups, but with a LookupLocator array as the second argument.
     */
    public void removeLocators(Uuid uuid, LookupLocator alookuplocator[])
        throws ThrowThis, RemoteException
    {
        try
        {
            ref.invoke(this, removeLocatorsMethod, new Object[] {
                uuid, alookuplocator
            }, -5163827239676902405L);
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
        catch(ThrowThis throwthis)
        {
            throw throwthis;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Single String array sent to JoinAdmin's removeLookupGroups. Undeclared checked exceptions
     * are wrapped.
     */
    public void removeLookupGroups(String as[])
        throws RemoteException
    {
        try
        {
            ref.invoke(this, removeLookupGroupsMethod, new Object[] {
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
     * Single LookupLocator array sent to JoinAdmin's removeLookupLocators; the remote method
     * returns nothing.
     */
    public void removeLookupLocators(LookupLocator alookuplocator[])
        throws RemoteException
    {
        try
        {
            ref.invoke(this, removeLookupLocatorsMethod, new Object[] {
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
     * Sends two Uuid values and a long boxed as a Long, then unboxes the Long reply. For example,
     * an argument of 60000 travels as Long 60000, and whatever long the server returns comes back
     * as the primitive result.
     */
    public long renewLease(Uuid uuid, Uuid uuid1, long l)
        throws RemoteException, UnknownLeaseException
    {
        long l1;
        try
        {
            l1 = ((Long)ref.invoke(this, renewLeaseMethod, new Object[] {
                uuid, uuid1, new Long(l)
            }, 624127685124197826L)).longValue();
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
            // The declared lease exception goes to the caller as is, so callers can tell it apart
            // from transport failures.
            throw unknownleaseexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
        return l1;
    }

    /**
     * Three arrays (two of Uuid, one of long) are sent unchanged. No length check happens locally,
     * so any mismatch between them is left for the server to report.
     */
    public FiddlerRenewResults renewLeases(Uuid auuid[], Uuid auuid1[], long al[])
        throws RemoteException
    {
        FiddlerRenewResults fiddlerrenewresults;
        try
        {
            // The reply is cast to FiddlerRenewResults. A wrong reply type raises
            // ClassCastException, which the RuntimeException clause rethrows unwrapped.
            fiddlerrenewresults = (FiddlerRenewResults)(FiddlerRenewResults)ref.invoke(this, renewLeasesMethod, new Object[] {
                auuid, auuid1, al
            }, 6977493101308594376L);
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
        return fiddlerrenewresults;
    }

    /**
     * Sends a Uuid and a group array with setGroupsMethod's hash. ThrowThis passes through
     * unchanged.
     */
    public void setGroups(Uuid uuid, String as[])
        throws ThrowThis, RemoteException
    {
        try
        {
            ref.invoke(this, setGroupsMethod, new Object[] {
                uuid, as
            }, -546733291084997978L);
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
        catch(ThrowThis throwthis)
        {
            throw throwthis;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The primitive long is boxed into a Long so it fits the Object argument array. The server
     * side gets it back as the long parameter matched by Long.TYPE in the lookup.
     */
    public void setLeaseBound(long l)
        throws RemoteException
    {
        try
        {
            ref.invoke(this, setLeaseBoundMethod, new Object[] {
                new Long(l)
            }, 5083010059278023912L);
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
     * Sends a Uuid and a LookupLocator array. ThrowThis is declared and rethrown as received.
     */
    public void setLocators(Uuid uuid, LookupLocator alookuplocator[])
        throws ThrowThis, RemoteException
    {
        try
        {
            ref.invoke(this, setLocatorsMethod, new Object[] {
                uuid, alookuplocator
            }, -2604887703302769540L);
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
        catch(ThrowThis throwthis)
        {
            throw throwthis;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Single String array sent to JoinAdmin's setLookupGroups; only RemoteException is declared.
     */
    public void setLookupGroups(String as[])
        throws RemoteException
    {
        try
        {
            ref.invoke(this, setLookupGroupsMethod, new Object[] {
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
     * Single LookupLocator array sent to JoinAdmin's setLookupLocators.
     */
    public void setLookupLocators(LookupLocator alookuplocator[])
        throws RemoteException
    {
        try
        {
            ref.invoke(this, setLookupLocatorsMethod, new Object[] {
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
     * The int is boxed as an Integer, matching Integer.TYPE in the lookup for
     * setPersistenceSnapshotThresholdMethod.
     */
    public void setPersistenceSnapshotThreshold(int i)
        throws RemoteException
    {
        try
        {
            ref.invoke(this, setPersistenceSnapshotThresholdMethod, new Object[] {
                new Integer(i)
            }, 5812353381759233183L);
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
     * The float is boxed as a Float, matching Float.TYPE in the lookup for
     * setPersistenceSnapshotWeightMethod.
     */
    public void setPersistenceSnapshotWeight(float f)
        throws RemoteException
    {
        try
        {
            ref.invoke(this, setPersistenceSnapshotWeightMethod, new Object[] {
                new Float(f)
            }, 8028380408628277285L);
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
     * RemoteStub is Serializable, and this fixed value keeps serialized instances of this stub
     * compatible across builds of the same class.
     */
    private static final long serialVersionUID = 2L;
    /**
     * These Method fields are shared by all instances and set exactly once, by the static
     * initializer. Each is passed to ref.invoke together with its hash, so a null field would mean
     * the initializer did not complete.
     */
    private static Method addGroupsMethod;
    private static Method addLocatorsMethod;
    private static Method addLookupAttributesMethod;
    private static Method addLookupGroupsMethod;
    private static Method addLookupLocatorsMethod;
    private static Method cancelLeaseMethod;
    private static Method cancelLeasesMethod;
    private static Method destroyMethod;
    private static Method discardMethod;
    private static Method getAdminMethod;
    private static Method getGroupsMethod;
    private static Method getLeaseBoundMethod;
    private static Method getLocatorsMethod;
    private static Method getLookupAttributesMethod;
    private static Method getLookupGroupsMethod;
    private static Method getLookupLocatorsMethod;
    private static Method getPersistenceSnapshotThresholdMethod;
    private static Method getPersistenceSnapshotWeightMethod;
    private static Method getProxyIDMethod;
    private static Method getRegistrarsMethod;
    private static Method getServiceProxyMethod;
    private static Method modifyLookupAttributesMethod;
    private static Method registerMethod;
    private static Method removeGroupsMethod;
    private static Method removeLocatorsMethod;
    private static Method removeLookupGroupsMethod;
    private static Method removeLookupLocatorsMethod;
    private static Method renewLeaseMethod;
    private static Method renewLeasesMethod;
    private static Method setGroupsMethod;
    private static Method setLeaseBoundMethod;
    private static Method setLocatorsMethod;
    private static Method setLookupGroupsMethod;
    private static Method setLookupLocatorsMethod;
    private static Method setPersistenceSnapshotThresholdMethod;
    private static Method setPersistenceSnapshotWeightMethod;
    /**
     * Each Class field caches the result of one class$ lookup. The initializer reuses it for every
     * parameter list that names the same type, so each name is resolved at most once.
     */
    static Class fiddlerClass;
    static Class uuidClass;
    static Class stringArrayClass;
    static Class lookupLocatorArrayClass;
    static Class joinAdminClass;
    static Class entryArrayClass;
    static Class uuidArrayClass;
    static Class destroyAdminClass;
    static Class serviceRegistrarClass;
    static Class administrableClass;
    static Class fiddlerAdminClass;
    static Class serviceProxyAccessorClass;
    static Class remoteEventListenerClass;
    static Class marshalledObjectClass;
    static Class longArrayClass;

    /**
     * Runs once when the class is initialized, before any stub method can be called. It looks up
     * each remote Method by name and by its exact parameter types on the interface that declares
     * it.
     */
    static 
    {
        try
        {
            // The conditional expression loads Fiddler only if fiddlerClass is still null and
            // stores the result, so later lookups reuse the same Class object.
            addGroupsMethod = (fiddlerClass != null ? fiddlerClass : (fiddlerClass = class$("com.sun.jini.fiddler.Fiddler"))).getMethod("addGroups", new Class[] {
                uuidClass != null ? uuidClass : (uuidClass = class$("net.jini.id.Uuid")), stringArrayClass != null ? stringArrayClass : (stringArrayClass = class$("[Ljava.lang.String;"))
            });
            addLocatorsMethod = (fiddlerClass != null ? fiddlerClass : (fiddlerClass = class$("com.sun.jini.fiddler.Fiddler"))).getMethod("addLocators", new Class[] {
                uuidClass != null ? uuidClass : (uuidClass = class$("net.jini.id.Uuid")), lookupLocatorArrayClass != null ? lookupLocatorArrayClass : (lookupLocatorArrayClass = class$("[Lnet.jini.core.discovery.LookupLocator;"))
            });
            // Lookup attribute methods are resolved on JoinAdmin instead of Fiddler, so their
            // Method objects come from that interface.
            addLookupAttributesMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = class$("net.jini.admin.JoinAdmin"))).getMethod("addLookupAttributes", new Class[] {
                entryArrayClass != null ? entryArrayClass : (entryArrayClass = class$("[Lnet.jini.core.entry.Entry;"))
            });
            addLookupGroupsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = class$("net.jini.admin.JoinAdmin"))).getMethod("addLookupGroups", new Class[] {
                stringArrayClass != null ? stringArrayClass : (stringArrayClass = class$("[Ljava.lang.String;"))
            });
            addLookupLocatorsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = class$("net.jini.admin.JoinAdmin"))).getMethod("addLookupLocators", new Class[] {
                lookupLocatorArrayClass != null ? lookupLocatorArrayClass : (lookupLocatorArrayClass = class$("[Lnet.jini.core.discovery.LookupLocator;"))
            });
            // The same Uuid class fills both parameter slots; the second conditional finds
            // uuidClass already set and does not load it again.
            cancelLeaseMethod = (fiddlerClass != null ? fiddlerClass : (fiddlerClass = class$("com.sun.jini.fiddler.Fiddler"))).getMethod("cancelLease", new Class[] {
                uuidClass != null ? uuidClass : (uuidClass = class$("net.jini.id.Uuid")), uuidClass != null ? uuidClass : (uuidClass = class$("net.jini.id.Uuid"))
            });
            cancelLeasesMethod = (fiddlerClass != null ? fiddlerClass : (fiddlerClass = class$("com.sun.jini.fiddler.Fiddler"))).getMethod("cancelLeases", new Class[] {
                uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = class$("[Lnet.jini.id.Uuid;")), uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = class$("[Lnet.jini.id.Uuid;"))
            });
            // An empty Class array selects the overload with no parameters.
            destroyMethod = (destroyAdminClass != null ? destroyAdminClass : (destroyAdminClass = class$("com.sun.jini.admin.DestroyAdmin"))).getMethod("destroy", new Class[0]);
            discardMethod = (fiddlerClass != null ? fiddlerClass : (fiddlerClass = class$("com.sun.jini.fiddler.Fiddler"))).getMethod("discard", new Class[] {
                uuidClass != null ? uuidClass : (uuidClass = class$("net.jini.id.Uuid")), serviceRegistrarClass != null ? serviceRegistrarClass : (serviceRegistrarClass = class$("net.jini.core.lookup.ServiceRegistrar"))
            });
            getAdminMethod = (administrableClass != null ? administrableClass : (administrableClass = class$("net.jini.admin.Administrable"))).getMethod("getAdmin", new Class[0]);
            getGroupsMethod = (fiddlerClass != null ? fiddlerClass : (fiddlerClass = class$("com.sun.jini.fiddler.Fiddler"))).getMethod("getGroups", new Class[] {
                uuidClass != null ? uuidClass : (uuidClass = class$("net.jini.id.Uuid"))
            });
            getLeaseBoundMethod = (fiddlerAdminClass != null ? fiddlerAdminClass : (fiddlerAdminClass = class$("com.sun.jini.fiddler.FiddlerAdmin"))).getMethod("getLeaseBound", new Class[0]);
            getLocatorsMethod = (fiddlerClass != null ? fiddlerClass : (fiddlerClass = class$("com.sun.jini.fiddler.Fiddler"))).getMethod("getLocators", new Class[] {
                uuidClass != null ? uuidClass : (uuidClass = class$("net.jini.id.Uuid"))
            });
            getLookupAttributesMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = class$("net.jini.admin.JoinAdmin"))).getMethod("getLookupAttributes", new Class[0]);
            getLookupGroupsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = class$("net.jini.admin.JoinAdmin"))).getMethod("getLookupGroups", new Class[0]);
            getLookupLocatorsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = class$("net.jini.admin.JoinAdmin"))).getMethod("getLookupLocators", new Class[0]);
            getPersistenceSnapshotThresholdMethod = (fiddlerAdminClass != null ? fiddlerAdminClass : (fiddlerAdminClass = class$("com.sun.jini.fiddler.FiddlerAdmin"))).getMethod("getPersistenceSnapshotThreshold", new Class[0]);
            getPersistenceSnapshotWeightMethod = (fiddlerAdminClass != null ? fiddlerAdminClass : (fiddlerAdminClass = class$("com.sun.jini.fiddler.FiddlerAdmin"))).getMethod("getPersistenceSnapshotWeight", new Class[0]);
            getProxyIDMethod = (fiddlerClass != null ? fiddlerClass : (fiddlerClass = class$("com.sun.jini.fiddler.Fiddler"))).getMethod("getProxyID", new Class[0]);
            getRegistrarsMethod = (fiddlerClass != null ? fiddlerClass : (fiddlerClass = class$("com.sun.jini.fiddler.Fiddler"))).getMethod("getRegistrars", new Class[] {
                uuidClass != null ? uuidClass : (uuidClass = class$("net.jini.id.Uuid"))
            });
            getServiceProxyMethod = (serviceProxyAccessorClass != null ? serviceProxyAccessorClass : (serviceProxyAccessorClass = class$("com.sun.jini.start.ServiceProxyAccessor"))).getMethod("getServiceProxy", new Class[0]);
            modifyLookupAttributesMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = class$("net.jini.admin.JoinAdmin"))).getMethod("modifyLookupAttributes", new Class[] {
                entryArrayClass != null ? entryArrayClass : (entryArrayClass = class$("[Lnet.jini.core.entry.Entry;")), entryArrayClass != null ? entryArrayClass : (entryArrayClass = class$("[Lnet.jini.core.entry.Entry;"))
            });
            // Primitive parameter types cannot be loaded by name through Class.forName, so the
            // final long slot uses the Long.TYPE constant.
            registerMethod = (fiddlerClass != null ? fiddlerClass : (fiddlerClass = class$("com.sun.jini.fiddler.Fiddler"))).getMethod("register", new Class[] {
                stringArrayClass != null ? stringArrayClass : (stringArrayClass = class$("[Ljava.lang.String;")), lookupLocatorArrayClass != null ? lookupLocatorArrayClass : (lookupLocatorArrayClass = class$("[Lnet.jini.core.discovery.LookupLocator;")), remoteEventListenerClass != null ? remoteEventListenerClass : (remoteEventListenerClass = class$("net.jini.core.event.RemoteEventListener")), marshalledObjectClass != null ? marshalledObjectClass : (marshalledObjectClass = class$("java.rmi.MarshalledObject")), Long.TYPE
            });
            removeGroupsMethod = (fiddlerClass != null ? fiddlerClass : (fiddlerClass = class$("com.sun.jini.fiddler.Fiddler"))).getMethod("removeGroups", new Class[] {
                uuidClass != null ? uuidClass : (uuidClass = class$("net.jini.id.Uuid")), stringArrayClass != null ? stringArrayClass : (stringArrayClass = class$("[Ljava.lang.String;"))
            });
            removeLocatorsMethod = (fiddlerClass != null ? fiddlerClass : (fiddlerClass = class$("com.sun.jini.fiddler.Fiddler"))).getMethod("removeLocators", new Class[] {
                uuidClass != null ? uuidClass : (uuidClass = class$("net.jini.id.Uuid")), lookupLocatorArrayClass != null ? lookupLocatorArrayClass : (lookupLocatorArrayClass = class$("[Lnet.jini.core.discovery.LookupLocator;"))
            });
            removeLookupGroupsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = class$("net.jini.admin.JoinAdmin"))).getMethod("removeLookupGroups", new Class[] {
                stringArrayClass != null ? stringArrayClass : (stringArrayClass = class$("[Ljava.lang.String;"))
            });
            removeLookupLocatorsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = class$("net.jini.admin.JoinAdmin"))).getMethod("removeLookupLocators", new Class[] {
                lookupLocatorArrayClass != null ? lookupLocatorArrayClass : (lookupLocatorArrayClass = class$("[Lnet.jini.core.discovery.LookupLocator;"))
            });
            renewLeaseMethod = (fiddlerClass != null ? fiddlerClass : (fiddlerClass = class$("com.sun.jini.fiddler.Fiddler"))).getMethod("renewLease", new Class[] {
                uuidClass != null ? uuidClass : (uuidClass = class$("net.jini.id.Uuid")), uuidClass != null ? uuidClass : (uuidClass = class$("net.jini.id.Uuid")), Long.TYPE
            });
            // "[J" is the JVM binary name for long[], so the third parameter type resolves to a
            // primitive long array.
            renewLeasesMethod = (fiddlerClass != null ? fiddlerClass : (fiddlerClass = class$("com.sun.jini.fiddler.Fiddler"))).getMethod("renewLeases", new Class[] {
                uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = class$("[Lnet.jini.id.Uuid;")), uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = class$("[Lnet.jini.id.Uuid;")), longArrayClass != null ? longArrayClass : (longArrayClass = class$("[J"))
            });
            setGroupsMethod = (fiddlerClass != null ? fiddlerClass : (fiddlerClass = class$("com.sun.jini.fiddler.Fiddler"))).getMethod("setGroups", new Class[] {
                uuidClass != null ? uuidClass : (uuidClass = class$("net.jini.id.Uuid")), stringArrayClass != null ? stringArrayClass : (stringArrayClass = class$("[Ljava.lang.String;"))
            });
            setLeaseBoundMethod = (fiddlerAdminClass != null ? fiddlerAdminClass : (fiddlerAdminClass = class$("com.sun.jini.fiddler.FiddlerAdmin"))).getMethod("setLeaseBound", new Class[] {
                Long.TYPE
            });
            setLocatorsMethod = (fiddlerClass != null ? fiddlerClass : (fiddlerClass = class$("com.sun.jini.fiddler.Fiddler"))).getMethod("setLocators", new Class[] {
                uuidClass != null ? uuidClass : (uuidClass = class$("net.jini.id.Uuid")), lookupLocatorArrayClass != null ? lookupLocatorArrayClass : (lookupLocatorArrayClass = class$("[Lnet.jini.core.discovery.LookupLocator;"))
            });
            setLookupGroupsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = class$("net.jini.admin.JoinAdmin"))).getMethod("setLookupGroups", new Class[] {
                stringArrayClass != null ? stringArrayClass : (stringArrayClass = class$("[Ljava.lang.String;"))
            });
            setLookupLocatorsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = class$("net.jini.admin.JoinAdmin"))).getMethod("setLookupLocators", new Class[] {
                lookupLocatorArrayClass != null ? lookupLocatorArrayClass : (lookupLocatorArrayClass = class$("[Lnet.jini.core.discovery.LookupLocator;"))
            });
            setPersistenceSnapshotThresholdMethod = (fiddlerAdminClass != null ? fiddlerAdminClass : (fiddlerAdminClass = class$("com.sun.jini.fiddler.FiddlerAdmin"))).getMethod("setPersistenceSnapshotThreshold", new Class[] {
                Integer.TYPE
            });
            setPersistenceSnapshotWeightMethod = (fiddlerAdminClass != null ? fiddlerAdminClass : (fiddlerAdminClass = class$("com.sun.jini.fiddler.FiddlerAdmin"))).getMethod("setPersistenceSnapshotWeight", new Class[] {
                Float.TYPE
            });
        }
        catch(NoSuchMethodException nosuchmethodexception)
        {
            // A missing method means this stub no longer matches the interfaces it binds to.
            // Throwing an Error makes class initialization fail instead of leaving any Method
            // field null.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
}
