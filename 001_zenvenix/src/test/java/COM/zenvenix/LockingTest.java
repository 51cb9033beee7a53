package COM.zenvenix;

import static org.junit.Assert.*;

import java.util.Properties;

import org.junit.Test;

/**
 * Job 7: with database locking on, a database that a child JVM holds for update cannot be
 * opened by another JVM, for update or for reading, until the child lets it go; with locking
 * off nothing is locked. Within one JVM, readers share a database and a writer excludes them.
 */
public class LockingTest extends EngineCase {

	@Test public void anotherJvmHoldsTheDatabase() throws Exception {
		createItems(1);
		Process p = child(LockingTest.class, new String[] { path() });
		try {
			await(p, "open");
			join();
			try {
				Database.open(path(), ObjectStore.OPEN_UPDATE);
				fail();
			} catch (DatabaseLockedException e) {
			}
			try {
				Database.open(path(), ObjectStore.OPEN_READONLY);
				fail();
			} catch (DatabaseLockedException e) {
			}
			Session.getCurrent().terminate();

			Properties unlocked = new Properties();
			unlocked.put("COM.zenvenix.useDatabaseLocking", "false");
			join(unlocked);
			Database.open(path(), ObjectStore.OPEN_READONLY).close();
		} finally {
			p.getOutputStream().close();
			p.waitFor();
		}
		Session.getCurrent().terminate();
		join();
		Database.open(path(), ObjectStore.OPEN_UPDATE).close();
	}

	@Test public void sessionsOfOneJvm() throws Exception {
		createItems(1);
		join();
		Database.open(path(), ObjectStore.OPEN_READONLY);
		assertNull(inOtherSession(ObjectStore.OPEN_READONLY));
		assertTrue(inOtherSession(ObjectStore.OPEN_UPDATE) instanceof DatabaseLockedException);
		Session.getCurrent().terminate();
		assertNull(inOtherSession(ObjectStore.OPEN_UPDATE));
	}

	/** Opens and closes the database in a session of another thread; returns what it threw. */
	private Throwable inOtherSession(final int mode) throws Exception {
		final Throwable[] thrown = new Throwable[1];
		Thread t = new Thread() {
			public void run() {
				Session s = Session.create(null, null);
				s.join();
				try {
					Database.open(path(), mode).close();
				} catch (Throwable e) {
					thrown[0] = e;
				}
				s.terminate();
			}
		};
		t.start();
		t.join();
		return thrown[0];
	}

	/** The child: holds the database open for update until its input ends. */
	public static void main(String[] args) throws Exception {
		Session.create(null, null).join();
		Database.open(args[0], ObjectStore.OPEN_UPDATE);
		System.out.println("open");
		while (System.in.read() != -1)
			;
		System.exit(0);
	}
}
