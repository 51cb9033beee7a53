/*
 * Serializable admin proxy that forwards every JavaSpaceAdmin and KillVMAdmin call unchanged to
 * the OutriggerAdmin given at construction, so its results and RemoteExceptions reach the caller
 * as they are. Only contents adds work: it converts the template with SpaceProxy.repFor, asks the
 * admin for the contents and wraps the result in a BasicSpace.BasicSpaceIterator along with a max
 * value.
 */
package com.sun.jini.outrigger;

import com.sun.jini.mahout.KillVMAdmin;

import java.io.Serializable;
import java.rmi.RemoteException;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.space.JavaSpace;

/**
 * All Admin methods are passed through to the OutriggerAdmin that this
 * object represents. contents wraps the admin's result in a
 * BasicSpaceIterator.
 */
class AdminProxy2 implements JavaSpaceAdmin, KillVMAdmin, Serializable {

    /**
     * Fixes the serialized-form version, so changing it makes instances serialized earlier fail to
     * deserialize.
     */
    static final long serialVersionUID = 1L;

    /** The admin that all calls are delegated to. */
    private OutriggerAdmin admin;

    /** Debugging output? */
    private static final boolean DEBUG = false;

    /** Create the proxy to admin implementation */
    AdminProxy2(OutriggerAdmin admin) {this.admin = admin;}

    /**
     * Lookup attribute, group and locator arrays pass straight through, so any handling of null or
     * duplicate entries is left to the admin.
     */
    public void addLookupAttributes(Entry[] a) throws RemoteException {
        admin.addLookupAttributes(a);
    }
    public void addLookupGroups(String[] a) throws RemoteException {
        admin.addLookupGroups(a);
    }
    public void addLookupLocators(LookupLocator[] a) throws RemoteException {
        admin.addLookupLocators(a);
    }
    public AdminIterator contents(Entry tmpl, Transaction txn)
	throws TransactionException, RemoteException
    {
	// Uses 128 as the default max and goes through the three-argument overload, so both overloads
	// share one conversion and wrapping path.
	return contents(tmpl, txn, 128);
    }
    public AdminIterator contents(Entry tmpl, Transaction txn, int max)
	throws TransactionException, RemoteException
    {
        // The template is sent as its SpaceProxy.repFor form, and the admin's result and max go to
        // the iterator unchanged.
        return new BasicSpace.BasicSpaceIterator(
            admin.contents(SpaceProxy.repFor(tmpl), txn), max);
    }
    public void destroy() throws RemoteException { admin.destroy(); }
    public Entry[] getLookupAttributes() throws RemoteException {
        return admin.getLookupAttributes();
    }
    public String[] getLookupGroups() throws RemoteException {
        return admin.getLookupGroups();
    }
    public LookupLocator[] getLookupLocators() throws RemoteException {
        return admin.getLookupLocators();
    }
    public long killVM() throws RemoteException { return admin.killVM(); }
    public void modifyLookupAttributes(Entry[] a, Entry[] b)
	throws RemoteException
    {
        admin.modifyLookupAttributes(a, b);
    }
    public void removeLookupGroups(String[] a) throws RemoteException {
        admin.removeLookupGroups(a);
    }
    public void removeLookupLocators(LookupLocator[] a) throws RemoteException {
        admin.removeLookupLocators(a);
    }
    public void setLookupGroups(String[] a) throws RemoteException {
        admin.setLookupGroups(a);
    }
    public void setLookupLocators(LookupLocator[] a) throws RemoteException {
        admin.setLookupLocators(a);
    }
    /**
     * The admin's JavaSpace reference is returned as is, without wrapping.
     */
    public JavaSpace space() throws RemoteException { return admin.space(); }
}
