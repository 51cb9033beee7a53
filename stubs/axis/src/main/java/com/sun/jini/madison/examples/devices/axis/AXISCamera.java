/*
 * Stand-in for an AXIS network camera and the surrogate that offers it
 * on the network as an AXISService: it registers the service with a
 * lookup service, renders a JPEG picture for each name it is asked for,
 * and withdraws the service when its admin is told to destroy it.
 */
package com.sun.jini.madison.examples.devices.axis;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import javax.imageio.ImageIO;

import com.sun.jini.madison.examples.devices.AXISService;
import com.sun.jini.madison.examples.devices.DeviceServiceAdmin;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lease.Lease;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.lease.LeaseRenewalManager;

/**
 * A camera, which is its own admin. Start it with main, whose settings
 * are the system properties
 * <ul>
 * <li><code>axis.locator</code>: the lookup service to register with
 *     (jini://127.0.0.1:4160)
 * <li><code>axis.name</code>: the camera's name, shown on its pictures
 *     (axis)
 * </ul>
 * The program ends when the camera is destroyed.
 */
public class AXISCamera implements AXISService, DeviceServiceAdmin {

	private final String name;
	private final LeaseRenewalManager leases = new LeaseRenewalManager();
	private AXISService proxy;
	private Lease lease;

	public AXISCamera(String name) {
		this.name = name;
	}

	/**
	 * Exports the camera and registers it with the lookup service, under
	 * a lease that is renewed until the camera is destroyed.
	 */
	public void register(ServiceRegistrar registrar) throws RemoteException {
		proxy = (AXISService) UnicastRemoteObject.exportObject(this, 0);
		lease = registrar.register(new ServiceItem(null, proxy, null),
					   Lease.FOREVER).getLease();
		leases.renewUntil(lease, Lease.FOREVER, null);
	}

	public Object getAdmin() {
		return proxy;
	}

	/** Renders a picture showing the camera's and the picture's names. */
	public byte[] exec(String picture) throws RemoteException {
		BufferedImage image =
			new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(picture.hashCode() & 0x7f7f7f));
		g.fillRect(0, 0, 320, 240);
		g.setColor(Color.white);
		g.drawString(name, 20, 40);
		g.drawString(picture, 20, 70);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpeg", out);
		} catch (IOException e) {
			throw new RemoteException("cannot encode " + picture, e);
		}
		return out.toByteArray();
	}

	/**
	 * Withdraws the service from the lookup service and unexports the
	 * camera once this call has returned.
	 */
	public void destroy() throws RemoteException {
		try {
			leases.cancel(lease);
		} catch (UnknownLeaseException e) {
			// expired already: withdrawn
		}
		Thread t = new Thread("AXISCamera unexport") {
			public void run() {
				try {
					Thread.sleep(500);
					UnicastRemoteObject.unexportObject(AXISCamera.this, true);
				} catch (InterruptedException e) {
				} catch (NoSuchObjectException e) {
				}
			}
		};
		t.start();
	}

	public static void main(String[] args) throws Exception {
		if (System.getProperty("java.rmi.server.hostname") == null)
			System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		LookupLocator locator = new LookupLocator(
			System.getProperty("axis.locator", "jini://127.0.0.1:4160"));
		AXISCamera camera =
			new AXISCamera(System.getProperty("axis.name", "axis"));
		camera.register(locator.getRegistrar());
		System.out.println("camera " + camera.name + " registered with "
				   + locator);
	}
}
