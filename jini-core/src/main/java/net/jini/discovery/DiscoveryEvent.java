/*
 * Carries to discovery listeners the lookup services that were discovered or discarded, held as
 * the array given when the event is made.
 */
package net.jini.discovery;

import java.util.EventObject;

import net.jini.core.lookup.ServiceRegistrar;

/**
 * The lookup services that were discovered or discarded.
 */
public class DiscoveryEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private ServiceRegistrar[] regs;

	public DiscoveryEvent(Object source, ServiceRegistrar[] regs) {
		super(source);
		this.regs = regs;
	}

	public ServiceRegistrar[] getRegistrars() {
		// Returns the stored array itself, so all listeners handed this one event share it.
		return regs;
	}
}
