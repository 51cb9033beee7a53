/*
 * Stands in for the installer that runs 006's custom code actions: it sets the variables, runs
 * the actions in order, and prints the variables afterwards.
 */
package com.zerog.ia.api.pub;

import java.io.FileInputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Runs custom code actions the way the installer does.
 * <pre>
 * java com.zerog.ia.api.pub.Runner [-uninstall] [-vars file] [NAME=value ...] action-class ...
 * </pre>
 * Variables come from properties files and NAME=value arguments, in the order given;
 * JAVA_HOME is the running JDK unless given. An action's InstallException is reported and the
 * next action runs; a FatalInstallException ends the run with status 1. The variables are
 * printed at the end as NAME=value lines, sorted by name.
 */
public class Runner {

    public static void main(String[] args) throws Exception {
	Hashtable vars = new Hashtable();
	boolean ok = run(args, vars);
	Vector names = new Vector(vars.keySet());
	Collections.sort(names);
	for (Enumeration e = names.elements(); e.hasMoreElements(); ) {
	    String name = (String) e.nextElement();
	    System.out.println(name + "=" + vars.get(name));
	}
	System.exit(ok ? 0 : 1);
    }

    /**
     * Sets the variables the arguments give in vars, then runs the actions they name with
     * those variables. Returns false if an action failed fatally.
     */
    public static boolean run(String[] args, Hashtable vars) throws Exception {
	boolean uninstall = false;
	Vector actions = new Vector();
	vars.put("JAVA_HOME", System.getProperty("java.home"));
	for (int i = 0; i < args.length; i++) {
	    int eq = args[i].indexOf('=');
	    if (args[i].equals("-uninstall")) {
		uninstall = true;
	    } else if (args[i].equals("-vars")) {
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(args[++i]);
		try {
		    p.load(in);
		} finally {
		    in.close();
		}
		vars.putAll(p);
	    } else if (eq > 0) {
		vars.put(args[i].substring(0, eq), args[i].substring(eq + 1));
	    } else {
		actions.addElement(args[i]);
	    }
	}

	InstallerProxy ip = new InstallerProxy(vars);
	UninstallerProxy up = new UninstallerProxy(vars);
	for (Enumeration e = actions.elements(); e.hasMoreElements(); ) {
	    String name = (String) e.nextElement();
	    CustomCodeAction action = (CustomCodeAction) Class.forName(name).newInstance();
	    try {
		if (uninstall) {
		    System.err.println("uninstall " + name + ": " + action.getUninstallStatusMessage());
		    action.uninstall(up);
		} else {
		    System.err.println("install " + name + ": " + action.getInstallStatusMessage());
		    action.install(ip);
		}
	    } catch (FatalInstallException ex) {
		System.err.println(name + " failed: " + ex.getMessage());
		return false;
	    } catch (InstallException ex) {
		System.err.println(name + " failed: " + ex.getMessage());
	    }
	}
	return true;
    }
}
