package net.jini.core.transaction;

/**
 * A transaction is unknown, in the wrong state, or cannot be used.
 */
public class TransactionException extends Exception {

	private static final long serialVersionUID = 1L;

	public TransactionException() {
		super();
	}

	public TransactionException(String reason) {
		super(reason);
	}
}
