package com.sun.jini.tool.build;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * One tab holds three buttons, each running one build step, and a text area showing that step's
 * output.
 */
public class CompileGUI {
	private JPanel panel = null;
	private PropertiesGUI propertiesGUIRef = null;
	private BuildTool bt = null;
	private JButton runJavac = null;
	private JButton runRmic = null;
	private JButton runJars = null;
	private JTextArea textArea = null;
	private JScrollPane scrollPane = null;
    boolean verbose = false;
/**
  Constructor for the CompileGUI class.  

  @param panel The panel that is only for this subGui.
  @param title A string title for the panel.
  @param propertiesGUIRef A hook to the property GUI so we can get the tool properties through
  it.
  @param verbose Needed by the tool.
 */
	public CompileGUI(final JPanel panel, String title, 
					  final PropertiesGUI propertiesGUIRef, boolean verbose) {
		this.propertiesGUIRef = propertiesGUIRef;
		this.verbose = verbose;
		bt = new BuildTool();
		

		BorderLayout border = new BorderLayout();
		border.setHgap(5);
		border.setVgap(5);
		panel.setLayout(border);
		JPanel buttonPanel = new JPanel();
		JPanel outputPanel = new JPanel();
		
		buttonPanel.setLayout(new GridLayout(1,0));
		outputPanel.setLayout(new GridLayout(1,0));

		runJavac = new JButton("Compile *.java files");
		runJavac.addActionListener(new SymAction(this));
				
		runRmic = new JButton("Generate RMI Stubs");
		runRmic.addActionListener(new SymAction(this));

		runJars = new JButton("Create Jar files");
		runJars.addActionListener(new SymAction(this));

		textArea = new JTextArea("Let's Get really to Buuillllldd!\n");
		textArea.setLineWrap(true);
		scrollPane = new JScrollPane(textArea);

		buttonPanel.add(runJavac);
		buttonPanel.add(runRmic);
		buttonPanel.add(runJars);
		outputPanel.add(scrollPane);		
		panel.add(buttonPanel, BorderLayout.NORTH);
		panel.add(outputPanel, BorderLayout.CENTER);

	}//constructor

	private void buildJars() {		
		// Each action makes a fresh BuildTool, so every run has a new pipe and its own reading
		// thread.
		final BuildTool bt = new BuildTool();
		if (verbose) {
			System.out.println("Starting to Jar");
		}

		// These paths are checked before anything is built. A missing path shows a warning dialog
		// and the step is skipped.
		String jarsDestination = propertiesGUIRef.getJarsDestination();		
		String jarsDefinitionDir = propertiesGUIRef.getJarsDefinitionDir();

		//check for existence of directories
		if (!existsDir(jarsDestination, "Unknown Jar destination directory:")) {
			return;//the string was not found.
		}
		if (!existsDir(jarsDefinitionDir, "Unknown Jar definition file:")) {
			return;
		}		

		// The properties as currently edited in the GUI replace the whole layer chain of this
		// BuildTool.
		bt.setToolProps(propertiesGUIRef.getCurrentProperties());

		//start a read thread using the input, out, in, pipe.		
		new ReadThread(this, bt.getInputStream(), textArea).start();		
		// The reading thread started above must already be running, because the pipe holds 1024
		// bytes and this call blocks once it is full. The step runs on its own thread, so queued
		// text appears while it runs.
		new Thread() {
			public void run() {
				bt.buildJars();
			}
		}.start();
	}//buildJars

	private void buildJava() {
		final BuildTool bt = new BuildTool();
		if (verbose) {
			System.out.println("Starting to Run Javac");
		}


		String javacSrcLocation = propertiesGUIRef.getJavacSrcLocation();
		String javacSrcDestination = propertiesGUIRef.getJavacSrcDestination();

		//check for existence of directories
		if (!existsDir(javacSrcLocation, "Unknown javac source directory:")) {
			return;//the string was not found.
		}
		if (!existsDir(javacSrcDestination, "Unknown javac destination directory:")) {
			return;
		}		
		
		bt.setToolProps(propertiesGUIRef.getCurrentProperties());

		//start a read thread using the input, out, in, pipe.		
		new ReadThread(this, bt.getInputStream(), textArea).start();
		bt.setVerbose(verbose);
		new Thread() {
			public void run() {
				bt.buildJavaClasses();
			}
		}.start();

	}//buildJava

	private void buildRMIC() {
		final BuildTool bt = new BuildTool();
		if (verbose) {
			System.out.println("Starting to RMIC");
		}

		String rmicStubDestination = propertiesGUIRef.getRmicStubDestination();
		String rmicStubsFile = propertiesGUIRef.getRmicStubsFile();
		
		//check for existence of directories
		if (!existsDir(rmicStubDestination, "Unknown RMIC stub destination directory:")) {
			return;//the string was not found.
		}
		// existsDir checks only existence, so it works for this file as well as for directories.
		if (!existsDir(rmicStubsFile, "Unknown RMIC stub definition file:")) {
			return;
		}		

		bt.setToolProps(propertiesGUIRef.getCurrentProperties());
		
		//start a read thread using the input, out, in, pipe.		
		new ReadThread(this, bt.getInputStream(), textArea).start();
		bt.setVerbose(verbose);
		new Thread() {
			public void run() {
				bt.buildClassStubs();
			}
		}.start();

	}//buildRMIC

	/**
	   @param directory The directory to verify position.
	   @param message The message to display if the directory is not 
	   positioned correctly.  
	 */
	private boolean existsDir(String directory, String message) {
			// A null path makes new File throw NullPointerException.
			File exists = new File(directory);
			if (exists.exists()) {
				return true;
			}
			else {
				//PROBLEM! The directory does not exist
				JOptionPane.showMessageDialog(null, message +"\n" +
											  "    "+directory+"\n"+
											  "Make sure it exists or its the right path.", "Warning", JOptionPane.WARNING_MESSAGE);
				return false;
			}
	}//existsDir

	static class SymAction implements ActionListener {
		private final CompileGUI cgui;
		SymAction(CompileGUI cgui) {
			this.cgui = cgui;
		}
		/**
		 * Button actions, from the mouse or the keyboard, start a step.
		 */
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			if (object == cgui.runJavac) {
				cgui.buildJava();
			} 
			if (object == cgui.runRmic) { 
				cgui.buildRMIC();
			}
			if (object == cgui.runJars) {
				cgui.buildJars();
			}
		}
	}//SymAction


	/**
	 * Runs on the event thread. It appends one chunk, scrolls near the bottom of the text area and
	 * echoes the chunk to the console.
	 */
	private class AppendText implements Runnable {
		String currentLine;
		public AppendText(String s) {
			currentLine = s;
		}//constructor
		public void run() {
			textArea.append(currentLine);
			Point p = new Point(0, textArea.getHeight()-1);
			System.out.println("adding line:"+currentLine);
			scrollPane.getViewport().setViewPosition(p);
		}//run


	}//AppendText

/** 
    This class will read in characters from a stream.
 */
	private static class ReadThread extends Thread {
		
		private final CompileGUI compileGUI;
		InputStream in = null;

		public ReadThread(CompileGUI compileGUI, InputStream in, JTextArea ta) {
			this.compileGUI = compileGUI;
			if (compileGUI.verbose) {
				System.out.println("we have our input stream");
			}			
			this.in = in;
		}//constructor
		public void run() {
			int i = -1;
			char c;
			//read lines from the stream and append them to the text area
			int bufferSize = 1024;
			int currentBufferSize = 0;
			char[] characterBuffer = new char[bufferSize];
			String line;
			if (compileGUI.verbose) {
				System.out.println("lets read from it");
			}
			try {
				while ((i = in.read()) != -1) {								
					c = (char) i;
					if (compileGUI.verbose) {
						System.out.print(c);
					}
					// collect the line, including the newline character
					characterBuffer[currentBufferSize] = c;
					currentBufferSize++;
					if (c == '\n' || currentBufferSize >= bufferSize) {						
						line = new String(characterBuffer, 0, currentBufferSize);
						currentBufferSize = 0;
						// The text area is touched only through invokeLater, never from this
						// thread, as Swing requires.
						SwingUtilities.invokeLater(compileGUI.new AppendText(line));
					}					
				}
				
			}
			catch (IOException ioe) {
				System.out.println("Nothing more to read...exception:"+ioe.toString());
			}
			if (currentBufferSize > 0) {
				SwingUtilities.invokeLater(compileGUI.new AppendText(
						new String(characterBuffer, 0, currentBufferSize)));
			}
			System.out.println("Completed reading");
		}//run

	}//ReadThread



}
