package com.sun.jini.outrigger;

import com.sun.jini.lease.landlord.LeasedResource;

/**
 * Something the space holds under a lease.
 **/

interface LeaseDesc {
    /** Returns the leased resource. */
    LeasedResource getLeasedResource();
}
