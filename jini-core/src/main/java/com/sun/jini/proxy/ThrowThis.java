package com.sun.jini.proxy;

import java.rmi.RemoteException;

/**
 * Thrown by a service to have the client-side proxy throw the
 * <code>RemoteException</code> it carries (for instance, a
 * <code>NoSuchObjectException</code> for a registration the service no
 * longer knows), rather than report a failure of the call itself.
 */
public class ThrowThis extends Exception {

    private static final long serialVersionUID = 1L;

    /** The exception the proxy is to throw. */
    private final RemoteException toThrow;

    /**
     * Creates a <code>ThrowThis</code> that carries the given exception.
     */
    public ThrowThis(RemoteException toThrow) {
	super(toThrow.toString());
	this.toThrow = toThrow;
    }

    /**
     * Returns the exception the proxy is to throw.
     */
    public RemoteException getRemoteException() {
	return toThrow;
    }
}
