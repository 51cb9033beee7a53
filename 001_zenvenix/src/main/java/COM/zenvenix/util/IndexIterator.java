package COM.zenvenix.util;

import java.util.Enumeration;

/**
 * Joins Iterator and Enumeration with cursor-style access. advance moves on, and the current*
 * methods read the entry without moving.
 */
public interface IndexIterator
    extends Iterator, Enumeration {

    //PENDING: what would be a common interface for key-only traversal of Indexes?  It doesn't make sense to subclass OSIndexIterator as was done in the first pass, but there ought to be an effective java.util.Enumeration IndexKeys subclass...

    void advance();

    int compareKey(Object key);

    Object currentKey();

    CharIterator currentStringKeyCharIterator();

    Object currentValue();

}
