/*
 * Builds a Swing form that shows twelve build settings (javac, rmic and jar options) from a
 * Properties object as labeled text fields, and reads them back. The constructor lays the form out
 * inside a caller-supplied panel and fills each field from the Properties under a fixed key.
 * getCurrentProperties later packs the current field text into a fresh Properties under the same
 * keys, and resetProperties refills the existing fields from another Properties. The same key
 * constants drive all three paths, so a key added to one must be added to the other two to
 * round-trip. The constructor must run before the other methods, since they call methods on the
 * fields it creates.
 */
package com.sun.jini.tool.build;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class PropertiesGUI{

    /**
     * Keys shared by the constructor, getCurrentProperties and resetProperties. Each value is read
     * and written under the same string, so renaming one changes what is loaded and saved for that
     * field in every path.
     */
    private static String javacCmd                      = "javac.cmd";
    private static String javacClassPath                = "javac.class.path";
    private static String javacSrcDestination           = "javac.source.destination";
    private static String javacSrcLocation              = "javac.source.location";
    private static String javacCompileOptions           = "javac.compile.options";
    
    private static String rmicCmd                       = "rmic.cmd";
    private static String rmicClassPath                 = "rmic.class.path";
    private static String rmicStubDestination           = "rmic.stub.destination";
    private static String rmicCompileOptions            = "rmic.compile.options";
    private static String rmicStubsFile                 = "rmic.stubs.file";
        
    private static String jarsDestination               = "jars.destination";
    private static String jarsDefinitionDir             = "jars.definition.dir";


    //labels
    private JLabel javacCmdLabel                        = null;
    /**
     * These labels and the text fields below stay null until the constructor creates them. The
     * getters and resetProperties call methods on the fields directly.
     */
    private JLabel javacClassPathLabel                  = null;
    private JLabel javacSrcDestinationLabel             = null;
    private JLabel javacSrcLocationLabel                = null;
    private JLabel javacCompileOptionsLabel             = null;
    
    private JLabel rmicCmdLabel                         = null;
    private JLabel rmicClassPathLabel                   = null;
    private JLabel rmicStubDestinationLabel             = null;
    private JLabel rmicCompileOptionsLabel              = null;
    private JLabel rmicStubsFileLabel                   = null;
    
    private JLabel jarsDestinationLabel                 = null;
    private JLabel jarsDefinitionDirLabel               = null;

  //fields
    private JTextField javacCmdField                    = null;
    private JTextField javacClassPathField              = null;
    private JTextField javacSrcDestinationField         = null;
    private JTextField javacSrcLocationField            = null;
    private JTextField javacCompileOptionsField         = null;
    
    
    private JTextField rmicCmdField                     = null;
    private JTextField rmicClassPathField               = null;
    private JTextField rmicStubDestinationField         = null;
    private JTextField rmicCompileOptionsField          = null;
    private JTextField rmicStubsFileField               = null; 

    private JTextField jarsDestinationField             = null;
    private JTextField jarsDefinitionDirField           = null;
    
    
    /**
     * The Properties most recently passed to the constructor or resetProperties, used only to fill
     * the fields. getCurrentProperties builds its result from the field text rather than from this
     * object, so edits never flow back into it.
     */
    private Properties tool = null;
    
    /**
     * Replaces p's layout with a BorderLayout and places the whole form at its center. toolState
     * must not be null, because every field's initial text comes from toolState.getProperty. A key
     * that is absent yields null, which JTextField shows as an empty field. The str argument is
     * not read.
     */
    public PropertiesGUI(JPanel p, String str, Properties toolState){
        super();
        tool = toolState;
    	BorderLayout	layout = new BorderLayout();
    	layout.setHgap(5);
    	p.setLayout(layout);
    	
    	Container propertyPanel = new JPanel();
    	// One column with as many rows as children stacks the three titled groups vertically, and
    	// GridLayout gives each group the same height.
    	propertyPanel.setLayout(new GridLayout(0,1));

    	// A single 5-pixel padding border is shared by all three CompoundBorders, putting space
    	// between each title frame and its contents.
    	EmptyBorder emptyBorder = new EmptyBorder(5,5,5,5);
    	//JAVAC
    	JPanel javacPanel = new JPanel();
    	javacPanel.setLayout(new BorderLayout());
    	TitledBorder javacBorder;
    	// A null inner border makes TitledBorder use the look-and-feel default frame around the
    	// title.
    	javacBorder = new TitledBorder(null,"Javac Properties",TitledBorder.LEFT,TitledBorder.TOP);
    	javacPanel.setBorder(new CompoundBorder(javacBorder,emptyBorder));

    	//RMIC
    	JPanel rmicPanel = new JPanel();
    	rmicPanel.setLayout(new BorderLayout());
    	TitledBorder rmicBorder;
    	rmicBorder = new TitledBorder(null,"RMIC Properties",TitledBorder.LEFT,TitledBorder.TOP);
    	rmicPanel.setBorder(new CompoundBorder(rmicBorder,emptyBorder));

    	//JARS
    	JPanel jarsPanel = new JPanel();
    	jarsPanel.setLayout(new BorderLayout());
    	TitledBorder jarsBorder;
    	jarsBorder = new TitledBorder(null,"Jars Properties",TitledBorder.LEFT,TitledBorder.TOP);
    	jarsPanel.setBorder(new CompoundBorder(jarsBorder,emptyBorder));
    	
    	
    	
    	// Each group has a label column (placed West) and a field column (Center), both
    	// single-column grids. Labels and fields are added in pairs in the same order, so row n of
    	// one column lines up with row n of the other. For example, the third label "Class file
    	// destination:" sits beside javacSrcDestinationField.
    	Container javacNamePanel   = new JPanel();
    	Container javacFieldPanel  = new JPanel();
    	javacNamePanel.setLayout(new GridLayout(0,1));
    	javacFieldPanel.setLayout(new GridLayout(0,1));

    	
    	Container rmicNamePanel   = new JPanel();
    	Container rmicFieldPanel  = new JPanel();
    	rmicNamePanel.setLayout(new GridLayout(0,1));
    	rmicFieldPanel.setLayout(new GridLayout(0,1));

  
      Container jarsNamePanel          = new JPanel();
    	Container jarsFieldPanel         = new JPanel();
     	jarsNamePanel.setLayout(new GridLayout(0,1));
    	jarsFieldPanel.setLayout(new GridLayout(0,1));


    	
    	//labels    	
    	javacCmdLabel                    = new JLabel("Path to Javac:");
    	// Right alignment pushes each label's text against the field column to its right.
    	javacCmdLabel.setHorizontalAlignment(SwingConstants.RIGHT);

    	javacClassPathLabel              = new JLabel("CLASSPATH to use:");
    	javacClassPathLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    	
    	javacSrcDestinationLabel         = new JLabel("Class file destination:");
    	javacSrcDestinationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    	
    	javacSrcLocationLabel            = new JLabel("Java file(s) source:");
    	javacSrcLocationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    	
    	javacCompileOptionsLabel         = new JLabel("Compiler Options:");
    	javacCompileOptionsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    	
    	
    	rmicCmdLabel                     = new JLabel("Path to rmic:");
    	rmicCmdLabel.setHorizontalAlignment(SwingConstants.RIGHT);

    	rmicClassPathLabel               = new JLabel("RMIC CLASSPATH to use:");
    	rmicClassPathLabel.setHorizontalAlignment(SwingConstants.RIGHT);
  
    	rmicStubDestinationLabel         = new JLabel("RMIC stub file destination:");
    	rmicStubDestinationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    	
    	rmicCompileOptionsLabel          = new JLabel("RMIC compile options:");
    	rmicCompileOptionsLabel.setHorizontalAlignment(SwingConstants.RIGHT);

    	rmicStubsFileLabel               = new JLabel("RMIC stubs file path:");
    	rmicStubsFileLabel.setHorizontalAlignment(SwingConstants.RIGHT);

      
 	

    	jarsDestinationLabel             = new JLabel("jar destination:");
    	jarsDestinationLabel.setHorizontalAlignment(SwingConstants.RIGHT);

    	jarsDefinitionDirLabel           = new JLabel("jar definition dir:");
    	jarsDefinitionDirLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    	
       	//fields
    	javacCmdField             = new JTextField(tool.getProperty(javacCmd));
    	// Like every field here, this one starts with the stored value for its key. Editing it
    	// changes nothing outside the form until getCurrentProperties is called.
    	javacClassPathField       = new JTextField(tool.getProperty(javacClassPath));
    	javacSrcDestinationField  = new JTextField(tool.getProperty(javacSrcDestination));
    	javacSrcLocationField     = new JTextField(tool.getProperty(javacSrcLocation));
    	javacCompileOptionsField  = new JTextField(tool.getProperty(javacCompileOptions));
    	
    	
    	rmicCmdField              = new JTextField(tool.getProperty(rmicCmd));
    	rmicClassPathField        = new JTextField(tool.getProperty(rmicClassPath));
    	rmicStubDestinationField  = new JTextField(tool.getProperty(rmicStubDestination));
    	rmicCompileOptionsField   = new JTextField(tool.getProperty(rmicCompileOptions));
    	rmicStubsFileField        = new JTextField(tool.getProperty(rmicStubsFile));
    	

    	
    	jarsDestinationField      = new JTextField(tool.getProperty(jarsDestination));
   	jarsDefinitionDirField    = new JTextField(tool.getProperty(jarsDefinitionDir));
    	
    	
    	
    	//add to panels
    	javacNamePanel.add(javacCmdLabel);
    	// Adding a label without its matching field, or in a different order, would shift every
    	// later row so that labels describe the wrong fields.
    	javacFieldPanel.add(javacCmdField);
    	javacNamePanel.add(javacClassPathLabel);
    	javacFieldPanel.add(javacClassPathField);       	
    	javacNamePanel.add(javacSrcDestinationLabel);
    	javacFieldPanel.add(javacSrcDestinationField);          	
    	javacNamePanel.add(javacSrcLocationLabel);
    	javacFieldPanel.add(javacSrcLocationField);
    	javacNamePanel.add(javacCompileOptionsLabel);
    	javacFieldPanel.add(javacCompileOptionsField);
    	    
    	
    	
    	rmicNamePanel.add(rmicCmdLabel);
    	rmicFieldPanel.add(rmicCmdField);
    	rmicNamePanel.add(rmicClassPathLabel);
    	rmicFieldPanel.add(rmicClassPathField);       	
    	rmicNamePanel.add(rmicStubDestinationLabel);
    	rmicFieldPanel.add(rmicStubDestinationField);          	
    	rmicNamePanel.add(rmicCompileOptionsLabel);
    	rmicFieldPanel.add(rmicCompileOptionsField);
    	rmicNamePanel.add(rmicStubsFileLabel);
    	rmicFieldPanel.add(rmicStubsFileField);
    	
    	
    	// Blank rows pad the two-row jars group to four rows. The outer grid makes this group as
    	// tall as the five-row groups, so without padding each of its two fields would stretch to
    	// half the group's height instead of a quarter.
    	jarsNamePanel.add(new JLabel(""));
    	jarsFieldPanel.add(new JLabel(""));
    	
    	jarsNamePanel.add(jarsDestinationLabel);
    	jarsFieldPanel.add(jarsDestinationField);  
    	jarsNamePanel.add(jarsDefinitionDirLabel);
    	jarsFieldPanel.add(jarsDefinitionDirField);
    	
    	// The trailing blank row is added to both columns so the columns keep equal row counts and
    	// stay aligned.
    	jarsNamePanel.add(new JLabel(""));
    	jarsFieldPanel.add(new JLabel(""));
    	
    	// The string constraints are BorderLayout.WEST and BorderLayout.CENTER. The label column
    	// therefore takes its preferred width, and the fields take the remaining width.
    	javacPanel.add(javacNamePanel,"West");
    	javacPanel.add(javacFieldPanel,"Center");

    	rmicPanel.add(rmicNamePanel,"West");
    	rmicPanel.add(rmicFieldPanel,"Center");
    	
    	jarsPanel.add(jarsNamePanel,"West");
    	jarsPanel.add(jarsFieldPanel,"Center");

    	propertyPanel.add(javacPanel);
    	propertyPanel.add(rmicPanel);
    	propertyPanel.add(jarsPanel);
    	
    	p.add(propertyPanel,"Center");
    	
    	
    }
    /**
     * Builds a new Properties on each call holding all twelve keys with the current field text, so
     * the result can be saved or compared without touching the Properties given earlier. A key
     * that was missing from the input comes back as an empty string rather than absent. For
     * example, a toolState without "rmic.stubs.file" yields rmic.stubs.file mapped to "" in the
     * result.
     */
    public Properties getCurrentProperties(){
        
        Properties newProps = new Properties();
        
        newProps.setProperty(javacCmd,                     getJavacCmd());
        newProps.setProperty(javacClassPath,               getJavacClassPath());
        newProps.setProperty(javacSrcDestination,          getJavacSrcDestination());
        newProps.setProperty(javacSrcLocation,             getJavacSrcLocation());
        newProps.setProperty(javacCompileOptions,          getJavacCompileOptions());
        
        newProps.setProperty(rmicCmd,                      getRmicCmd());
        newProps.setProperty(rmicClassPath,                getRmicClassPath());
        newProps.setProperty(rmicStubDestination,          getRmicStubDestination());
        newProps.setProperty(rmicCompileOptions,           getRmicCompileOptions());
        newProps.setProperty(rmicStubsFile,                getRmicStubsFile());
        
        newProps.setProperty(jarsDestination,              getJarsDestination());
 	newProps.setProperty(jarsDefinitionDir,            getJarsDefinitionDir());

        return newProps;
    }
    /**
     * Each getter returns the live text of its field exactly as typed, including edits not yet
     * saved anywhere, without trimming.
     */
    public String getJarsDefinitionDir(){
	    return jarsDefinitionDirField.getText();
    }
    public String getJarsDestination(){
	    return jarsDestinationField.getText();
    }
    public String getJavacClassPath(){
	    return javacClassPathField.getText();
    }
    public String getJavacCmd(){
	    return javacCmdField.getText();
    }
    public String getJavacCompileOptions(){
	    return javacCompileOptionsField.getText();
    }
    public String getJavacSrcDestination(){
	    return javacSrcDestinationField.getText();
    }
    public String getJavacSrcLocation(){
	    return javacSrcLocationField.getText();
    }
    public String getRmicClassPath(){
	    return rmicClassPathField.getText();
    }
    public String getRmicCmd(){
	    return rmicCmdField.getText();
    }
    public String getRmicCompileOptions(){
	    return rmicCompileOptionsField.getText();
    }
    public String getRmicStubDestination(){
	    return rmicStubDestinationField.getText();
    }
    public String getRmicStubsFile(){
	    return rmicStubsFileField.getText();
    }
    
    /**
     * Refills the existing fields in place, without rebuilding the layout, and keeps toolState as
     * the new source. toolState must not be null. A key it lacks clears that field, since setText
     * with null deletes the old text. Any edits not yet read through getCurrentProperties are
     * lost.
     */
    public void resetProperties(Properties toolState){
	    //set tool state
	    tool = toolState;
        
      //set text of each field
    	javacCmdField.setText(tool.getProperty(javacCmd));
    	javacClassPathField.setText(tool.getProperty(javacClassPath));
    	javacSrcDestinationField.setText(tool.getProperty(javacSrcDestination));
    	javacSrcLocationField.setText(tool.getProperty(javacSrcLocation));
    	javacCompileOptionsField.setText(tool.getProperty(javacCompileOptions));
      
    	rmicCmdField.setText(tool.getProperty(rmicCmd));
    	rmicClassPathField.setText(tool.getProperty(rmicClassPath));
    	rmicStubDestinationField.setText(tool.getProperty(rmicStubDestination));
    	rmicCompileOptionsField.setText(tool.getProperty(rmicCompileOptions));
    	rmicStubsFileField.setText(tool.getProperty(rmicStubsFile));
	    
      jarsDestinationField.setText(tool.getProperty(jarsDestination));
    	jarsDefinitionDirField.setText(tool.getProperty(jarsDefinitionDir));

	    
    }

}
