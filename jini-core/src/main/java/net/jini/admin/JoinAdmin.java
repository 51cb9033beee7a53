package net.jini.admin;

import java.rmi.RemoteException;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;

/**
 * The administration of how a service joins lookup services: the
 * attributes it registers with, the groups it discovers and the
 * lookup services it reaches by locator.
 */
public interface JoinAdmin {

    /** Returns the attributes the service registers with. */
    Entry[] getLookupAttributes() throws RemoteException;

    /** Adds attributes to those the service registers with. */
    void addLookupAttributes(Entry[] attrSets) throws RemoteException;

    /**
     * Modifies the attributes that match the templates, each with the
     * changes of the entry at the same index.
     */
    void modifyLookupAttributes(Entry[] attrSetTemplates, Entry[] attrSets)
	throws RemoteException;

    /** Returns the groups the service joins. */
    String[] getLookupGroups() throws RemoteException;

    /** Adds groups to those the service joins. */
    void addLookupGroups(String[] groups) throws RemoteException;

    /** Removes groups from those the service joins. */
    void removeLookupGroups(String[] groups) throws RemoteException;

    /** Replaces the groups the service joins. */
    void setLookupGroups(String[] groups) throws RemoteException;

    /** Returns the lookup services the service joins by locator. */
    LookupLocator[] getLookupLocators() throws RemoteException;

    /** Adds lookup services to join by locator. */
    void addLookupLocators(LookupLocator[] locators) throws RemoteException;

    /** Removes lookup services joined by locator. */
    void removeLookupLocators(LookupLocator[] locators) throws RemoteException;

    /** Replaces the lookup services the service joins by locator. */
    void setLookupLocators(LookupLocator[] locators) throws RemoteException;
}
