package com.sun.jini.mahout.binder;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * Table of the activatable objects active in this VM, keyed by their stubs.
 * 
 */
public class LocalActivatableObjectTable {

	/** The objects, by stub */
	private static Hashtable table = new Hashtable();

	/**
	 * A remote object that can be kept in the table.
	 */
	public interface Findable extends Remote {

		/**
		 * Brings the object up.
		 * 
		 * @throws RemoteException
		 */
		void activate() throws RemoteException;
	}

	/**
	 * Keeps the object under its stub.
	 * 
	 * @param key
	 *            the stub of the object
	 * @param value
	 *            the object itself
	 */
	public static void register(Findable key, Object value) {
		table.put(key, value);
	}
}
