/*
 * Client-side remote proxy for NormServer: each interface method packs its arguments into an
 * Object array, hands them with a reflected Method and a long operation number to the RemoteRef
 * kept by RemoteStub, and casts or unboxes whatever comes back. The static initializer resolves
 * every Method once, when the class is initialized, looking each one up on the interface that
 * declares it (JoinAdmin, Landlord, LeaseRenewalService, DestroyAdmin, Administrable, NormAdmin,
 * KillVMAdmin or NormServer), so a call can never see an unset Method. The package-private Class
 * fields are caches that the initializer fills on first use. Every method keeps the same error
 * rule: runtime exceptions, RemoteException and the method's own declared checked exceptions pass
 * through unchanged, and any other checked exception is wrapped in UnexpectedException, which is
 * itself a RemoteException.
 */
package com.sun.jini.norm;

import com.sun.jini.lease.landlord.Landlord;
import com.sun.jini.proxy.ThrowThis;
import com.sun.jini.proxy.UUID;

import java.lang.reflect.Method;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.LeaseMapException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.lease.LeaseRenewalSet;

public final class NormServerImpl_Stub extends RemoteStub implements NormServer {
   /**
    * Fixed serial version so that serialized forms of this stub, which RemoteStub makes
    * Serializable, stay compatible between the sending and receiving sides.
    */
   private static final long serialVersionUID = 2;
   /**
    * Reflected methods passed to RemoteRef.invoke, one per remote operation; each is set exactly
    * once in the static initializer and only read afterwards.
    */
   private static Method addLookupAttributesMethod;
   private static Method addLookupGroupsMethod;
   private static Method addLookupLocatorsMethod;
   private static Method cancelMethod;
   private static Method cancelAllMethod;
   private static Method createLeaseRenewalSetMethod;
   private static Method destroyMethod;
   private static Method getAdminMethod;
   private static Method getLogToSnapshotThresholdMethod;
   private static Method getLookupAttributesMethod;
   private static Method getLookupGroupsMethod;
   private static Method getLookupLocatorsMethod;
   private static Method getSnapshotWeightMethod;
   private static Method killVMMethod;
   private static Method modifyLookupAttributesMethod;
   private static Method removeMethod;
   private static Method removeLookupGroupsMethod;
   private static Method removeLookupLocatorsMethod;
   private static Method renewMethod;
   private static Method renewAllMethod;
   private static Method renewForMethod;
   private static Method setExpirationWarningListenerMethod;
   private static Method setLogToSnapshotThresholdMethod;
   private static Method setLookupGroupsMethod;
   private static Method setLookupLocatorsMethod;
   private static Method setRenewalFailureListenerMethod;
   private static Method setSnapshotWeightMethod;
   /**
    * Lazily filled cache of loaded classes used while building parameter-type arrays; the
    * initializer checks each for null, loads it through loadClass and stores it, so later lookups
    * reuse the same Class object.
    */
   static Class joinAdminClass;
   static Class entryArrayClass;
   static Class stringArrayClass;
   static Class lookupLocatorArrayClass;
   static Class landlordClass;
   static Class objectClass;
   static Class objectArrayClass;
   static Class leaseRenewalServiceClass;
   static Class destroyAdminClass;
   static Class administrableClass;
   static Class normAdminClass;
   static Class killVMAdminClass;
   static Class normServerClass;
   static Class uuidClass;
   static Class leaseClass;
   static Class longArrayClass;
   static Class remoteEventListenerClass;
   static Class marshalledObjectClass;


   /**
    * The reference is stored by the superclass and read as this.ref by every remote method below;
    * it carries all calls to the server side.
    */
   public NormServerImpl_Stub(RemoteRef ref) {
      super(ref);
   }

   /**
    * Sends the entry array as the single argument; the long is the operation number
    * RemoteRef.invoke takes to identify the method remotely, so it stays paired with this
    * signature.
    */
   public void addLookupAttributes(Entry[] attributes) throws RemoteException {
      try {
         this.ref.invoke(this, addLookupAttributesMethod, new Object[]{attributes}, 495230068873959748L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Forwards the group names as one array argument; a null array is sent as null, and whatever
    * the server does with it decides the outcome.
    */
   public void addLookupGroups(String[] groups) throws RemoteException {
      try {
         this.ref.invoke(this, addLookupGroupsMethod, new Object[]{groups}, -8033838016655335476L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Forwards the locator array as one argument through the shared RemoteRef, with no local checks
    * on its length or contents.
    */
   public void addLookupLocators(LookupLocator[] locators) throws RemoteException {
      try {
         this.ref.invoke(this, addLookupLocatorsMethod, new Object[]{locators}, 5285081001827630511L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Forwards the opaque cookie unchanged; UnknownLeaseException from the server is declared, so
    * it reaches the caller unwrapped rather than as UnexpectedException.
    */
   public void cancel(Object cookie) throws RemoteException, UnknownLeaseException {
      try {
         this.ref.invoke(this, cancelMethod, new Object[]{cookie}, -7019438009129597702L);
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
    * Sends the cookie array as a single argument; a LeaseMapException raised remotely is passed
    * through as declared, while other checked failures are wrapped.
    */
   public void cancelAll(Object[] cookies) throws RemoteException, LeaseMapException {
      try {
         this.ref.invoke(this, cancelAllMethod, new Object[]{cookies}, 8791774960970389254L);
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
    * Turns ClassNotFoundException into the unchecked NoClassDefFoundError so the static
    * initializer can load classes inside expressions without declaring or catching a checked
    * exception; a missing class therefore fails class initialization.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * The primitive duration is boxed into a Long because invoke takes an Object array; the result
    * is cast to LeaseRenewalSet, so a reply of another type raises ClassCastException, which is
    * rethrown as a runtime exception.
    */
   public LeaseRenewalSet createLeaseRenewalSet(long leaseDuration) throws RemoteException {
      try {
         Object result = this.ref.invoke(this, createLeaseRenewalSetMethod, new Object[]{new Long(leaseDuration)}, -8766087482612538478L);
         return (LeaseRenewalSet)result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * No-argument call: null is passed as the parameter array, cast so the call resolves to
    * invoke's Object[] parameter; nothing is returned.
    */
   public void destroy() throws RemoteException {
      try {
         this.ref.invoke(this, destroyMethod, (Object[])null, 6818594404755407126L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Returns the server's reply uncast, so callers get whatever object the remote side produced
    * and must cast it themselves.
    */
   public Object getAdmin() throws RemoteException {
      try {
         Object result = this.ref.invoke(this, getAdminMethod, (Object[])null, -3932229466367774995L);
         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * The reply arrives as a boxed Integer and is unboxed here; a null reply would raise
    * NullPointerException inside the try, which the RuntimeException clause rethrows.
    */
   public int getLogToSnapshotThreshold() throws RemoteException {
      try {
         Object result = this.ref.invoke(this, getLogToSnapshotThresholdMethod, (Object[])null, -4011359001916566292L);
         return ((Integer)result).intValue();
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * No arguments are sent; the reply is cast to an Entry array and returned without copying.
    */
   public Entry[] getLookupAttributes() throws RemoteException {
      try {
         Object result = this.ref.invoke(this, getLookupAttributesMethod, (Object[])null, -3066153955492126058L);
         return (Entry[])result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Same pattern as getLookupAttributes: null parameter array out, reply cast to String[] on
    * return.
    */
   public String[] getLookupGroups() throws RemoteException {
      try {
         Object result = this.ref.invoke(this, getLookupGroupsMethod, (Object[])null, 251476207564230156L);
         return (String[])result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Fetches the locators with no arguments and casts the reply to LookupLocator[]; a null reply
    * is returned as null.
    */
   public LookupLocator[] getLookupLocators() throws RemoteException {
      try {
         Object result = this.ref.invoke(this, getLookupLocatorsMethod, (Object[])null, -34252160162550728L);
         return (LookupLocator[])result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * The float travels boxed as a Float and is unboxed before returning, mirroring
    * setSnapshotWeight, which boxes on the way out.
    */
   public float getSnapshotWeight() throws RemoteException {
      try {
         Object result = this.ref.invoke(this, getSnapshotWeightMethod, (Object[])null, -5443496620232393029L);
         return ((Float)result).floatValue();
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * The long result comes back as a boxed Long and is unboxed; only RemoteException is declared,
    * so any other checked exception from the call is wrapped.
    */
   public long killVM() throws RemoteException {
      try {
         Object result = this.ref.invoke(this, killVMMethod, (Object[])null, -6458979503315254155L);
         return ((Long)result).longValue();
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Sends both arrays in order, templates first and new attributes second, matching the two
    * Entry-array parameter types resolved for this method in the static initializer.
    */
   public void modifyLookupAttributes(Entry[] attributeTemplates, Entry[] attributes) throws RemoteException {
      try {
         this.ref.invoke(this, modifyLookupAttributesMethod, new Object[]{attributeTemplates, attributes}, 2468085044107373363L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Sends the set UUID and the lease as two arguments and casts the reply to Lease; ThrowThis is
    * declared, so it is rethrown unchanged for the caller to act on.
    */
   public Lease remove(UUID setId, Lease lease) throws ThrowThis, RemoteException {
      try {
         Object result = this.ref.invoke(this, removeMethod, new Object[]{setId, lease}, 7309271728449467858L);
         return (Lease)result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ThrowThis e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Forwards the group names to remove as one array argument, with the same pass-through and wrap
    * rules as the other lookup-group calls.
    */
   public void removeLookupGroups(String[] groups) throws RemoteException {
      try {
         this.ref.invoke(this, removeLookupGroupsMethod, new Object[]{groups}, 838483172169936249L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Forwards the locator array to be removed; like the other void calls it ignores invoke's
    * return value.
    */
   public void removeLookupLocators(LookupLocator[] locators) throws RemoteException {
      try {
         this.ref.invoke(this, removeLookupLocatorsMethod, new Object[]{locators}, -4444041175166262018L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Boxes the requested duration as a Long next to the cookie and unboxes the Long reply; both
    * LeaseDeniedException and UnknownLeaseException are declared, so each is rethrown by its own
    * clause.
    */
   public long renew(Object cookie, long duration) throws RemoteException, LeaseDeniedException, UnknownLeaseException {
      try {
         Object result = this.ref.invoke(this, renewMethod, new Object[]{cookie, new Long(duration)}, 6383706010821042857L);
         return ((Long)result).longValue();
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
    * Sends the cookie array and the long array as two arguments with no local check that their
    * lengths agree; the reply is cast to Landlord.RenewResults. Only RemoteException is declared,
    * so any other checked failure is wrapped.
    */
   public Landlord.RenewResults renewAll(Object[] cookies, long[] durations) throws RemoteException {
      try {
         Object result = this.ref.invoke(this, renewAllMethod, new Object[]{cookies, durations}, -6123150850103711266L);
         return (Landlord.RenewResults)result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Sends set UUID, lease and a boxed membership duration in that order, which must match the
    * UUID, Lease, long parameter types resolved for renewForMethod; ThrowThis is passed through
    * unchanged.
    */
   public void renewFor(UUID setId, Lease lease, long membershipDuration) throws ThrowThis, RemoteException {
      try {
         this.ref.invoke(this, renewForMethod, new Object[]{setId, lease, new Long(membershipDuration)}, -330504176077388687L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ThrowThis e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Sends four arguments, with minWarning boxed as a Long and the handback passed as a
    * MarshalledObject, and casts the reply to EventRegistration; ThrowThis is passed through.
    */
   public EventRegistration setExpirationWarningListener(UUID setId, RemoteEventListener listener, long minWarning, MarshalledObject handback) throws ThrowThis, RemoteException {
      try {
         Object result = this.ref.invoke(this, setExpirationWarningListenerMethod, new Object[]{setId, listener, new Long(minWarning), handback}, -830439773860075295L);
         return (EventRegistration)result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ThrowThis e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * The int threshold is boxed as an Integer because the parameter array holds only objects; the
    * Method was resolved with Integer.TYPE, so the primitive signature is the one invoked.
    */
   public void setLogToSnapshotThreshold(int threshold) throws RemoteException {
      try {
         this.ref.invoke(this, setLogToSnapshotThresholdMethod, new Object[]{new Integer(threshold)}, -4622441489812675525L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Sends the full replacement group array as one argument through the shared reference.
    */
   public void setLookupGroups(String[] groups) throws RemoteException {
      try {
         this.ref.invoke(this, setLookupGroupsMethod, new Object[]{groups}, 4773486190817653271L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Sends the full replacement locator array as one argument; errors follow the same three-way
    * rule as the other void calls.
    */
   public void setLookupLocators(LookupLocator[] locators) throws RemoteException {
      try {
         this.ref.invoke(this, setLookupLocatorsMethod, new Object[]{locators}, -435475758538673208L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Like setExpirationWarningListener but without a warning time: three arguments out,
    * EventRegistration cast on return, ThrowThis rethrown as declared.
    */
   public EventRegistration setRenewalFailureListener(UUID setId, RemoteEventListener listener, MarshalledObject handback) throws ThrowThis, RemoteException {
      try {
         Object result = this.ref.invoke(this, setRenewalFailureListenerMethod, new Object[]{setId, listener, handback}, -7866848041238534880L);
         return (EventRegistration)result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ThrowThis e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Boxes the weight as a Float for the parameter array; the Method was resolved with Float.TYPE,
    * so the primitive float signature is the one called.
    */
   public void setSnapshotWeight(float weight) throws RemoteException {
      try {
         this.ref.invoke(this, setSnapshotWeightMethod, new Object[]{new Float(weight)}, 5637307691297301125L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   static {
      // Runs once when the class is initialized; if any lookup fails, the class fails to
      // initialize and no stub instance can be created or used.
      try {
         // Each lookup first reads the cached Class for its declaring interface and loads it only
         // when the cache is still null; the first JoinAdmin check loads it and later checks reuse
         // the cached value.
         Class declaringClass = joinAdminClass;
         if(declaringClass == null) {
            declaringClass = joinAdminClass = loadClass("net.jini.admin.JoinAdmin");
         }

         // Array parameter types are loaded by their binary names, such as an Entry array here,
         // because Class.forName needs that form for array classes.
         addLookupAttributesMethod = declaringClass.getMethod("addLookupAttributes", new Class[]{entryArrayClass != null?entryArrayClass:(entryArrayClass = loadClass("[Lnet.jini.core.entry.Entry;"))});
         declaringClass = joinAdminClass;
         if(declaringClass == null) {
            declaringClass = joinAdminClass = loadClass("net.jini.admin.JoinAdmin");
         }

         addLookupGroupsMethod = declaringClass.getMethod("addLookupGroups", new Class[]{stringArrayClass != null?stringArrayClass:(stringArrayClass = loadClass("[Ljava.lang.String;"))});
         declaringClass = joinAdminClass;
         if(declaringClass == null) {
            declaringClass = joinAdminClass = loadClass("net.jini.admin.JoinAdmin");
         }

         addLookupLocatorsMethod = declaringClass.getMethod("addLookupLocators", new Class[]{lookupLocatorArrayClass != null?lookupLocatorArrayClass:(lookupLocatorArrayClass = loadClass("[Lnet.jini.core.discovery.LookupLocator;"))});
         declaringClass = landlordClass;
         if(declaringClass == null) {
            declaringClass = landlordClass = loadClass("com.sun.jini.lease.landlord.Landlord");
         }

         cancelMethod = declaringClass.getMethod("cancel", new Class[]{objectClass != null?objectClass:(objectClass = loadClass("java.lang.Object"))});
         declaringClass = landlordClass;
         if(declaringClass == null) {
            declaringClass = landlordClass = loadClass("com.sun.jini.lease.landlord.Landlord");
         }

         cancelAllMethod = declaringClass.getMethod("cancelAll", new Class[]{objectArrayClass != null?objectArrayClass:(objectArrayClass = loadClass("[Ljava.lang.Object;"))});
         declaringClass = leaseRenewalServiceClass;
         if(declaringClass == null) {
            declaringClass = leaseRenewalServiceClass = loadClass("net.jini.lease.LeaseRenewalService");
         }

         // Primitive parameters use the Class constants such as Long.TYPE; a boxed Long.class here
         // would make getMethod miss the long-parameter method and throw NoSuchMethodException.
         createLeaseRenewalSetMethod = declaringClass.getMethod("createLeaseRenewalSet", new Class[]{Long.TYPE});
         declaringClass = destroyAdminClass;
         if(declaringClass == null) {
            declaringClass = destroyAdminClass = loadClass("com.sun.jini.admin.DestroyAdmin");
         }

         // An empty Class array selects the no-argument overload of destroy.
         destroyMethod = declaringClass.getMethod("destroy", new Class[0]);
         declaringClass = administrableClass;
         if(declaringClass == null) {
            declaringClass = administrableClass = loadClass("net.jini.admin.Administrable");
         }

         getAdminMethod = declaringClass.getMethod("getAdmin", new Class[0]);
         declaringClass = normAdminClass;
         if(declaringClass == null) {
            declaringClass = normAdminClass = loadClass("com.sun.jini.norm.NormAdmin");
         }

         getLogToSnapshotThresholdMethod = declaringClass.getMethod("getLogToSnapshotThreshold", new Class[0]);
         declaringClass = joinAdminClass;
         if(declaringClass == null) {
            declaringClass = joinAdminClass = loadClass("net.jini.admin.JoinAdmin");
         }

         getLookupAttributesMethod = declaringClass.getMethod("getLookupAttributes", new Class[0]);
         declaringClass = joinAdminClass;
         if(declaringClass == null) {
            declaringClass = joinAdminClass = loadClass("net.jini.admin.JoinAdmin");
         }

         getLookupGroupsMethod = declaringClass.getMethod("getLookupGroups", new Class[0]);
         declaringClass = joinAdminClass;
         if(declaringClass == null) {
            declaringClass = joinAdminClass = loadClass("net.jini.admin.JoinAdmin");
         }

         getLookupLocatorsMethod = declaringClass.getMethod("getLookupLocators", new Class[0]);
         declaringClass = normAdminClass;
         if(declaringClass == null) {
            declaringClass = normAdminClass = loadClass("com.sun.jini.norm.NormAdmin");
         }

         getSnapshotWeightMethod = declaringClass.getMethod("getSnapshotWeight", new Class[0]);
         declaringClass = killVMAdminClass;
         if(declaringClass == null) {
            declaringClass = killVMAdminClass = loadClass("com.sun.jini.mahout.KillVMAdmin");
         }

         killVMMethod = declaringClass.getMethod("killVM", new Class[0]);
         declaringClass = joinAdminClass;
         if(declaringClass == null) {
            declaringClass = joinAdminClass = loadClass("net.jini.admin.JoinAdmin");
         }

         // Both parameters use the same Entry-array class; the second conditional finds the cache
         // already set by the first and reuses it.
         modifyLookupAttributesMethod = declaringClass.getMethod("modifyLookupAttributes", new Class[]{entryArrayClass != null?entryArrayClass:(entryArrayClass = loadClass("[Lnet.jini.core.entry.Entry;")), entryArrayClass != null?entryArrayClass:(entryArrayClass = loadClass("[Lnet.jini.core.entry.Entry;"))});
         declaringClass = normServerClass;
         if(declaringClass == null) {
            declaringClass = normServerClass = loadClass("com.sun.jini.norm.NormServer");
         }

         removeMethod = declaringClass.getMethod("remove", new Class[]{uuidClass != null?uuidClass:(uuidClass = loadClass("com.sun.jini.proxy.UUID")), leaseClass != null?leaseClass:(leaseClass = loadClass("net.jini.core.lease.Lease"))});
         declaringClass = joinAdminClass;
         if(declaringClass == null) {
            declaringClass = joinAdminClass = loadClass("net.jini.admin.JoinAdmin");
         }

         removeLookupGroupsMethod = declaringClass.getMethod("removeLookupGroups", new Class[]{stringArrayClass != null?stringArrayClass:(stringArrayClass = loadClass("[Ljava.lang.String;"))});
         declaringClass = joinAdminClass;
         if(declaringClass == null) {
            declaringClass = joinAdminClass = loadClass("net.jini.admin.JoinAdmin");
         }

         removeLookupLocatorsMethod = declaringClass.getMethod("removeLookupLocators", new Class[]{lookupLocatorArrayClass != null?lookupLocatorArrayClass:(lookupLocatorArrayClass = loadClass("[Lnet.jini.core.discovery.LookupLocator;"))});
         declaringClass = landlordClass;
         if(declaringClass == null) {
            declaringClass = landlordClass = loadClass("com.sun.jini.lease.landlord.Landlord");
         }

         renewMethod = declaringClass.getMethod("renew", new Class[]{objectClass != null?objectClass:(objectClass = loadClass("java.lang.Object")), Long.TYPE});
         declaringClass = landlordClass;
         if(declaringClass == null) {
            declaringClass = landlordClass = loadClass("com.sun.jini.lease.landlord.Landlord");
         }

         // The long-array parameter is loaded by its JVM descriptor, which Class.forName accepts
         // for primitive arrays.
         renewAllMethod = declaringClass.getMethod("renewAll", new Class[]{objectArrayClass != null?objectArrayClass:(objectArrayClass = loadClass("[Ljava.lang.Object;")), longArrayClass != null?longArrayClass:(longArrayClass = loadClass("[J"))});
         declaringClass = normServerClass;
         if(declaringClass == null) {
            declaringClass = normServerClass = loadClass("com.sun.jini.norm.NormServer");
         }

         // Parameter types are listed in the order UUID, Lease, long; getMethod matches exact
         // types in order, so this must track the order renewFor uses when it builds its argument
         // array.
         renewForMethod = declaringClass.getMethod("renewFor", new Class[]{uuidClass != null?uuidClass:(uuidClass = loadClass("com.sun.jini.proxy.UUID")), leaseClass != null?leaseClass:(leaseClass = loadClass("net.jini.core.lease.Lease")), Long.TYPE});
         declaringClass = normServerClass;
         if(declaringClass == null) {
            declaringClass = normServerClass = loadClass("com.sun.jini.norm.NormServer");
         }

         setExpirationWarningListenerMethod = declaringClass.getMethod("setExpirationWarningListener", new Class[]{uuidClass != null?uuidClass:(uuidClass = loadClass("com.sun.jini.proxy.UUID")), remoteEventListenerClass != null?remoteEventListenerClass:(remoteEventListenerClass = loadClass("net.jini.core.event.RemoteEventListener")), Long.TYPE, marshalledObjectClass != null?marshalledObjectClass:(marshalledObjectClass = loadClass("java.rmi.MarshalledObject"))});
         declaringClass = normAdminClass;
         if(declaringClass == null) {
            declaringClass = normAdminClass = loadClass("com.sun.jini.norm.NormAdmin");
         }

         setLogToSnapshotThresholdMethod = declaringClass.getMethod("setLogToSnapshotThreshold", new Class[]{Integer.TYPE});
         declaringClass = joinAdminClass;
         if(declaringClass == null) {
            declaringClass = joinAdminClass = loadClass("net.jini.admin.JoinAdmin");
         }

         setLookupGroupsMethod = declaringClass.getMethod("setLookupGroups", new Class[]{stringArrayClass != null?stringArrayClass:(stringArrayClass = loadClass("[Ljava.lang.String;"))});
         declaringClass = joinAdminClass;
         if(declaringClass == null) {
            declaringClass = joinAdminClass = loadClass("net.jini.admin.JoinAdmin");
         }

         setLookupLocatorsMethod = declaringClass.getMethod("setLookupLocators", new Class[]{lookupLocatorArrayClass != null?lookupLocatorArrayClass:(lookupLocatorArrayClass = loadClass("[Lnet.jini.core.discovery.LookupLocator;"))});
         declaringClass = normServerClass;
         if(declaringClass == null) {
            declaringClass = normServerClass = loadClass("com.sun.jini.norm.NormServer");
         }

         setRenewalFailureListenerMethod = declaringClass.getMethod("setRenewalFailureListener", new Class[]{uuidClass != null?uuidClass:(uuidClass = loadClass("com.sun.jini.proxy.UUID")), remoteEventListenerClass != null?remoteEventListenerClass:(remoteEventListenerClass = loadClass("net.jini.core.event.RemoteEventListener")), marshalledObjectClass != null?marshalledObjectClass:(marshalledObjectClass = loadClass("java.rmi.MarshalledObject"))});
         declaringClass = normAdminClass;
         if(declaringClass == null) {
            declaringClass = normAdminClass = loadClass("com.sun.jini.norm.NormAdmin");
         }

         setSnapshotWeightMethod = declaringClass.getMethod("setSnapshotWeight", new Class[]{Float.TYPE});
      } catch (NoSuchMethodException e) {
         throw new NoSuchMethodError("stub class initialization failed");
      }
   }
}
