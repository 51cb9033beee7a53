package net.jini.core.transaction;

/**
 * The transaction could not commit and was aborted.
 */
public class CannotCommitException extends TransactionException {

	private static final long serialVersionUID = 1L;

	public CannotCommitException() {
		super();
	}

	public CannotCommitException(String reason) {
		super(reason);
	}
}
