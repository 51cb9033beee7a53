package com.sun.jini.install;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

/*
 * Class to retrieve information about the current interfaces on this host.
 * This class is only used from with GetInterfaceInfoAction. 
 */
public class GetInterfaceInfo {

    /**
     * Must equal GetInterfaceInfoAction.SEPARATOR. The HTML list before it must not contain "%".
     */
    static final String SEPARATOR = "%";
    /**
     * HTML fragments shown by the installer next to each interface name.
     */
    static final String GREEN = "<font color=green>multicast enabled</font>";
    static final String RED = "<font color=red>MULTICAST DISABLED</font>";
    static final String WARNING =
	"WARNING: none of the network interfaces appear to have " +
	"multicast enabled.  Jini multicast lookup discovery may not " +
	"function properly.";
    static Class interfaceInfoActionClass;
	
    /**
     * Prints the HTML list, the separator and the warning, with no newline. Any Throwable exits
     * with status 1.
     */
    public static void main(String[] args) {
	try {
	
	    // temp sb
	    StringBuffer sb = new StringBuffer("");

	    // boolean whether or not any net interface supports multicast
	    // default to no interface supports multicast
	    boolean foundOne = false;

	    // get the interfaces associtaed with the host
	    Enumeration e = NetworkInterface.getNetworkInterfaces();

	    // no interfaces, just print none
	    if (!e.hasMoreElements()) {
		// With no interfaces foundOne stays false, so the warning is printed as well.
		sb.append("<li>none</li>");
	    } else {

		// go through each interface
		while(e.hasMoreElements()) {

		    // get the interface
		    NetworkInterface ni = (NetworkInterface)e.nextElement();

		    // does this interface support multicast?
		    boolean supportsMulticast = isMulticastEnabled(ni);

		    // update the cumulative multicast
		    if (!foundOne && !supportsMulticast) {
			// foundOne turns true at the first interface that passes and never goes back to false.
			foundOne = false;
		    } else {
			foundOne = true;
		    }
	
		    String multicast = 
			(supportsMulticast) ? GREEN : RED;
	
		    // append information to buffer
		    sb.append("<li>" + ni.getDisplayName() + ": " +
			      multicast + "</li>\n");
		}
	    }

	    // store a warning if no interfaces support multicast
	    String warning = foundOne ? "" : WARNING;

	    // print out the interface info & warning
	    System.out.print(sb + SEPARATOR + warning);
	
	} catch (Throwable t) {
	    t.printStackTrace(System.err);
	    System.exit(1);
	}
    }

    // Does this network interface support multicast?
    // Wait a maximum of 6 seconds for a checked multicast response.  If
    // none is found, this assumes that the interface does not support multicast
    private static boolean isMulticastEnabled(NetworkInterface ni) 
	throws Exception {

	// set up the checked multicast check
	DatagramPacket packet;
	// ping interval
	final long pingIvl = 500; 
	// timeout interval
	final int timeout = 6000; 
	// multicast socket
	final MulticastSocket socket;
	// received flag, shared with the listener thread
	final Boolean[]   received = new Boolean[] { Boolean.FALSE };
	// address used to connect to checked multicast port
	InetAddress inetAddress = null; 

	// resolve the checked multicast group address 224.0.1.85
	try {	
	    // A literal address is parsed without a name lookup.
	    inetAddress = InetAddress.getByName("224.0.1.85");
	} catch (UnknownHostException e1) {
	}
	
	// The deadline is fixed before setup, so the sender loop and the listener share one 6000 ms
	// window.
	final long endMillis = System.currentTimeMillis()+timeout;

	try {
	    // set up the multicast socket (same port is used as the checked
	    // multicast)
	    socket = new MulticastSocket(4161);
	    socket.setNetworkInterface(ni);
	    // TTL 1 keeps the probe on the local link.
	    socket.setTimeToLive(1);
	    socket.joinGroup(inetAddress);
	    // The listener's receive blocks at most this long. A timeout ends the listener with
	    // received still false.
	    socket.setSoTimeout(timeout);
	} catch (IOException e){
	    // if anything goes wrong, this interface does not support multicast
	    return false;
	}

	// byte array to store the checked multicast byte array (this is
	// in the form "<GetInterfaceInfoAction class name>.ping(NetworkInterface,
	// System.currentTimeMillis())").
	byte[] ba =   new StringBuffer()
	    .append((interfaceInfoActionClass == null ? 
		    (interfaceInfoActionClass =
		     loadClass("com.sun.jini.install.GetInterfaceInfoAction")) : 
		    interfaceInfoActionClass).getName())
	    .append(".ping(").append(ni).append(",")
	    .append(System.currentTimeMillis()).append(")")
	    .toString().getBytes();
		  
	// mc packet to send checked multicast
	packet = new DatagramPacket(ba, ba.length, inetAddress, 4161);

	// new lock to synchronized on for Boolean atomic boolean
	final Object lock = new Object();
	
	// start a new thread to listen for the multicast message
	new Thread() {
	    // Any datagram arriving on port 4161 counts as received, whatever its content.
	    public void run() {
		
		byte[] buffer = new byte[1024];
		DatagramPacket packet = 
		    new DatagramPacket(buffer, buffer.length);
		
		for(;;) {
		    try {			
			// read the message on the socket
			socket.receive(packet);
			// sync on Boolean atomic lock as state is
			// being updated
			synchronized(lock) {
			    received[0] = Boolean.TRUE;
			}
			break;
		    }  catch(InterruptedIOException e) {
			// timed out waiting for a message
			break;
		    }  catch (Throwable e) {
			// On other errors the listener retries with the time left. For example, an error 2000
			// ms into the window resets the timeout to 4000 ms.
			long saved = endMillis-System.currentTimeMillis();
			// set the timeout to the remaining time,
			// if more than sero
			if (saved > 0) {
			    try {
				socket.setSoTimeout((int)saved);
				continue;
			    } catch(SocketException ee) {
			    }
			}
			break;
		    }
		}
	    }
	}.start();
		
	// now wait
	try {
	    // The probe is resent every 500 ms until the listener reports receipt or the deadline
	    // passes, which is about 12 sends.
	    do {

		try {
		    // now send the multicast send to the net interface
		    socket.send(packet);
		} catch(IOException e){
		    return false;
		}
		
		// check whether the listener has received a message
		synchronized(lock) {

		    // if received is not false yet, we've heard our multicast
		    // send, so return true
		    if (received[0]) {
			socket.leaveGroup(inetAddress);
			socket.close();
			return true;
		    }
		}

		try{Thread.sleep(pingIvl);
		}catch(InterruptedException e){}

	    } while(System.currentTimeMillis() < endMillis);
		
		// also return false if we timed out
	    socket.leaveGroup(inetAddress);
	    // Closing the socket also wakes a listener still blocked in receive. Its setSoTimeout then
	    // fails on the closed socket and it stops.
	    socket.close();
	    return false;
		
	} catch(IOException e){
	    return false;
	}
    }

    /**
     * Turns a missing class into NoClassDefFoundError, which main's Throwable handler catches.
     */
    static Class loadClass(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
