/*
 * Stands in for the JDK's java.rmi.activation (removed in JDK 17) and its activation daemon: a
 * plain activation system inside this VM. It is put in place with --patch-module java.rmi=...
 * and --add-exports java.rmi/java.rmi.activation=ALL-UNNAMED.
 */
package java.rmi.activation;

import java.io.Serializable;
import java.rmi.MarshalledObject;

/**
 * What activating an object needs: its group, its class and where the class is loaded from,
 * and the data handed to its activation constructor.
 */
public final class ActivationDesc implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ActivationGroupID groupID;

    private final String className;

    private final String location;

    private final MarshalledObject data;

    /** Whether the object is activated again when its group restarts. */
    private final boolean restart;

    public ActivationDesc(ActivationGroupID groupID, String className, String location,
            MarshalledObject data, boolean restart) {
        this.groupID = groupID;
        this.className = className;
        this.location = location;
        this.data = data;
        this.restart = restart;
    }

    public ActivationGroupID getGroupID() {
        return groupID;
    }

    public String getClassName() {
        return className;
    }

    /**
     * @return the codebase URL path of the class, or null for the local class path
     */
    public String getLocation() {
        return location;
    }

    public MarshalledObject getData() {
        return data;
    }
}
