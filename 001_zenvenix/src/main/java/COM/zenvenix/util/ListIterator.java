package COM.zenvenix.util;

/**
 *  ListIterator interface used by this package in place of <b>java.util.ListIterator</b>.
 */

public interface ListIterator extends Iterator, java.util.ListIterator
{
    public void add(Object object);
    public boolean hasPrevious();
    public int nextIndex();
    public Object previous();
    public int previousIndex();
    public void set(Object object);
}
