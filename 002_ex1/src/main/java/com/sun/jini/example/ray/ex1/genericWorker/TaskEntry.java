package com.sun.jini.example.ray.ex1.genericWorker;

import com.sun.jini.collection.WeakTable;

import net.jini.core.entry.Entry;

/**
 * A very minimal "task" entry. The entry is
 * dropped into JavaSpaces. A "worker" will
 * take the entry and execute() it.
 *
 * Subclasses override execute() to do their work
 * and return a result entry. This base class does
 * not implement execute() and throws if it is called.
 *
 * responseLeaseTime() gives the lease time, in
 * milliseconds, for the result entry.
 *
 * @see Entry
 */

public class TaskEntry implements Entry {
    public Entry execute(WeakTable cache) {
        throw new RuntimeException("TaskEntry.execute() not implemented");
    }

    /**
     * Default lease for the result entry: 36,000,000 ms, which is ten hours. Subclasses override
     * this to keep results for a different time.
     */
    public long responseLeaseTime() {
        return(36000000l);
    }

    public void verbose(boolean flag) {
        return;
    }
}
