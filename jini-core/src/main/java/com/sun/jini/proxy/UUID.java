package com.sun.jini.proxy;

import java.io.Serializable;

/**
 * A 128-bit identifier a service gives to itself and to the things it
 * hands out (registrations, sets, leases), passed by value.
 */
public final class UUID implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The high 64 bits. */
    private final long mostSig;

    /** The low 64 bits. */
    private final long leastSig;

    /**
     * Creates an identifier from its two halves.
     */
    public UUID(long mostSig, long leastSig) {
	this.mostSig = mostSig;
	this.leastSig = leastSig;
    }

    public boolean equals(Object o) {
	if (!(o instanceof UUID))
	    return false;
	UUID other = (UUID) o;
	return mostSig == other.mostSig && leastSig == other.leastSig;
    }

    public int hashCode() {
	return (int) (mostSig ^ (mostSig >>> 32) ^ leastSig ^ (leastSig >>> 32));
    }

    public String toString() {
	return Long.toHexString(mostSig) + "-" + Long.toHexString(leastSig);
    }
}
