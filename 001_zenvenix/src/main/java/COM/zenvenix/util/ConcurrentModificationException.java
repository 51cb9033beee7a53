package COM.zenvenix.util;

/**
 *  Thrown by an iterator whose collection was changed other than through the iterator.
 */
public class ConcurrentModificationException
 extends java.util.ConcurrentModificationException {

    public ConcurrentModificationException(String message) {
      super(message);
    }

}
