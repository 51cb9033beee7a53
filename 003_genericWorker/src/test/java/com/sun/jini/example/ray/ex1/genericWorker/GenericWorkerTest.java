/*
 * Starts a GenericWorker window before any space exists, then a BasicSpace on a free loopback
 * port, and drives the worker through its Stop, Cancel and Start buttons, judging from which tasks
 * stay in the space and which results appear whether the worker is taking RenderTasks. The system
 * properties set first are read by both worker and space to find each other, so they must be set
 * before either starts.
 */
package com.sun.jini.example.ray.ex1.genericWorker;

import static org.junit.Assert.*;

import com.sun.jini.collection.WeakTable;
import com.sun.jini.example.ray.ex1.raytrace.RenderResult;
import com.sun.jini.example.ray.ex1.raytrace.RenderTask;
import com.sun.jini.admin.DestroyAdmin;
import com.sun.jini.outrigger.BasicSpace;
import com.sun.jini.outrigger.SpaceProxy;

import java.awt.*;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import net.jini.core.lease.Lease;
import net.jini.space.JavaSpace;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Needs an X display (.ci/run starts Xvfb and sets DISPLAY); skipped without
 * one.  Runs in 002_ex1 (see the pom), where RenderTask finds logo.gif.
 */
public class GenericWorkerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Only direct children are searched, matching a Button's label or a Label's text.
     */
    static Component find(Container c, String text) {
	for (Component child : c.getComponents()) {
	    if (child instanceof Button && ((Button) child).getLabel().equals(text)
		|| child instanceof Label && ((Label) child).getText().equals(text))
		return child;
	}
	return null;
    }

    static void press(Frame f, String label) throws Exception {
	Button b = (Button) find((Container) f.getComponent(0), label);
	// invokeAndWait returns only after the button's handler has run on the event thread.
	EventQueue.invokeAndWait(() -> b.dispatchEvent(
	    new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label)));
    }

    static RenderTask task(long requestor, int y) {
	RenderTask t = new RenderTask();
	t.requestor = new Long(requestor);
	// A negative y leaves the coordinates null, so the entry matches any task of that requestor as
	// a template.
	if (y >= 0) {
	    t.startX = new Integer(100);
	    t.stopX = new Integer(299);
	    t.startY = t.stopY = new Integer(y);
	}
	return t;
    }

    static RenderResult result(JavaSpace space, long requestor) throws Exception {
	RenderResult tmpl = new RenderResult();
	tmpl.requestor = new Long(requestor);
	// Waits up to 30 seconds; a null on timeout fails the assertion that follows.
	return (RenderResult) space.take(tmpl, null, 30000);
    }

    static void pausing(Frame f) throws Exception {
	// Polls up to 100 times every 100 ms, about 10 seconds, for the worker's pausing label.
	for (int i = 0; i < 100 && find((Container) f.getComponent(0), "pausing") == null; i++)
	    Thread.sleep(100);
	assertNotNull(find((Container) f.getComponent(0), "pausing"));
    }

    @Test(timeout = 60000)
    public void takesTasksAndWritesResults() throws Throwable {
	Assume.assumeFalse(GraphicsEnvironment.isHeadless());
	int port;
	// Binding port 0 picks a free port, which is released for the space to use.
	try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
	    port = s.getLocalPort();
	}
	System.setProperty("java.rmi.server.hostname", "127.0.0.1");
	System.setProperty("java.security.policy",
			   new File("../012_outrigger/outrigger.policy").getAbsolutePath());
	System.setProperty("outrigger.port", "" + port);
	System.setProperty("outrigger.name", "space");
	System.setProperty("outrigger.dir", tmp.getRoot().getPath());

	// started before the space: it waits for it
	GenericWorker.main(new String[0]);
	Frame frame = null;
	for (Frame f : Frame.getFrames())
	    if (f.getTitle().equals("GenericWorker") && f.isShowing())
		frame = f;
	assertNotNull(frame);
	// The pause lets the worker start waiting for a space that is not yet there.
	Thread.sleep(1000);
	BasicSpace.main(new String[0]);
	JavaSpace space = ((GenericWorker) frame.getComponent(0)).space();
	try {
	    RenderTask t = task(1, 170);
	    space.write(t, null, Lease.FOREVER);
	    RenderResult r = result(space, 1);
	    assertEquals(new Integer(170), r.startY);
	    // The worker's result must match running the same task here.
	    assertArrayEquals(((RenderResult) t.execute(new WeakTable())).points, r.points);

	    // Stop lets the take under way finish its task, then pauses
	    press(frame, "Stop");
	    space.write(task(2, 171), null, Lease.FOREVER);
	    assertNotNull(result(space, 2));
	    pausing(frame);
	    space.write(task(3, 172), null, Lease.FOREVER);
	    // a cancel while paused leaves the pause alone
	    press(frame, "Cancel");
	    Thread.sleep(1000);
	    // Task 3 still in the space shows the worker stayed paused after Cancel.
	    assertNotNull(space.readIfExists(task(3, -1), null, 0));
	    press(frame, "Start");
	    // Columns 100 to 299 give 200 points for the single row.
	    assertEquals(200, result(space, 3).points.length);

	    press(frame, "Stop");
	    space.write(task(4, 173), null, Lease.FOREVER);
	    assertNotNull(result(space, 4));
	    pausing(frame);
	} finally {
	    frame.dispose();
	    ((DestroyAdmin) ((SpaceProxy) space).getAdmin()).destroy();
	}
    }
}
