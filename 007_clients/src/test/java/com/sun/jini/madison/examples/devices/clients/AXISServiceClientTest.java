package com.sun.jini.madison.examples.devices.clients;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.jini.lookup.service.LookupService;
import com.sun.jini.madison.examples.devices.AXISService;
import com.sun.jini.madison.examples.devices.DeviceServiceAdmin;

import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;

/**
 * Runs the client in a child JVM (it installs a security manager), under
 * the module's policy, against a lookup service and two cameras here.
 */
public class AXISServiceClientTest {

	/** A camera whose pictures hold its name and the picture's. */
	static class Camera implements AXISService, DeviceServiceAdmin {
		final String name;
		final AXISService proxy;
		final Lease lease;

		Camera(String name, ServiceRegistrar reg) throws Exception {
			this.name = name;
			proxy = (AXISService) UnicastRemoteObject.exportObject(this, 0);
			lease = reg.register(new ServiceItem(null, proxy, null), Lease.FOREVER).getLease();
		}

		public Object getAdmin() {
			return proxy;
		}

		public byte[] exec(String picture) throws RemoteException {
			if (picture.startsWith("broken"))
				throw new RemoteException("camera broken");
			return (name + " " + picture).getBytes();
		}

		public void destroy() throws RemoteException {
			try {
				lease.cancel();
			} catch (Exception e) {
				throw new RemoteException("not destroyed", e);
			}
		}
	}

	private LookupService ls;
	private Camera[] cameras;
	private File dir;
	private Process client;
	private PrintWriter in;
	private final LinkedBlockingQueue<String> out = new LinkedBlockingQueue<String>();

	@Before
	public void setUp() throws Exception {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		ls = new LookupService(0, new String[0], false);
		cameras = new Camera[] { new Camera("A", ls.getRegistrar()), new Camera("B", ls.getRegistrar()) };
		dir = Files.createTempDirectory("axis").toFile();
	}

	@After
	public void tearDown() throws Exception {
		if (client != null)
			client.destroyForcibly().waitFor();
		for (int i = 0; i < cameras.length; i++)
			UnicastRemoteObject.unexportObject(cameras[i], true);
		ls.stop();
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++)
			files[i].delete();
		dir.delete();
	}

	/** Starts the client in dir with the arguments. */
	private void start(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(
			System.getProperty("java.home") + "/bin/java",
			"-Djava.security.policy=" + new File("client.policy").getAbsolutePath(),
			"-Djava.rmi.server.hostname=127.0.0.1",
			"-cp", System.getProperty("java.class.path"),
			AXISServiceClient.class.getName()));
		cmd.addAll(Arrays.asList(args));
		client = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		in = new PrintWriter(client.getOutputStream(), true);
		final BufferedReader r = new BufferedReader(new InputStreamReader(client.getInputStream()));
		Thread t = new Thread() {
			public void run() {
				try {
					for (String line; (line = r.readLine()) != null;)
						out.add(line);
				} catch (Exception e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** Starts the client on the lookup service here and waits for both cameras. */
	private void startOnLookup(String groupsFlag, String locatorsFlag) throws Exception {
		start(groupsFlag, "none", locatorsFlag, ls.getLocator().toString());
		expect("Surrogate discovered: ");
		expect("Surrogate discovered: ");
		Thread.sleep(200); // the client prints a discovery just before it lists the camera
	}

	/** Skips output up to the line starting with text, and returns that line. */
	private String expect(String text) throws Exception {
		while (true) {
			String line = out.poll(20, TimeUnit.SECONDS);
			assertNotNull("no line starting with " + text, line);
			if (line.startsWith(text))
				return line;
		}
	}

	private String read(String file) throws Exception {
		return new String(Files.readAllBytes(new File(dir, file).toPath()));
	}

	/** Job 1: list, fetch a picture, switch cameras with next, fetch again, stop. */
	@Test
	public void listsFetchesSwitchesAndStops() throws Exception {
		startOnLookup("-g", "-l");
		in.println("list");
		expect("Surrogates:");
		expect("Proxy[");
		expect("Proxy[");
		in.println("snap");
		in.println("next");
		expect("Current surrogate: ");
		String first = read("snap");
		in.println("snap");
		in.println("stop client");
		assertTrue(client.waitFor(20, TimeUnit.SECONDS));
		assertEquals(0, client.exitValue());
		assertEquals(new HashSet<String>(Arrays.asList("A snap.jpeg", "B snap.jpeg")),
			new HashSet<String>(Arrays.asList(first, read("snap"))));
	}

	/** Job 2: "stop surrogate" destroys the current camera; the next one becomes current. */
	@Test
	public void stopSurrogateDestroysTheCurrentCamera() throws Exception {
		startOnLookup("-groups", "-locators");
		ServiceTemplate any = new ServiceTemplate(null, new Class[] { AXISService.class }, null);
		in.println("stop surrogate");
		expect("Destroying surrogate: ");
		expect("Surrogate discarded: ");
		expect("Current surrogate: Proxy[");
		assertEquals(1, ls.getRegistrar().lookup(any, 10).totalMatches);
		in.println("stop surrogate");
		expect("Surrogate discarded: ");
		assertEquals("Current surrogate: null", expect("Current surrogate: "));
		assertEquals(0, ls.getRegistrar().lookup(any, 10).totalMatches);
		in.println("stop surrogate");
		expect("No current surrogate.");
		in.println("snap");
		expect("No surrogate.");
		in.close();
		assertTrue(client.waitFor(20, TimeUnit.SECONDS));
		assertFalse(new File(dir, "snap").exists());
	}

	/** A camera that fails a fetch is discarded and the other one becomes current. */
	@Test
	public void failedFetchDiscardsTheCamera() throws Exception {
		startOnLookup("-groups", "-locators");
		in.println("broken");
		expect("Surrogate discarded: ");
		expect("Current surrogate: Proxy[");
		in.println("snap");
		in.println("list");
		expect("Surrogates:");
		assertTrue(expect("").startsWith("Proxy["));
		assertEquals(">", expect(""));
		assertTrue(read("snap").endsWith(" snap.jpeg"));
	}

	/** Job 3: an unknown flag, a flag without its argument or a stray argument print the usage. */
	@Test
	public void badFlagsPrintTheUsage() throws Exception {
		String[][] bad = { { "-bogus" }, { "-groups", "none", "-locators" }, { "-g", "none", "extra" } };
		for (int i = 0; i < bad.length; i++) {
			out.clear();
			start(bad[i]);
			expect("Usage: AXISServiceClient");
			assertTrue(client.waitFor(20, TimeUnit.SECONDS));
			assertEquals(1, client.exitValue());
		}
	}
}
