package COM.zenvenix;

import COM.zenvenix.imp.ObjectManager;

/**
  * The abstract base class of all exceptions which terminate the application.
  */
public abstract class FatalException extends ObjectStoreException {
  public FatalException(String message) {
    // init runs before the superclass constructor, so the current session is terminated before
    // this exception exists.
    super(init(message));
  }

  // Terminates the current session before the exception is created.
  private static String init(String message) {
    try {
      ObjectManager om = (ObjectManager)Session.getCurrent();
      if (om != null)
        om.terminate(true);
      return message;
    }
    catch (Exception e) {
      // A failure during termination is added to the message instead of being thrown.
      return message + "\nGot the following exception while attempting to shutdown:\n" +
                         e.getMessage();
    }
  }

}
