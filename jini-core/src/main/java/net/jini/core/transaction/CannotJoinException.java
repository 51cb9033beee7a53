package net.jini.core.transaction;

/**
 * The transaction can no longer be joined.
 */
public class CannotJoinException extends TransactionException {

	private static final long serialVersionUID = 1L;

	public CannotJoinException() {
		super();
	}

	public CannotJoinException(String reason) {
		super(reason);
	}
}
