package net.jini.discovery;

import java.io.IOException;

/**
 * Discovery of the lookup services that are members of given groups.
 */
public interface DiscoveryGroupManagement {

	/** All groups. */
	String[] ALL_GROUPS = null;

	/** No group: no group discovery at all. */
	String[] NO_GROUPS = new String[0];

	/** Returns the groups looked for (ALL_GROUPS or an array). */
	String[] getGroups();

	void addGroups(String[] groups) throws IOException;

	void setGroups(String[] groups) throws IOException;

	void removeGroups(String[] groups);
}
