package com.sun.jini.install;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 *  Class to set the host name entry.
 */
public class SetHostEntryAction extends com.zerog.ia.api.pub.CustomCodeAction {
  
    public SetHostEntryAction() {
    }

    // does nothing
    public void uninstall(UninstallerProxy ip) throws InstallException {

	// do nothing
    }

    // sets the host name entry equal to the user-entered host name
    // entry 
    public void install(InstallerProxy ip) throws InstallException {

	// Copies the user's new entry over HOST_ENTRY with no check. Uninstall does not restore the
	// old value.
	ip.setVariable("HOST_ENTRY", ip.substitute("$HOST_ENTRY_NEW$"));
    }

    // install and unisntall message methods
    public String getInstallStatusMessage() {
	return "";
    }

    public String getUninstallStatusMessage() {
	return "";
    }
}
