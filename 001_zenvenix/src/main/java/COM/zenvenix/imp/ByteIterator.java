package COM.zenvenix.imp;

/**
 * Abstract iterator over a sequence of bytes.
 *
 */
public abstract class ByteIterator {

    /**
     * Returns <code>true</code> if the iteration has more elements.
     *
     * @return <code>true</code> if the iteration has more elements.
     *
     */
    public abstract boolean hasNext();


    /**
     * Returns the next element in the iteration.
     *
     * @return the next element in the iteration.
     *
     */
    public abstract byte next();
}
