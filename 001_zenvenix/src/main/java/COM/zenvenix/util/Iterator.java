package COM.zenvenix.util;

/**
 *  Iterator interface used by this package in place of <b>java.util.Iterator</b>.
 */

public interface Iterator extends java.util.Iterator
{
    public boolean hasNext();
    public Object next();
    public void remove();
}
