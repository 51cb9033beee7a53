/*
 * Stands in for the installer API that runs 006's custom code actions: what an action's install
 * is given.
 */
package com.zerog.ia.api.pub;

import java.util.Hashtable;

/**
 * The installer's variables, as an install sees them.
 */
public class InstallerProxy extends Variables {

    InstallerProxy(Hashtable table) {
	super(table);
    }
}
