package com.sun.jini.lease.landlord;

/**
 * A thing a landlord has leased out: named by its cookie, held until
 * its expiration.
 */
public interface LeasedResource {

    /** Returns the cookie that names this resource's lease. */
    Object getCookie();

    /** Returns when the lease ends, in milliseconds since the epoch. */
    long getExpiration();

    /** Sets when the lease ends, in milliseconds since the epoch. */
    void setExpiration(long newExpiration);
}
