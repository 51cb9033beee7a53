package com.sun.jini.install;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.StringTokenizer;

/*
 * Class to retrieve info about network interface information.
 * This class runs a java process with the current 
 * classpath to run com.sun.jini.install.GetInterfaceInfo.  A String with 
 * separated pieces of information is then parsed and set as 
 * InstallAnywhere variables.
 *
 */
public class GetInterfaceInfoAction extends com.zerog.ia.api.pub.CustomCodeAction {
  
    // buffer size
    static final int BUFFER = 2048;
    /**
     * Must equal GetInterfaceInfo.SEPARATOR, which the child VM uses between the list and the
     * warning.
     */
    static final String SEPARATOR = "%";

    public GetInterfaceInfoAction() {
    }

    // doesn't do anything
    public void uninstall(UninstallerProxy ip) throws InstallException{
	// return quick
    }

    
    public void install(InstallerProxy ip) throws InstallException {
	// Failures are only stored in GetInterfaceInfoAction_EXCEPTION and not rethrown, so INTERFACES
	// and MULTICAST_WARNING may be left unset.
	try{

	    // get java_home property
	    String java_home = ip.substitute("$JAVA_HOME$");
	    File java_homeFile = new File(java_home);
	    final String testClass = "com.sun.jini.install.GetInterfaceInfo";
	    
	    // create the commandline string
	    // (e.g. java_homeFile/bin/java -cp "classpath" GetInterfaceInfo)
	    String [] command = 
		{java_homeFile.getCanonicalPath() + File.separator +
		     "bin" + File.separator + "java", 
		     "-cp", System.getProperty("java.class.path"),
		     testClass };

	    StringBuffer commandBuffer = new StringBuffer("");
	    for (int cur=0; cur < command.length; cur++) {
		commandBuffer.append(command[cur] + " ");
	    }

	    // output command
	    System.out.println("DEBUG: executing command = " + 
			       commandBuffer);  
	
	    // store the command string for later viewing
	    ip.setVariable("GetInterfaceInfoAction_command_INFO", 
			   commandBuffer);

	    // run the process
	    Process p = Runtime.getRuntime().exec(command);

	    // get a reader to output of the process
	    BufferedInputStream ps = 
		new BufferedInputStream(p.getInputStream(), BUFFER);

	    // create a string of this output (this assumes that the output is 
	    // going to be short)
	    ByteArrayOutputStream bo = new ByteArrayOutputStream(BUFFER);
		
	    // offset never changes, so each read fills buff from index 0.
	    int offset = 0, numRead = 0;
	    byte [] buff = new byte[BUFFER];
		
	    // read the output from the process
	    try {
	    while((numRead = ps.read(buff, offset, BUFFER)) != -1) {
		bo.write(buff, offset, numRead);
	    }
	    } finally {
		ps.close();
		p.getErrorStream().close();
		p.getOutputStream().close();
		p.waitFor();
	    }
	    // flush the ByteArrayOutputStream to have access to its String
	    bo.flush();

	    // get the output of the process
	    String extDir = bo.toString();
	
	    System.out.println("DEBUG: returned interface info = " + 
			       extDir); 

	    // print out any results from process run
	    ip.setVariable("GetInterfaceInfoAction_interfaceInfo_INFO", extDir);
	
	    // set up vars 
	    StringTokenizer st = new StringTokenizer(extDir, SEPARATOR);

	    // Both fields default to empty for when the child printed less, for example nothing after
	    // it exits with status 1.
	    String interfaces = "";
	    String multicast = "";

	    if (st.hasMoreTokens()) {
		interfaces = st.nextToken();
	    }

	    // When an interface passes, the output ends in "%" with nothing after it, so there is no
	    // second token and the warning stays "".
	    if (st.hasMoreTokens()) {
		multicast = st.nextToken();
	    }
	    
	    // store the interface list and the multicast warning
	    ip.setVariable("INTERFACES", interfaces);
	    ip.setVariable("MULTICAST_WARNING", multicast);
	
	} catch (Exception e) {
	    e.printStackTrace(System.err);
	    // store the exception if anything goes wrong
	    ip.setVariable("GetInterfaceInfoAction_EXCEPTION", e.toString());
	}
    }

    // install and unisntall message methods
    public String getInstallStatusMessage() {
	return "";
    }

    public String getUninstallStatusMessage() {
	return "";
    }
}
