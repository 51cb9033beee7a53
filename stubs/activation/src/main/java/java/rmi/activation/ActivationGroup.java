/*
 * Stands in for the JDK's java.rmi.activation (removed in JDK 17) and its activation daemon: a
 * plain activation system inside this VM. It is put in place with --patch-module java.rmi=...
 * and --add-exports java.rmi/java.rmi.activation=ALL-UNNAMED.
 */
package java.rmi.activation;

/**
 * The activation group of this VM: the group of the objects activated here.
 */
public abstract class ActivationGroup {

    /** The group active in this VM, null until an object is activated. */
    private static ActivationGroupID current;

    ActivationGroup() {
    }

    /**
     * @return the identifier of the group active in this VM, or null when none is
     */
    public static synchronized ActivationGroupID currentGroupID() {
        return current;
    }

    static synchronized void setCurrentGroupID(ActivationGroupID id) {
        current = id;
    }
}
