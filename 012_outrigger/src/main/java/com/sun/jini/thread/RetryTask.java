package com.sun.jini.thread;

import java.util.List;

/**
 * A task that is tried until <code>tryOnce</code> reports it done, waiting
 * longer between each try: 1, 2, 4 ... seconds, at most a minute.
 */
public abstract class RetryTask implements TaskManager.Task {

    private static final long MAX_DELAY = 60000L;

    private final TaskManager manager;
    private long startTime;
    private int attempt;

    /**
     * @param manager the manager the task is added to
     */
    public RetryTask(TaskManager manager) {
	this.manager = manager;
	startTime = System.currentTimeMillis();
    }

    /**
     * Tries the task once.
     * @return true if it is done, false if it should be tried again
     */
    public abstract boolean tryOnce();

    public abstract boolean runAfter(List tasks, int size);

    /** Tries until done, pausing between the tries. */
    public void run() {
	long delay = 1000L;
	while (true) {
	    attempt++;
	    if (tryOnce())
		return;
	    try {
		Thread.sleep(delay);
	    } catch (InterruptedException e) {
		return;
	    }
	    delay = Math.min(delay * 2, MAX_DELAY);
	}
    }

    /** Returns when the task was created, in milliseconds. */
    public long startTime() {
	return startTime;
    }

    /** Returns the number of the try under way, from 1. */
    public int attempt() {
	return attempt;
    }
}
