package COM.zenvenix;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Job 6: a child JVM is halted part-way through a commit, once its log is complete and the
 * database file is being written; opening the database again replays the log and gives the
 * committed state. A log that was cut off is dropped, leaving the state before it.
 */
public class RecoveryTest extends EngineCase {
	static final int NEW_ITEMS = 2000;

	@Test public void haltedWhileWritingTheDatabase() throws Exception {
		createItems(1);
		Process p = child(RecoveryTest.class, new String[] { path() });
		p.getInputStream().close();
		assertEquals("the child was halted in the commit", 3, p.waitFor());
		assertTrue(new File(path() + ".log").exists());
		assertEquals(NEW_ITEMS, items());
	}

	@Test public void cutOffLogIsDropped() throws Exception {
		createItems(1);
		// a log whose one write (garbage over the file header) has no checksum after it
		java.io.DataOutputStream log = new java.io.DataOutputStream(new java.io.FileOutputStream(path() + ".log"));
		log.writeInt(0x5A564C47);
		log.writeInt(1);
		log.writeInt(0);
		log.writeInt(64);
		log.write(new byte[64]);
		log.close();
		assertEquals(0, items());
	}

	/** Opens the database and returns how many new items follow the root item. */
	private int items() throws Exception {
		join();
		Database db = Database.open(path(), ObjectStore.OPEN_READONLY);
		assertFalse(new File(path() + ".log").exists());
		Transaction.begin(ObjectStore.OPEN_READONLY);
		Item it = (Item) db.getRoot("items");
		int n = 0;
		for (Item i = it.getNext(); i != null; i = i.getNext()) {
			assertEquals("new" + n, i.getName());
			n++;
		}
		assertEquals(n == 0 ? 0 : 1, it.getCount());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(out.toString(), db.check(new PrintStream(out, true)));
		Transaction.current().commit();
		db.close();
		return n;
	}

	/**
	 * The child: adds NEW_ITEMS items behind the root item and commits, while a thread halts
	 * the JVM as soon as the database file grows, which the commit does after its log.
	 */
	public static void main(String[] args) throws Exception {
		final File db = new File(args[0]);
		Session.create(null, null).join();
		Database d = Database.open(args[0], ObjectStore.OPEN_UPDATE);
		Transaction.begin(ObjectStore.OPEN_UPDATE);
		Item it = (Item) d.getRoot("items");
		it.setCount(1);
		Item last = it;
		for (int i = 0; i < NEW_ITEMS; i++) {
			Item n = new Item("new" + i, i);
			n.thing = new byte[4000];
			last.setNext(n);
			last = n;
		}
		final long length = db.length();
		Thread watcher = new Thread() {
			public void run() {
				while (db.length() == length)
					;
				Runtime.getRuntime().halt(3);
			}
		};
		watcher.setDaemon(true);
		watcher.start();
		Transaction.current().commit();
		System.exit(0);
	}
}
