/*
 * Stands in for the installer API that runs 006's custom code actions: what an action's
 * uninstall is given.
 */
package com.zerog.ia.api.pub;

import java.util.Hashtable;

/**
 * The installer's variables, as an uninstall sees them.
 */
public class UninstallerProxy extends Variables {

    UninstallerProxy(Hashtable table) {
	super(table);
    }
}
