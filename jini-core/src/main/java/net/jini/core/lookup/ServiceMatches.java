package net.jini.core.lookup;

import java.io.Serializable;

/**
 * The result of a lookup: at most the number of items asked for, and
 * the number of services that matched in all.
 */
public class ServiceMatches implements Serializable {

	private static final long serialVersionUID = 1L;

	public ServiceItem[] items;
	public int totalMatches;

	public ServiceMatches(ServiceItem[] items, int totalMatches) {
		this.items = items;
		this.totalMatches = totalMatches;
	}
}
