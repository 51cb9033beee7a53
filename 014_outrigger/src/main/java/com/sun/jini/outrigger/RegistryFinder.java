/*
 * Resolves a name to an object bound in an RMI registry obtained from a RegistryLocator, waiting
 * until the binding appears and unwrapping RefHolder bindings to their proxy; runtime failures are
 * rethrown, and checked ones are logged and yield null.
 */
package com.sun.jini.outrigger;

import com.sun.jini.mahout.Locator;
import com.sun.jini.mahout.RegistryLocator;
import com.sun.jini.mahout.binder.RefHolder;

import java.rmi.NotBoundException;
import java.rmi.RMISecurityManager;
import java.rmi.registry.Registry;

public class RegistryFinder extends Finder {
	public Object find(Locator locator, String className) {
		Object object = null;
		Registry registry = null;
		try {
			if (locator instanceof RegistryLocator) {
				registry = (Registry) ((RegistryLocator) locator).locate();
				try {
					// Installing a manager when one exists may be refused; the SecurityException
					// is ignored so the current manager stays.
					System.setSecurityManager(new RMISecurityManager());
				} catch (SecurityException e) {
				}
				// poll the registry until the name is bound
				do {
					try {
						object = registry.lookup(className);
					} catch (NotBoundException e) {
						// An unbound name is handled like a null binding, so the loop keeps
						// waiting.
						object = null;
					}
					if (object == null) {
						try {
							System.out.println("waiting for " + className);
							// No retry limit: this blocks until the name is bound or the thread is
							// interrupted, checking every 2 seconds.
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							// The interrupt flag is restored for callers, and null is returned.
							Thread.currentThread().interrupt();
							return null;
						}
					}
				} while (object == null);
				if (object instanceof RefHolder)
					object = ((RefHolder) object).proxy();
			} else
				throw new ClassCastException("RegistryFinder: "
						+ "find: locator must be a RegistryLocator");
		} catch (Exception e) {
			System.out.println("RegistryLocator: find: " + e.getMessage());
			e.printStackTrace();
			// Checked exceptions such as a failed lookup fall through, so null is returned.
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
		}
		System.out.println("found " + className + " = " + object);
		return object;
	}
}
