/*
 * Stands in for the JDK's java.rmi.activation (removed in JDK 17) and its activation daemon: a
 * plain activation system inside this VM. It is put in place with --patch-module java.rmi=...
 * and --add-exports java.rmi/java.rmi.activation=ALL-UNNAMED.
 */
package java.rmi.activation;

import java.io.Serializable;
import java.rmi.server.UID;

/**
 * Names an activation group: the objects activated in it share this VM.
 */
public class ActivationGroupID implements Serializable {

    private static final long serialVersionUID = 1L;

    private final UID uid = new UID();

    /**
     * Makes the identifier of a new group.
     */
    public ActivationGroupID() {
    }

    public boolean equals(Object o) {
        return o instanceof ActivationGroupID && uid.equals(((ActivationGroupID) o).uid);
    }

    public int hashCode() {
        return uid.hashCode();
    }

    public String toString() {
        return "ActivationGroupID[" + uid + "]";
    }
}
