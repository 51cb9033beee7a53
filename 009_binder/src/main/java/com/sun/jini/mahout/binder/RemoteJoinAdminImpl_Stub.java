package com.sun.jini.mahout.binder;

import java.io.IOException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;

/**
 * RMI stub for {@link RemoteJoinAdminImpl}.
 * 
 */
public final class RemoteJoinAdminImpl_Stub extends RemoteStub implements
DirectoryAdmin, RefHolder,
LocalActivatableObjectTable.Findable {

	/** Generated SUID */
	private static final long serialVersionUID = 2L;

	/**
	 * The "activate" method of
	 * {@link LocalActivatableObjectTable.Findable}.
	 */
	static private Method activateMethod;

	/**
	 * The "addLookupAttributes" method of
	 * <code>net.jini.admin.JoinAdmin</code>.
	 */
	static private Method addLookupAttributesMethod;

	/**
	 * The "addLookupGroups" method of <code>net.jini.admin.JoinAdmin</code>.
	 */
	static private Method addLookupGroupsMethod;

	/**
	 * The "addLookupLocators" method of
	 * <code>net.jini.admin.JoinAdmin</code>.
	 */
	static private Method addLookupLocatorsMethod;

	/**
	 * The "enableRegistryBinding" method of
	 * <code>com.sun.jini.mahout.RegistryAdmin</code>.
	 */
	static private Method enableRegistryBindingMethod;

	/**
	 * The "getLookupAttributes" method of
	 * <code>net.jini.admin.JoinAdmin</code>.
	 */
	static private Method getLookupAttributesMethod;

	/**
	 * The "getLookupGroups" method of <code>net.jini.admin.JoinAdmin</code>.
	 */
	static private Method getLookupGroupsMethod;

	/**
	 * The "getLookupLocators" method of
	 * <code>net.jini.admin.JoinAdmin</code>.
	 */
	static private Method getLookupLocatorsMethod;

	/**
	 * The "modifyLookupAttributes" method of
	 * <code>net.jini.admin.JoinAdmin</code>.
	 */
	static private Method modifyLookupAttributesMethod;

	/**
	 * The "proxy" method of {@link RefHolder}.
	 */
	static private Method proxyMethod;

	/**
	 * The "removeLookupGroups" method of
	 * <code>net.jini.admin.JoinAdmin</code>.
	 */
	static private Method removeLookupGroupsMethod;

	/**
	 * The "removeLookupLocators" method of
	 * <code>net.jini.admin.JoinAdmin</code>.
	 */
	static private Method removeLookupLocatorsMethod;

	/**
	 * The "setLookupGroups" method of <code>net.jini.admin.JoinAdmin</code>.
	 */
	static private Method setLookupGroupsMethod;

	/**
	 * The "setLookupLocators" method of
	 * <code>net.jini.admin.JoinAdmin</code>.
	 */
	static private Method setLookupLocatorsMethod;

	/**
	 * These Class caches start null and are filled on first use by the ternaries in the static
	 * block, so each name is loaded only once.
	 */
	static Class lookupLocatorArrayClass;

	static Class joinAdminClass;

	static Class refHolderClass;

	static Class registryAdminClass;

	static Class stringClass;

	static Class stringArrayClass;

	static Class entryArrayClass;

	static Class findableClass;

	//
	// Look up all remote methods (just so it is all in one place)
	//
	static {
		// Every remote Method is resolved once, at class initialization, from the interface that
		// declares it. A signature change in that interface must be matched here, or
		// initialization fails with NoSuchMethodError and the stub class becomes unusable.
		try {
			// The nested interface is named with '$' because Class.forName expects the binary
			// class name.
			activateMethod = (findableClass != null ? findableClass
					: (findableClass = loadClass("com.sun.jini.mahout.binder.LocalActivatableObjectTable$Findable")))
							.getMethod("activate", new Class[] {});
			// Array types are loaded by their JVM descriptor names ("[L...;"), the only form
			// Class.forName accepts for arrays.
			addLookupAttributesMethod = (joinAdminClass != null ? joinAdminClass
					: (joinAdminClass = loadClass("net.jini.admin.JoinAdmin")))
							.getMethod("addLookupAttributes",
									new Class[] { (entryArrayClass != null ? entryArrayClass
											: (entryArrayClass = loadClass("[Lnet.jini.core.entry.Entry;"))) });
			addLookupGroupsMethod = (joinAdminClass != null ? joinAdminClass
					: (joinAdminClass = loadClass("net.jini.admin.JoinAdmin")))
							.getMethod("addLookupGroups",
									new Class[] { (stringArrayClass != null ? stringArrayClass
											: (stringArrayClass = loadClass("[Ljava.lang.String;"))) });
			addLookupLocatorsMethod = (joinAdminClass != null ? joinAdminClass
					: (joinAdminClass = loadClass("net.jini.admin.JoinAdmin")))
							.getMethod("addLookupLocators",
									new Class[] { (lookupLocatorArrayClass != null ? lookupLocatorArrayClass
											: (lookupLocatorArrayClass = loadClass("[Lnet.jini.core.discovery.LookupLocator;"))) });
			// The int parameter uses int.class directly; primitive types cannot be loaded by name.
			enableRegistryBindingMethod = (registryAdminClass != null ? registryAdminClass
					: (registryAdminClass = loadClass("com.sun.jini.mahout.RegistryAdmin")))
							.getMethod("enableRegistryBinding", new Class[] {
									(stringClass != null ? stringClass
											: (stringClass = loadClass("java.lang.String"))),
											int.class });
			getLookupAttributesMethod = (joinAdminClass != null ? joinAdminClass
					: (joinAdminClass = loadClass("net.jini.admin.JoinAdmin")))
							.getMethod("getLookupAttributes", new Class[] {});
			getLookupGroupsMethod = (joinAdminClass != null ? joinAdminClass
					: (joinAdminClass = loadClass("net.jini.admin.JoinAdmin")))
							.getMethod("getLookupGroups", new Class[] {});
			getLookupLocatorsMethod = (joinAdminClass != null ? joinAdminClass
					: (joinAdminClass = loadClass("net.jini.admin.JoinAdmin")))
							.getMethod("getLookupLocators", new Class[] {});
			modifyLookupAttributesMethod = (joinAdminClass != null ? joinAdminClass
					: (joinAdminClass = loadClass("net.jini.admin.JoinAdmin")))
							.getMethod(
									"modifyLookupAttributes",
									new Class[] {
											(entryArrayClass != null ? entryArrayClass
													: (entryArrayClass = loadClass("[Lnet.jini.core.entry.Entry;"))),
													(entryArrayClass != null ? entryArrayClass
															: (entryArrayClass = loadClass("[Lnet.jini.core.entry.Entry;"))) });
			proxyMethod = (refHolderClass != null ? refHolderClass
					: (refHolderClass = loadClass("com.sun.jini.mahout.binder.RefHolder")))
							.getMethod("proxy", new Class[] {});
			removeLookupGroupsMethod = (joinAdminClass != null ? joinAdminClass
					: (joinAdminClass = loadClass("net.jini.admin.JoinAdmin")))
							.getMethod("removeLookupGroups",
									new Class[] { (stringArrayClass != null ? stringArrayClass
											: (stringArrayClass = loadClass("[Ljava.lang.String;"))) });
			removeLookupLocatorsMethod = (joinAdminClass != null ? joinAdminClass
					: (joinAdminClass = loadClass("net.jini.admin.JoinAdmin")))
							.getMethod(
									"removeLookupLocators",
									new Class[] { (lookupLocatorArrayClass != null ? lookupLocatorArrayClass
											: (lookupLocatorArrayClass = loadClass("[Lnet.jini.core.discovery.LookupLocator;"))) });
			setLookupGroupsMethod = (joinAdminClass != null ? joinAdminClass
					: (joinAdminClass = loadClass("net.jini.admin.JoinAdmin")))
							.getMethod("setLookupGroups",
									new Class[] { (stringArrayClass != null ? stringArrayClass
											: (stringArrayClass = loadClass("[Ljava.lang.String;"))) });
			setLookupLocatorsMethod = (joinAdminClass != null ? joinAdminClass
					: (joinAdminClass = loadClass("net.jini.admin.JoinAdmin")))
							.getMethod(
									"setLookupLocators",
									new Class[] { (lookupLocatorArrayClass != null ? lookupLocatorArrayClass
											: (lookupLocatorArrayClass = loadClass("[Lnet.jini.core.discovery.LookupLocator;"))) });
		} catch (NoSuchMethodException e) {
			// a remote method is missing from its interface
			throw new NoSuchMethodError("stub class initialization failed");
		}
	}

	/**
	 * Create a stub for the given remote reference.
	 * 
	 * @param ref
	 *            the reference used to provide transport layer connections for
	 *            remote calls
	 */
	public RemoteJoinAdminImpl_Stub(RemoteRef ref) {
		// RemoteStub keeps ref in its protected ref field; every method below sends its call
		// through it.
		super(ref);
	}

	/**
	 * Invokes the remote "activate" method.
	 * 
	 * @exception RemoteException
	 *                if the remote method call itself failed
	 */
	public void activate() throws RemoteException {
		try {
			// The long is the method hash that identifies the method to the server's dispatcher;
			// it must equal the hash the server computes for the same signature, or the call
			// fails. A null argument array is used for methods without parameters.
			ref.invoke(this, activateMethod, null, 191707267406792988L);
		} catch (RuntimeException e) {
			// Unchecked and remote exceptions pass through as thrown. Any other checked exception
			// is not declared by the interface, so it is wrapped in UnexpectedException.
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Add to the current attribute set of entries for the service
	 * 
	 * @see DirectoryAdmin#addLookupAttributes(Entry[])
	 */
	public void addLookupAttributes(Entry[] servAttrs)
			throws RemoteException {
		try {
			// The argument array follows the parameter order of the looked-up Method.
			ref.invoke(this, addLookupAttributesMethod,
					new Object[] { servAttrs }, 495230068873959748L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Add new groups to the JoinManager
	 * 
	 * @see DirectoryAdmin#addLookupGroups(String[])
	 */
	public void addLookupGroups(String[] groups) throws RemoteException {
		try {
			ref.invoke(this, addLookupGroupsMethod, new Object[] { groups },
					-8033838016655335476L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Add new locators to the set of new lookup locators to the JoinManager.
	 * 
	 * @see DirectoryAdmin#addLookupLocators(LookupLocator[])
	 */
	public void addLookupLocators(LookupLocator[] lookups)
			throws RemoteException {
		try {
			ref.invoke(this, addLookupLocatorsMethod,
					new Object[] { lookups }, 5285081001827630511L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}

	}

	/**
	 * Loads a class by name, converting a ClassNotFoundException into a
	 * NoClassDefFoundError.
	 * 
	 * @param className
	 * @return the loaded class
	 */
	static Class loadClass(String className) {
		// Called during static initialization, so a missing class surfaces as NoClassDefFoundError
		// and the stub class fails to load.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Enables binding of the remote object in the RMI registry under the given
	 * name and port.
	 * 
	 * @see com.sun.jini.mahout.RegistryAdmin#enableRegistryBinding(String,
	 *      int)
	 */
	public void enableRegistryBinding(String name, int port) throws IOException {

		try {
			// invoke takes an Object[], so the int port is boxed as an Integer.
			ref
					.invoke(this, enableRegistryBindingMethod, new Object[] {
							name,
							new Integer(port) }, -3037135908649063391L);
		} catch (RuntimeException e) {
			// This method declares IOException instead of RemoteException. RemoteException is a
			// subclass of IOException, so it also passes through here.
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Get the current attributes for the service.
	 * 
	 * @see DirectoryAdmin#getLookupAttributes()
	 */
	public Entry[] getLookupAttributes() throws RemoteException {
		try {
			// The server's return value is cast to the declared type; any other type fails with
			// ClassCastException.
			return (Entry[]) ref.invoke(this, getLookupAttributesMethod,
					null, -3066153955492126058L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Get the list of groups that the JoinManager is using.
	 * 
	 * @see DirectoryAdmin#getLookupGroups()
	 */
	public String[] getLookupGroups() throws RemoteException {
		try {
			return (String[]) ref.invoke(this, getLookupGroupsMethod, null,
					251476207564230156L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Get the list of locators that the JoinManager is using.
	 * 
	 * @see DirectoryAdmin#getLookupLocators()
	 */
	public LookupLocator[] getLookupLocators() throws RemoteException {
		try {
			return (LookupLocator[]) ref.invoke(this,
					getLookupLocatorsMethod, null, -34252160162550728L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Modify the current attribute set of entries.
	 * 
	 * @see DirectoryAdmin#modifyLookupAttributes(Entry[], Entry[])
	 */
	public void modifyLookupAttributes(Entry[] attrSets0,
			Entry[] attrSets1) throws RemoteException {
		try {
			ref.invoke(this, modifyLookupAttributesMethod, new Object[] {
					attrSets0, attrSets1 }, 2468085044107373363L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Get the service object held by the remote object.
	 * 
	 * @return the service object
	 */
	public Object proxy() throws RemoteException {
		try {
			return ref.invoke(this, proxyMethod, null, 5997407807926493082L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Remove groups from the list of group to advertise to the JoinManager.
	 * 
	 * @see DirectoryAdmin#removeLookupGroups(String[])
	 */
	public void removeLookupGroups(String[] groups)
			throws RemoteException {
		try {
			ref.invoke(this, removeLookupGroupsMethod, new Object[] { groups },
					838483172169936249L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Remove locators from the set of new lookup locators to the JoinManager.
	 * 
	 * @see DirectoryAdmin#removeLookupLocators(LookupLocator[])
	 */
	public void removeLookupLocators(LookupLocator[] lookups)
			throws RemoteException {
		try {
			ref.invoke(this, removeLookupLocatorsMethod, new Object[] { lookups },
					-4444041175166262018L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Set the current set of groups to advertise with the JoinManager
	 * 
	 * @see DirectoryAdmin#setLookupGroups(String[])
	 */
	public void setLookupGroups(String[] groups) throws RemoteException {
		try {
			ref.invoke(this, setLookupGroupsMethod, new Object[] { groups },
					4773486190817653271L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Set the new lookup locators for the JoinManager.
	 * 
	 * @see DirectoryAdmin#setLookupLocators(LookupLocator[])
	 */
	public void setLookupLocators(LookupLocator[] lookups)
			throws RemoteException {
		try {
			ref.invoke(this, setLookupLocatorsMethod,
					new Object[] { lookups }, -435475758538673208L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

}
