package net.jini.lookup;

import net.jini.core.lookup.ServiceItem;

/**
 * Chooses among the services that match a template.
 */
public interface ServiceItemFilter {

	boolean check(ServiceItem item);
}
