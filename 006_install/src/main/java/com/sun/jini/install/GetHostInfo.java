package com.sun.jini.install;

import java.net.InetAddress;

/*
 * Class to retrieve information about the current ip address.
 * This class is only used from with GetHostInfoAction. 
 */
public class GetHostInfo {

    /**
     * Must equal GetHostInfoAction.SEPARATOR. A field containing "%" would shift every later
     * field.
     */
    static final String SEPARATOR = "%";
    static final String WARNING =
	"WARNING: the IP address appears to be the network loopback " +
	"address.  See Help for more information.";
	
    /**
     * Prints ip, name, canonical name, loopback flag and warning in that order, with no newline.
     * On any failure it exits with status 1 and writes nothing to stdout.
     */
    public static void main(String[] args) {
	try {

	    // get the localhost object
	    InetAddress localHost = InetAddress.getLocalHost();

	    // get host address info
	    String ip = localHost.getHostAddress();
	    String name = localHost.getHostName();
	    String fullName = localHost.getCanonicalHostName();
	    boolean isLoopback = localHost.isLoopbackAddress();

	    // store a warning if the address is the
	    // network loopback address
	    String warning =  (isLoopback) ? WARNING : "";
	
	    // output the host info string (this is then read by the
	    // GetHostInfoAction class)
	    System.out.print(ip + SEPARATOR + name + 
			     SEPARATOR + fullName + 
			     SEPARATOR + isLoopback + 
			     SEPARATOR + warning);
	
	} catch (Throwable e) {
	    e.printStackTrace(System.err);
	    System.exit(1);
	}
    }
}
