package COM.zenvenix.imp;

import COM.zenvenix.StaleEnumeratorException;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/** Given an Enumeration that yields the name of database roots in a database,
  * this Enumerator returns the names of these database roots.
  * It throws a StaleEnumeratorException if it is used in a transaction
  * other than the one it was created in.
  *
  */

public class DatabaseRootEnumeration extends COM.zenvenix.DatabaseRootEnumeration {

    /** Enumeration over the names of the roots in the database, which is obtained from
      * the server.
      */
    private Enumeration serverEnumeration; // of String

/**
 * hasMore is computed up front, so a null server enumeration behaves as an empty one.
 */
public DatabaseRootEnumeration(Enumeration serverEnumeration) {
    this.serverEnumeration = serverEnumeration;
    setMore();
  }
    
   /**
    * Field initializers run before the constructor body, so txn is the transaction that was
    * current at construction.
    */
   private COM.zenvenix.Transaction txn = Transaction.current();
   
   private boolean hasMore;
   
public synchronized boolean hasMoreElements() {
    return hasMore;
  }

/**  For a description of this operation, see java.util.Enumeration.nextElement().
  */
    public Object nextElement() { // returns String
        return nextName();
    }
    
/** Return the next database root name in the Enumeration.
  */
public synchronized String nextName(){
    // The staleness check comes before the end check; hasMoreElements does no staleness check.
    if (Transaction.current() != txn)
	throw new StaleEnumeratorException("DatabaseRootEnumeration");
    if (!hasMore)
	throw new NoSuchElementException("The DatabaseRootEnumeration has no more database roots to yield.");
    
    String result = (String) serverEnumeration.nextElement();
    setMore();
    return result;
  }
    
    private void setMore() {
	hasMore = serverEnumeration != null && serverEnumeration.hasMoreElements();
    }
}
