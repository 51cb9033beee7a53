/*
 * Client-side proxy for the Fiddler remote interface. Each remote method packs its arguments into
 * an Object array and passes them to the RemoteRef inherited from RemoteStub, together with a
 * java.lang.reflect.Method and a fixed long. The Method objects are resolved once, in the static
 * initializer, from Fiddler and from several admin interfaces; the Class objects they need are
 * cached in static fields and loaded through the $class helper. Replies come back as Object and
 * are cast or unboxed to each method's declared return type. Runtime exceptions, RemoteException
 * and each method's declared checked exceptions are rethrown unchanged, and any other checked
 * exception is wrapped in UnexpectedException.
 */
package com.sun.jini.fiddler;

import com.sun.jini.proxy.UUID;

import java.lang.reflect.Method;
import java.rmi.MarshalledObject;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.LookupDiscoveryRegistration;

/**
 * Final, with no instance fields of its own: all per-proxy state is the RemoteRef held by
 * RemoteStub. RemoteObject, which RemoteStub extends, bases equals, hashCode and toString on that
 * ref, so two stubs with equal refs compare equal.
 */
public final class FiddlerImpl_Stub extends RemoteStub implements Fiddler
{
    /**
     * A fixed serialVersionUID stops Java serialization from computing one from the class
     * structure, so the serialized stub keeps the same identifier when members are added or
     * reordered.
     */
    private static final long serialVersionUID = 2;

    /**
     * One Method per remote operation, set once in the static initializer and never reassigned.
     * The numeric suffix follows the alphabetical order of the method names and is used nowhere
     * else. Each field is passed to RemoteRef.invoke as the description of the call being made.
     */
    private static Method $method_addGroups_0;
    private static Method $method_addLocators_1;
    private static Method $method_addLookupAttributes_2;
    private static Method $method_addLookupGroups_3;
    private static Method $method_addLookupLocators_4;
    private static Method $method_cancelLease_5;
    private static Method $method_cancelLeases_6;
    private static Method $method_destroy_7;
    private static Method $method_discard_8;
    private static Method $method_getAdmin_9;
    private static Method $method_getDebugProperty_10;
    private static Method $method_getGroups_11;
    private static Method $method_getLeaseDurationBound_12;
    private static Method $method_getLocators_13;
    private static Method $method_getLogToSnapshotThreshold_14;
    private static Method $method_getLookupAttributes_15;
    private static Method $method_getLookupGroups_16;
    private static Method $method_getLookupLocators_17;
    private static Method $method_getProxyID_18;
    private static Method $method_getRegistrars_19;
    private static Method $method_getSnapshotWeight_20;
    private static Method $method_getStorageLocation_21;
    private static Method $method_killVM_22;
    private static Method $method_modifyLookupAttributes_23;
    private static Method $method_register_24;
    private static Method $method_removeGroups_25;
    private static Method $method_removeLocators_26;
    private static Method $method_removeLookupGroups_27;
    private static Method $method_removeLookupLocators_28;
    private static Method $method_renewLease_29;
    private static Method $method_renewLeases_30;
    private static Method $method_setDebugProperty_31;
    private static Method $method_setGroups_32;
    private static Method $method_setLeaseDurationBound_33;
    private static Method $method_setLocators_34;
    private static Method $method_setLogToSnapshotThreshold_35;
    private static Method $method_setLookupGroups_36;
    private static Method $method_setLookupLocators_37;
    private static Method $method_setSnapshotWeight_38;
    private static Method $method_setStorageLocation_39;

    /**
     * Cache of Class objects for the interface and parameter types. Each field is null until the
     * first expression in the static initializer that needs it calls $class, and the value is
     * reused after that. The fields are package-private statics, so the cache is shared by every
     * stub instance in the class loader.
     */
    static Class fiddlerClass;
    static Class uuidClass;
    static Class stringArrayClass;
    static Class lookupLocatorArrayClass;
    static Class joinAdminClass;
    static Class entryArrayClass;
    static Class uuidArrayClass;
    static Class longArrayClass;
    static Class destroyAdminClass;
    static Class serviceRegistrarClass;
    static Class administrableClass;
    static Class fiddlerAdminClass;
    static Class storageLocationAdminClass;
    static Class killVMAdminClass;
    static Class remoteEventListenerClass;
    static Class marshalledObjectClass;
    static Class stringClass;

    static {
      // Every Method lookup sits in one try. If any name or parameter list no longer matches the
      // interfaces, the whole initializer fails and no stub of this class can be created.
      try {
	// Pattern used on every line below: "(x != null) ? x : (x = $class(name))" loads a class only
	// the first time it is seen. Here fiddlerClass and uuidClass are still null and get loaded,
	// and stringArrayClass is loaded from its binary name "[Ljava.lang.String;". Later lines find
	// these fields already set and skip Class.forName.
	$method_addGroups_0 = (((fiddlerClass != null) ? fiddlerClass : (fiddlerClass = $class("com.sun.jini.fiddler.Fiddler"))).getMethod("addGroups", new Class[] {((uuidClass != null) ? uuidClass : (uuidClass = $class("com.sun.jini.proxy.UUID"))), ((stringArrayClass != null) ? stringArrayClass : (stringArrayClass = $class("[Ljava.lang.String;")))}));
	$method_addLocators_1 = (((fiddlerClass != null) ? fiddlerClass : (fiddlerClass = $class("com.sun.jini.fiddler.Fiddler"))).getMethod("addLocators", new Class[] {((uuidClass != null) ? uuidClass : (uuidClass = $class("com.sun.jini.proxy.UUID"))), ((lookupLocatorArrayClass != null) ? lookupLocatorArrayClass : (lookupLocatorArrayClass = $class("[Lnet.jini.core.discovery.LookupLocator;")))}));
	// Attribute, group and locator methods for the service itself are looked up on
	// net.jini.admin.JoinAdmin, not on Fiddler. getMethod needs the interface that declares or
	// inherits the method, and the parameter classes must match exactly.
	$method_addLookupAttributes_2 = (((joinAdminClass != null) ? joinAdminClass : (joinAdminClass = $class("net.jini.admin.JoinAdmin"))).getMethod("addLookupAttributes", new Class[] {((entryArrayClass != null) ? entryArrayClass : (entryArrayClass = $class("[Lnet.jini.core.entry.Entry;")))}));
	$method_addLookupGroups_3 = (((joinAdminClass != null) ? joinAdminClass : (joinAdminClass = $class("net.jini.admin.JoinAdmin"))).getMethod("addLookupGroups", new Class[] {((stringArrayClass != null) ? stringArrayClass : (stringArrayClass = $class("[Ljava.lang.String;")))}));
	$method_addLookupLocators_4 = (((joinAdminClass != null) ? joinAdminClass : (joinAdminClass = $class("net.jini.admin.JoinAdmin"))).getMethod("addLookupLocators", new Class[] {((lookupLocatorArrayClass != null) ? lookupLocatorArrayClass : (lookupLocatorArrayClass = $class("[Lnet.jini.core.discovery.LookupLocator;")))}));
	// Long.TYPE is the Class for primitive long. Using it makes getMethod match a long parameter;
	// Long.class would look for a java.lang.Long parameter and throw NoSuchMethodException.
	$method_cancelLease_5 = (((fiddlerClass != null) ? fiddlerClass : (fiddlerClass = $class("com.sun.jini.fiddler.Fiddler"))).getMethod("cancelLease", new Class[] {((uuidClass != null) ? uuidClass : (uuidClass = $class("com.sun.jini.proxy.UUID"))), Long.TYPE}));
	// "[J" is the JVM binary name of long[], the form Class.forName accepts for primitive arrays.
	// Object arrays use the "[L" + class name + ";" form, as in "[Lcom.sun.jini.proxy.UUID;".
	$method_cancelLeases_6 = (((fiddlerClass != null) ? fiddlerClass : (fiddlerClass = $class("com.sun.jini.fiddler.Fiddler"))).getMethod("cancelLeases", new Class[] {((uuidArrayClass != null) ? uuidArrayClass : (uuidArrayClass = $class("[Lcom.sun.jini.proxy.UUID;"))), ((longArrayClass != null) ? longArrayClass : (longArrayClass = $class("[J")))}));
	// An empty parameter array selects the no-argument destroy method declared on
	// com.sun.jini.admin.DestroyAdmin.
	$method_destroy_7 = (((destroyAdminClass != null) ? destroyAdminClass : (destroyAdminClass = $class("com.sun.jini.admin.DestroyAdmin"))).getMethod("destroy", new Class[] {  }));
	$method_discard_8 = (((fiddlerClass != null) ? fiddlerClass : (fiddlerClass = $class("com.sun.jini.fiddler.Fiddler"))).getMethod("discard", new Class[] {((uuidClass != null) ? uuidClass : (uuidClass = $class("com.sun.jini.proxy.UUID"))), ((serviceRegistrarClass != null) ? serviceRegistrarClass : (serviceRegistrarClass = $class("net.jini.core.lookup.ServiceRegistrar")))}));
	// getAdmin is resolved on net.jini.admin.Administrable. The getters for the debug property,
	// lease bound, snapshot threshold and snapshot weight come from
	// com.sun.jini.fiddler.FiddlerAdmin.
	$method_getAdmin_9 = (((administrableClass != null) ? administrableClass : (administrableClass = $class("net.jini.admin.Administrable"))).getMethod("getAdmin", new Class[] {  }));
	$method_getDebugProperty_10 = (((fiddlerAdminClass != null) ? fiddlerAdminClass : (fiddlerAdminClass = $class("com.sun.jini.fiddler.FiddlerAdmin"))).getMethod("getDebugProperty", new Class[] {  }));
	$method_getGroups_11 = (((fiddlerClass != null) ? fiddlerClass : (fiddlerClass = $class("com.sun.jini.fiddler.Fiddler"))).getMethod("getGroups", new Class[] {((uuidClass != null) ? uuidClass : (uuidClass = $class("com.sun.jini.proxy.UUID")))}));
	$method_getLeaseDurationBound_12 = (((fiddlerAdminClass != null) ? fiddlerAdminClass : (fiddlerAdminClass = $class("com.sun.jini.fiddler.FiddlerAdmin"))).getMethod("getLeaseDurationBound", new Class[] {  }));
	$method_getLocators_13 = (((fiddlerClass != null) ? fiddlerClass : (fiddlerClass = $class("com.sun.jini.fiddler.Fiddler"))).getMethod("getLocators", new Class[] {((uuidClass != null) ? uuidClass : (uuidClass = $class("com.sun.jini.proxy.UUID")))}));
	$method_getLogToSnapshotThreshold_14 = (((fiddlerAdminClass != null) ? fiddlerAdminClass : (fiddlerAdminClass = $class("com.sun.jini.fiddler.FiddlerAdmin"))).getMethod("getLogToSnapshotThreshold", new Class[] {  }));
	$method_getLookupAttributes_15 = (((joinAdminClass != null) ? joinAdminClass : (joinAdminClass = $class("net.jini.admin.JoinAdmin"))).getMethod("getLookupAttributes", new Class[] {  }));
	$method_getLookupGroups_16 = (((joinAdminClass != null) ? joinAdminClass : (joinAdminClass = $class("net.jini.admin.JoinAdmin"))).getMethod("getLookupGroups", new Class[] {  }));
	$method_getLookupLocators_17 = (((joinAdminClass != null) ? joinAdminClass : (joinAdminClass = $class("net.jini.admin.JoinAdmin"))).getMethod("getLookupLocators", new Class[] {  }));
	$method_getProxyID_18 = (((fiddlerClass != null) ? fiddlerClass : (fiddlerClass = $class("com.sun.jini.fiddler.Fiddler"))).getMethod("getProxyID", new Class[] {  }));
	$method_getRegistrars_19 = (((fiddlerClass != null) ? fiddlerClass : (fiddlerClass = $class("com.sun.jini.fiddler.Fiddler"))).getMethod("getRegistrars", new Class[] {((uuidClass != null) ? uuidClass : (uuidClass = $class("com.sun.jini.proxy.UUID")))}));
	$method_getSnapshotWeight_20 = (((fiddlerAdminClass != null) ? fiddlerAdminClass : (fiddlerAdminClass = $class("com.sun.jini.fiddler.FiddlerAdmin"))).getMethod("getSnapshotWeight", new Class[] {  }));
	// Storage-location calls resolve against com.sun.jini.admin.StorageLocationAdmin, and killVM
	// against com.sun.jini.mahout.KillVMAdmin. These interfaces are reached only through
	// Class.forName, not through imports.
	$method_getStorageLocation_21 = (((storageLocationAdminClass != null) ? storageLocationAdminClass : (storageLocationAdminClass = $class("com.sun.jini.admin.StorageLocationAdmin"))).getMethod("getStorageLocation", new Class[] {  }));
	$method_killVM_22 = (((killVMAdminClass != null) ? killVMAdminClass : (killVMAdminClass = $class("com.sun.jini.mahout.KillVMAdmin"))).getMethod("killVM", new Class[] {  }));
	// The same Entry[] class appears twice, once per parameter. The second conditional finds
	// entryArrayClass already cached from the first.
	$method_modifyLookupAttributes_23 = (((joinAdminClass != null) ? joinAdminClass : (joinAdminClass = $class("net.jini.admin.JoinAdmin"))).getMethod("modifyLookupAttributes", new Class[] {((entryArrayClass != null) ? entryArrayClass : (entryArrayClass = $class("[Lnet.jini.core.entry.Entry;"))), ((entryArrayClass != null) ? entryArrayClass : (entryArrayClass = $class("[Lnet.jini.core.entry.Entry;")))}));
	// The parameter classes must appear in declaration order: String[], LookupLocator[],
	// RemoteEventListener, MarshalledObject, then primitive long.
	$method_register_24 = (((fiddlerClass != null) ? fiddlerClass : (fiddlerClass = $class("com.sun.jini.fiddler.Fiddler"))).getMethod("register", new Class[] {((stringArrayClass != null) ? stringArrayClass : (stringArrayClass = $class("[Ljava.lang.String;"))), ((lookupLocatorArrayClass != null) ? lookupLocatorArrayClass : (lookupLocatorArrayClass = $class("[Lnet.jini.core.discovery.LookupLocator;"))), ((remoteEventListenerClass != null) ? remoteEventListenerClass : (remoteEventListenerClass = $class("net.jini.core.event.RemoteEventListener"))), ((marshalledObjectClass != null) ? marshalledObjectClass : (marshalledObjectClass = $class("java.rmi.MarshalledObject"))), Long.TYPE}));
	$method_removeGroups_25 = (((fiddlerClass != null) ? fiddlerClass : (fiddlerClass = $class("com.sun.jini.fiddler.Fiddler"))).getMethod("removeGroups", new Class[] {((uuidClass != null) ? uuidClass : (uuidClass = $class("com.sun.jini.proxy.UUID"))), ((stringArrayClass != null) ? stringArrayClass : (stringArrayClass = $class("[Ljava.lang.String;")))}));
	$method_removeLocators_26 = (((fiddlerClass != null) ? fiddlerClass : (fiddlerClass = $class("com.sun.jini.fiddler.Fiddler"))).getMethod("removeLocators", new Class[] {((uuidClass != null) ? uuidClass : (uuidClass = $class("com.sun.jini.proxy.UUID"))), ((lookupLocatorArrayClass != null) ? lookupLocatorArrayClass : (lookupLocatorArrayClass = $class("[Lnet.jini.core.discovery.LookupLocator;")))}));
	$method_removeLookupGroups_27 = (((joinAdminClass != null) ? joinAdminClass : (joinAdminClass = $class("net.jini.admin.JoinAdmin"))).getMethod("removeLookupGroups", new Class[] {((stringArrayClass != null) ? stringArrayClass : (stringArrayClass = $class("[Ljava.lang.String;")))}));
	$method_removeLookupLocators_28 = (((joinAdminClass != null) ? joinAdminClass : (joinAdminClass = $class("net.jini.admin.JoinAdmin"))).getMethod("removeLookupLocators", new Class[] {((lookupLocatorArrayClass != null) ? lookupLocatorArrayClass : (lookupLocatorArrayClass = $class("[Lnet.jini.core.discovery.LookupLocator;")))}));
	// renewLease takes two primitive longs after the UUID, so Long.TYPE is listed twice.
	$method_renewLease_29 = (((fiddlerClass != null) ? fiddlerClass : (fiddlerClass = $class("com.sun.jini.fiddler.Fiddler"))).getMethod("renewLease", new Class[] {((uuidClass != null) ? uuidClass : (uuidClass = $class("com.sun.jini.proxy.UUID"))), Long.TYPE, Long.TYPE}));
	$method_renewLeases_30 = (((fiddlerClass != null) ? fiddlerClass : (fiddlerClass = $class("com.sun.jini.fiddler.Fiddler"))).getMethod("renewLeases", new Class[] {((uuidArrayClass != null) ? uuidArrayClass : (uuidArrayClass = $class("[Lcom.sun.jini.proxy.UUID;"))), ((longArrayClass != null) ? longArrayClass : (longArrayClass = $class("[J"))), ((longArrayClass != null) ? longArrayClass : (longArrayClass = $class("[J")))}));
	$method_setDebugProperty_31 = (((fiddlerAdminClass != null) ? fiddlerAdminClass : (fiddlerAdminClass = $class("com.sun.jini.fiddler.FiddlerAdmin"))).getMethod("setDebugProperty", new Class[] {((stringClass != null) ? stringClass : (stringClass = $class("java.lang.String")))}));
	$method_setGroups_32 = (((fiddlerClass != null) ? fiddlerClass : (fiddlerClass = $class("com.sun.jini.fiddler.Fiddler"))).getMethod("setGroups", new Class[] {((uuidClass != null) ? uuidClass : (uuidClass = $class("com.sun.jini.proxy.UUID"))), ((stringArrayClass != null) ? stringArrayClass : (stringArrayClass = $class("[Ljava.lang.String;")))}));
	$method_setLeaseDurationBound_33 = (((fiddlerAdminClass != null) ? fiddlerAdminClass : (fiddlerAdminClass = $class("com.sun.jini.fiddler.FiddlerAdmin"))).getMethod("setLeaseDurationBound", new Class[] {Long.TYPE}));
	$method_setLocators_34 = (((fiddlerClass != null) ? fiddlerClass : (fiddlerClass = $class("com.sun.jini.fiddler.Fiddler"))).getMethod("setLocators", new Class[] {((uuidClass != null) ? uuidClass : (uuidClass = $class("com.sun.jini.proxy.UUID"))), ((lookupLocatorArrayClass != null) ? lookupLocatorArrayClass : (lookupLocatorArrayClass = $class("[Lnet.jini.core.discovery.LookupLocator;")))}));
	// setLogToSnapshotThreshold takes a primitive int (Integer.TYPE), and setSnapshotWeight takes
	// a primitive float (Float.TYPE).
	$method_setLogToSnapshotThreshold_35 = (((fiddlerAdminClass != null) ? fiddlerAdminClass : (fiddlerAdminClass = $class("com.sun.jini.fiddler.FiddlerAdmin"))).getMethod("setLogToSnapshotThreshold", new Class[] {Integer.TYPE}));
	$method_setLookupGroups_36 = (((joinAdminClass != null) ? joinAdminClass : (joinAdminClass = $class("net.jini.admin.JoinAdmin"))).getMethod("setLookupGroups", new Class[] {((stringArrayClass != null) ? stringArrayClass : (stringArrayClass = $class("[Ljava.lang.String;")))}));
	$method_setLookupLocators_37 = (((joinAdminClass != null) ? joinAdminClass : (joinAdminClass = $class("net.jini.admin.JoinAdmin"))).getMethod("setLookupLocators", new Class[] {((lookupLocatorArrayClass != null) ? lookupLocatorArrayClass : (lookupLocatorArrayClass = $class("[Lnet.jini.core.discovery.LookupLocator;")))}));
	$method_setSnapshotWeight_38 = (((fiddlerAdminClass != null) ? fiddlerAdminClass : (fiddlerAdminClass = $class("com.sun.jini.fiddler.FiddlerAdmin"))).getMethod("setSnapshotWeight", new Class[] {Float.TYPE}));
	$method_setStorageLocation_39 = (((storageLocationAdminClass != null) ? storageLocationAdminClass : (storageLocationAdminClass = $class("com.sun.jini.admin.StorageLocationAdmin"))).getMethod("setStorageLocation", new Class[] {((stringClass != null) ? stringClass : (stringClass = $class("java.lang.String")))}));

      } catch (NoSuchMethodException e) {
	// NoSuchMethodError is an Error, so it leaves the static initializer unwrapped. The JVM then
	// marks the class as failed, and later attempts to use it throw NoClassDefFoundError.
	throw new NoSuchMethodError(
	    "stub class initialization failed");
      }
    }


    // constructors
    public FiddlerImpl_Stub(RemoteRef ref) {
	// RemoteStub stores the reference in its protected field ref, which every method below uses to
	// send its call. The stub forwards calls through ref and does nothing else with it.
	super(ref);
    }

    // methods from remote interfaces

    // implementation of addGroups(UUID, String[])
    public void addGroups(UUID $param_UUID_1, String[] $param_arrayOf_String_2)
	throws com.sun.jini.proxy.ThrowThis, java.rmi.RemoteException
    {
	// Catch order matters. RuntimeException is caught first because it is also an Exception;
	// RemoteException and ThrowThis come next so they reach the caller unchanged. Only checked
	// exceptions that addGroups does not declare fall to the final clause.
	try {
	    // The arguments go across in the order of the signature, and the trailing long is the
	    // method hash argument that RemoteRef.invoke takes. The result is ignored because
	    // addGroups returns void.
	    ref.invoke(this, $method_addGroups_0, new Object[] {$param_UUID_1, $param_arrayOf_String_2}, 9062684495000372718L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.sun.jini.proxy.ThrowThis e) {
	    throw e;
	} catch (Exception e) {
	    // UnexpectedException is itself a RemoteException, so callers see undeclared checked
	    // failures as remote failures, with the original exception kept as the cause.
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of addLocators(UUID, LookupLocator[])
    public void addLocators(UUID $param_UUID_1, LookupLocator[] $param_arrayOf_LookupLocator_2)
	throws com.sun.jini.proxy.ThrowThis, java.rmi.RemoteException
    {
	try {
	    // Same pattern as addGroups, but the second argument is a LookupLocator[] and the call
	    // uses the addLocators Method and its own hash.
	    ref.invoke(this, $method_addLocators_1, new Object[] {$param_UUID_1, $param_arrayOf_LookupLocator_2}, 9091588924768522173L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.sun.jini.proxy.ThrowThis e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of addLookupAttributes(Entry[])
    public void addLookupAttributes(Entry[] $param_arrayOf_Entry_1)
	throws java.rmi.RemoteException
    {
	// This method declares only RemoteException, so there is no ThrowThis clause. Any other
	// checked exception from the call is wrapped in UnexpectedException.
	try {
	    // The Entry[] array is sent as the single element of the argument array. How it is
	    // transmitted is left to the RemoteRef.
	    ref.invoke(this, $method_addLookupAttributes_2, new Object[] {$param_arrayOf_Entry_1}, 495230068873959748L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of addLookupGroups(String[])
    public void addLookupGroups(String[] $param_arrayOf_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    // Sends the String[] of groups as the sole argument to the JoinAdmin addLookupGroups
	    // Method.
	    ref.invoke(this, $method_addLookupGroups_3, new Object[] {$param_arrayOf_String_1}, -8033838016655335476L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of addLookupLocators(LookupLocator[])
    public void addLookupLocators(LookupLocator[] $param_arrayOf_LookupLocator_1)
	throws java.rmi.RemoteException
    {
	try {
	    // Sends the LookupLocator[] as the sole argument to the JoinAdmin addLookupLocators
	    // Method.
	    ref.invoke(this, $method_addLookupLocators_4, new Object[] {$param_arrayOf_LookupLocator_1}, 5285081001827630511L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of cancelLease(UUID, long)
    public void cancelLease(UUID $param_UUID_1, long $param_long_2)
	throws java.rmi.RemoteException, net.jini.core.lease.UnknownLeaseException
    {
	// UnknownLeaseException gets its own pass-through clause because cancelLease declares it.
	// Without that clause it would be wrapped in UnexpectedException.
	try {
	    // The primitive long is boxed into a java.lang.Long because invoke takes Object[]. The
	    // Method's Long.TYPE parameter tells the remote side it stands for a primitive.
	    ref.invoke(this, $method_cancelLease_5, new Object[] {$param_UUID_1, new java.lang.Long($param_long_2)}, 7868205125208115998L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (net.jini.core.lease.UnknownLeaseException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of cancelLeases(UUID[], long[])
    public Exception[] cancelLeases(UUID[] $param_arrayOf_UUID_1, long[] $param_arrayOf_long_2)
	throws java.rmi.RemoteException
    {
	// Declares only RemoteException, so per-lease failures cannot come back as thrown exceptions;
	// they come back in the returned array instead.
	try {
	    // The UUID[] and long[] go across as two separate arguments. Pairing the elements by index
	    // is left to the remote side.
	    Object $result = ref.invoke(this, $method_cancelLeases_6, new Object[] {$param_arrayOf_UUID_1, $param_arrayOf_long_2}, -2810305264917326223L);
	    // The reply is cast to Exception[]. If the cast fails, the ClassCastException is a
	    // RuntimeException and is rethrown unchanged by the first catch.
	    return ((Exception[]) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so $class
     * can be used inside the field-initializing expressions. Only the message is kept, not the
     * original exception as a cause.
     */
    static Class $class(String $className) {
	try {
	    // Class.forName uses the class loader of this stub class, so the named interfaces must be
	    // visible to that loader.
	    return Class.forName($className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    // implementation of destroy()
    public void destroy()
	throws java.rmi.RemoteException
    {
	try {
	    // No-argument operations pass null as the argument array instead of an empty array.
	    ref.invoke(this, $method_destroy_7, null, 6818594404755407126L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of discard(UUID, ServiceRegistrar)
    public void discard(UUID $param_UUID_1, ServiceRegistrar $param_ServiceRegistrar_2)
	throws com.sun.jini.proxy.ThrowThis, java.rmi.RemoteException
    {
	try {
	    // The ServiceRegistrar is sent as an ordinary argument next to the UUID. ThrowThis is
	    // passed through like RemoteException.
	    ref.invoke(this, $method_discard_8, new Object[] {$param_UUID_1, $param_ServiceRegistrar_2}, 3323801429080485915L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.sun.jini.proxy.ThrowThis e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getAdmin()
    public Object getAdmin()
	throws java.rmi.RemoteException
    {
	try {
	    // The cast to Object changes nothing; the remote reply is returned as it is.
	    Object $result = ref.invoke(this, $method_getAdmin_9, null, -3932229466367774995L);
	    return ((Object) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getDebugProperty()
    public String getDebugProperty()
	throws java.rmi.RemoteException
    {
	try {
	    // A null reply passes the String cast and is returned as null.
	    Object $result = ref.invoke(this, $method_getDebugProperty_10, null, 8096208433302379326L);
	    return ((String) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getGroups(UUID)
    public String[] getGroups(UUID $param_UUID_1)
	throws com.sun.jini.proxy.ThrowThis, java.rmi.RemoteException
    {
	try {
	    // Looks up the groups for the given UUID. The reply is cast to String[], and ThrowThis
	    // from the remote side reaches the caller unchanged.
	    Object $result = ref.invoke(this, $method_getGroups_11, new Object[] {$param_UUID_1}, -6204732031669162947L);
	    return ((String[]) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.sun.jini.proxy.ThrowThis e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getLeaseDurationBound()
    public long getLeaseDurationBound()
	throws java.rmi.RemoteException
    {
	try {
	    // The remote long comes back boxed as a Long and is unboxed with longValue(). A reply of
	    // another type causes a ClassCastException, which the RuntimeException clause rethrows.
	    Object $result = ref.invoke(this, $method_getLeaseDurationBound_12, null, 151817362465477082L);
	    return ((Long) $result).longValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getLocators(UUID)
    public LookupLocator[] getLocators(UUID $param_UUID_1)
	throws com.sun.jini.proxy.ThrowThis, java.rmi.RemoteException
    {
	try {
	    // Returns the LookupLocator[] associated with the UUID, cast from the Object reply.
	    Object $result = ref.invoke(this, $method_getLocators_13, new Object[] {$param_UUID_1}, 4342360232310524532L);
	    return ((LookupLocator[]) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.sun.jini.proxy.ThrowThis e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getLogToSnapshotThreshold()
    public int getLogToSnapshotThreshold()
	throws java.rmi.RemoteException
    {
	try {
	    // The int reply arrives as an Integer and is unboxed with intValue().
	    Object $result = ref.invoke(this, $method_getLogToSnapshotThreshold_14, null, -4011359001916566292L);
	    return ((Integer) $result).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getLookupAttributes()
    public Entry[] getLookupAttributes()
	throws java.rmi.RemoteException
    {
	try {
	    // The Entry[] reply is returned directly after the cast; the stub does not copy it.
	    Object $result = ref.invoke(this, $method_getLookupAttributes_15, null, -3066153955492126058L);
	    return ((Entry[]) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getLookupGroups()
    public String[] getLookupGroups()
	throws java.rmi.RemoteException
    {
	try {
	    // Returns the String[] groups from the JoinAdmin getLookupGroups call.
	    Object $result = ref.invoke(this, $method_getLookupGroups_16, null, 251476207564230156L);
	    return ((String[]) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getLookupLocators()
    public LookupLocator[] getLookupLocators()
	throws java.rmi.RemoteException
    {
	try {
	    // Returns the LookupLocator[] from the JoinAdmin getLookupLocators call.
	    Object $result = ref.invoke(this, $method_getLookupLocators_17, null, -34252160162550728L);
	    return ((LookupLocator[]) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getProxyID()
    public UUID getProxyID()
	throws java.rmi.RemoteException
    {
	try {
	    // getProxyID takes no arguments, so null is passed; the reply is cast to
	    // com.sun.jini.proxy.UUID.
	    Object $result = ref.invoke(this, $method_getProxyID_18, null, 6486751939299267789L);
	    return ((UUID) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getRegistrars(UUID)
    public MarshalledObject[] getRegistrars(UUID $param_UUID_1)
	throws com.sun.jini.proxy.ThrowThis, java.rmi.RemoteException
    {
	try {
	    // The elements come back as MarshalledObject and are not unwrapped here. A caller has to
	    // call get() on each one to obtain the object inside.
	    Object $result = ref.invoke(this, $method_getRegistrars_19, new Object[] {$param_UUID_1}, 4226949920092521893L);
	    return ((MarshalledObject[]) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.sun.jini.proxy.ThrowThis e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getSnapshotWeight()
    public float getSnapshotWeight()
	throws java.rmi.RemoteException
    {
	try {
	    // The float reply arrives as a Float and is unboxed with floatValue().
	    Object $result = ref.invoke(this, $method_getSnapshotWeight_20, null, -5443496620232393029L);
	    return ((Float) $result).floatValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getStorageLocation()
    public String getStorageLocation()
	throws java.rmi.RemoteException
    {
	try {
	    // Returns the storage location as the String sent back by the StorageLocationAdmin call.
	    Object $result = ref.invoke(this, $method_getStorageLocation_21, null, 1592399647905103684L);
	    return ((String) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of killVM()
    public long killVM()
	throws java.rmi.RemoteException
    {
	try {
	    // killVM returns a primitive long, unboxed from the Long reply in the same way as
	    // getLeaseDurationBound.
	    Object $result = ref.invoke(this, $method_killVM_22, null, -6458979503315254155L);
	    return ((Long) $result).longValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of modifyLookupAttributes(Entry[], Entry[])
    public void modifyLookupAttributes(Entry[] $param_arrayOf_Entry_1, Entry[] $param_arrayOf_Entry_2)
	throws java.rmi.RemoteException
    {
	try {
	    // The two Entry[] arrays are sent as separate arguments in the order the caller gives
	    // them. Their meaning and any length rules are left to the remote implementation.
	    ref.invoke(this, $method_modifyLookupAttributes_23, new Object[] {$param_arrayOf_Entry_1, $param_arrayOf_Entry_2}, 2468085044107373363L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of register(String[], LookupLocator[], RemoteEventListener, MarshalledObject, long)
    public LookupDiscoveryRegistration register(String[] $param_arrayOf_String_1, LookupLocator[] $param_arrayOf_LookupLocator_2, RemoteEventListener $param_RemoteEventListener_3, MarshalledObject $param_MarshalledObject_4, long $param_long_5)
	throws java.rmi.RemoteException
    {
	try {
	    // The fifth argument, a primitive long, is boxed into a Long. The reply, a
	    // LookupDiscoveryRegistration, is cast and returned. Only RemoteException is declared, so
	    // ThrowThis is not expected here.
	    Object $result = ref.invoke(this, $method_register_24, new Object[] {$param_arrayOf_String_1, $param_arrayOf_LookupLocator_2, $param_RemoteEventListener_3, $param_MarshalledObject_4, new java.lang.Long($param_long_5)}, 891316454465976272L);
	    return ((LookupDiscoveryRegistration) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of removeGroups(UUID, String[])
    public void removeGroups(UUID $param_UUID_1, String[] $param_arrayOf_String_2)
	throws com.sun.jini.proxy.ThrowThis, java.rmi.RemoteException
    {
	try {
	    // Same shape as addGroups, but routed to removeGroups with its own Method and hash.
	    ref.invoke(this, $method_removeGroups_25, new Object[] {$param_UUID_1, $param_arrayOf_String_2}, -460012866623368180L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.sun.jini.proxy.ThrowThis e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of removeLocators(UUID, LookupLocator[])
    public void removeLocators(UUID $param_UUID_1, LookupLocator[] $param_arrayOf_LookupLocator_2)
	throws com.sun.jini.proxy.ThrowThis, java.rmi.RemoteException
    {
	try {
	    // Same shape as addLocators, but routed to removeLocators.
	    ref.invoke(this, $method_removeLocators_26, new Object[] {$param_UUID_1, $param_arrayOf_LookupLocator_2}, -3258149726999947891L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.sun.jini.proxy.ThrowThis e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of removeLookupGroups(String[])
    public void removeLookupGroups(String[] $param_arrayOf_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    // Sends the String[] to the JoinAdmin removeLookupGroups Method.
	    ref.invoke(this, $method_removeLookupGroups_27, new Object[] {$param_arrayOf_String_1}, 838483172169936249L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of removeLookupLocators(LookupLocator[])
    public void removeLookupLocators(LookupLocator[] $param_arrayOf_LookupLocator_1)
	throws java.rmi.RemoteException
    {
	try {
	    // Sends the LookupLocator[] to the JoinAdmin removeLookupLocators Method.
	    ref.invoke(this, $method_removeLookupLocators_28, new Object[] {$param_arrayOf_LookupLocator_1}, -4444041175166262018L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of renewLease(UUID, long, long)
    public long renewLease(UUID $param_UUID_1, long $param_long_2, long $param_long_3)
	throws java.rmi.RemoteException, net.jini.core.lease.UnknownLeaseException
    {
	try {
	    // Both longs are boxed separately and keep their order: the first follows the UUID and the
	    // second comes last, matching the Long.TYPE, Long.TYPE list used in the lookup. The reply
	    // is unboxed from a Long.
	    Object $result = ref.invoke(this, $method_renewLease_29, new Object[] {$param_UUID_1, new java.lang.Long($param_long_2), new java.lang.Long($param_long_3)}, 8971608772577485293L);
	    return ((Long) $result).longValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (net.jini.core.lease.UnknownLeaseException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of renewLeases(UUID[], long[], long[])
    public FiddlerRenewResults renewLeases(UUID[] $param_arrayOf_UUID_1, long[] $param_arrayOf_long_2, long[] $param_arrayOf_long_3)
	throws java.rmi.RemoteException
    {
	try {
	    // Batch form of renewLease with three parallel arrays. Results return as one
	    // FiddlerRenewResults object rather than through per-lease exceptions, which is why only
	    // RemoteException is declared.
	    Object $result = ref.invoke(this, $method_renewLeases_30, new Object[] {$param_arrayOf_UUID_1, $param_arrayOf_long_2, $param_arrayOf_long_3}, -7879391677608560583L);
	    return ((FiddlerRenewResults) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of setDebugProperty(String)
    public boolean setDebugProperty(String $param_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    // The boolean reply is unboxed from a Boolean.
	    Object $result = ref.invoke(this, $method_setDebugProperty_31, new Object[] {$param_String_1}, -644618322528374138L);
	    return ((Boolean) $result).booleanValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of setGroups(UUID, String[])
    public void setGroups(UUID $param_UUID_1, String[] $param_arrayOf_String_2)
	throws com.sun.jini.proxy.ThrowThis, java.rmi.RemoteException
    {
	try {
	    // Same UUID-plus-String[] shape as addGroups and removeGroups, dispatched through the
	    // setGroups Method.
	    ref.invoke(this, $method_setGroups_32, new Object[] {$param_UUID_1, $param_arrayOf_String_2}, -3873985708045940990L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.sun.jini.proxy.ThrowThis e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of setLeaseDurationBound(long)
    public void setLeaseDurationBound(long $param_long_1)
	throws java.rmi.RemoteException
    {
	try {
	    // The single long parameter is boxed into a Long before sending.
	    ref.invoke(this, $method_setLeaseDurationBound_33, new Object[] {new java.lang.Long($param_long_1)}, 8244375301671960813L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of setLocators(UUID, LookupLocator[])
    public void setLocators(UUID $param_UUID_1, LookupLocator[] $param_arrayOf_LookupLocator_2)
	throws com.sun.jini.proxy.ThrowThis, java.rmi.RemoteException
    {
	try {
	    // Same UUID-plus-LookupLocator[] shape as addLocators, dispatched through the setLocators
	    // Method.
	    ref.invoke(this, $method_setLocators_34, new Object[] {$param_UUID_1, $param_arrayOf_LookupLocator_2}, -3788186650933439073L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.sun.jini.proxy.ThrowThis e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of setLogToSnapshotThreshold(int)
    public void setLogToSnapshotThreshold(int $param_int_1)
	throws java.rmi.RemoteException
    {
	try {
	    // The int is boxed into an Integer, which lines up with the Integer.TYPE parameter used to
	    // resolve the Method.
	    ref.invoke(this, $method_setLogToSnapshotThreshold_35, new Object[] {new java.lang.Integer($param_int_1)}, -4622441489812675525L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of setLookupGroups(String[])
    public void setLookupGroups(String[] $param_arrayOf_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    // Sends the String[] to the JoinAdmin setLookupGroups Method.
	    ref.invoke(this, $method_setLookupGroups_36, new Object[] {$param_arrayOf_String_1}, 4773486190817653271L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of setLookupLocators(LookupLocator[])
    public void setLookupLocators(LookupLocator[] $param_arrayOf_LookupLocator_1)
	throws java.rmi.RemoteException
    {
	try {
	    // Sends the LookupLocator[] to the JoinAdmin setLookupLocators Method.
	    ref.invoke(this, $method_setLookupLocators_37, new Object[] {$param_arrayOf_LookupLocator_1}, -435475758538673208L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of setSnapshotWeight(float)
    public void setSnapshotWeight(float $param_float_1)
	throws java.rmi.RemoteException
    {
	try {
	    // The float is boxed into a Float, which lines up with the Float.TYPE parameter.
	    ref.invoke(this, $method_setSnapshotWeight_38, new Object[] {new java.lang.Float($param_float_1)}, 5637307691297301125L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of setStorageLocation(String)
    public void setStorageLocation(String $param_String_1)
	throws java.io.IOException, java.rmi.RemoteException
    {
	// RemoteException extends java.io.IOException, so the single IOException clause below rethrows
	// remote failures unchanged as well. No separate RemoteException clause is needed.
	try {
	    ref.invoke(this, $method_setStorageLocation_39, new Object[] {$param_String_1}, 3937929263044591449L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.io.IOException e) {
	    throw e;
	} catch (Exception e) {
	    // Only checked exceptions that are not IOExceptions reach this clause, and they are
	    // wrapped in UnexpectedException.
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
}
