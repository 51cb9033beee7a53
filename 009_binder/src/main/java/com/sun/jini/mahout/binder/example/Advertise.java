package com.sun.jini.mahout.binder.example;

import com.sun.jini.mahout.binder.RefHolder;
import com.sun.jini.mahout.binder.RemoteJoinAdminImpl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;

/**
 * Advertises a service through the binder: binds it under a name in an RMI
 * registry on 127.0.0.1 and registers it with the lookup service at a
 * locator, until Enter is pressed.
 * <p>
 * Usage: Advertise [name [registryPort [locator]]], by default
 * <code>example 1095 jini://127.0.0.1:4160</code>.
 * 
 */
public class Advertise {

	/** The attribute the service is advertised with */
	public static class Name implements Entry {
		public String name;

		public Name() {
		}

		public Name(String name) {
			this.name = name;
		}
	}

	/** Advertises as above; on a failure, prints it and ends with status 1. */
	public static void main(String[] args) {
		try {
			advertise(args);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	private static void advertise(String[] args) throws Exception {
		String name = args.length > 0 ? args[0] : "example";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 1095;
		LookupLocator locator = new LookupLocator(args.length > 2 ? args[2]
				: "jini://127.0.0.1:4160");
		if (System.getProperty("java.rmi.server.hostname") == null)
			System.setProperty("java.rmi.server.hostname", "127.0.0.1");

		// the registry the service is bound in
		Registry registry = LocateRegistry.createRegistry(port, null,
				new RMIServerSocketFactory() {
					public ServerSocket createServerSocket(int p)
							throws IOException {
						return new ServerSocket(p, 50, InetAddress
								.getLoopbackAddress());
					}
				});

		// the service itself is just a string here
		RemoteJoinAdminImpl admin = new RemoteJoinAdminImpl("the service "
				+ name, new Entry[] { new Name(name) });
		admin.enableRegistryBinding(name, port);
		admin.addLookupLocators(new LookupLocator[] { locator });
		System.out.println("bound as " + name + " in the registry at port "
				+ port + ": " + ((RefHolder) registry.lookup(name)).proxy());

		ServiceRegistrar lookup = locator.getRegistrar();
		ServiceTemplate tmpl = new ServiceTemplate(null, null,
				new Entry[] { new Name(name) });
		while (lookup.lookup(tmpl, 1).totalMatches == 0)
			Thread.sleep(100);
		System.out.println("advertised at " + locator + ": "
				+ lookup.lookup(tmpl, 1).items[0].service);

		System.out.println("press Enter to withdraw");
		System.in.read();
		admin.destroy();
		System.out.println("withdrawn");
		System.exit(0);
	}
}
