package net.jini.core.event;

/**
 * Thrown by a listener that does not want events of the kind it was sent.
 */
public class UnknownEventException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnknownEventException() {
		super();
	}

	public UnknownEventException(String reason) {
		super(reason);
	}
}
