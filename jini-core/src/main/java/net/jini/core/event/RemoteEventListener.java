package net.jini.core.event;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.EventListener;

/**
 * A listener that receives remote events.
 */
public interface RemoteEventListener extends Remote, EventListener {

	/**
	 * Delivers an event. Throws UnknownEventException when the
	 * listener does not want events of this kind any more.
	 */
	void notify(RemoteEvent theEvent)
		throws UnknownEventException, RemoteException;
}
