package com.sun.jini.install;

/*
 * Class to retrieve place ino where default java.ext.dirs property 
 * is set. This class is only used from with GetExtensionDirsAction. 
 */
public class GetExtensionDirs {

    /**
     * Runs in a separate VM. The property is printed with no newline because the caller splits the
     * raw output on the path separator.
     */
    public static void main(String[] args) {
	try {

	    // pause briefly before producing output
	    Thread.sleep(2000);   
	
	    // output the java.ext.dir string (this is then read by the
	    // GetExtensionDirsAction class)
	    System.out.print(System.getProperty("java.ext.dirs", ""));
	
	} catch (InterruptedException e) {
	    e.printStackTrace(System.err);
	    System.exit(1);
	}
    }
}
