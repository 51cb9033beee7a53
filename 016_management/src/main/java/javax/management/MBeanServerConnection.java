/*
 * Declares an RMI remote interface whose one method throws IOException, which covers
 * RemoteException.
 */
package javax.management;

import java.io.IOException;
import java.rmi.Remote;

public interface MBeanServerConnection extends Remote {
	public void foo() throws IOException;
}
