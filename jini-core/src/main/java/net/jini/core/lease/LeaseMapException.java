package net.jini.core.lease;

import java.util.Map;

/**
 * Thrown when some leases of a batch could not be renewed or cancelled.
 * The map takes each such lease (or its cookie) to its exception.
 */
public class LeaseMapException extends Exception {

	private static final long serialVersionUID = 1L;

	public Map exceptionMap;

	public LeaseMapException(String s, Map exceptionMap) {
		super(s);
		this.exceptionMap = exceptionMap;
	}
}
