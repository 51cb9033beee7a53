/*
 * Stands in for the JDK's java.rmi.activation (removed in JDK 17) and its activation daemon: a
 * plain activation system inside this VM. It is put in place with --patch-module java.rmi=...
 * and --add-exports java.rmi/java.rmi.activation=ALL-UNNAMED.
 */
package java.rmi.activation;

import java.io.Serializable;
import java.rmi.server.UID;

/**
 * Names one registered activatable object; made by Activatable.register.
 */
public class ActivationID implements Serializable {

    private static final long serialVersionUID = 1L;

    private final UID uid = new UID();

    ActivationID() {
    }

    public boolean equals(Object o) {
        return o instanceof ActivationID && uid.equals(((ActivationID) o).uid);
    }

    public int hashCode() {
        return uid.hashCode();
    }

    public String toString() {
        return "ActivationID[" + uid + "]";
    }
}
