package com.sun.jini.mercury.example;

import com.sun.jini.mercury.MailboxBackEnd;

import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.event.MailboxRegistration;

/**
 * Looks the mailbox up as "mercury" in the RMI registry on 127.0.0.1
 * (port from the property <code>mercury.port</code>, default 1099),
 * registers, sends two events to the mailbox, then enables delivery to
 * a listener that prints them, and cancels the registration.
 */
public class MailboxClient implements RemoteEventListener {

    public synchronized void notify(RemoteEvent ev) {
	System.out.println("delivered: event " + ev.getID() + " #"
			   + ev.getSequenceNumber() + " from " + ev.getSource());
    }

    public static void main(String[] args) throws Exception {
	System.setProperty("java.rmi.server.hostname", "127.0.0.1");
	int port = Integer.getInteger("mercury.port", 1099).intValue();
	MailboxBackEnd mailbox = (MailboxBackEnd)
	    LocateRegistry.getRegistry("127.0.0.1", port).lookup("mercury");
	System.out.println("mailbox " + mailbox.getProxyID());

	MailboxRegistration reg = mailbox.register(60 * 1000);
	System.out.println("registration " + reg.getID() + ", lease ends "
			   + new java.util.Date(reg.getExpiration()));
	for (long seq = 1; seq <= 2; seq++)
	    mailbox.notify(reg.getID(), new RemoteEvent("example", 7, seq, null));
	System.out.println("sent 2 events; enabling delivery");

	MailboxClient listener = new MailboxClient();
	RemoteEventListener target = (RemoteEventListener)
	    UnicastRemoteObject.exportObject(listener, 0);
	try {
	mailbox.enableDelivery(reg.getID(), target);
	mailbox.cancel(reg.getID());
	System.out.println("registration cancelled");
	} finally {
	    UnicastRemoteObject.unexportObject(listener, true);
	}
    }
}
