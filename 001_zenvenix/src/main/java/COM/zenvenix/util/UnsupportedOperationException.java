package COM.zenvenix.util;

/**
 *  Thrown when a collection does not support the requested operation.
 */
public class UnsupportedOperationException
 extends java.lang.UnsupportedOperationException {

    public UnsupportedOperationException() {
      super();
    }

    public UnsupportedOperationException(String message) {
      super(message);
    }

}
