package com.sun.jini.tool.build;

import com.sun.jini.thread.StreamPlugThread;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * Runs rmic as a separate process once for each class name listed in a stubs file. The command
 * line and the process output go to a given stream.
 */
public class Rmic {
    private String rmicCommand = null;
    private String rmicClassPath = null;
    private String rmicCompileOptions = null;
    private String rmicStubsDestination = null;
    private String rmicStubsFile = null;
    private boolean verbose = true;
    private OutputStream out = null;
    
    /** 
     * Create a new <code>Rmic</code> with: rmicCommand, rmicClassPath
     *  rmicCompileOptions, rmicStubsDestination, rmicStubsFile, verbose
     *  @param rmicCommand the command to run rmic
     *  @param rmicClassPath the class path to use
     *  @param rmicCompileOptions command line options
     *  @param rmicStubsDestination stub file location
     *  @param rmicStubsFile file with list of classes for which to generate stubs
     *  @param verbose verbose
     */
    public Rmic(String rmicCommand,String rmicClassPath,String rmicCompileOptions,String rmicStubsDestination,String rmicStubsFile,boolean verbose){
        this(rmicCommand,rmicClassPath,rmicCompileOptions,rmicStubsDestination,rmicStubsFile,verbose,null);
    }
    /** 
     * Create a new <code>Rmic</code> with: rmicCommand, rmicClassPath
     *  rmicCompileOptions, rmicStubsDestination, rmicStubsFile, verbose, out
     *  @param rmicCommand the command to run rmic
     *  @param rmicClassPath the class path to use
     *  @param rmicCompileOptions command line options
     *  @param rmicStubsDestination stub file location
     *  @param rmicStubsFile file with list of classes for which to generate stubs
     *  @param verbose verbose
     *  @param out output stream, or null for System.out
     */
    public Rmic(String rmicCommand,String rmicClassPath,String rmicCompileOptions,String rmicStubsDestination,String rmicStubsFile,boolean verbose,OutputStream out){
        super();
        this.rmicCommand            = rmicCommand;
        this.rmicClassPath          = rmicClassPath;
        this.rmicCompileOptions     = rmicCompileOptions;
        this.rmicStubsDestination   = rmicStubsDestination;
        this.rmicStubsFile          = rmicStubsFile;
        this.verbose                = verbose;
        this.out                    = out;
    }
    /**
     * Runs the classes one at a time, and each process is waited for before the next starts. A
     * failure for one class is reported and the loop goes on.
     */
    public void build(){
        int i = 0;
        PrintStream printStream = null;
        boolean autoFlush = true;
        
        String[] classNames = getRMICFiles();
	Runtime rt = Runtime.getRuntime();
	Process process = null;
        
	// A null stream means System.out. A supplied stream is wrapped with auto-flush and is never
	// closed here.
	if (out == null) {
	    printStream = System.out;
	} else {
	    printStream = new PrintStream(out,autoFlush);
	}
        if (classNames != null) {
	    // Each portion defaults to a single space so that the concatenated tokens stay separated.
	    // Example: command "rmic", class path "cp", destination "out", options "-v1.2", class
	    // "a.B" gives "rmic -classpath cp -d out -v1.2 a.B". With all three empty, it gives "rmic
	    // a.B".
	    String classPathPortion = " ";
            String compileOptionsPortion = " ";
            String stubsDestinationPortion = " ";
            if(rmicClassPath != null && !rmicClassPath.equals("")){
                classPathPortion = " -classpath " + rmicClassPath+" ";
            }
            if(rmicCompileOptions != null && !rmicCompileOptions.equals("")){
                compileOptionsPortion = rmicCompileOptions+" ";
            }
            if(rmicStubsDestination != null && !rmicStubsDestination.equals("")){
                stubsDestinationPortion = "-d "+rmicStubsDestination+" "; 
            }
            if(verbose){
                // Verbose echoes always go to System.out. When out is null, each command line
                // therefore appears twice.
                System.out.println("\n STUB GENERATION for "+classNames.length+" files");
            }
	    for (i = 0; i < classNames.length; i++) {
		String commandString = null;
		commandString = rmicCommand + classPathPortion + stubsDestinationPortion+compileOptionsPortion + classNames[i];
		try {
		    if(verbose){
                        System.out.println("\n"+commandString);
                    }
		    printStream.println("\n"+commandString);  
                    
		    // exec(String) splits the command on whitespace, so a value becomes a single argument
		    // only if it contains no spaces.
		    process = rt.exec(commandString);
		    
		    // Standard output and error of the process are both directed into the same
		    // printStream. They are connected before waiting.
		    Thread outThread = StreamPlugThread.plugTogether(process.getInputStream(), printStream);
		    Thread errThread = StreamPlugThread.plugTogether(process.getErrorStream(), printStream);
		    
		    try {
			process.waitFor();
			outThread.join();
			errThread.join();
		    } catch (InterruptedException e) {
			// An interrupt only ends the wait for this class. The loop continues with the next
			// one.
			printStream.println("process interrupted:" + e.toString());
		    }
		} catch (IOException ie) {
		    printStream.println("exec error:" + ie.toString());
		}
	    }
	    printStream.println("Stub generation complete");
	} else {
	    // A null list means no stubs file was set or it could not be opened.
	    printStream.println("could not find stub file:"+rmicStubsFile);
	}

	return ;
    }
    /** 
     * Return a list of the files in the stubs file, or null if it cannot be
     * opened.
     */
    private String[] getRMICFiles(){
        String[] stringList = null;
        
        String fileToOpen = rmicStubsFile;
        if (fileToOpen != null) {
	    Vector filesToCompile = new Vector();
            RandomAccessFile compileFile = null;
	    try {
	        compileFile = new RandomAccessFile(fileToOpen, "r");
            
                int count = 0;
                try {
                    while (true) {
                        String fileToCompile = compileFile.readLine();
                        
                        if (fileToCompile == null) {
                            break;
                        }
                        filesToCompile.addElement(fileToCompile);
                        count++;
                    }
                }catch(IOException e){
                    System.out.println("Could not access file:"+compileFile+e.toString());
                }
                //now move the contents of the vector to stringList
                stringList = new String[filesToCompile.size()];
                filesToCompile.copyInto(stringList);
            } catch (FileNotFoundException e) {
            } finally {
                if (compileFile != null) {
                    try {
                        compileFile.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return stringList;
    }
	
}
