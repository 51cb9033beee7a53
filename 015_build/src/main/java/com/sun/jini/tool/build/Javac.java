package com.sun.jini.tool.build;

import com.sun.jini.system.JavaSourceFilter;
import com.sun.jini.thread.StreamPlugThread;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Runs javac as a separate process on every .java file under a source directory and its
 * subdirectories. The command line and the process output go to a given stream.
 */
public class Javac {
    private String javacCommand = null;
    private String javacClassPath = null;
    private String javacCompileOptions = null;
    private String javacDestination = null;
    private String javacSourceLocation = null;
    private boolean verbose = true;
    private OutputStream out = null;

    /** 
     * Create a new <code>Javac</code> with: javacCommand, javacClassPath,
     *  javacCompileOptions, javacDestination, javacSourceLocation, verbose, out
     *  @param javacCommand the command to run javac
     *  @param javacClassPath the class path to use
     *  @param javacCompileOptions command line options
     *  @param javacDestination class file location
     *  @param javacSourceLocation directory holding the source tree
     *  @param verbose verbose
     *  @param out output stream, or null for System.out
     */
    public Javac(String javacCommand,String javacClassPath,String javacCompileOptions,String javacDestination,String javacSourceLocation,boolean verbose,OutputStream out){
        super();
        this.javacCommand           = javacCommand;
        this.javacClassPath         = javacClassPath;
        this.javacCompileOptions    = javacCompileOptions;
        this.javacDestination       = javacDestination;
        this.javacSourceLocation    = javacSourceLocation;
        this.verbose                = verbose;
        this.out                    = out;
    }

    /**
     * Compiles all the sources in one javac process and waits for it. An empty class path,
     * destination or option string is left off the command line.
     */
    public void build(){
        PrintStream printStream = null;
        boolean autoFlush = true;
	if (out == null) {
	    printStream = System.out;
	} else {
	    printStream = new PrintStream(out,autoFlush);
	}
	Vector sources = new Vector();
	addSources(new File(javacSourceLocation), sources);
	if (sources.isEmpty()) {
	    printStream.println("no java files in:"+javacSourceLocation);
	    return;
	}

	// Each value is one argument, so paths may contain spaces. The command and the options are
	// split on whitespace.
	Vector command = new Vector();
	addTokens(javacCommand, command);
	if(javacClassPath != null && !javacClassPath.equals("")){
	    command.addElement("-classpath");
	    command.addElement(javacClassPath);
	}
	if(javacDestination != null && !javacDestination.equals("")){
	    command.addElement("-d");
	    command.addElement(javacDestination);
	}
	addTokens(javacCompileOptions, command);
	command.addAll(sources);
	String[] commandArray = new String[command.size()];
	command.copyInto(commandArray);

	String commandString = String.join(" ", commandArray);
	if(verbose){
	    System.out.println("\n COMPILATION of "+sources.size()+" files\n"+commandString);
	}
	printStream.println("\n"+commandString);
	try {
	    Process process = Runtime.getRuntime().exec(commandArray);
	    Thread outThread = StreamPlugThread.plugTogether(process.getInputStream(), printStream);
	    Thread errThread = StreamPlugThread.plugTogether(process.getErrorStream(), printStream);
	    try {
		process.waitFor();
		outThread.join();
		errThread.join();
	    } catch (InterruptedException e) {
		printStream.println("process interrupted:" + e.toString());
	    }
	} catch (IOException ie) {
	    printStream.println("exec error:" + ie.toString());
	}
	printStream.println("Compilation complete");
    }

    private static void addTokens(String s, Vector v){
	if (s != null) {
	    StringTokenizer st = new StringTokenizer(s);
	    while (st.hasMoreTokens()) {
		v.addElement(st.nextToken());
	    }
	}
    }

    /** 
     * Adds the paths of the .java files in dir and, in turn, in its subdirectories.
     */
    private static void addSources(File dir, Vector sources){
	File[] files = dir.listFiles();
	if (files == null) {
	    return;
	}
	JavaSourceFilter filter = new JavaSourceFilter(".java");
	for (int i = 0; i < files.length; i++) {
	    if (files[i].isDirectory()) {
		addSources(files[i], sources);
	    } else if (filter.accept(dir, files[i].getName())) {
		sources.addElement(files[i].getPath());
	    }
	}
    }
}
