package COM.zenvenix.odmg;

import COM.zenvenix.NoTransactionInProgressException;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.ObjectStoreException;

import java.util.Hashtable;
import java.util.Vector;

/**
A Transaction object defines the end points for a sequence of atomic
operations on the ODMG database represented by the Database.

 @see COM.zenvenix.odmg.Database
*/

public final class Transaction
{

    /** These pre-defined constants specify the lock modes for
	Object lock
    */
    public static final int READ = 1;
    /**
     * lock treats UPGRADE exactly like READ: both only fetch the object.
     */
    public static final int UPGRADE = 2;
    public static final int WRITE = 3;
 
 



  /* Stores the ODI Native Transaction currently used */
    COM.zenvenix.Transaction trans = null; 

  /* Maps each thread to its transaction */
    private static Hashtable table = new Hashtable(5);

    /**
     * The threads attached to this transaction. Threads that join initialize their ObjectStore
     * session against the first element.
     */
    private Vector threads;

    
   /**
    * Construct a new transaction object.  The Transaction
    * object becomes the current transaction of this thread.
     */
    public Transaction()
      {
	/* Initialize ObjectStore for the current thread */
	ObjectStore.initialize(null,null);

	/* Get the current thread & 
	   add it to the table & the thread list*/
	Thread current = Thread.currentThread();
	// The table is static and shared. This replaces any earlier Transaction mapped to the thread
	// without removing the thread from that transaction's list.
	table.put(current, this);
	threads = new Vector();
	threads.addElement(current);
      }
  
    /**
     * Abort the current transaction.
     *
     * @exception NoTransactionInProgressException if no transaction was begun
     */
    public void abort()
      {
	if(trans != null)
	  {
	    // When no thread is attached, nothing is aborted and trans stays set.
	    if(!emptyTransaction())
	      { 
		trans.abort();
		trans = null;
	      }
	  }
	else
	  throw new NoTransactionInProgressException(trans);
      }
  
    /**
     * Begin a new ODI transaction.  The current thread joins this
     * Transaction first if it has not done so.
     *
     * @exception COM.zenvenix.TransactionInProgressException if a transaction was already begun
     *
     * @see Database */
    public void begin()
      {

	if(trans == null)
	  {
	    // When no thread is attached, begin does nothing and trans stays null.
	    if(!emptyTransaction())
	      {
 		Thread current = Thread.currentThread();
		// The calling thread must be attached before an ODI transaction is begun on it.
		if(!threads.contains(current))
		  {
		    // We need to join the trans
		    join();
		  }
		// ODI transaction mode value 7
		trans = COM.zenvenix.Transaction.begin(7);
	      }
	  }
	else
	  throw new COM.zenvenix.TransactionInProgressException(trans);	
      }
    
    /**
     * Checkpoint the current transaction by committing and then
     * beginning a new transaction.
     *
     * @see Transaction begin
     * @see Transaction commit */
    public void checkpoint()
      {
	// If commit throws, begin is never reached.
	commit();
	begin();
      }

    /**
     * Commit the current transaction.
     *
     * @exception NoTransactionInProgressException if no transaction was begun
     * @see Transaction begin
     * @see Transaction abort */
    public void commit()
      {
	if(trans != null)
	  {
	    // When no thread is attached, nothing is committed and trans stays set.
	    if(!emptyTransaction())
	      {
		/* Commit the transaction */
		trans.commit();
		trans = null;
	      }
	  }
	else
	  throw new NoTransactionInProgressException(trans);
      }
  
    /**
     * Return the Transaction associated with the current thread.
     *
     * @see Transaction begin
     * @see Transaction commit
     * @see Transaction abort
     * @see Transaction join
     
     @return null, if no current ODMG Transaction.
     */
    public static Transaction current()
      {
	// Null when the calling thread has never constructed or joined a Transaction, or has left one.
	return (Transaction)(table.get(Thread.currentThread()));
      }
    
    /**
     * empty transaction entails that no thread is attached to 
     * this transaction.
     */
    private boolean emptyTransaction()
      {
	return threads.isEmpty();
      }
    
    /**
     * Return the current status of the transaction.
     *
     * @see Transaction begin
     * @see Transaction commit
     * @see Transaction abort
     * @see Transaction current
     *
     @return whether the Transaction object has a current ODI transaction.
     */
    public boolean isOpen()
      {
	if(trans == null)
	  return false;
	else
	  return true;
      }
    
    /**
     * Cause this transaction to become the current
     * transaction in this thread.  The thread leaves any other
     * transaction it was attached to.
     *
     * @see Transaction begin
     * @see Transaction current
     * @see Transaction leave */
    public void join()
      {
	Thread current = Thread.currentThread();
	if(threads.contains(current))
	  return;
	Transaction T = current();
	// Only a different transaction is left. The thread's ObjectStore session is shut down before
	// it is re-initialized under this one.
	if((T != null) && (T != this))
	  {	
	    /* Detach this thread from its other transaction */
	    COM.zenvenix.ObjectStore.shutdown(false);
 
	    table.remove(current);
	    T.threads.removeElement(current);
	  }
	try
	  {
	    // threads must not be empty, or elementAt(0) throws ArrayIndexOutOfBoundsException, which
	    // this catch does not handle.
	    ObjectStore.initialize((Thread)(threads.elementAt(0)));
	    
	    /* The thread is now open for transactions */
	    table.put(current,this);
	    // The thread is recorded only after initialize succeeds. On ObjectStoreException it stays
	    // attached to no transaction.
	    threads.addElement(current);
	  } catch (COM.zenvenix.ObjectStoreException ose)
	    {
	      // Initialization failed; the thread is not joined.
	      throw ose;
	    }
      }
  
    /**
     * Leave ends the relationship between the current thread
     * and the transaction.
     * @see Transaction begin
     * @see Transaction current 
     * @see Transaction join */
    public void leave()
      {
	Thread current = Thread.currentThread();	
	if(threads.contains(current))
	  {
	    // Shuts down this thread's session; the thread must join again before using this
	    // transaction.
	    COM.zenvenix.ObjectStore.shutdown(false);

	    /* Change the references to be removed */
	    table.remove(current);
	    threads.removeElement(current);
	  }
      }
    
    /**
     * Lock an object.
     *
     * @param anObj the object to be locked.
     * @param mode constants:
     * <UL>
     * <LI> READ - fetch the object.
     * <LI> UPGRADE - fetch the object.
     * <LI> WRITE - mark the object dirty.
     * </UL>
     * Other modes are ignored.
     *
     @see ObjectStore
     */
    public void lock(java.lang.Object anObj, int mode)
      {
	// Modes other than READ, UPGRADE and WRITE do nothing.
	if((mode == READ) || (mode == UPGRADE))
	  ObjectStore.fetch(anObj);
	else if(mode == WRITE)
	  ObjectStore.dirty(anObj);
      }
}
