/*
 * Shared setup for the lookup tests: a lookup service in group "test" on a port the system picks.
 * Helpers register Svc objects that carry a Name attribute, and read the id back from a looked-up
 * item.
 */
package net.jini.lookup;

import java.io.Serializable;

import com.sun.jini.lookup.service.LookupService;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistration;
import net.jini.core.lookup.ServiceTemplate;

/** A lookup service on a free port, and the services the tests register. */
class Fixture {

	/** A service: equal when its id is. */
	static class Svc implements Serializable {
		final String id;

		Svc(String id) {
			this.id = id;
		}

		public boolean equals(Object o) {
			// Equality by id alone lets two deserialized copies of one service compare equal.
			return o instanceof Svc && ((Svc) o).id.equals(id);
		}

		public int hashCode() {
			return id.hashCode();
		}
	}

	/** An attribute set. */
	public static class Name implements Entry {
		public String name;
		public Integer floor;

		public Name() {
		}

		public Name(String name, Integer floor) {
			this.name = name;
			this.floor = floor;
		}
	}

	/**
	 * Matches by type only, so every registered Svc matches whatever its id or attributes.
	 */
	static final ServiceTemplate SVC = new ServiceTemplate(null, new Class[] { Svc.class }, null);

	final LookupService ls;

	Fixture() throws Exception {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		ls = new LookupService(0, new String[] { "test" }, false);
	}

	ServiceRegistration register(String id, String name, long lease) throws Exception {
		return ls.getRegistrar().register(new ServiceItem(null, new Svc(id),
			new Entry[] { new Name(name, null) }), lease);
	}

	/**
	 * Gives null for a null item, so an empty lookup result can be compared directly.
	 */
	static String id(ServiceItem item) {
		return item == null ? null : ((Svc) item.service).id;
	}
}
