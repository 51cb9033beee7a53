package net.jini.core.entry;

/**
 * An entry could not be rebuilt from its stored form: its class or the
 * class of one of its fields could not be loaded, or a field could not be
 * set.
 */
public class UnusableEntryException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnusableEntryException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
