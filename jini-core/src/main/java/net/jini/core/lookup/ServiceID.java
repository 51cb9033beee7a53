package net.jini.core.lookup;

import java.io.Serializable;

/**
 * The identity of a service, the same in every lookup service: a
 * 128-bit number.
 */
public final class ServiceID implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long mostSig;
	private final long leastSig;

	public ServiceID(long mostSig, long leastSig) {
		this.mostSig = mostSig;
		this.leastSig = leastSig;
	}

	public int hashCode() {
		return (int) ((mostSig >> 32) ^ mostSig ^ (leastSig >> 32) ^ leastSig);
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ServiceID))
			return false;
		ServiceID sid = (ServiceID) obj;
		return mostSig == sid.mostSig && leastSig == sid.leastSig;
	}

	/** Returns the number as 32 hex digits in the usual 8-4-4-4-12 form. */
	public String toString() {
		String s = hex(mostSig) + hex(leastSig);
		return s.substring(0, 8) + "-" + s.substring(8, 12) + "-"
			+ s.substring(12, 16) + "-" + s.substring(16, 20) + "-"
			+ s.substring(20);
	}

	private static String hex(long x) {
		String s = Long.toHexString(x);
		return "0000000000000000".substring(s.length()) + s;
	}
}
