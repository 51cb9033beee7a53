/*
 * Walks the characters of a String copied into a reusable buffer; reset() loads a new string and
 * rewinds, and a null string reads as empty but is flagged by isNull().
 */
package COM.zenvenix.util;

import java.util.NoSuchElementException;

/** 
 * Iterate over the characters in a String.
 */
final public class StringCharIterator extends CharIterator {
    private char[] chars = new char[128];
    private int pos;
    private int length;
    private boolean isNull;

    public StringCharIterator(String s) {
	reset(s);
    }

    public boolean hasNext() {
	if(pos >= length) return false;
	else return true;
    }

    public boolean isNull() {
	return isNull;
    }

    public char next() {
	if(pos < length)
	    return chars[pos++];
	else throw new NoSuchElementException();
    }

    public void reset(String s) {
	pos = 0;
	if(s == null) {
	    length = 0;
	    isNull = true;
	    return;
	}
	length = s.length();
	isNull = false;
	// The buffer grows only when too small, to a multiple of 128: length 200 gives (200+127)&~127
	// = 256. It never shrinks.
	if(length > chars.length) {
	    // round up to next 128 char boundary
	    chars = new char[(length + 0x7f) & ~0x7f];
	}
	s.getChars(0, length, chars, 0);
    }
}
