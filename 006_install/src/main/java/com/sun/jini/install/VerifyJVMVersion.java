package com.sun.jini.install;

/*
 * Class to verify whether or not this JVM supports RMI based dynamic
 * classloading.
 */

public class VerifyJVMVersion {
    
    public static void main(String[] args) {
	
	System.out.println("DEBUG: checking VM version");

	try {

	    // Exit status 0 when RMIClassLoaderSpi can be loaded, 1 when it cannot.
	    Class.forName("java.rmi.server.RMIClassLoaderSpi");
	    System.exit(0);

	} catch (ClassNotFoundException e) {
	    System.exit(1);
	}
	
    }

}
