package com.sun.jini.example.ray.ex1.spaceApplet;

import com.sun.jini.mahout.RegistryLocator;
import com.sun.jini.outrigger.RegistryFinder;

import java.applet.Applet;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import net.jini.space.JavaSpace;

/**
 * An applet that works with a space.  Subclasses lay out their components
 * with GridBagConstraints after calling init(), and reach the space with
 * space().  The space is found in the RMI registry where the space server
 * advertises it; the settings are those of the server:
 * <code>outrigger.host</code> (default 127.0.0.1), <code>outrigger.port</code>
 * (default 1099) and <code>outrigger.name</code> (default JavaSpace).
 */
public class SpaceApplet extends Applet {
    private JavaSpace space;

    public void init() {
	setLayout(new GridBagLayout());
    }

    /**
     * Returns the space, finding it on the first call.  Until the space
     * is up this waits, retrying every 2 seconds; the finder says what it
     * waits for.
     */
    public JavaSpace space() {
	if (space != null)
	    return space;
	String host = System.getProperty("outrigger.host", "127.0.0.1");
	int port = Integer.getInteger("outrigger.port", 1099).intValue();
	String name = System.getProperty("outrigger.name", "JavaSpace");
	RegistryLocator locator = new RegistryLocator(host, port);
	// The finder waits for the name once the registry answers, but gives
	// null while there is no registry yet.
	while ((space = (JavaSpace) new RegistryFinder().find(locator, name)) == null) {
	    try {
		Thread.sleep(2000);
	    } catch (InterruptedException e) {
	    }
	}
	return space;
    }

    /**
     * Shows an applet in a frame of its own, then initializes and starts
     * it.  Closing the frame stops the applet and ends the program.
     */
    public static void main(final SpaceApplet applet) {
	String title = applet.getClass().getName();
	Frame frame = new Frame(title.substring(title.lastIndexOf('.') + 1));
	frame.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		applet.stop();
		applet.destroy();
		System.exit(0);
	    }
	});
	applet.init();
	frame.add(applet);
	frame.setSize(400, 300);
	frame.setVisible(true);
	applet.start();
    }
}
