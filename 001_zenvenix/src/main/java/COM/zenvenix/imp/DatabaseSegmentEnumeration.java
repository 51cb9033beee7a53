/*
 * Enumerates a database's segments from an array of segment ids, skipping any id whose lookup
 * throws SegmentNotFoundException. hasMoreElements resolves the segment at the current index and
 * caches it in seg without advancing. nextSegment calls it and then steps past that index, so
 * repeated hasMoreElements calls never skip an entry.
 */
package COM.zenvenix.imp;

import COM.zenvenix.SegmentNotFoundException;
import COM.zenvenix.StaleEnumeratorException;

import java.util.NoSuchElementException;

/*
 * The class DatabaseSegmentEnumeration extends COM.zenvenix.DatabaseSegmentEnumeration.
 *
 */

public class DatabaseSegmentEnumeration extends COM.zenvenix.DatabaseSegmentEnumeration {
  
  private ObjectManager om;
  private Database database; 
  private int[] segids;
  private int current = 0; 
  private Transaction txn;
  private COM.zenvenix.Segment seg;

  public DatabaseSegmentEnumeration(ObjectManager om, Database database, int[]segids) {
    txn = (Transaction)Transaction.current();
    this.om = om;
    this.database = database;
    this.segids = segids;
  }

  public boolean hasMoreElements() {
    synchronized (om.checkCurrent()) {
      // The enumerator is tied to the transaction that was current when it was built, and using it
      // under any other transaction fails.
      if (Transaction.current() != txn) {
        throw new StaleEnumeratorException("DatabaseSegmentEnumeration");
      }
      while (current < segids.length) {
        try {
          seg = database.getSegment(segids[current]);
          return true;
        } catch (SegmentNotFoundException ex) {
          current++;
        }
      }
      return false;
    }
  }

  public Object nextElement() {
    return nextSegment();
  }

  public COM.zenvenix.Segment nextSegment() {
    if (!hasMoreElements()) {
      throw new NoSuchElementException("No more segments.");
    }
    current++;
    return seg;
  }
    
}
