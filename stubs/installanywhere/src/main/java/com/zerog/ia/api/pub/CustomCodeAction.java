/*
 * Stands in for the installer API that runs 006's custom code actions: the installer (here
 * Runner) creates an action and calls install or uninstall with a proxy to its variables.
 */
package com.zerog.ia.api.pub;

/**
 * An action the installer runs at its place in the install or the uninstall.
 */
public abstract class CustomCodeAction {

    public abstract void install(InstallerProxy ip) throws InstallException;

    public abstract void uninstall(UninstallerProxy up) throws InstallException;

    /**
     * What the installer shows while the action installs.
     */
    public abstract String getInstallStatusMessage();

    /**
     * What the installer shows while the action uninstalls.
     */
    public abstract String getUninstallStatusMessage();
}
