/*
 * Drives the BuildTool window from start to finish: it writes a properties file and the demo tree,
 * starts BuildTool with -gui and finds the frame it shows by its title. From there find walks the
 * component tree to reach the tabs, text fields, menu and buttons, and every Swing read or click
 * goes through onEdt. The test checks the layered property values and Reset Properties, then
 * clicks the three step buttons in order while polling the output area, and ends by calling
 * through the stub in the built jar. The frame is disposed in finally, so a failing assertion does
 * not leave the window open.
 */
package com.sun.jini.tool.build;

import static org.junit.Assert.*;

import java.awt.*;
import java.io.File;
import java.util.*;
import java.util.List;
import javax.swing.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Needs an X display: .ci/run starts Xvfb and sets DISPLAY (see README). */
public class BuildGUITest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Depth-first walk in component order, so get(0) is the first match met and the field indexes
	 * used below depend on the panel's layout; a matching container is both collected and
	 * searched.
	 */
	static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				find((Container) child, type, found);
			}
		}
		return found;
	}

	/**
	 * invokeAndWait blocks until the callable has run on the event dispatch thread. The
	 * one-element array carries the result out, because the lambda can only capture effectively
	 * final locals. A checked exception is wrapped in a RuntimeException, which invokeAndWait
	 * reports as an InvocationTargetException.
	 */
	static Object onEdt(java.util.concurrent.Callable<Object> c) throws Exception {
		Object[] result = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = c.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return result[0];
	}

	@Test
	public void windowShowsLayeredPropertiesAndRunsTheSteps() throws Exception {
		File dir = tmp.getRoot();
		File file = new File(dir, "build.properties");
		BuildToolTest.write(file, "rmic.compile.options=-v1.2\njavac.compile.options=-g\n");
		// The switches come first: "-gui -file <path>", then the demo's property pairs.
		String[] props = BuildToolTest.with(BuildToolTest.demoTree(dir), "-gui", "-file", file.getPath());
		BuildTool.main(props);
		JFrame frame = null;
		// Only a showing frame with this title counts, so frames left over from other tests are
		// passed over; if several match, the last one in getFrames order is kept.
		for (Frame f : Frame.getFrames()) {
			if (f.getTitle().equals("BuildTool v1.0Alpha") && f.isShowing()) {
				frame = (JFrame) f;
			}
		}
		assertNotNull(frame);
		Container pane = frame.getContentPane();
		try {
			JTabbedPane tabs = find(pane, JTabbedPane.class, new ArrayList<>()).get(0);
			assertEquals("Build tool properties|Run It All!|Help", onEdt(() -> tabs.getTitleAt(0) + "|"
				+ tabs.getTitleAt(1) + "|" + tabs.getTitleAt(2)));
			List<JTextField> fields = find(pane, JTextField.class, new ArrayList<>());
			// javac.cmd from the command line, javac options from the file, rmic class path from the defaults
			assertEquals(System.getProperty("java.home") + "/bin/javac", fields.get(0).getText());
			assertEquals("-g", fields.get(4).getText());
			assertEquals("", fields.get(6).getText());
			// The field is edited on the event thread; Reset Properties must bring back the file's
			// "-g".
			onEdt(() -> { fields.get(4).setText("-bad"); return null; });
			// The first menu is File, and its item 0 is Reset Properties.
			JMenuItem reset = find(pane, JMenu.class, new ArrayList<>()).get(0).getItem(0);
			onEdt(() -> { reset.doClick(); return null; });
			assertEquals("-g", fields.get(4).getText());

			onEdt(() -> { tabs.setSelectedIndex(1); return null; });
			JTextArea text = find(pane, JTextArea.class, new ArrayList<>()).get(0);
			String shown = "";
			// each step runs on its own thread: the next is clicked once the last one's text shows
			String[] done = {"Compilation complete", "Stub generation complete", "Jarring is complete"};
			List<JButton> buttons = find(pane, JButton.class, new ArrayList<>());
			for (int i = 0; i < done.length; i++) {
				JButton b = buttons.get(i);
				onEdt(() -> { b.doClick(); return null; });
				// Waits at most 30 s per step, polling every 100 ms. On a timeout the loop moves
				// on, and the assertion below then fails with the text shown so far as its
				// message.
				for (long end = System.currentTimeMillis() + 30000;
					 !shown.contains(done[i]) && System.currentTimeMillis() < end; Thread.sleep(100)) {
					shown = (String) onEdt(text::getText);
				}
			}
			assertTrue(shown, shown.contains("Compilation complete") && shown.contains("Stub generation complete")
				&& shown.contains("Added: demo/EchoImpl_Stub.class") && shown.contains("Jarring is complete"));
			BuildToolTest.callThroughStub(new File(dir, "jars/demo.jar"));
		} finally {
			frame.dispose();
		}
	}
}
