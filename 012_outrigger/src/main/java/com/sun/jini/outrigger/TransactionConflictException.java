package com.sun.jini.outrigger;

import net.jini.core.transaction.TransactionException;

/**
 * An operation conflicts with another transaction's hold on an entry.
 **/

public class TransactionConflictException extends TransactionException {
    private static final long serialVersionUID = 1L;

    public TransactionConflictException(String reason) {
	super(reason);
    }
}
