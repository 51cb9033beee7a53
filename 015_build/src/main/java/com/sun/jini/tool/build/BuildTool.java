package com.sun.jini.tool.build;

import com.sun.jini.system.JavaSourceFilter;
import com.sun.jini.system.MultiCommandLine;
import com.sun.jini.tool.build.jar.JarElementCollatorFromFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Properties;

/**
   Main class for the BuildTool.  This class calls the three
   classes with associated properties to compile java code,
   create RMI stubs, and archive them in a jar format.

 */

public class BuildTool {
	private boolean verbose = false;
	private Properties defaultProps;
	private Properties jarProps;
	private Properties fileProps;
	private Properties userProps;
	private Properties toolProps;

    private String prop = "com.sun.jini.tool.build/resource/tool.properties";
    private static String javacCmd = "javac.cmd";	
    private static String javacClassPath = "javac.class.path";
    private static String javacSrcDestination = "javac.source.destination";
    private static String javacSrcLocation = "javac.source.location";
    private static String javacCompileOptions = "javac.compile.options";
    private static String rmicCmd = "rmic.cmd";
    private static String rmicClassPath = "rmic.class.path";
    private static String rmicStubDestination = "rmic.stub.destination";
    private static String rmicCompileOptions = "rmic.compile.options";
    private static String rmicStubsFile = "rmic.stubs.file";
    private static String jarsDestination = "jars.destination";
    private static String jarsDefinitionDir = "jars.definition.dir";
	/*The following *Default strings are used only to initiailize the 
	  first default Properties file. */
	private String javacCmdDefault = "javac";	
	private String javacClassPathDefault = 
		System.getProperty("java.class.path");
	private String javacSrcDestinationDefault = 
		System.getProperty("user.dir");
	private String javacSrcLocationDefault = 
		System.getProperty("user.dir");		
	private String javacCompileOptionsDefault = "";
	private String rmicCmdDefault = "rmic";
	//the rmic default also includes the javac default
	private String rmicClassPathDefault = 
		System.getProperty("sun.boot.class.path", "");
	private String rmicStubDestinationDefault = System.getProperty("user.dir");
	private String rmicCompileOptionsDefault = "-v1.2";
	private String rmicStubsFileDefault = System.getProperty("user.dir") +
								File.separator + "rmic.stubs";
	/**
	 * By default the jars go to the same directory as the compiled classes.
	 */
	private String jarsDestinationDefault = javacSrcDestinationDefault;
	private String jarsDefinitionDirDefault = System.getProperty("user.dir");

	/**
	 * The build steps write to out. useStandardOutput sets it to null, and after that output goes
	 * straight to System.out.
	 */
	PipedOutputStream out = null;
	PipedInputStream in = null;
	static Class buildToolClass;
/**
  Constructor for the Build Tool.  This is a command line version.  
  defaultProps is a Properties object defined by this class.

  */

	public BuildTool () {
		//build the properties file using defaults that we should 
		//always be able to find.
		defaultProps = new Properties();
		// Lookups fall through a chain of layers: toolProps, then userProps, fileProps, jarProps
		// and defaultProps. A key set in an upper layer hides the same key below, so command-line
		// values beat the file, which beats the jar layer and the defaults.
		jarProps = new Properties(defaultProps);


		//build the important Pipe for the GUI to read from.
		//in ---reads from---> out
		fileProps = new Properties(jarProps);
		userProps = new Properties(fileProps);
		toolProps = new Properties(userProps);
		// This must run after defaultProps exists. The upper layers see these values through the
		// chain without copying them.
		setDefaultProps();
		setJarDefaultProps();
		try {
			// Whatever the build steps write to out is read back from in (getInputStream). The
			// pipe buffers only 1024 bytes, and once it is full the writer blocks until another
			// thread reads. So a reader must be running before a build writes through it.
			out = new PipedOutputStream();
			in = new PipedInputStream();
			out.connect(in);
		}
		catch (IOException iox) {
			System.out.println("Could not pipe in/out" + iox.toString());
		}	
	}//constructor

	/**
	 * Runs rmic with a classpath made of the rmic path followed by the javac path, as one
	 * argument. Example with ":" as separator, rmic "/a" and javac "/b": "/a:/b". After
	 * setUserProps the rmic value already ends with the javac path, so that path then appears
	 * twice.
	 */
	public void buildClassStubs() {
		Rmic rmic = 
			new Rmic((String)toolProps.getProperty(rmicCmd),
					 (String)toolProps.getProperty(rmicClassPath) +
					 System.getProperty("path.separator") +
					 (String)toolProps.getProperty(javacClassPath),
					 (String)toolProps.getProperty(rmicCompileOptions),
					 (String)toolProps.getProperty(rmicStubDestination),
					 (String)toolProps.getProperty(rmicStubsFile),
					 verbose, out);
		rmic.build();
	}//buildClassStubs

	public void buildJars() {
		PrintStream ps = null;
		//do this to make sure the buffer gets flushed
		boolean autoFlush = true;
		if (out == null) {
			ps = System.out;
	
		} 
		else {
			// autoFlush pushes each println into the pipe at once, so the reader sees lines as
			// they are produced.
			ps = new PrintStream(out, autoFlush);
		}
		
		//This handles the directory that holds all the 
		//necessary commands to create each jar file.
        File[] jarDefinitionFiles = getJarDefinitionFiles(toolProps);


		// Null covers an unset, missing or non-directory definition path, and then no jar is
		// built.
		if (jarDefinitionFiles == null) {
			ps.println("There is no jar definition dir");
			return;
		}
         
		/*Each of the definition files represents a jar file. */
		for (int jdf = 0; jdf < jarDefinitionFiles.length; jdf++) {
			try { 
				//jarFileName is the the "file.jar" only
				String jarFileName = jarDefinitionFiles[jdf].getName();
				// Drops the last extension and adds ".jar": "client.jars" becomes "client.jar".
				jarFileName = jarFileName.substring(0,jarFileName.lastIndexOf("."));
				jarFileName += ".jar";
				ps.println("Jar Filename is:" + toolProps.getProperty(jarsDestination)+
									 File.separator+jarFileName);
				JarElementCollatorFromFile jec = 
					new JarElementCollatorFromFile(
									jarDefinitionFiles[jdf].getAbsolutePath(), 
									 toolProps.getProperty(jarsDestination)+
									 File.separator+jarFileName);
				jec.build();
				String jarElementList[] = jec.getJarElementList();
				String missedJarElementList[] = jec.getMissedJarElementList();
				if (jarElementList != null) { 

					for (int i=0; i < jarElementList.length; i++) {
						ps.println("Added: " +jarElementList[i]);
						// Lines are echoed to the console only when output goes to the pipe, so
						// verbose mode never prints a line twice on System.out.
						if (verbose && ps != System.out) {
							System.out.println("Added: " +jarElementList[i]);
						}
					}
				}

				if (missedJarElementList != null) { 

					for (int i=0; i < missedJarElementList.length; i++) {
						ps.println("MISSED: " +missedJarElementList[i]);
						if (verbose && ps != System.out) {
							System.out.println("MISSED: " +missedJarElementList[i]);
						}
					}
				}
			}
			catch (FileNotFoundException fnfe) {
				ps.println("Could not build");
				fnfe.printStackTrace();
			}	


			
		}//for
		// This is printed even when some definition files failed.
		ps.println("Jarring is complete");
	}//buildJars

	

	public void buildJavaClasses() {
		Javac javac = new Javac((String) toolProps.getProperty(javacCmd),
						(String) toolProps.getProperty(javacClassPath),
						(String) toolProps.getProperty(javacCompileOptions),
						(String) toolProps.getProperty(javacSrcDestination),
						(String) toolProps.getProperty(javacSrcLocation),
						this.verbose, out);
		javac.build();
	}//buildJavaClasses

    /**
     * Turns the checked ClassNotFoundException into an Error, so callers need no try block.
     */
    static Class classForName(String n) {
	try {
	    return Class.forName(n);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

	public Properties getDefaultProps() {
		return defaultProps;
	}//getDefaultProps
	public Properties getFileProps() {
		return fileProps;
	}
	public InputStream getInputStream() {
		return in;
	}//getInputStream
    
    /**
       Lists the jar definition files in the jar definition directory.

       @param props The tool properties that name the jar definition directory.
       @return A File[] of all the ".jars" files in that directory, or null
       if the directory is not given, does not exist or is not a directory.
    */
    private File[] getJarDefinitionFiles(Properties props) {
        File[] jarDefinitionFiles = null;
        File jarDefinitionFile = null;
        try {
            // new File(null) throws NullPointerException. That happens only if the current
            // toolProps has no value for the directory key at any layer.
            jarDefinitionFile = new File(props.getProperty(jarsDefinitionDir));
        }
        catch (NullPointerException npe) {
            System.out.println("The string is empty:"+npe.toString());
            return null;
        }
        
        if (!jarDefinitionFile.exists() || !jarDefinitionFile.isDirectory()) {
            System.out.println("Either "+props.getProperty(jarsDefinitionDir)+
                               " does not exist, or it is not a"+
                               " directory.");
        }      
        else {
            
            jarDefinitionFiles = 
                jarDefinitionFile.listFiles(new JavaSourceFilter(".jars"));
        }
        
        return jarDefinitionFiles;
        
    }

	/*getJarProps returns the jar Properties.*/
	public Properties getJarProps() {
		return jarProps;
	}//getJarProps

	/*Returns the properties used for the GUI.*/
	public Properties getToolProps() {
		return toolProps;
	}//getToolProps

	public Properties getUserProps() {
		return userProps;
	}//getUserProps

	public static void main(String args[]) {
		MultiCommandLine mcl = new MultiCommandLine(args);
		BuildTool bt = new BuildTool();
		String fileProperties = null;
		try {
			fileProperties = (String) mcl.getString("file", null);
			if (fileProperties != null) {
				bt.setFileProps(fileProperties);
			}
			// The arguments are parsed again here to pick up the -PROPERTYNAME value options.
			bt.setUserProps(args);
		}
		catch (MultiCommandLine.BadInvocationException cble) {
			System.out.println("Unknown switch");
			usage();
			System.exit(1);
		}

		catch (ArrayIndexOutOfBoundsException ex) {
			System.out.println("Missing argument");
			usage();
			System.exit(1);
		}

		boolean verbose = false;	
		if (mcl.getBoolean("verbose")) {
			bt.setVerbose(true);
			verbose = true;
			System.out.println("Default property list is:");
			bt.getDefaultProps().list(System.out);
			System.out.println("Jar property list is:");
			bt.getJarProps().list(System.out);
			System.out.println("File file list is:");
			bt.getFileProps().list(System.out);
			System.out.println("Default user list is:");
			bt.getUserProps().list(System.out);
		}//if verbose

		// The GUI builds its own BuildTool instances with their own pipes; this one only supplies
		// the layered properties. main returns while the open window keeps the program running.
		if (mcl.getBoolean("gui") ) {
			/*Connect Gui to "this" build system because the Gui
			  needs to know how things are connected.
			  The properties passed from this object to the gui object...
			 */
			BuildGUI.createMainWindow(bt.getToolProps(), verbose);
			return;
		}
		
		// Steps run in build order: classes are compiled before rmic reads them, and jars are made
		// last from both.
		if (mcl.getBoolean("all")) {
			// On the command line no thread reads the pipe, so output is switched to System.out
			// before any step writes.
			bt.useStandardOutput();
			bt.buildJavaClasses();
			bt.buildClassStubs();
			bt.buildJars();
		}
		else {
			bt.useStandardOutput();
			if (mcl.getBoolean("javac")) {

				bt.buildJavaClasses();
			}
			
			if (mcl.getBoolean("rmic")) {
				bt.buildClassStubs();
			}
			
			if (mcl.getBoolean("jars")) {
				bt.buildJars();
			}
		}
		

	}

	/**
	 * Each value must be non-null, because Properties, as a Hashtable, rejects null values with
	 * NullPointerException.
	 */
	private void setDefaultProps() {
		defaultProps.setProperty(javacCmd, javacCmdDefault);
		defaultProps.setProperty(javacClassPath, javacClassPathDefault);
		defaultProps.setProperty(javacSrcDestination, javacSrcDestinationDefault);
		defaultProps.setProperty(javacSrcLocation, javacSrcLocationDefault);
		defaultProps.setProperty(javacCompileOptions, javacCompileOptionsDefault);
		defaultProps.setProperty(rmicCmd, rmicCmdDefault);
		defaultProps.setProperty(rmicClassPath, rmicClassPathDefault);
		defaultProps.setProperty(rmicStubDestination, rmicStubDestinationDefault);
		defaultProps.setProperty(rmicCompileOptions, rmicCompileOptionsDefault);
		defaultProps.setProperty(rmicStubsFile, rmicStubsFileDefault);
		defaultProps.setProperty(jarsDestination, jarsDestinationDefault);
		defaultProps.setProperty(jarsDefinitionDir, jarsDefinitionDirDefault);

	}//setDefaultProps

	/**
	 * Loaded into the file layer, which sits below the command-line values and above the jar layer
	 * and defaults. On any error the message is printed and the layer keeps whatever was read so
	 * far.
	 */
	public void setFileProps(String fileName) {
		try {
			FileInputStream fis = new FileInputStream(fileName);
			try {
				fileProps.load(fis);
			}
			finally {
				fis.close();
			}
		}

		catch (FileNotFoundException fnf) {
			System.out.println("Could not find file"+fileName + fnf.toString());
		}
		catch (SecurityException se) {
			System.out.println("Security Manager could not read file:"+fileName + 
							   se.toString());
		}
		catch (IOException ioe) {
			System.out.println("Could not load file:"+fileName+ioe.toString());
		}

	}//setFileProps

	public void setJarDefaultProps() {
		/*Try to set the jar properties from a resource found
		  through the class loader of this class.
		*/

		Properties defaults = jarProps;
		URL tool = null;
		try {
			tool = 
				(buildToolClass != null ? buildToolClass : 
				 (buildToolClass = classForName("com.sun.jini.tool.build.BuildTool"))).
				getClassLoader().getResource(prop);
		}
		catch (NullPointerException npe) { 

		}
		
		try { 	
			InputStream is = tool.openStream();
			try {
				defaults.load(is);
			}
			finally {
				is.close();
			}
		}
		catch (java.io.FileNotFoundException fnfe) {
			System.out.println("Could not load resource"+fnfe.toString());
			return;
		}
		catch (java.io.IOException ioe) {
			System.out.println("Could not read the resource file"+ioe.toString());
			return;
		}
		catch (java.lang.NullPointerException npe) {
			System.out.println("Could find the resource file"+npe.toString());
			return;
		}

		
	}//setJarDefaultProps


	/**
	 * Replaces the top of the chain. Fallbacks then come only from the given object's own
	 * defaults, not from the layers built in the constructor.
	 */
	public void setToolProps(Properties toolProps) {
		this.toolProps = toolProps;
	}

	/**
	   Method used by the command line to set all the user defined 
	   properties.  
	 */
	public void setUserProps(String args[]) throws 
		MultiCommandLine.BadInvocationException, 
		ArrayIndexOutOfBoundsException{

		MultiCommandLine mcl = new MultiCommandLine(args);
		mcl.getString("file", null);
		String user_javacCmd = (String) mcl.getString(javacCmd, null);
		String user_javacClassPath = (String) mcl.getString(javacClassPath, null);
		String user_javacSrcDestination = (String) mcl.getString(javacSrcDestination, null);
		String user_javacSrcLocation = (String) mcl.getString(javacSrcLocation, null);
		String user_javacCompileOptions = (String) mcl.getString(javacCompileOptions, null);
		String user_rmicCmd = (String) mcl.getString(rmicCmd, null);
		String user_rmicClassPath = (String) mcl.getString(rmicClassPath, null);
		String user_rmicStubDestination = (String) mcl.getString(rmicStubDestination, null);
		String user_rmicCompileOptions = (String) mcl.getString(rmicCompileOptions, null);
		String user_rmicStubsFile = (String) mcl.getString(rmicStubsFile, null);
		String user_jarsDestination = (String) mcl.getString(jarsDestination, null);
		String user_jarsDefinitionDir = (String) mcl.getString(jarsDefinitionDir, null);

		// Only options given on the command line are stored, so the rest still fall through to the
		// file, jar and default layers.
		if (user_javacCmd != null)  
			userProps.setProperty(javacCmd, user_javacCmd);
		if (user_javacClassPath != null)
			userProps.setProperty(javacClassPath, user_javacClassPath);
		if (user_javacSrcDestination != null)
			userProps.setProperty(javacSrcDestination, user_javacSrcDestination);
		if (user_javacSrcLocation != null)
			userProps.setProperty(javacSrcLocation, user_javacSrcLocation);
		if (user_javacCompileOptions != null)
			userProps.setProperty(javacCompileOptions, user_javacCompileOptions);
		if (user_rmicCmd != null)
			userProps.setProperty(rmicCmd, user_rmicCmd);
		if (user_rmicClassPath != null) 
			userProps.setProperty(rmicClassPath, user_rmicClassPath);
		if (user_rmicStubDestination != null)
			userProps.setProperty(rmicStubDestination, user_rmicStubDestination);
		if (user_rmicCompileOptions != null)
			userProps.setProperty(rmicCompileOptions, user_rmicCompileOptions);
		if (user_rmicStubsFile != null)
			userProps.setProperty(rmicStubsFile, user_rmicStubsFile);
		if (user_jarsDestination != null)
			userProps.setProperty(jarsDestination, user_jarsDestination);
		if (user_jarsDefinitionDir != null)
			userProps.setProperty(jarsDefinitionDir, user_jarsDefinitionDir);
		
		//Append the JAVAC class path to the RMIC class path
		if (!toolProps.getProperty(rmicClassPath).equals("")) {
			toolProps.setProperty(rmicClassPath,
								  toolProps.getProperty(rmicClassPath) +
								  System.getProperty("path.separator") +
								  toolProps.getProperty(javacClassPath));
		}


	}


	public void setVerbose(boolean v) {
		this.verbose = v;
	}


	public static void usage() {
		System.out.println("com.sun.jini.tool.build.BuildTool [-gui] [-verbose] "+
						   "[-java -rmic -jars -all] [-file propertyfile]  "+
						   "[-PROPERTYNAME value ... ]");
	}

	/**
	 * Makes later build steps bypass the pipe; buildJars then prints to System.out.
	 */
	public void useStandardOutput() {
		out = null;
	}

/** 
    This class will read in characters from a stream.
 */
	public static class ReadThread extends Thread {

		private final BuildTool buildTool;
		InputStream in = null;

		public ReadThread(BuildTool buildTool, InputStream in) {
			this.buildTool = buildTool;
			if (buildTool.verbose) {
				System.out.println("we have our input stream");
			}
			this.in = in;
		}//constructor

		/**
		 * Copies each byte to System.out as a char, so bytes are not decoded through a charset.
		 * read returns -1 only once the writing end is closed; if the writer thread has died, the
		 * loop ends with an IOException instead.
		 */
		public void run() {
			int i = -1;
			char c;
			//read characters from the stream and print them
			int bufferSize = 1024;
			int currentBufferSize = 0;
			char[] characterBuffer = new char[bufferSize];
			if (buildTool.verbose) {
				System.out.println("lets read from it");
			}
			try {
				while ((i = in.read()) != -1) {		
					c = (char) i;
					System.out.print(c);
				}
			}
			catch (IOException ioe) {
				System.out.println("Nothing more to read...exception:"+ioe.toString());
			}
			System.out.println("Completed reading");
		}//run

	}//ReadThread

}//class
