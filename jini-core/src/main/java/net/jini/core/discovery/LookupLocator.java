package net.jini.core.discovery;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.Socket;
import java.rmi.MarshalledObject;

import net.jini.core.lookup.ServiceRegistrar;

/**
 * The address of one lookup service, written as a URL
 * <code>jini://host[:port][/]</code>, with which it is found by unicast
 * discovery.
 * <p>
 * Unicast discovery: connect to host:port, send the protocol version
 * (an int, 1); the lookup service answers with its registrar in a
 * MarshalledObject, written with an ObjectOutputStream.
 */
public class LookupLocator implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The port lookup services listen on unless told otherwise. */
	public static final int DISCOVERY_PORT = 4160;

	/** The version of the discovery protocol. */
	public static final int PROTOCOL_VERSION = 1;

	/** How long a unicast discovery waits for the answer, in ms. */
	private static final int TIMEOUT = 60 * 1000;

	protected String host;
	protected int port;

	/**
	 * Makes a locator from a URL <code>jini://host[:port][/]</code>.
	 */
	public LookupLocator(String url) throws MalformedURLException {
		if (url == null)
			throw new NullPointerException("url is null");
		if (!url.regionMatches(true, 0, "jini://", 0, 7))
			throw new MalformedURLException("not a jini: URL: " + url);
		String rest = url.substring(7);
		if (rest.endsWith("/"))
			rest = rest.substring(0, rest.length() - 1);
		int colon = rest.lastIndexOf(':');
		port = DISCOVERY_PORT;
		if (colon >= 0) {
			try {
				port = Integer.parseInt(rest.substring(colon + 1));
			} catch (NumberFormatException e) {
				throw new MalformedURLException("bad port: " + url);
			}
			if (port <= 0 || port > 0xFFFF)
				throw new MalformedURLException("bad port: " + url);
			rest = rest.substring(0, colon);
		}
		if (rest.length() == 0 || rest.indexOf('/') >= 0)
			throw new MalformedURLException("bad host: " + url);
		host = rest;
	}

	public LookupLocator(String host, int port) {
		if (host == null)
			throw new NullPointerException("host is null");
		if (port <= 0 || port > 0xFFFF)
			throw new IllegalArgumentException("port out of range: " + port);
		this.host = host;
		this.port = port;
	}

	/**
	 * Finds the lookup service at this address by unicast discovery.
	 */
	public ServiceRegistrar getRegistrar()
		throws IOException, ClassNotFoundException {
		Socket s = new Socket(host, port);
		try {
			s.setSoTimeout(TIMEOUT);
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			out.writeInt(PROTOCOL_VERSION);
			out.flush();
			ObjectInputStream in = new ObjectInputStream(s.getInputStream());
			MarshalledObject mo = (MarshalledObject) in.readObject();
			return (ServiceRegistrar) mo.get();
		} finally {
			s.close();
		}
	}

	public String toString() {
		return "jini://" + host + ":" + port + "/";
	}

	public int hashCode() {
		return host.toLowerCase().hashCode() ^ port;
	}

	public boolean equals(Object o) {
		if (!(o instanceof LookupLocator))
			return false;
		LookupLocator l = (LookupLocator) o;
		return port == l.port && host.equalsIgnoreCase(l.host);
	}
}
