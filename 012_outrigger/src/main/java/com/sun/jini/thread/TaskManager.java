package com.sun.jini.thread;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs tasks on a few threads, in the order they were added, except that a
 * task waits while it must run after one added before it.
 */
public class TaskManager {

    /**
     * A task for a TaskManager.
     */
    public interface Task extends Runnable {
	/**
	 * Returns true if this task must wait for one of the first
	 * <code>size</code> tasks of the list, the tasks ahead of it.
	 */
	boolean runAfter(List tasks, int size);
    }

    private static final int MAX_THREADS = 10;

    /** The tasks not yet finished, in order; those running included. */
    private final List tasks = new ArrayList();
    /** The tasks running now. */
    private final List running = new ArrayList();
    private int threads;
    private int idle;

    /** Adds the task, to run when its turn comes. */
    public synchronized void add(Task task) {
	tasks.add(task);
	if (idle > 0) {
	    notifyAll();
	} else if (threads < MAX_THREADS) {
	    threads++;
	    Thread t = new Thread("TaskManager") {
		public void run() {
		    work();
		}
	    };
	    t.setDaemon(true);
	    t.start();
	} else {
	    notifyAll();
	}
    }

    /** Returns the first task that is free to run, or null. */
    private Task next() {
	for (int i = 0; i < tasks.size(); i++) {
	    Task t = (Task) tasks.get(i);
	    if (!running.contains(t) && !t.runAfter(tasks, i))
		return t;
	}
	return null;
    }

    private void work() {
	while (true) {
	    Task task;
	    synchronized (this) {
		while ((task = next()) == null) {
		    idle++;
		    try {
			wait();
		    } catch (InterruptedException e) {
			return;
		    } finally {
			idle--;
		    }
		}
		running.add(task);
	    }
	    try {
		task.run();
	    } catch (RuntimeException e) {
		e.printStackTrace();
	    } finally {
		synchronized (this) {
		    running.remove(task);
		    tasks.remove(task);
		    notifyAll();
		}
	    }
	}
    }
}
