package com.sun.jini.outrigger;

import java.rmi.RemoteException;

/**
 * A space run behind another: the same space, which can also be told to
 * finish and end its virtual machine.  Clients get a
 * <code>BackEndSpace_Stub</code>.
 **/

public class BackEndSpace extends BasicSpace implements BackEndControl {

    /**
     * Creates the space on the database in the given directory and
     * exports it.
     */
    public BackEndSpace(String name, String path) throws RemoteException {
	super(name, path);
    }

    /**
     * Withdraws the space, closes its database and ends the virtual
     * machine half a second later.
     */
    public void finishAndTerminate() throws RemoteException {
	finish();
	exitSoon();
    }
}
