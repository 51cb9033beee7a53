package COM.zenvenix;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * A database path in a temporary folder, sessions that are ended after each test, and child
 * JVMs with this JVM's class path and the sun.misc patch.
 */
public abstract class EngineCase {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	protected String path;

	protected String path() {
		if (path == null)
			path = new File(folder.getRoot(), "test.odb").getPath();
		return path;
	}

	/** A new session, joined to this thread. */
	protected Session join(Properties p) {
		Session s = Session.create(null, p);
		s.join();
		return s;
	}

	protected Session join() {
		return join(null);
	}

	@After public void endSession() {
		Session s = Session.getCurrent();
		if (s != null)
			s.terminate();
	}

	/** Creates the database with root "items": a chain of n Items named item0.. */
	protected void createItems(int n) {
		join();
		Database db = Database.create(path(), 0666);
		Transaction.begin(ObjectStore.OPEN_UPDATE);
		Item first = null;
		for (int i = n - 1; i >= 0; i--) {
			Item it = new Item("item" + i, i);
			it.next = first;
			first = it;
		}
		db.createRoot("items", first);
		Transaction.current().commit();
		db.close();
		Session.getCurrent().terminate();
	}

	/** Starts a child JVM running main with args, with this JVM's class path and patch. */
	protected Process child(Class main, String[] args) throws Exception {
		java.util.List cmd = new java.util.ArrayList();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		java.util.Iterator flags = java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments().iterator();
		while (flags.hasNext()) {
			String flag = (String) flags.next();
			if (flag.startsWith("--patch-module"))
				cmd.add(flag);
		}
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(main.getName());
		cmd.addAll(java.util.Arrays.asList(args));
		return new ProcessBuilder(cmd).redirectErrorStream(true).start();
	}

	/** Reads the child's lines until one equals expected; fails on end of output. */
	protected static void await(Process p, String expected) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String line;
		StringBuffer seen = new StringBuffer();
		while ((line = in.readLine()) != null) {
			if (line.equals(expected))
				return;
			seen.append(line).append('\n');
		}
		throw new AssertionError("child ended without \"" + expected + "\":\n" + seen);
	}
}
