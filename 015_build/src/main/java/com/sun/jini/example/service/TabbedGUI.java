package com.sun.jini.example.service;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * One tab of a tabbed pane: an empty panel added under a title and a tool tip, for the caller to
 * fill.
 */
public class TabbedGUI {
	private JPanel panel = new JPanel();

	public TabbedGUI(String title, JTabbedPane tabbedPane, String tip) {
		tabbedPane.addTab(title, null, panel, tip);
	}

	public JPanel getPanel() {
		return panel;
	}
}
