package com.sun.jini.fiddler;

import java.rmi.RemoteException;

/**
 * The settings of the lookup discovery service: the longest lease it
 * grants, its debug setting, and those of its log (how many updates it
 * takes before a snapshot, and how heavily a snapshot weighs against
 * the updates).
 */
public interface FiddlerAdmin {

    long getLeaseDurationBound() throws RemoteException;

    void setLeaseDurationBound(long newBound) throws RemoteException;

    String getDebugProperty() throws RemoteException;

    /**
     * Sets the debug setting.
     * @return whether the setting changed
     */
    boolean setDebugProperty(String value) throws RemoteException;

    int getLogToSnapshotThreshold() throws RemoteException;

    void setLogToSnapshotThreshold(int threshold) throws RemoteException;

    float getSnapshotWeight() throws RemoteException;

    void setSnapshotWeight(float weight) throws RemoteException;
}
