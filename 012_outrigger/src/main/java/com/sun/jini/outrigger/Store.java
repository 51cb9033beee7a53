package com.sun.jini.outrigger;

/**
 * Where a space keeps its contents, templates and types.
 **/

interface Store {
    /** Opens the store; after this the space's fields are set. */
    void setupStore();

    /**
     * Takes the store's lock and begins a store transaction; the same
     * thread may call this again, nested.
     */
    void startTxn();

    /**
     * Ends the innermost <code>startTxn</code>; the outermost commits, or
     * aborts if <code>needDB</code> is false, and releases the lock.
     */
    void endTxn(boolean needDB);

    /** Returns an object from the store made usable outside it. */
    Object transientOf(Object o);

    /** Deletes the store and its directory. */
    void destroy();
}
