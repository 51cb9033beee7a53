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
 * Class to retrieve info about ip address information.
 * This class runs a java process with the current 
 * classpath to run com.sun.jini.install.GetHostInfo.  A String with 
 * separated pieces of information is then parsed and set as 
 * InstallAnywhere variables.
 *
 */
public class GetHostInfoAction extends com.zerog.ia.api.pub.CustomCodeAction {
  
    // buffer size
    static final int BUFFER = 2048;
    /**
     * Must equal GetHostInfo.SEPARATOR, which the child VM uses to join its fields.
     */
    static final String SEPARATOR = "%";

    public GetHostInfoAction() {
    }

    // doesn't do anything
    public void uninstall(UninstallerProxy ip) throws InstallException{
	// return quick
    }

    
    public void install(InstallerProxy ip) throws InstallException {
	// Failures are only stored in GetHostInfoAction_EXCEPTION and not rethrown, so the HOST_
	// variables may be left unset.
	try{

	    // get java_home property
	    String java_home = ip.substitute("$JAVA_HOME$");
	    File java_homeFile = new File(java_home);
	    final String testClass = "com.sun.jini.install.GetHostInfo";

	    // create the commandline string
	    // (e.g. java_homeFile/bin/java -cp "classpath" GetHostInfo)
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
	    ip.setVariable("GetHostInfoAction_command_INFO", commandBuffer);
	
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
		p.getErrorStream().close();
		p.getOutputStream().close();
		ps.close();
	    }
	    // flush the ByteArrayOutputStream to have access to its String
	    bo.flush();

	    // get the output of the process
	    String extDir = bo.toString();
	
	    System.out.println("DEBUG: returned host info = " + 
			       extDir); 

	    // print out any results from process run
	    ip.setVariable("GetHostInfoAction_hostInfo_INFO", extDir);
	
	    // set up vars 
	    StringTokenizer st = new StringTokenizer(extDir, SEPARATOR);

	    // Each field defaults to empty for when the child prints fewer fields, for example nothing
	    // at all after it exits with status 1.
	    String ip_var = "";
	    String name = "";
	    String full_name = "";
	    String isLoopback = "";
	    String warning = "";

	    if (st.hasMoreTokens()) {
		ip_var = st.nextToken();
	    }

	    if (st.hasMoreTokens()) {
		name = st.nextToken();
	    }
	    
	    if (st.hasMoreTokens()) {
		full_name = st.nextToken();
	    }

	    if (st.hasMoreTokens()) {
		isLoopback = st.nextToken();
	    }

	    if (st.hasMoreTokens()) {
		warning = st.nextToken();
	    }
	    
	    // store ip, name, full name, loopback flag, and warning
	    ip.setVariable("HOST_IP", ip_var);
	    ip.setVariable("HOST_NAME", name);
	    ip.setVariable("HOST_FULL_NAME", full_name);
	    ip.setVariable("HOST_IS_LOOPBACK", ""+isLoopback);
	    ip.setVariable("HOST_LOOPBACK_WARNING", ""+warning);
	
	} catch (Exception e) {
	    e.printStackTrace(System.err);
	    // store the exception if anything goes wrong
	    ip.setVariable("GetHostInfoAction_EXCEPTION", e.toString());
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
