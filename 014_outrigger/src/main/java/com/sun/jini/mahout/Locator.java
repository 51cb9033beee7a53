package com.sun.jini.mahout;

import java.io.IOException;

/**
 * Points at a place where services are found by name.
 */
public interface Locator {
	/**
	 * Returns the place itself, for example a registry.
	 */
	Object locate() throws IOException;
}
