package COM.zenvenix.util;

/**
 * Iterates over a sequence of characters.
 */
public abstract class CharIterator
{
    public abstract boolean hasNext();

    public abstract boolean isNull();

    public abstract char next();
}
