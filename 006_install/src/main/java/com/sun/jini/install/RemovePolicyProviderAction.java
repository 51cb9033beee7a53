package com.sun.jini.install;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

 // Removes the jsk-policy.jar from the extension directory if the user
 // chose to uninstall it
 public class RemovePolicyProviderAction 
     extends com.zerog.ia.api.pub.CustomCodeAction {

	public RemovePolicyProviderAction() {
	}

	// install
	public void install(InstallerProxy ip) throws InstallException {
	    // do nothing
	}

	// delete jsk-policy.jar from the extension directory if the
	// user chose to do so
	public void uninstall(UninstallerProxy up) throws InstallException {

	    // get the variable that signifies whether or not the user
	    // wants the file deleted or not
	    String uninstallPolicyExtYes = 
		up.substitute("$UNINSTALL_POLICY_EXT_YES$");

	    // Only the value "1" leads to removal. Null or any other value leaves the file in place.
	    System.out.println("DEBUG: value of UNINSTALL_POLICY_EXT_YES: " +
			       uninstallPolicyExtYes);

	    // if stated to do so, then try to delete the file
	    if (uninstallPolicyExtYes != null &&
		uninstallPolicyExtYes.equals("1")) {

		// remove the extension file
		// get the extension directory
		String extDir = up.substitute("$JAVA_EXT_DIR$");
		
		// assign some vars to be used
		File toRemove = 
		    new File(extDir,"jsk-policy.jar");

		// When the file is missing, JSK-POLICY_REMOVED is not set at all.
		if (toRemove.exists()) { 

		    // if you cannot remove the file right now, mark
		    // it as "delte on exit", so that removal is
		    // attempted again when the VM exits.
		    if (toRemove.delete()) {
			System.out.println("DEBUG: " + toRemove + 
					   " was removed");
			up.setVariable("JSK-POLICY_REMOVED","true");
		    } else {
			// deleteOnExit only retries when the uninstaller VM exits normally. The variable
			// records false whether or not that later delete works.
			toRemove.deleteOnExit();
			System.out.println("DEBUG: " + toRemove + 
					   " was NOT removed. " +
					   "Will try to remove on exit");
			up.setVariable("JSK-POLICY_REMOVED","false");
		    }
		} else {
		    System.out.println("DEBUG: " + toRemove + " does not exist");
		}
	    }
	}

	// install and unisntall message methods
	public String getInstallStatusMessage() {
	    return "";
	}
    
	public String getUninstallStatusMessage() {
	    return "Policy Extension";
	}
 }
