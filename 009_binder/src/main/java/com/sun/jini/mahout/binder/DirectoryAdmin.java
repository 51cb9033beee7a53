package com.sun.jini.mahout.binder;

import com.sun.jini.mahout.RegistryAdmin;

import net.jini.admin.JoinAdmin;

/**
 * The remote administration of a service advertised by the binder: how it
 * joins lookup services, and its binding in an RMI registry.
 * 
 */
public interface DirectoryAdmin extends JoinAdmin, RegistryAdmin {
}
