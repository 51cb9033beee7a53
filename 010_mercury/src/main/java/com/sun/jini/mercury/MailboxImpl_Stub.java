/*
 * Client-side proxy for the mailbox service's back end. Each public method packs its arguments
 * into an Object array and passes them to the RemoteRef inherited from RemoteStub, together with a
 * Method object and a long identifier; the ref carries the call to the remote object and returns
 * its result. The static initializer runs once, at class initialization, before any call can be
 * made. It loads the interface and parameter classes through loadClass and resolves every Method
 * field. Each call method then sorts whatever the invocation throws into the exceptions its own
 * signature allows.
 */
package com.sun.jini.mercury;

import java.lang.reflect.Method;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * The class is final and is serializable through RemoteStub. An instance holds only the remote
 * reference given to its constructor, while all method metadata is static and shared by every
 * instance.
 */
public final class MailboxImpl_Stub
    extends RemoteStub
    implements MailboxBackEnd
{

    /**
     * Stubs are Serializable through RemoteStub, so this value must match on the side that writes
     * a stub and the side that reads it. Changing it makes stubs written with the old value fail
     * to deserialize against this class.
     */
    private static final long serialVersionUID = 2L;

    /**
     * These Method handles are resolved once in the static initializer and passed to ref.invoke.
     * Each is taken from the interface that declares the operation, such as JoinAdmin, Landlord or
     * MailboxBackEnd, not from this class. The initializer either sets all of them or fails class
     * initialization.
     */
    private static Method addLookupAttributesMethod;
    private static Method addLookupGroupsMethod;
    private static Method addLookupLocatorsMethod;
    private static Method cancelMethod;
    private static Method cancelAllMethod;
    private static Method destroyMethod;
    private static Method disableDeliveryMethod;
    private static Method enableDeliveryMethod;
    private static Method getAdminMethod;
    private static Method getLookupAttributesMethod;
    private static Method getLookupGroupsMethod;
    private static Method getLookupLocatorsMethod;
    private static Method getProxyIDMethod;
    private static Method getStorageLocationMethod;
    private static Method killVMMethod;
    private static Method modifyLookupAttributesMethod;
    private static Method notifyMethod;
    private static Method registerMethod;
    private static Method removeLookupGroupsMethod;
    private static Method removeLookupLocatorsMethod;
    private static Method renewMethod;
    private static Method renewAllMethod;
    private static Method setLookupGroupsMethod;
    private static Method setLookupLocatorsMethod;
    private static Method setStorageLocationMethod;

    /* lazily loaded classes used to resolve the remote methods */
    static Class joinAdminClass;
    /**
     * These fields start null, like joinAdminClass, and are filled the first time the initializer
     * needs them. A class named in several lookups, such as Landlord or the String array class, is
     * therefore passed to loadClass only once.
     */
    static Class entryArrayClass;
    static Class stringArrayClass;
    static Class lookupLocatorArrayClass;
    static Class landlordClass;
    static Class objectClass;
    static Class objectArrayClass;
    static Class destroyAdminClass;
    static Class mailboxBackEndClass;
    static Class uuidClass;
    static Class remoteEventListenerClass;
    static Class administrableClass;
    static Class storageLocationAdminClass;
    static Class killVMAdminClass;
    static Class remoteEventClass;
    static Class longArrayClass;
    static Class stringClass;

    static {
	// Every lookup calls getMethod with exact parameter classes. If a method is renamed or its
	// signature changes in the remote interfaces, this block throws NoSuchMethodException. That
	// exception is turned into the error below, and later attempts to use the class then fail with
	// NoClassDefFoundError.
	try {
	    // Array parameter classes are loaded by their binary names, for example
	    // [Lnet.jini.core.entry.Entry; for Entry[]. Class.forName accepts this form for array
	    // types.
	    addLookupAttributesMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("addLookupAttributes", new Class[] {entryArrayClass != null ? entryArrayClass : (entryArrayClass = loadClass("[Lnet.jini.core.entry.Entry;"))});
	    addLookupGroupsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("addLookupGroups", new Class[] {stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;"))});
	    addLookupLocatorsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("addLookupLocators", new Class[] {lookupLocatorArrayClass != null ? lookupLocatorArrayClass : (lookupLocatorArrayClass = loadClass("[Lnet.jini.core.discovery.LookupLocator;"))});
	    // Lease operations are resolved on Landlord. Their first parameter is declared as plain
	    // Object, so the lookup must use the Object class; a more specific type would not match.
	    cancelMethod = (landlordClass != null ? landlordClass : (landlordClass = loadClass("com.sun.jini.lease.landlord.Landlord"))).getMethod("cancel", new Class[] {objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"))});
	    cancelAllMethod = (landlordClass != null ? landlordClass : (landlordClass = loadClass("com.sun.jini.lease.landlord.Landlord"))).getMethod("cancelAll", new Class[] {objectArrayClass != null ? objectArrayClass : (objectArrayClass = loadClass("[Ljava.lang.Object;"))});
	    // An empty Class array selects the no-argument method. The matching call method passes
	    // null instead of an argument array.
	    destroyMethod = (destroyAdminClass != null ? destroyAdminClass : (destroyAdminClass = loadClass("com.sun.jini.admin.DestroyAdmin"))).getMethod("destroy", new Class[] {});
	    disableDeliveryMethod = (mailboxBackEndClass != null ? mailboxBackEndClass : (mailboxBackEndClass = loadClass("com.sun.jini.mercury.MailboxBackEnd"))).getMethod("disableDelivery", new Class[] {uuidClass != null ? uuidClass : (uuidClass = loadClass("com.sun.jini.proxy.UUID"))});
	    enableDeliveryMethod = (mailboxBackEndClass != null ? mailboxBackEndClass : (mailboxBackEndClass = loadClass("com.sun.jini.mercury.MailboxBackEnd"))).getMethod("enableDelivery", new Class[] {uuidClass != null ? uuidClass : (uuidClass = loadClass("com.sun.jini.proxy.UUID")), remoteEventListenerClass != null ? remoteEventListenerClass : (remoteEventListenerClass = loadClass("net.jini.core.event.RemoteEventListener"))});
	    getAdminMethod = (administrableClass != null ? administrableClass : (administrableClass = loadClass("net.jini.admin.Administrable"))).getMethod("getAdmin", new Class[] {});
	    getLookupAttributesMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("getLookupAttributes", new Class[] {});
	    getLookupGroupsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("getLookupGroups", new Class[] {});
	    getLookupLocatorsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("getLookupLocators", new Class[] {});
	    getProxyIDMethod = (mailboxBackEndClass != null ? mailboxBackEndClass : (mailboxBackEndClass = loadClass("com.sun.jini.mercury.MailboxBackEnd"))).getMethod("getProxyID", new Class[] {});
	    getStorageLocationMethod = (storageLocationAdminClass != null ? storageLocationAdminClass : (storageLocationAdminClass = loadClass("com.sun.jini.admin.StorageLocationAdmin"))).getMethod("getStorageLocation", new Class[] {});
	    killVMMethod = (killVMAdminClass != null ? killVMAdminClass : (killVMAdminClass = loadClass("com.sun.jini.mahout.KillVMAdmin"))).getMethod("killVM", new Class[] {});
	    // Both parameters are Entry[]. The second ternary finds entryArrayClass already set by the
	    // first one and reuses it.
	    modifyLookupAttributesMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("modifyLookupAttributes", new Class[] {entryArrayClass != null ? entryArrayClass : (entryArrayClass = loadClass("[Lnet.jini.core.entry.Entry;")), entryArrayClass != null ? entryArrayClass : (entryArrayClass = loadClass("[Lnet.jini.core.entry.Entry;"))});
	    notifyMethod = (mailboxBackEndClass != null ? mailboxBackEndClass : (mailboxBackEndClass = loadClass("com.sun.jini.mercury.MailboxBackEnd"))).getMethod("notify", new Class[] {uuidClass != null ? uuidClass : (uuidClass = loadClass("com.sun.jini.proxy.UUID")), remoteEventClass != null ? remoteEventClass : (remoteEventClass = loadClass("net.jini.core.event.RemoteEvent"))});
	    // Primitive parameters are given as long.class rather than Long.class and need no loading.
	    // The register method boxes its argument into a Long at call time to fit the Object array.
	    registerMethod = (mailboxBackEndClass != null ? mailboxBackEndClass : (mailboxBackEndClass = loadClass("com.sun.jini.mercury.MailboxBackEnd"))).getMethod("register", new Class[] {long.class});
	    removeLookupGroupsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("removeLookupGroups", new Class[] {stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;"))});
	    removeLookupLocatorsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("removeLookupLocators", new Class[] {lookupLocatorArrayClass != null ? lookupLocatorArrayClass : (lookupLocatorArrayClass = loadClass("[Lnet.jini.core.discovery.LookupLocator;"))});
	    renewMethod = (landlordClass != null ? landlordClass : (landlordClass = loadClass("com.sun.jini.lease.landlord.Landlord"))).getMethod("renew", new Class[] {objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")), long.class});
	    // [J is the JVM array name for long[], so this resolves renewAll(Object[], long[]).
	    renewAllMethod = (landlordClass != null ? landlordClass : (landlordClass = loadClass("com.sun.jini.lease.landlord.Landlord"))).getMethod("renewAll", new Class[] {objectArrayClass != null ? objectArrayClass : (objectArrayClass = loadClass("[Ljava.lang.Object;")), longArrayClass != null ? longArrayClass : (longArrayClass = loadClass("[J"))});
	    setLookupGroupsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("setLookupGroups", new Class[] {stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;"))});
	    setLookupLocatorsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("setLookupLocators", new Class[] {lookupLocatorArrayClass != null ? lookupLocatorArrayClass : (lookupLocatorArrayClass = loadClass("[Lnet.jini.core.discovery.LookupLocator;"))});
	    setStorageLocationMethod = (storageLocationAdminClass != null ? storageLocationAdminClass : (storageLocationAdminClass = loadClass("com.sun.jini.admin.StorageLocationAdmin"))).getMethod("setStorageLocation", new Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
	} catch (NoSuchMethodException e) {
	    // NoSuchMethodError is an Error, so it leaves class initialization without being wrapped.
	    // A checked exception could not be thrown from a static initializer at all.
	    throw new NoSuchMethodError("stub class initialization failed");
	}
    }

    /**
     * RemoteStub stores the given reference as the inherited ref field, and every call method in
     * this class uses it. The stub keeps no other per-instance state.
     */
    public MailboxImpl_Stub(RemoteRef ref) {
	super(ref);
    }

    public void addLookupAttributes(net.jini.core.entry.Entry[] $param_arrayOf_Entry_1)
	throws java.rmi.RemoteException
    {
	try {
	    // The long constant identifies this operation to RemoteRef.invoke. It must stay paired
	    // with addLookupAttributesMethod, and each call method below pairs its own Method with its
	    // own constant in the same way.
	    ref.invoke(this, addLookupAttributesMethod, new java.lang.Object[] {$param_arrayOf_Entry_1}, 495230068873959748L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    // Any other checked exception cannot leave through this signature. It is wrapped in
	    // UnexpectedException, which is a RemoteException and so fits the throws clause. The other
	    // call methods end in the same way.
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    public void addLookupGroups(String[] $param_arrayOf_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    ref.invoke(this, addLookupGroupsMethod, new java.lang.Object[] {$param_arrayOf_String_1}, -8033838016655335476L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    public void addLookupLocators(net.jini.core.discovery.LookupLocator[] $param_arrayOf_LookupLocator_1)
	throws java.rmi.RemoteException
    {
	try {
	    ref.invoke(this, addLookupLocatorsMethod, new java.lang.Object[] {$param_arrayOf_LookupLocator_1}, 5285081001827630511L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * cancel also rethrows UnknownLeaseException. Its catch comes before the Exception catch-all,
     * so the caller receives that exception unwrapped rather than as an UnexpectedException.
     */
    public void cancel(java.lang.Object $param_Object_1)
	throws java.rmi.RemoteException, net.jini.core.lease.UnknownLeaseException
    {
	try {
	    ref.invoke(this, cancelMethod, new java.lang.Object[] {$param_Object_1}, -7019438009129597702L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (net.jini.core.lease.UnknownLeaseException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * cancelAll sends the whole Object array in one remote call and rethrows LeaseMapException
     * unwrapped.
     */
    public void cancelAll(java.lang.Object[] $param_arrayOf_Object_1)
	throws java.rmi.RemoteException, net.jini.core.lease.LeaseMapException
    {
	try {
	    ref.invoke(this, cancelAllMethod, new java.lang.Object[] {$param_arrayOf_Object_1}, 8791774960970389254L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (net.jini.core.lease.LeaseMapException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * This converts the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the
     * static initializer can call it without catching anything. Class.forName with one argument
     * uses the class loader that defined this stub.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public void destroy()
	throws java.rmi.RemoteException
    {
	try {
	    // The method takes no arguments, so null is passed in place of an argument array.
	    ref.invoke(this, destroyMethod, null, 6818594404755407126L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * disableDelivery and enableDelivery both rethrow ThrowThis unwrapped. It is the one checked
     * exception their signatures add beyond RemoteException.
     */
    public void disableDelivery(com.sun.jini.proxy.UUID $param_UUID_1)
	throws com.sun.jini.proxy.ThrowThis, java.rmi.RemoteException
    {
	try {
	    ref.invoke(this, disableDeliveryMethod, new java.lang.Object[] {$param_UUID_1}, -3238850035409703893L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.sun.jini.proxy.ThrowThis e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    public void enableDelivery(com.sun.jini.proxy.UUID $param_UUID_1, net.jini.core.event.RemoteEventListener $param_RemoteEventListener_2)
	throws com.sun.jini.proxy.ThrowThis, java.rmi.RemoteException
    {
	try {
	    // Both arguments travel in declaration order, UUID first and then the listener, matching
	    // the parameter classes resolved for enableDeliveryMethod.
	    ref.invoke(this, enableDeliveryMethod, new java.lang.Object[] {$param_UUID_1, $param_RemoteEventListener_2}, 6038088104061258208L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.sun.jini.proxy.ThrowThis e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    public java.lang.Object getAdmin()
	throws java.rmi.RemoteException
    {
	try {
	    Object $result = ref.invoke(this, getAdminMethod, null, -3932229466367774995L);
	    // The result is cast to Object, so whatever the remote side returns reaches the caller
	    // unchanged.
	    return ((java.lang.Object) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    public net.jini.core.entry.Entry[] getLookupAttributes()
	throws java.rmi.RemoteException
    {
	try {
	    Object $result = ref.invoke(this, getLookupAttributesMethod, null, -3066153955492126058L);
	    // If the remote side returns a value of another type, this cast throws ClassCastException.
	    // That is a RuntimeException, so the first catch rethrows it as is. The same holds for the
	    // other typed results below.
	    return ((net.jini.core.entry.Entry[]) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    public String[] getLookupGroups()
	throws java.rmi.RemoteException
    {
	try {
	    Object $result = ref.invoke(this, getLookupGroupsMethod, null, 251476207564230156L);
	    return ((String[]) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    public net.jini.core.discovery.LookupLocator[] getLookupLocators()
	throws java.rmi.RemoteException
    {
	try {
	    Object $result = ref.invoke(this, getLookupLocatorsMethod, null, -34252160162550728L);
	    return ((net.jini.core.discovery.LookupLocator[]) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    public com.sun.jini.proxy.UUID getProxyID()
	throws java.rmi.RemoteException
    {
	try {
	    Object $result = ref.invoke(this, getProxyIDMethod, null, 6486751939299267789L);
	    return ((com.sun.jini.proxy.UUID) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    public String getStorageLocation()
	throws java.rmi.RemoteException
    {
	try {
	    Object $result = ref.invoke(this, getStorageLocationMethod, null, 1592399647905103684L);
	    return ((String) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    public long killVM()
	throws java.rmi.RemoteException
    {
	try {
	    Object $result = ref.invoke(this, killVMMethod, null, -6458979503315254155L);
	    // The remote long result arrives boxed as a Long and is unwrapped with longValue. renew
	    // handles its result the same way.
	    return ((Long) $result).longValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    public void modifyLookupAttributes(net.jini.core.entry.Entry[] $param_arrayOf_Entry_1, net.jini.core.entry.Entry[] $param_arrayOf_Entry_2)
	throws java.rmi.RemoteException
    {
	try {
	    ref.invoke(this, modifyLookupAttributesMethod, new java.lang.Object[] {$param_arrayOf_Entry_1, $param_arrayOf_Entry_2}, 2468085044107373363L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * The name overloads Object.notify only by its parameter list; the final, no-argument
     * Object.notify is untouched. This call rethrows two extra exceptions, ThrowThis and
     * UnknownEventException, and each is caught before the catch-all so neither gets wrapped.
     */
    public void notify(com.sun.jini.proxy.UUID $param_UUID_1, net.jini.core.event.RemoteEvent $param_RemoteEvent_2)
	throws com.sun.jini.proxy.ThrowThis, java.rmi.RemoteException, net.jini.core.event.UnknownEventException
    {
	try {
	    ref.invoke(this, notifyMethod, new java.lang.Object[] {$param_UUID_1, $param_RemoteEvent_2}, 903719139363605777L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.sun.jini.proxy.ThrowThis e) {
	    throw e;
	} catch (net.jini.core.event.UnknownEventException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    public net.jini.event.MailboxRegistration register(long $param_long_1)
	throws java.rmi.RemoteException
    {
	try {
	    // The primitive argument is boxed with new Long so it can sit in the Object array.
	    // registerMethod still records the parameter as a primitive long.
	    Object $result = ref.invoke(this, registerMethod, new java.lang.Object[] {new Long($param_long_1)}, -6242129131605694248L);
	    return ((net.jini.event.MailboxRegistration) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    public void removeLookupGroups(String[] $param_arrayOf_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    ref.invoke(this, removeLookupGroupsMethod, new java.lang.Object[] {$param_arrayOf_String_1}, 838483172169936249L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    public void removeLookupLocators(net.jini.core.discovery.LookupLocator[] $param_arrayOf_LookupLocator_1)
	throws java.rmi.RemoteException
    {
	try {
	    ref.invoke(this, removeLookupLocatorsMethod, new java.lang.Object[] {$param_arrayOf_LookupLocator_1}, -4444041175166262018L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    public long renew(java.lang.Object $param_Object_1, long $param_long_2)
	throws java.rmi.RemoteException, net.jini.core.lease.LeaseDeniedException, net.jini.core.lease.UnknownLeaseException
    {
	try {
	    // The second argument is boxed the same way as in register. LeaseDeniedException and
	    // UnknownLeaseException are caught below before the catch-all, so both reach the caller
	    // unwrapped.
	    Object $result = ref.invoke(this, renewMethod, new java.lang.Object[] {$param_Object_1, new Long($param_long_2)}, 6383706010821042857L);
	    return ((Long) $result).longValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (net.jini.core.lease.LeaseDeniedException e) {
	    throw e;
	} catch (net.jini.core.lease.UnknownLeaseException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * renewAll declares only RemoteException. Any other checked exception from the remote side
     * therefore reaches the caller wrapped in UnexpectedException, even one that renew would pass
     * through unwrapped.
     */
    public com.sun.jini.lease.landlord.Landlord.RenewResults renewAll(java.lang.Object[] $param_arrayOf_Object_1, long[] $param_arrayOf_long_2)
	throws java.rmi.RemoteException
    {
	try {
	    // The long array needs no boxing: arrays are objects and go into the Object array
	    // directly.
	    Object $result = ref.invoke(this, renewAllMethod, new java.lang.Object[] {$param_arrayOf_Object_1, $param_arrayOf_long_2}, -6123150850103711266L);
	    return ((com.sun.jini.lease.landlord.Landlord.RenewResults) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    public void setLookupGroups(String[] $param_arrayOf_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    ref.invoke(this, setLookupGroupsMethod, new java.lang.Object[] {$param_arrayOf_String_1}, 4773486190817653271L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    public void setLookupLocators(net.jini.core.discovery.LookupLocator[] $param_arrayOf_LookupLocator_1)
	throws java.rmi.RemoteException
    {
	try {
	    // setLookupLocators, like the other set, add and remove lookup methods, returns nothing,
	    // so the result of invoke is ignored.
	    ref.invoke(this, setLookupLocatorsMethod, new java.lang.Object[] {$param_arrayOf_LookupLocator_1}, -435475758538673208L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * This signature declares IOException alongside RemoteException, and the catches below rely on
     * that.
     */
    public void setStorageLocation(String $param_String_1)
	throws java.io.IOException, java.rmi.RemoteException
    {
	try {
	    ref.invoke(this, setStorageLocationMethod, new java.lang.Object[] {$param_String_1}, 3937929263044591449L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.io.IOException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    // A checked exception that is not an IOException still ends here and is wrapped, the same
	    // as in every other call method.
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
}
