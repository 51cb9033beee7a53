package COM.zenvenix.imp;

import COM.zenvenix.AbortException;
import COM.zenvenix.FatalException;
import COM.zenvenix.NoTransactionInProgressException;
import COM.zenvenix.ObjectStoreException;
import COM.zenvenix.Session;
import COM.zenvenix.TransactionInProgressException;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

/**
 * <code>Transaction</code> represents a unit of work performed within
 * a session.
 *
 * Concrete subclasses of <code>Transaction</code> implement their
 * extensions to <code>Transaction</code> that are specific to their
 * flavor of server, Java PSE Pro versus the full DBMS.
 *
 */
public abstract class Transaction extends COM.zenvenix.Transaction {


  /**
   * Legacy type codes. begin maps them to 6 and 7.
   */
  private static final int        OLD_READONLY = 1;
  private static final int        OLD_UPDATE = 2;
  public int                        type; /* READONLY update, fault-only */
  boolean                   aborted;
  private boolean           abortInProgress           =false;
  boolean                   commitOrCheckpointInProgress  = false;
  protected ObjectManager          om;
  int                   foo;

  /**
   * <code>Transaction</code> constructor.
   *
   */

  public Transaction(int type, ObjectManager om) {
    aborted = false;
    this.type = type;
    this.om = om;
  }

  /**
   * Discards all changes to persistent objects made during the
   * current transaction and ends the transaction. The effect of this is as
   * if nothing that happened during the transaction had happened.
   * The retention behavior of the abort takes the value of
   * the default abort retention of the session.
   *
   */

  public void abort() {
    abort(om.defaultAbortRetain);
  }

  /**
   * Discards all changes to persistent objects made during the
   * current transaction and ends the transaction. The effect of this is as
   * if nothing that happened during the transaction had happened.
   * The retention behavior of this abort takes the specified
   * value.
   *
   */
  public void abort(int retain) {
    // A nested call made while an abort is running returns at once, before the retain check and
    // the session lock.
    if (abortInProgress) {
      return;
    }
    ObjectManager.checkRetain (retain, true);

    synchronized (om.checkCurrent()) {

      assureThisTransaction();

      try {
        // The flag is cleared and aborted is set even when serverAbort or om.abort throws. A
        // failed abort still leaves the transaction marked aborted.
        abortInProgress = true;
        // The server-side abort runs before the session applies the retention.
        serverAbort();
        om.abort(retain);
      } finally {
        abortInProgress = false;
        aborted = true;	
      }
    }
  }

  static void assureNoTransaction () {
    ObjectManager om = ObjectManager.assureCurrent();
    if (om.tx != null) {
      throw new TransactionInProgressException(om.tx);
    }
  }

  void assureThisTransaction() {
    ObjectManager om= ObjectManager.assureCurrent();

    if (om.tx != this) {
      throw new NoTransactionInProgressException();
    }
  }

  static void assureTransaction () {
    ObjectManager om = ObjectManager.assureCurrent();
    if (om.tx == null) {
      throw new NoTransactionInProgressException();
    }
  }

  /**
   * Begins a transaction of the given type in the current session.
   * The old type codes 1 and 2 are mapped to their current values.
   * <p>
   * If a transaction is already in progress, it throws
   * <code>TransactionInProgressException</code>.
   *
   **/
  public static COM.zenvenix.Transaction begin (int type) {
    // Old codes are translated before validation, so 1 and 2 are accepted even though
    // checkTransactionType allows only 4 to 7.
    if (type == Transaction.OLD_READONLY) {
      type = 6;
    } else
    if (type == Transaction.OLD_UPDATE) {
      type = 7;
    }

    ObjectManager om = ObjectManager.assureCurrent();
    synchronized (om) {
      if (om.tx != null) {
        throw new TransactionInProgressException(om.tx);
      }
      checkTransactionType (type);

      Transaction tx = om.sv.makeTransaction(type);
      try {
        // The session begins before serverBegin. On ObjectStoreException from either, om.tx is
        // cleared so a later begin is not refused as already in progress.
        om.begin(tx, !om.sv.allowCrossTransactionObjectCaching());
        tx.serverBegin();
        return tx;
      } catch (ObjectStoreException e) {
        om.tx = null;
        throw e;
      }
    }
  }

  private static void checkTransactionType(int type) {
    switch (type) {
      case 4:
      case 5:
      case 6:
      case 7:
        break;
      default:
        throw new IllegalArgumentException("Invalid transaction type: " + type);
    }
  }

  /**
   * See <code>Session.checkpoint</code>. This runs on individual
   * Transaction objects.
   */
  public void checkpoint (int retain) {
    // Checkpoint accepts retain values 1, 2 and 3. Value 3 is refused on product 3 unless
    // COM.zenvenix.checkpointREADONLY is "true".
    switch (retain) {
      case 1:
      case 2:
        break;
      case 3:
        if ((ObjectManager.whichProduct()==3) &&
            (!Boolean.valueOf(om.getProperty("COM.zenvenix.checkpointREADONLY","false")).
             booleanValue())) {
          throw new IllegalArgumentException("The RETAIN_READONLY argument is not currently supported by OSJI");
        }
        break;
      default:
        throw new IllegalArgumentException("Invalid retain argument to Transaction.checkpoint(): " + ObjectManager.retainTypeName(retain));
    }
    doCommitOrCheckpoint(retain, true);
  }


  /**
   * See <code>Session.commit</code>. This runs on individual
   * Transaction objects.
   */
  public void commit () {
    // Uses retain 1 directly, without checkRetain.
    commitInternal(1);
  }

  public void commit (int retain) {
    ObjectManager.checkRetain (retain, true);
    commitInternal(retain);
  }

  void commitInternal(int retain) {
    doCommitOrCheckpoint(retain, false);
  }

  /**
   * Returns the current transaction. Throws
   * <code>NoTransactionInProgressException</code> if there is none.
   *
   */
  public static COM.zenvenix.Transaction current () {
    ObjectManager om = ObjectManager.assureCurrent();
    Transaction tx = om.tx;
    if (tx == null) {
      throw new NoTransactionInProgressException();
    }
    return tx;
  }

  private void doCommitOrCheckpoint(int retain, boolean checkpoint) {
    synchronized (om.checkCurrent()) {
      assureThisTransaction();
      foo = 0;
      try {
        // The session commit runs first and the server commit or checkpoint second. finalizeCommit
        // always comes after the server step.
        commitOrCheckpointInProgress = true;

        // Commit. This will, among other things, invoke all lazy
        // writeback.
        om.commit(retain);

        if (checkpoint) {
          // Commit to disk.
          serverCheckpoint();
          om.finalizeCommit(retain);

          // Now begin another transaction, and re-locate any live
          // persistent objects.
          om.begin(this,
                   (checkpoint && retain==3) ? false :
                   (!om.sv.allowCrossTransactionObjectCaching()) );
          serverAfterCheckpoint();
        } else {
          serverCommit();
          om.finalizeCommit(retain);
        }
      } catch (FatalException fe) {
        // FatalException and AbortException pass through unchanged. Any other Exception becomes an
        // AbortException that embeds the original stack trace text and keeps the cause. The
        // in-progress flag is cleared in finally either way.
        throw fe;
      } catch (AbortException ae) {
        throw ae;
      } catch (Exception e) {
        // Re-throw as AbortException, unless already fatal.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(baos);
        e.printStackTrace(writer);
        writer.flush();
        throw new AbortException("An exception occurred during a " +
                                 (checkpoint ? "checkpoint.\n" : "commit.\n") +
                                 "Stack trace at point of original failure:\n"+
                                 "*****************************************\n" +
                                 baos +
                                 "*****************************************\n",
                                 e);
      } finally {
        commitOrCheckpointInProgress = false;
      }
    }
  }

  /**
   * Gets the scheduling priority of the current transaction.<p>
   * <pre>
   * PROBLEM: 
   * What is the priority supposed to be relative to? Is there some
   * default priority for the VM?
   * </pre>
   */
  public static int getPriority () {
    ObjectManager om = ObjectManager.assureCurrent();
    synchronized (om) {
      return om.sv.serverGetTransactionPriority();
    }
  }

  /**
   * Returns the session in which this transaction is operating.
   */
  public COM.zenvenix.Session getSession() {
      synchronized (om) {
	// Returns null once the session is no longer active.
	if (! om.isActive())
	    return null;
	else
	    return om;
      }
  }

  public int getType() {
    synchronized (om.checkCurrent()) {
      assureThisTransaction();
      return type;
    }
  }

  /**
   * Returns true if locks are being competed for by another
   * transaction.
   * <p>
   * Exceptions: NoTransactionInProgressException
   */
  public static boolean hasLockContention () {
    ObjectManager om = ObjectManager.assureCurrent();
    synchronized (om) {
      assureTransaction();
      return (om.tx.serverHasLockContention());
    }
  }

  public static boolean inTransaction() {
    if (ObjectManager.isInitialized()) {
      ObjectManager om= ObjectManager.assureCurrent();

      if (om.tx!=null)
        return true;
      else
        return false;
    } else {
      return false;
    }
  }
  public boolean isAborted() {
    return aborted;
  }

  /**
   * Returns whether this is the current transaction of its session.
   */
  public boolean isActive() {
    // Compares against the session's current transaction without taking the session lock.
    if (om.tx != this) {
      return false;
    } else {
      return true;
    }
  }

  public abstract void serverAbort();

  /** Post-checkpoint work specific to subclass. */
  public void serverAfterCheckpoint() {}

  /** Begin work specific to subclass. */
  public abstract void serverBegin();

  /** Checkpoint work specific to subclass. */
  public abstract void serverCheckpoint();

  /** Commit work specific to subclass. */
  public abstract void serverCommit();

  /**
   * Returns true if any locks are being competed for by another
   * transaction.
   */
  public abstract boolean serverHasLockContention();

  /**
   * Sets the default retention used when a transaction of the
   * current session is aborted.
   */
  public static void setDefaultAbortRetain (int retain) {
    ObjectManager om = ObjectManager.assureCurrent();
    synchronized (om) {
      om.checkRetain(retain, true);
      om.defaultAbortRetain = retain;
    }
  }

  /**
   * Sets the scheduling priority of the current transaction.
   * The priority must be between 0 and 0xffff.
   */
  public static void setPriority (int priority) {
    // The range 0 to 0xffff is checked before a current session is required.
    if ((priority<0) || (priority>0xffff)) {
      throw new IllegalArgumentException("Illegal priority argument to Transaction.setPriority: "+priority);
    }
    ObjectManager om = ObjectManager.assureCurrent();
    synchronized (om) {
      om.sv.serverSetTransactionPriority(priority);
    }
  }
}
