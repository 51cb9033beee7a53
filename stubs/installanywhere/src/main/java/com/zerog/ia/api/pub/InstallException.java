/*
 * Stands in for the installer API that runs 006's custom code actions: an action's failure.
 */
package com.zerog.ia.api.pub;

/**
 * An action failed; the installer goes on with the next action.
 */
public class InstallException extends Exception {

    public InstallException(String message) {
	super(message);
    }
}
