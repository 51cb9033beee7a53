package com.sun.jini.mahout;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A remote object held in marshalled form, so that it can be written and
 * stored where its class is not known; <code>get</code> unmarshals it.
 */
public class StorableObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private MarshalledObject obj;

    private transient Object unmarshalled;

    /**
     * @param obj the object; an exported object is held as its stub
     * @throws RemoteException if it cannot be marshalled
     */
    public StorableObject(Remote obj) throws RemoteException {
	try {
	    this.obj = new MarshalledObject(obj);
	} catch (IOException e) {
	    throw new RemoteException("cannot marshal " + obj, e);
	}
    }

    /**
     * Returns the object, unmarshalled the first time it is asked for.
     * @throws RemoteException if it cannot be unmarshalled
     */
    public synchronized Object get() throws RemoteException {
	if (unmarshalled == null) {
	    try {
		unmarshalled = obj.get();
	    } catch (IOException e) {
		throw new RemoteException("cannot unmarshal", e);
	    } catch (ClassNotFoundException e) {
		throw new RemoteException("cannot unmarshal", e);
	    }
	}
	return unmarshalled;
    }
}
