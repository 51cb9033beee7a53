/*
 * Stand-in for a lookup service: the server that ServiceRegistrar,
 * LookupLocator.getRegistrar() and LookupDiscoveryManager reach. It keeps
 * services under leases, answers lookups, sends ServiceEvents to the
 * listeners registered by notify, answers unicast discovery on its port,
 * and, when asked to, multicast discovery requests for its groups.
 */
package com.sun.jini.lookup.service;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.MarshalledObject;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.LookupDiscoveryManager;

/**
 * A lookup service on 127.0.0.1. Start it in a program with
 * <code>new LookupService(port, groups, multicast)</code> (port 0: any
 * free port), or from the command line with main, whose settings are
 * the system properties
 * <ul>
 * <li><code>lookup.port</code>: the unicast discovery port (4160)
 * <li><code>lookup.registryPort</code>: the port of the RMI registry in
 *     which the registrar is bound as "LookupService" (1099)
 * <li><code>lookup.groups</code>: its groups, comma separated ("", the
 *     public group)
 * <li><code>lookup.multicast</code>: true to answer multicast discovery
 *     requests (false; use it only inside a private network namespace)
 * </ul>
 */
public class LookupService {

	private static final String HOST = "127.0.0.1";

	private final RegistrarImpl impl;
	private final ServiceRegistrar proxy;
	private final ServerSocket unicast;
	private MulticastSocket multicast;
	private final String[] groups;

	/**
	 * Starts a lookup service: exports its registrar and answers unicast
	 * discovery on the port, and multicast discovery if told to.
	 */
	public LookupService(int port, String[] groups, boolean multicast)
		throws IOException {
		this.groups = (String[]) groups.clone();
		unicast = new ServerSocket(port, 50, InetAddress.getByName(HOST));
		impl = new RegistrarImpl(this.groups,
			new LookupLocator(HOST, unicast.getLocalPort()));
		proxy = (ServiceRegistrar) UnicastRemoteObject.exportObject(impl, 0);
		impl.start(proxy);
		Thread t = new Thread("lookup unicast discovery") {
			public void run() {
				answerUnicast();
			}
		};
		t.setDaemon(true);
		t.start();
		if (multicast) {
			this.multicast = new MulticastSocket(LookupLocator.DISCOVERY_PORT);
			this.multicast.joinGroup(
				new InetSocketAddress(LookupDiscoveryManager.REQUEST_GROUP, 0),
				NetworkInterface.getByInetAddress(InetAddress.getByName(HOST)));
			t = new Thread("lookup multicast discovery") {
				public void run() {
					answerMulticast();
				}
			};
			t.setDaemon(true);
			t.start();
		}
	}

	public ServiceRegistrar getRegistrar() {
		return proxy;
	}

	public LookupLocator getLocator() {
		return impl.getLocator();
	}

	/** Stops answering and unexports the registrar. */
	public void stop() {
		impl.stop();
		try {
			unicast.close();
		} catch (IOException e) {
		}
		if (multicast != null)
			multicast.close();
		try {
			UnicastRemoteObject.unexportObject(impl, true);
		} catch (IOException e) {
		}
	}

	private void answerUnicast() {
		while (true) {
			Socket s;
			try {
				s = unicast.accept();
			} catch (IOException e) {
				return; // stopped
			}
			try {
				s.setSoTimeout(10 * 1000);
				int version = new DataInputStream(s.getInputStream()).readInt();
				if (version == LookupLocator.PROTOCOL_VERSION)
					sendRegistrar(s);
			} catch (IOException e) {
			} finally {
				close(s);
			}
		}
	}

	private void sendRegistrar(Socket s) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
		out.writeObject(new MarshalledObject(proxy));
		out.flush();
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	/** Connects back to each requester that asks for one of our groups. */
	private void answerMulticast() {
		byte[] buf = new byte[1024];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				multicast.receive(p);
			} catch (IOException e) {
				return; // stopped
			}
			Socket s = null;
			try {
				DataInputStream in = new DataInputStream(
					new ByteArrayInputStream(p.getData(), 0, p.getLength()));
				if (in.readInt() != LookupLocator.PROTOCOL_VERSION)
					continue;
				int port = in.readInt();
				int n = in.readInt();
				boolean member = n == 0;
				for (int i = 0; i < n; i++) {
					String g = in.readUTF();
					for (int j = 0; j < groups.length; j++)
						member |= groups[j].equals(g);
				}
				if (!member)
					continue;
				s = new Socket();
				s.connect(new InetSocketAddress(p.getAddress(), port), 10 * 1000);
				sendRegistrar(s);
			} catch (IOException e) {
			} finally {
				if (s != null)
					close(s);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		if (System.getProperty("java.rmi.server.hostname") == null)
			System.setProperty("java.rmi.server.hostname", HOST);
		int port = Integer.getInteger("lookup.port",
					      LookupLocator.DISCOVERY_PORT).intValue();
		int registryPort = Integer.getInteger("lookup.registryPort", 1099)
			.intValue();
		String[] groups = System.getProperty("lookup.groups", "").split(",", -1);
		LookupService ls = new LookupService(port, groups,
			Boolean.getBoolean("lookup.multicast"));
		LocateRegistry.createRegistry(registryPort, null,
			new RMIServerSocketFactory() {
				public ServerSocket createServerSocket(int p)
					throws IOException {
					return new ServerSocket(p, 50, InetAddress.getByName(HOST));
				}
			}).rebind("LookupService", ls.getRegistrar());
		System.out.println("lookup service " + ls.getLocator()
				   + ", registry port " + registryPort);
	}
}
