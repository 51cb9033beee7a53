/*
 * Stands in for the installer API that runs 006's custom code actions: a failure that ends the
 * install.
 */
package com.zerog.ia.api.pub;

/**
 * An action failed so that the install cannot go on.
 */
public class FatalInstallException extends InstallException {

    public FatalInstallException(String message) {
	super(message);
    }
}
