package net.jini.lookup.example;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistration;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lookup.ClientLookupManager;

/**
 * Finds a service through the lookup service at the locator given on the
 * command line (default jini://127.0.0.1:4160). So that there is one to
 * find, it first registers a String service there for a minute, as a
 * service would advertise itself; then a ClientLookupManager discovers the
 * lookup service and looks up a String service, which is printed.
 */
public class LookupExample {

	public static void main(String[] args) throws Exception {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		LookupLocator locator = new LookupLocator(
			args.length > 0 ? args[0] : "jini://127.0.0.1:4160");

		ServiceRegistration reg = locator.getRegistrar().register(
			new ServiceItem(null, "hello from LookupExample", null), 60 * 1000);
		System.out.println("registered service " + reg.getServiceID());

		LookupDiscoveryManager ldm = new LookupDiscoveryManager(
			DiscoveryGroupManagement.NO_GROUPS,
			new LookupLocator[] { locator }, null);
		ClientLookupManager clm = new ClientLookupManager(ldm, null);
		ServiceTemplate tmpl = new ServiceTemplate(null,
			new Class[] { String.class }, null);
		ServiceItem item = clm.lookup(tmpl, null, 10 * 1000);
		if (item == null) {
			System.out.println("no service found at " + locator);
		} else {
			System.out.println("found service " + item.serviceID + ": "
					   + item.service);
		}
		reg.getLease().cancel();
		clm.terminate();
		ldm.terminate();
		System.exit(0);
	}
}
