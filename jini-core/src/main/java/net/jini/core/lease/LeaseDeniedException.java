package net.jini.core.lease;

/**
 * Thrown when a lease is not granted or not renewed.
 */
public class LeaseDeniedException extends Exception {

	private static final long serialVersionUID = 1L;

	public LeaseDeniedException() {
		super();
	}

	public LeaseDeniedException(String reason) {
		super(reason);
	}
}
