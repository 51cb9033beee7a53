package net.jini.discovery;

import net.jini.core.discovery.LookupLocator;

/**
 * Discovery of the lookup services at given addresses.
 */
public interface DiscoveryLocatorManagement {

	LookupLocator[] getLocators();

	void addLocators(LookupLocator[] locators);

	void setLocators(LookupLocator[] locators);

	void removeLocators(LookupLocator[] locators);
}
