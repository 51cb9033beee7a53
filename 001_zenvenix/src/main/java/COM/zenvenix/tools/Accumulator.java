/*
 * Accumulator tallies objects per type name in a Hashtable, creating an AccumulatorEntry the first
 * time a name appears and adding to it afterwards. dump then orders the entries by name and prints
 * one row each, followed by a total row.
 */
package COM.zenvenix.tools;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Sums the number and size of objects by type, for Database.show.
 */
public class Accumulator {

    private Hashtable entries = new Hashtable();

    /**
     * Count one object of the type typeName that takes bytes bytes.
     */
    public void Accumulate(String typeName, int bytes) {
        AccumulatorEntry e = (AccumulatorEntry) entries.get(typeName);
        // The first object of a type creates its entry, so each name maps to exactly one entry.
        if (e == null) {
            e = new AccumulatorEntry(typeName);
            entries.put(typeName, e);
        }
        e.count++;
        e.bytes += bytes;
    }

    /**
     * Print one line per type, sorted by type name, and the totals.
     */
    public void dump(PrintStream out) {
        Vector sorted = new Vector();
        for (Enumeration en = entries.elements(); en.hasMoreElements(); ) {
            AccumulatorEntry e = (AccumulatorEntry) en.nextElement();
            int i = 0;
            // Insertion sort: e goes before the first entry whose name is not less than its own,
            // so inserting "B" into [A, C] stops at i = 1.
            while (i < sorted.size() &&
                   ((AccumulatorEntry) sorted.elementAt(i)).typeName.compareTo(e.typeName) < 0) {
                i++;
            }
            sorted.insertElementAt(e, i);
        }
        // The totals are summed in the same loop that prints the rows.
        int count = 0;
        int bytes = 0;
        out.println("\n   Objects     Bytes  Type");
        for (int i = 0; i < sorted.size(); i++) {
            AccumulatorEntry e = (AccumulatorEntry) sorted.elementAt(i);
            // Passing false right-aligns each number in ten columns, so "42" becomes eight blanks
            // followed by "42".
            out.println(AccumulatorEntry.padOrTruncate(Integer.toString(e.count), 10, false) +
                        AccumulatorEntry.padOrTruncate(Integer.toString(e.bytes), 10, false) +
                        "  " + e.typeName);
            count += e.count;
            bytes += e.bytes;
        }
        out.println(AccumulatorEntry.padOrTruncate(Integer.toString(count), 10, false) +
                    AccumulatorEntry.padOrTruncate(Integer.toString(bytes), 10, false) +
                    "  Total");
    }
}
