package com.sun.jini.fiddler;

import java.io.Serializable;

/**
 * The outcome of <code>Fiddler.renewLeases</code>: the duration granted
 * to each lease, in order, and the exceptions of those not renewed.
 */
public class FiddlerRenewResults implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The duration granted to each lease, in the order asked;
     * <code>-1</code> where the lease was not renewed.
     */
    public long[] granted;

    /**
     * The exception of each lease not renewed, in order;
     * <code>null</code> when every lease was renewed.
     */
    public Exception[] denied;

    public FiddlerRenewResults(long[] granted, Exception[] denied) {
	this.granted = granted;
	this.denied = denied;
    }
}
