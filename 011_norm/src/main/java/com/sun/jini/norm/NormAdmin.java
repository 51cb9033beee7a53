package com.sun.jini.norm;

import java.rmi.RemoteException;

/**
 * The settings of the lease renewal service's log: how many updates
 * it takes before a snapshot, and how heavily a snapshot weighs against
 * the updates.
 */
public interface NormAdmin {

    int getLogToSnapshotThreshold() throws RemoteException;

    void setLogToSnapshotThreshold(int threshold) throws RemoteException;

    float getSnapshotWeight() throws RemoteException;

    void setSnapshotWeight(float weight) throws RemoteException;
}
