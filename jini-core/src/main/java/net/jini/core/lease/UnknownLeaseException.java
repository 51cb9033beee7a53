package net.jini.core.lease;

/**
 * Thrown when the grantor does not know the lease (it expired or was cancelled).
 */
public class UnknownLeaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnknownLeaseException() {
		super();
	}

	public UnknownLeaseException(String reason) {
		super(reason);
	}
}
