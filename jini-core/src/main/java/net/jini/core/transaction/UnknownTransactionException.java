package net.jini.core.transaction;

/**
 * The transaction is not known to its manager or participant.
 */
public class UnknownTransactionException extends TransactionException {

	private static final long serialVersionUID = 1L;

	public UnknownTransactionException() {
		super();
	}

	public UnknownTransactionException(String reason) {
		super(reason);
	}
}
