/*
 * Implements an IndexIterator over nothing. hasNext and hasMoreElements return false, while
 * advance, remove and every accessor throw NoSuchElementException. One shared instance is kept in
 * theEmptyEnumerator.
 */
package COM.zenvenix.util;

import java.util.NoSuchElementException;

//**** Empty Enumerator (Iterator)

class EmptyEnumerator
    implements IndexIterator {

    public void advance() {
        throw new NoSuchElementException("OSHashtableEnumerator");
    }

    public int compareKey(Object o) {
        throw new NoSuchElementException("OSHashtableEnumerator");
    }

    public Object currentKey() {
        throw new NoSuchElementException("OSHashtableEnumerator");
    }

    public CharIterator currentStringKeyCharIterator() {
        throw new NoSuchElementException("OSHashtableEnumerator");
    }

    public Object currentValue() {
        throw new NoSuchElementException("OSHashtableEnumerator");
    }

    public boolean hasMoreElements() {
        return false;
    }

    public boolean hasNext() {
        return false;
    }

    public Object next() {
        throw new NoSuchElementException("OSHashtableEnumerator");
    }

    public Object nextElement() {
        throw new NoSuchElementException("OSHashtableEnumerator");
    }

    public void remove() {
        throw new NoSuchElementException("OSHashtableEnumerator");
    }

    /**
     * The class has no state, so this single instance can be handed to every caller that needs an
     * empty iteration.
     */
    static EmptyEnumerator theEmptyEnumerator = new EmptyEnumerator();

}
