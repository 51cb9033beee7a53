package net.jini.discovery;

import java.util.EventListener;

/**
 * Told when lookup services are discovered or discarded.
 */
public interface DiscoveryListener extends EventListener {

	void discovered(DiscoveryEvent e);

	void discarded(DiscoveryEvent e);
}
