package com.sun.jini.install;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.StringTokenizer;

/**
 * Class to retrieve java.ext.dirs info from run with new VM to pick
 * up any possible default setting for that propoerty.
 */
public class GetExtensionDirsAction extends com.zerog.ia.api.pub.CustomCodeAction {
  
    // buffer size
    static final int BUFFER = 2048;

    public GetExtensionDirsAction() {
    }

    // doesn't do anything
    public void uninstall(UninstallerProxy ip) throws InstallException{
	// return quick
    }

    // runs a java GetExtensionDirs command with -cp specified to
    // include the classpath that the installer was run with
    // and then gets output string from process.  GetExtensionDirs just
    // reads the property.  If multiple directories are set in the
    // java.ext.dirs property they are separated by the path separator;
    // all of them are stored, and the first writable one is chosen.
    public void install(InstallerProxy ip) throws InstallException {

	// Failures are only stored in GetExtensionDirsAction_EXCEPTION and the install goes on, so
	// JAVA_EXT_DIR may stay unset.
	try {

	    // get java_home property
	    String java_home = ip.substitute("$JAVA_HOME$");
	    File java_homeFile = new File(java_home);
	    // The child VM is $JAVA_HOME$/bin/java with this installer's class path, so it reports the
	    // default of that JDK, not of the installer's VM.
	    final String testClass = "com.sun.jini.install.GetExtensionDirs";

	    // create the commandline string
	    // (e.g. java_homeFile/bin/java -cp "classpath" GetExtensionDirs)
	    String [] command = {java_homeFile.getCanonicalPath() +
				 File.separator + "bin" + File.separator +
				 "java", "-cp", 
				 System.getProperty("java.class.path"),
				 testClass };

	    // commandBuffer is only for display. exec gets the array, so a class path containing
	    // spaces stays one argument.
	    StringBuffer commandBuffer = new StringBuffer("");
	    for (int cur=0; cur < command.length; cur++) {
		commandBuffer.append(command[cur] + " ");
	    }

	    // output command
	    System.out.println("DEBUG: executing command = " + 
			       commandBuffer);  
	
	    // store the command string for later viewing
	    ip.setVariable("GetExtensionDirsAction_command_INFO", 
			   commandBuffer);
	
	    // run the process
	    Process p = Runtime.getRuntime().exec(command);
	    p.getOutputStream().close();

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
	    }
	    // flush the ByteArrayOutputStream to have access to its String
	    bo.flush();

	    // get the output of the process
	    String extDir = bo.toString();
	
	    System.out.println("DEBUG: returned extension dirs = " + 
			       extDir); 

	    // print out any results from process run
	    ip.setVariable("GetExtensionDirsAction_extDir_INFO", extDir);
	
	    // set up vars 
	    StringTokenizer st = 
		new StringTokenizer(extDir, File.pathSeparator);
	    // Numbering starts at 1. For example, output "/a:/b" sets JAVA_EXT_DIR_1=/a,
	    // JAVA_EXT_DIR_2=/b and JAVA_EXT_DIR_NUM=2.
	    int count = 0;
	    boolean found = false;
	    boolean policyExtExists = false;
	    StringBuffer extDirList = new StringBuffer("");

	    // fill in extDirList (this is used if there is more than
	    // one ext dir set)
	    while(st.hasMoreTokens()) {
		String curToken = st.nextToken();
		extDirList.append("   " + curToken + "\n");
		
		// store each one for potential later use
		ip.setVariable("JAVA_EXT_DIR_" + ++count, curToken);
	
		// check to see if this dir is writable, and if it is and 
		// there wasn't a previous one, save this one off
		File tempFile = new File(curToken);
		// Only the first directory that exists and is writable becomes JAVA_EXT_DIR. Later ones
		// are only listed and numbered.
		if (!found && tempFile.isDirectory() && 
		    tempFile.canWrite()) {

		    // okay found one that works, so store that info
		    found = true;
		    ip.setVariable("JAVA_EXT_DIR", curToken);
		    File policy = new File(tempFile, "jsk-policy.jar");
		    // True only when the chosen directory already holds a jsk-policy.jar that cannot be
		    // overwritten. It stays false when no directory was chosen.
		    policyExtExists = (policy.exists() && !policy.canWrite());
		        
		}
	    }

	    // if none was listed as extensions dir, just say "none"
	    if (extDirList.toString().equals("")) {
		// Empty output gives no tokens, so the list reads "none" and JAVA_EXT_DIR_NUM is 0.
		extDirList.append("   none\n");
	    }
	
	    // store the list
	    ip.setVariable("JAVA_EXT_DIR_LIST", extDirList.toString());
	    ip.setVariable("JAVA_EXT_DIR_NUM", ""+count);

	    // store whether a non-writable jsk-policy.jar already exists
	    // in the chosen extension directory
	    ip.setVariable("NON_WRITABLE_POLICY_EXT_EXISTS", ""+policyExtExists);

	} catch (Exception e) {
	    e.printStackTrace(System.err);
	    // store the exception if anything goes wrong
	    ip.setVariable("GetExtensionDirsAction_EXCEPTION", e.toString());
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
