package com.sun.jini.tool.build;

import com.sun.jini.example.service.TabbedGUI;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
   The main class for the BuildTool Gui.  The only static method should be used.
 */
public class BuildGUI extends JPanel {


    private Properties toolProps = null;
    private static String javacCmd = "javac.cmd";	
    private static String javacClassPath = "javac.class.path";
    private static String javacSrcDestination = "javac.source.destination";
    private static String javacSrcLocation = "javac.source.location";
    private static String javacCompileOptions= "javac.compile.options";
    private static String rmicCmd = "rmic.cmd";
    private static String rmicClassPath = "rmic.class.path";
    private static String rmicStubDestination = "rmic.stub.destination";
    private static String rmicCompileOptions = "rmic.compile.options";
    private static String rmicStubsFile = "rmic.stubs.file";
    private static String jarsDestination = "jars.destination";
    private static String jarsDefinitionDir = "jars.definition.dir";

    private static JFrame rootComponent = null;
    private boolean verbose = false;

/**
  Constructor for the BuildGUI class.  

  @param toolProps The global Properties file.
  @param rootComponent The component whose window we want to close when we quit the program.
  @param verbose The verbose flag.
 */
	public BuildGUI(Properties toolProps, JFrame rootComponent, boolean verbose) {
		this.toolProps = toolProps;
		// rootComponent is static, so every BuildGUI shares it and the most recently constructed
		// one sets the value for all.
		BuildGUI.rootComponent = rootComponent;
		this.verbose = verbose;

		JPanel top = new JPanel();
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setFont(new Font("Dialog",Font.BOLD, 12));

/*propertyTab*/
		TabbedGUI propertyTab = 
			new TabbedGUI("Build tool properties", tabbedPane,
						  "Fields to customize build process");
		// This one PropertiesGUI is handed to both the compile tab and the menu, so they work from
		// the same edited property set.
		PropertiesGUI propertiesGUI = new PropertiesGUI(propertyTab.getPanel(),
												 "Tool Props", toolProps);


/*runItTab*/
		TabbedGUI runItTab = 
			new TabbedGUI("Run It All!", tabbedPane, "Run Selected Compilations");
		new CompileGUI(runItTab.getPanel(), "Run It All!", propertiesGUI, verbose);

/*HelpTab*/
		TabbedGUI helpTab = new TabbedGUI("Help", tabbedPane, 
										  "Detailed Description on this tool");
		new HelpGUI(helpTab.getPanel(), 
					"com/sun/jini/tool/build/resource/index.html");

		new MenuGUI(top, rootComponent, propertiesGUI, toolProps);
		
		setLayout(new BorderLayout());
		top.setLayout(new GridLayout(1,0));
		// The window opens on the first tab, whatever tab was added last.
		tabbedPane.setSelectedIndex(0);
		add(top,BorderLayout.NORTH);
		add(tabbedPane,BorderLayout.CENTER);
	}//constructor

    /**
       This is a static method that is used to create the GUI for BuildTool.
       In addition to the global properties file, the <code>verbose</code> 
       flag is needed.
       */
	public static void createMainWindow(Properties toolProps, boolean v) {
		JFrame frame = null;
		// With no properties no window is created and nothing is reported.
		if (toolProps == null) {
			return;
		}
		frame = new JFrame("BuildTool v1.0Alpha");

		// Closing the window ends the whole JVM with status 0, even while a build is still
		// running.
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});

		// "Center" is the BorderLayout center region of the content pane, so the panel fills the
		// frame.
		frame.getContentPane().add("Center", new BuildGUI(toolProps, frame, v));
        
		frame.setSize(600, 500);
		frame.show();
	}//createMainWindow
}//class
