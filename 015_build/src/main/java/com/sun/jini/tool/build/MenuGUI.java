package com.sun.jini.tool.build;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * The menu of the BuildTool window. File / Reset Properties puts the given properties back into
 * the properties panel, dropping its edits; File / Quit closes the window as its close box does.
 */
public class MenuGUI {

	/**
	 * @param panel The panel the menu bar is added to.
	 * @param rootComponent The window that Quit closes.
	 * @param propertiesGUI The properties panel that Reset Properties resets.
	 * @param toolProps The properties it is reset to.
	 */
	public MenuGUI(JPanel panel, final JFrame rootComponent,
				   final PropertiesGUI propertiesGUI, final Properties toolProps) {
		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu("File");

		JMenuItem reset = new JMenuItem("Reset Properties");
		reset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				propertiesGUI.resetProperties(toolProps);
			}
		});

		JMenuItem quit = new JMenuItem("Quit");
		quit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rootComponent.dispatchEvent(
					new WindowEvent(rootComponent, WindowEvent.WINDOW_CLOSING));
			}
		});

		fileMenu.add(reset);
		fileMenu.add(quit);
		menuBar.add(fileMenu);
		panel.add(menuBar);
	}
}
