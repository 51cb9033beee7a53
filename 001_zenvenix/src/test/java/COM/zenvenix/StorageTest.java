package COM.zenvenix;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/**
 * The rules of the file store and the session cache that the jobs rest on: a table that
 * outgrows its place, objects that outgrow theirs, space and entries given back and used
 * again, and one Java object per stored object while it is in use.
 */
public class StorageTest extends EngineCase {

	@Test public void growAndReuseSpace() {
		createItems(3000);
		join();
		Database db = Database.open(path(), ObjectStore.OPEN_UPDATE);
		long size = 0;
		for (int round = 0; round < 6; round++) {
			Transaction.begin(ObjectStore.OPEN_UPDATE);
			int n = 0;
			for (Item i = (Item) db.getRoot("items"); i != null; i = i.getNext(), n++) {
				if (round > 0)
					ObjectStore.destroy(i.getThing());
				i.setThing(new long[round == 5 ? 15 : 10]);
			}
			assertEquals(3000, n);
			Transaction.current().commit(ObjectStore.RETAIN_HOLLOW);
			if (round == 1)
				size = new File(path()).length();
		}
		// the places of destroyed arrays are used again
		assertTrue(new File(path()).length() < size * 5 / 4);

		Transaction.begin(ObjectStore.OPEN_UPDATE);
		Item first = (Item) db.getRoot("items");
		first.setNext(null);
		Transaction.current().commit();
		db.close();
		assertEquals(Integer.toString(3 * 2999), db.GC().getProperty("Unreferenced Objects"));
		size = new File(path()).length();

		db.open(ObjectStore.OPEN_UPDATE);
		Transaction.begin(ObjectStore.OPEN_UPDATE);
		Item last = (Item) db.getRoot("items");
		for (int i = 1; i < 1000; i++) {
			Item it = new Item("again" + i, i);
			last.setNext(it);
			last = it;
		}
		Transaction.current().commit();
		db.close();
		// freed entries and space are used again
		assertEquals(size, new File(path()).length());
		Session.getCurrent().terminate();

		join();
		db = Database.open(path(), ObjectStore.OPEN_READONLY);
		Transaction.begin(ObjectStore.OPEN_READONLY);
		Item it = (Item) db.getRoot("items");
		long[] thing = (long[]) it.getThing();
		ObjectStore.fetch(thing);
		assertEquals(15, thing.length);
		int n = 0;
		for (; it != null; it = it.getNext())
			n++;
		assertEquals(1000, n);
		Transaction.current().commit();
		db.close();
	}

	@Test public void oneJavaObjectPerStoredObject() {
		createItems(500);
		join();
		Database db = Database.open(path(), ObjectStore.OPEN_UPDATE);
		Transaction.begin(ObjectStore.OPEN_UPDATE);
		Item first = (Item) db.getRoot("items");
		Item[] all = new Item[500];
		int n = 0;
		for (Item i = first; i != null; i = i.getNext())
			all[n++] = i;
		all[250].setCount(-1);
		Transaction.current().commit(ObjectStore.RETAIN_HOLLOW);

		Transaction.begin(ObjectStore.OPEN_READONLY);
		assertSame(first, db.getRoot("items"));
		n = 0;
		for (Item i = first; i != null; i = i.getNext())
			assertSame(all[n++], i);
		assertEquals(-1, all[250].getCount());
		assertEquals("item499", all[499].getName());
		Transaction.current().commit();
		db.close();
	}
}
