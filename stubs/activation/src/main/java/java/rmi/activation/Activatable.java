/*
 * Stands in for the JDK's java.rmi.activation (removed in JDK 17) and its activation daemon: a
 * plain activation system inside this VM. It is put in place with --patch-module java.rmi=...
 * and --add-exports java.rmi/java.rmi.activation=ALL-UNNAMED.
 */
package java.rmi.activation;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RMIClassLoader;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

/**
 * Registers and exports activatable objects. Registering activates the object at once, in this
 * VM: its class is loaded from the descriptor's location and made through its activation
 * constructor (ActivationID, MarshalledObject), which exports it.
 */
public abstract class Activatable {

    /** The active objects by activation ID; keeps them from being collected. */
    private static final Hashtable active = new Hashtable();

    Activatable() {
    }

    /**
     * Registers the descriptor and activates its object.
     *
     * @return the stub of the object
     * @throws ActivationException if the object cannot be made; the cause tells why
     */
    public static Remote register(ActivationDesc desc) throws ActivationException,
            RemoteException {
        ActivationID id = new ActivationID();
        ActivationGroup.setCurrentGroupID(desc.getGroupID());
        Remote obj;
        try {
            Class cl = RMIClassLoader.loadClass(desc.getLocation(), desc.getClassName());
            Constructor c = cl.getDeclaredConstructor(
                    new Class[] { ActivationID.class, MarshalledObject.class });
            c.setAccessible(true);
            obj = (Remote) c.newInstance(new Object[] { id, desc.getData() });
        } catch (InvocationTargetException e) {
            throw new ActivationException("activation of " + desc.getClassName() + " failed",
                    e.getTargetException());
        } catch (Exception e) {
            throw new ActivationException("cannot activate " + desc.getClassName(), e);
        }
        active.put(id, obj);
        return RemoteObject.toStub(obj);
    }

    /**
     * Exports an activatable object on the given port (0 for any).
     *
     * @return the stub of the object
     */
    public static Remote exportObject(Remote obj, ActivationID id, int port)
            throws RemoteException {
        return UnicastRemoteObject.exportObject(obj, port);
    }
}
