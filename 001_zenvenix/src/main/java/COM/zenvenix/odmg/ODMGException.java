package COM.zenvenix.odmg;

import COM.zenvenix.ObjectStoreException;

/**
 * The base class of the exceptions of the ODMG interface.
 */
public class ODMGException extends ObjectStoreException {

  /**
   * @param message text that describes this exception
   */
  public ODMGException(String message) {
    super(message);
  }
}
