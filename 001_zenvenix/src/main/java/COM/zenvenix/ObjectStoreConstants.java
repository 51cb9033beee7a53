package COM.zenvenix;

/**
 * The retain modes of commit, checkpoint and evict: what becomes of the objects a transaction
 * fetched once it ends.
 */
public interface ObjectStoreConstants {

    /** The objects become stale: using them throws. */
    int RETAIN_STALE = 1;

    /** The objects become hollow: they are fetched again in the next transaction. */
    int RETAIN_HOLLOW = 2;

    /** The objects keep their contents and can be read, but not changed, outside a transaction. */
    int RETAIN_READONLY = 3;

    /** The objects keep their contents and can be read and changed outside a transaction. */
    int RETAIN_UPDATE = 4;
}
