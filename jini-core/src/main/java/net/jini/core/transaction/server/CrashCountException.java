package net.jini.core.transaction.server;

/**
 * A participant joined a transaction with another crash count than before:
 * it lost what it held for the transaction.
 */
public class CrashCountException extends Exception {

	private static final long serialVersionUID = 1L;

	public CrashCountException() {
		super();
	}

	public CrashCountException(String reason) {
		super(reason);
	}
}
