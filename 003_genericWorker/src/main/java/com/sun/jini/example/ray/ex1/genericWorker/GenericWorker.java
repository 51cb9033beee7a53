/*
 * Runs an applet that keeps taking task entries from a space, executes each with a shared weak
 * cache, writes any response back, and logs every entry taken or written in a text area. Start,
 * Stop and Cancel buttons call start, stop and cancelTask. The first start creates the one worker
 * thread, and later calls only clear pause. Stop sets pause, and the loop then waits on the
 * applet's monitor before its next take. cancelTask interrupts the thread only while it is not
 * paused.
 */
package com.sun.jini.example.ray.ex1.genericWorker;

import com.sun.jini.collection.WeakTable;
import com.sun.jini.example.ray.ex1.spaceApplet.ActionButton;
import com.sun.jini.example.ray.ex1.spaceApplet.SpaceApplet;

import java.awt.GridBagConstraints;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.TransactionException;

public class GenericWorker extends SpaceApplet implements Runnable 
{
    private TextArea history;
    private Label msg;
    private Thread thread;
    private volatile boolean pause;
    /**
     * Set false after the first history entry so that later entries begin on a new line.
     */
    private boolean first = true;

    /** Cache handed to each task when it is executed */
    private WeakTable cache = new WeakTable();



    public void init() {
	super.init();

	// Find a nice name for the machine we are running on..
	InetAddress myself=null;
	String whoami=null;
	try {
	    // If getLocalHost fails, myself stays null, so the label falls back to "localhost".
	    myself = InetAddress.getLocalHost();
	    whoami = myself.getHostName();
	}
	catch (UnknownHostException e) {
	    if (myself != null)
		whoami = myself.toString();
	    else 
		whoami = "localhost";
	}
	
	System.out.println("I am running on "+whoami);

	// set up the GridBag layout
	GridBagConstraints gc = new GridBagConstraints();
	GridBagConstraints gc2 = new GridBagConstraints();
	gc2.anchor = GridBagConstraints.WEST;
	gc2.fill = GridBagConstraints.HORIZONTAL;
	gc2.gridwidth = GridBagConstraints.REMAINDER;
	gc2.weightx = 1;
	gc2.weighty = 0;

	this.add(new Label(whoami,Label.CENTER),gc2);
	this.add(new StartButton(this), gc);
	this.add(new StopButton(this), gc);
	this.add(new CancelButton(this), gc);

	this.add(new Label(),gc2);
	msg = new Label("");
	this.add(msg, gc2);

	// Only the history area gets vertical weight, so it takes all extra height.
	gc2.weighty = 1;
	history = new TextArea();
	history.setEditable(false);
	this.add(history, gc2);
    }

    public synchronized void start() {
	// Further calls never create a second thread; they only resume the loop.
	if (thread == null) {
	    thread = new Thread(this);
	    thread.start();
	}
	pause = false;
	// Wakes the loop if it is waiting in run.
	notifyAll();
    }

    public synchronized void stop() {
	if (thread == null) {
	    return;
	}
	// Nothing is interrupted, so the current take or execute finishes first; a take blocked with
	// no matching entry delays the pause until one arrives.
	pause = true;
    }
    
    public synchronized void cancelTask() {
	if (thread == null) {
	    return;
	}
	// While paused the loop is only waiting, so there is no task to cancel.
	if (!pause) {
	    thread.interrupt(); 
	}
    }

    /**
     * The loop holds this monitor only to wait while paused, so start, stop and cancelTask can
     * run while a task is taken or executed.
     */
    public void run() {
	TaskEntry template = new TaskEntry();

	Entry response;

	while(true) {
	    if (pause) {
		msg("pausing");
		try {
		    synchronized (this) {
			// Rechecked under the lock so a start that runs after the unlocked check is not
			// missed, which would leave wait sleeping.
			if (pause)
			    wait();
		    }
		}
		catch (InterruptedException ex) {
		}
		// Rechecks pause after a wake-up or interrupt.
		continue;
	    }
	    msg("getting task");
	    try {
		// No transaction and a Long.MAX_VALUE timeout, so this blocks until an entry matching the
		// template is available.
		TaskEntry task = (TaskEntry)space().take(template,
				   null, Long.MAX_VALUE);
		msg("");
		showEntry("in:  ", task);
		task.verbose(false);
		// New task - execute it; note the use of the cache for
		// any code that is downloaded to this VM.
		response = task.execute(cache);
		// A null response means nothing is written back.
		if (response != null) {
		    showEntry("out: ", response);
		    space().write(response, null, task.responseLeaseTime());
		}
	    } catch (RemoteException e) {
		// Each failure is reported and the loop goes on to the next task.
		show(e);
	    } catch (TransactionException e) {
		show(e);
	    } catch (UnusableEntryException e) {
		 show(e);
            } catch (InterruptedException e) {
		// An interrupt, such as one from cancelTask, abandons this task only.
		msg("Task cancelled");
	    }
	}
    }

    private void showEntry(String label, Entry entry) {
	if (!first)
	    history.append("\n");
	history.append(label);
	// For example, "a.b.Foo" becomes "Foo"; a name with no dot is kept whole.
	String type = entry.getClass().getName();
	int dot = type.lastIndexOf('.');
	if (dot >= 0) 
	    type = type.substring(dot+1);
	history.append(type);
	history.append(": ");
	history.append(entry.toString());
	first = false;
    }
	
    public void msg(String m) {
	msg.setText(m);
    }

    void show(Throwable t) {
	// Full trace goes to standard output; the label shows only the short form.
	t.printStackTrace(System.out);
	msg(t.toString());
    }

    /**
     * Key made of a class and a string of fewer than 128 characters
     */
    private static class Leaving {
	private Class cl;
	private String key;
	private Leaving(Class cl, String key) {
	    // A key of length 128 or more is rejected.
	    if (key.length() >= 128)
		throw new IllegalArgumentException(
		      "key string must be < 128");	
	    this.cl = cl;
	    this.key = key;
	}
	public int hashCode() {
	    return cl.hashCode() ^ key.hashCode();
	}
	public boolean equals(Object o) {
	    try {
		// An object of another type fails the cast, so equals returns false.
		Leaving l = (Leaving) o;
		return cl.equals(l.cl) && key.equals(l.key);
	    } catch (ClassCastException ex) {
		return false;
	    }
	}
    }

    private static class CancelButton extends ActionButton {
	private final GenericWorker w;
	CancelButton(GenericWorker w) {
	    super("Cancel");
	    this.w = w;
	}
	public void actionPerformed(ActionEvent e) {
	    w.cancelTask();
	}
    }

    private static class StopButton extends ActionButton {
	private final GenericWorker w;
	StopButton(GenericWorker w) {
	    super("Stop");
	    this.w = w;
	}
	public void actionPerformed(ActionEvent e) {
	    w.stop();
	}
    }

    private static class StartButton extends ActionButton {
	private final GenericWorker w;
	StartButton(GenericWorker w) {
	    super("Start");
	    this.w = w;
	}
	public void actionPerformed(ActionEvent e) {
	    w.start();
	}
    }

    

    public static void main(final String[] arg) 
	    throws Throwable {
	GenericWorker w = new GenericWorker();
	// Passes a new worker to the one-argument main overload.
	main(w);
    }

}
