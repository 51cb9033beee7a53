package net.jini.discovery;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.MarshalledObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceRegistrar;

/**
 * Discovers lookup services two ways: those at its locators, by unicast
 * discovery, retried until found; and those that are members of its
 * groups, by multicast discovery. Listeners are told on one thread of
 * the lookup services discovered and discarded.
 * <p>
 * Multicast discovery: a request is a datagram sent to 224.0.1.85 port
 * 4160 a few times: the protocol version (an int), the port on which
 * this manager takes the answers (an int), the number of groups (an
 * int, 0 for all groups) and the groups (UTF strings). A lookup service
 * that is a member of one of the groups connects to that port and
 * writes its registrar as unicast discovery does.
 */
public class LookupDiscoveryManager implements DiscoveryManagement,
	DiscoveryGroupManagement {

	/** The multicast group discovery requests are sent to. */
	public static final String REQUEST_GROUP = "224.0.1.85";

	/** How many requests one round of multicast discovery sends. */
	private static final int REQUESTS = 7;
	/** The time between two requests, in ms. */
	private static final long REQUEST_INTERVAL = 2000;
	/** The first and the longest wait before trying a locator again. */
	private static final long RETRY = 1000;
	private static final long MAX_RETRY = 15000;

	/** The groups looked for; null for all. */
	private String[] groups;
	/** The locators looked for. */
	private final Vector locators = new Vector();
	/** Each discovered registrar, to its Found. */
	private final Hashtable found = new Hashtable();
	private final Vector listeners = new Vector();
	/** Events waiting for the notifier thread. */
	private final Vector events = new Vector();
	/** Takes the answers to multicast requests; null until groups are looked for. */
	private ServerSocket responses;
	/** Counts the rounds of multicast requests; a round stops when a new one starts. */
	private int round;
	private boolean terminated;

	/** How a registrar was found: its locator (null when by group) and its groups. */
	private static class Found {
		LookupLocator locator;
		String[] groups;

		Found(LookupLocator locator, String[] groups) {
			this.locator = locator;
			this.groups = groups;
		}
	}

	/** An event for the notifier thread. */
	private static class Pending {
		final DiscoveryListener[] to;
		final boolean discovered;
		final ServiceRegistrar[] regs;

		Pending(DiscoveryListener[] to, boolean discovered,
			ServiceRegistrar[] regs) {
			this.to = to;
			this.discovered = discovered;
			this.regs = regs;
		}
	}

	/**
	 * Starts discovery of the given groups (ALL_GROUPS, null, for all;
	 * NO_GROUPS for none) and locators (null for none).
	 */
	public LookupDiscoveryManager(String[] groups, LookupLocator[] locators,
				      DiscoveryListener listener)
		throws IOException {
		this.groups = copy(groups);
		if (listener != null)
			listeners.addElement(listener);
		Thread t = new Thread("LookupDiscoveryManager notifier") {
			public void run() {
				notifyLoop();
			}
		};
		t.setDaemon(true);
		t.start();
		if (locators != null)
			addLocators(locators);
		if (groups == null || groups.length > 0)
			startGroupDiscovery();
	}

	private static String[] copy(String[] a) {
		return a == null ? null : (String[]) a.clone();
	}

	public synchronized void addDiscoveryListener(DiscoveryListener l) {
		checkTerminated();
		if (listeners.contains(l))
			return;
		listeners.addElement(l);
		if (!found.isEmpty())
			post(new DiscoveryListener[] { l }, true, getRegistrars());
	}

	public synchronized ServiceRegistrar[] getRegistrars() {
		ServiceRegistrar[] regs = new ServiceRegistrar[found.size()];
		int i = 0;
		for (Enumeration e = found.keys(); e.hasMoreElements();)
			regs[i++] = (ServiceRegistrar) e.nextElement();
		return regs;
	}

	/**
	 * Drops the registrar and tells the listeners. It is looked for
	 * again: at its locator after a while, by its groups at once.
	 */
	public synchronized void discard(ServiceRegistrar reg) {
		Found f = (Found) found.remove(reg);
		if (f == null || terminated)
			return;
		post(null, false, new ServiceRegistrar[] { reg });
		if (f.locator != null && locators.contains(f.locator))
			startUnicast(f.locator, RETRY);
		else if (responses != null)
			startRequests();
	}

	public synchronized void terminate() {
		if (terminated)
			return;
		terminated = true;
		round++;
		found.clear();
		listeners.removeAllElements();
		if (responses != null) {
			try {
				responses.close();
			} catch (IOException e) {
			}
		}
		notifyAll();
	}

	private void checkTerminated() {
		if (terminated)
			throw new IllegalStateException("discovery manager terminated");
	}

	/* Groups */

	public synchronized String[] getGroups() {
		return copy(groups);
	}

	/** Adds groups to look for; nothing changes when all are looked for. */
	public synchronized void addGroups(String[] newGroups) throws IOException {
		checkTerminated();
		if (groups == null)
			return;
		Vector v = new Vector();
		for (int i = 0; i < groups.length; i++)
			v.addElement(groups[i]);
		for (int i = 0; i < newGroups.length; i++)
			if (!v.contains(newGroups[i]))
				v.addElement(newGroups[i]);
		groups = new String[v.size()];
		v.copyInto(groups);
		if (groups.length > 0)
			startGroupDiscovery();
	}

	public synchronized void setGroups(String[] newGroups) throws IOException {
		checkTerminated();
		groups = copy(newGroups);
		dropUnwanted();
		if (groups == null || groups.length > 0)
			startGroupDiscovery();
	}

	/** Stops looking for groups; nothing changes when all are looked for. */
	public synchronized void removeGroups(String[] oldGroups) {
		checkTerminated();
		if (groups == null)
			return;
		Vector v = new Vector();
		for (int i = 0; i < groups.length; i++)
			v.addElement(groups[i]);
		for (int i = 0; i < oldGroups.length; i++)
			v.removeElement(oldGroups[i]);
		groups = new String[v.size()];
		v.copyInto(groups);
		dropUnwanted();
	}

	/** Whether a lookup service in the given groups is looked for. */
	private boolean wanted(String[] regGroups) {
		if (groups == null)
			return true;
		for (int i = 0; i < groups.length; i++)
			for (int j = 0; j < regGroups.length; j++)
				if (groups[i].equals(regGroups[j]))
					return true;
		return false;
	}

	/** Discards the registrars neither a locator nor a group is looking for. */
	private void dropUnwanted() {
		Vector gone = new Vector();
		for (Enumeration e = found.keys(); e.hasMoreElements();) {
			ServiceRegistrar reg = (ServiceRegistrar) e.nextElement();
			Found f = (Found) found.get(reg);
			if (f.locator == null && !wanted(f.groups))
				gone.addElement(reg);
		}
		if (gone.isEmpty())
			return;
		ServiceRegistrar[] regs = new ServiceRegistrar[gone.size()];
		gone.copyInto(regs);
		for (int i = 0; i < regs.length; i++)
			found.remove(regs[i]);
		post(null, false, regs);
	}

	/* Locators */

	public synchronized LookupLocator[] getLocators() {
		LookupLocator[] a = new LookupLocator[locators.size()];
		locators.copyInto(a);
		return a;
	}

	public synchronized void addLocators(LookupLocator[] locs) {
		checkTerminated();
		for (int i = 0; i < locs.length; i++) {
			if (!locators.contains(locs[i])) {
				locators.addElement(locs[i]);
				startUnicast(locs[i], 0);
			}
		}
	}

	public synchronized void setLocators(LookupLocator[] locs) {
		checkTerminated();
		Vector old = (Vector) locators.clone();
		for (int i = 0; i < locs.length; i++)
			old.removeElement(locs[i]);
		LookupLocator[] a = new LookupLocator[old.size()];
		old.copyInto(a);
		removeLocators(a);
		addLocators(locs);
	}

	public synchronized void removeLocators(LookupLocator[] locs) {
		checkTerminated();
		for (int i = 0; i < locs.length; i++) {
			locators.removeElement(locs[i]);
			for (Enumeration e = found.elements(); e.hasMoreElements();) {
				Found f = (Found) e.nextElement();
				if (locs[i].equals(f.locator))
					f.locator = null;
			}
		}
		dropUnwanted();
	}

	/** Whether a discovered registrar came from the locator. */
	private boolean foundAt(LookupLocator loc) {
		for (Enumeration e = found.elements(); e.hasMoreElements();)
			if (loc.equals(((Found) e.nextElement()).locator))
				return true;
		return false;
	}

	/**
	 * Tries the locator after the delay, and again, waiting longer each
	 * time, until it answers or is no longer looked for.
	 */
	private void startUnicast(final LookupLocator loc, final long delay) {
		Thread t = new Thread("unicast discovery " + loc) {
			public void run() {
				long wait = delay;
				while (true) {
					try {
						if (wait > 0)
							Thread.sleep(wait);
					} catch (InterruptedException e) {
						return;
					}
					synchronized (LookupDiscoveryManager.this) {
						if (terminated || !locators.contains(loc)
						    || foundAt(loc))
							return;
					}
					try {
						ServiceRegistrar reg = loc.getRegistrar();
						addFound(reg, loc, reg.getGroups());
						return;
					} catch (Exception e) {
						wait = Math.min(Math.max(wait * 2, RETRY),
								MAX_RETRY);
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** Records a registrar and tells the listeners, unless it is known. */
	private synchronized void addFound(ServiceRegistrar reg,
					   LookupLocator loc, String[] regGroups) {
		if (terminated)
			return;
		Found f = (Found) found.get(reg);
		if (f != null) {
			f.groups = regGroups;
			if (loc != null)
				f.locator = loc;
			return;
		}
		found.put(reg, new Found(loc, regGroups));
		post(null, true, new ServiceRegistrar[] { reg });
	}

	/* Multicast discovery */

	/** Opens the socket for the answers if need be, and sends requests. */
	private void startGroupDiscovery() throws IOException {
		if (responses == null) {
			responses = new ServerSocket(0);
			Thread t = new Thread("multicast discovery responses") {
				public void run() {
					takeResponses();
				}
			};
			t.setDaemon(true);
			t.start();
		}
		startRequests();
	}

	private void takeResponses() {
		while (true) {
			Socket s;
			try {
				s = responses.accept();
			} catch (IOException e) {
				return; // closed by terminate
			}
			try {
				s.setSoTimeout(60 * 1000);
				ObjectInputStream in =
					new ObjectInputStream(s.getInputStream());
				ServiceRegistrar reg = (ServiceRegistrar)
					((MarshalledObject) in.readObject()).get();
				String[] regGroups = reg.getGroups();
				boolean want;
				synchronized (this) {
					want = (groups == null || groups.length > 0)
						&& wanted(regGroups);
				}
				if (want)
					addFound(reg, null, regGroups);
			} catch (Exception e) {
				// a bad or broken answer: ignored
			} finally {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Starts a round of requests, ending the one before. */
	private synchronized void startRequests() {
		final int myRound = ++round;
		final int port = responses.getLocalPort();
		Thread t = new Thread("multicast discovery requests") {
			public void run() {
				MulticastSocket s = null;
				try {
					s = new MulticastSocket();
					InetAddress group = InetAddress.getByName(REQUEST_GROUP);
					for (int i = 0; i < REQUESTS; i++) {
						byte[] req;
						synchronized (LookupDiscoveryManager.this) {
							if (round != myRound || terminated
							    || groups != null && groups.length == 0)
								return;
							req = request(port, groups);
						}
						s.send(new DatagramPacket(req, req.length, group,
									  LookupLocator.DISCOVERY_PORT));
						Thread.sleep(REQUEST_INTERVAL);
					}
				} catch (Exception e) {
					// no multicast here: only the locators are tried
				} finally {
					if (s != null)
						s.close();
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private static byte[] request(int port, String[] groups)
		throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(LookupLocator.PROTOCOL_VERSION);
		out.writeInt(port);
		if (groups == null) {
			out.writeInt(0);
		} else {
			out.writeInt(groups.length);
			for (int i = 0; i < groups.length; i++)
				out.writeUTF(groups[i]);
		}
		out.flush();
		return bytes.toByteArray();
	}

	/* Notifying the listeners */

	/** Queues an event, for the given listeners or (null) for all. */
	private void post(DiscoveryListener[] to, boolean discovered,
			  ServiceRegistrar[] regs) {
		if (to == null) {
			to = new DiscoveryListener[listeners.size()];
			listeners.copyInto(to);
		}
		events.addElement(new Pending(to, discovered, regs));
		notifyAll();
	}

	private void notifyLoop() {
		while (true) {
			Pending p;
			synchronized (this) {
				while (events.isEmpty() && !terminated) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (terminated)
					return;
				p = (Pending) events.elementAt(0);
				events.removeElementAt(0);
			}
			DiscoveryEvent e = new DiscoveryEvent(this, p.regs);
			for (int i = 0; i < p.to.length; i++) {
				try {
					if (p.discovered)
						p.to[i].discovered(e);
					else
						p.to[i].discarded(e);
				} catch (RuntimeException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
