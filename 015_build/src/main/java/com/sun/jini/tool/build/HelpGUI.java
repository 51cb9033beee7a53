package com.sun.jini.tool.build;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows a help page, an HTML resource found through the class loader, in a panel.
 */
public class HelpGUI {

	/**
	 * @param panel The panel that is only for this subGui.
	 * @param resource The resource path of the page, such as "com/sun/jini/tool/build/resource/index.html".
	 */
	public HelpGUI(JPanel panel, String resource) {
		JEditorPane page = new JEditorPane();
		page.setEditable(false);
		URL url = HelpGUI.class.getClassLoader().getResource(resource);
		try {
			page.setPage(url);
		}
		catch (IOException ioe) {
			page.setText("Could not load the help page " + resource + ": " + ioe.toString());
		}
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(page), BorderLayout.CENTER);
	}
}
