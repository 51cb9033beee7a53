package com.sun.jini.outrigger;

import com.sun.jini.mahout.Locator;

/**
 * Finds a service by name through a locator.
 */
public abstract class Finder {
	/**
	 * Returns the service bound under the name where the locator points.
	 */
	public abstract Object find(Locator locator, String name);
}
