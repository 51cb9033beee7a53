/*
 * Checks the database API end to end. storeAndReadBack writes a cyclic graph of Items, a string, a
 * boxed long and a ragged array as roots, ends the session, then reads them back read-only in a
 * fresh session. The other tests cover root naming rules, segment and per-class enumeration, and
 * opening a missing file or a file that is not a database. The work runs inside Transaction.begin
 * and commit pairs, and a test that opens a database closes it at the end.
 */
package COM.zenvenix;

import static org.junit.Assert.*;

import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

/**
 * Jobs 1 and 3: a graph stored under roots and read back read-only from a new session; roots
 * listed, set and destroyed; segments and the objects of a class enumerated.
 */
public class DatabaseTest extends EngineCase {

	@Test public void storeAndReadBack() {
		join();
		Database db = Database.create(path(), 0666);
		Transaction.begin(ObjectStore.OPEN_UPDATE);
		Item a = new Item("a", 1);
		a.weight = 2.5;
		a.id = 1234567890123L;
		a.thing = new int[] { 1, 2, 3 };
		Item b = new Item("b\u00e9\u4e2d", -7);
		// The last element points back to a, so a and b form a cycle; the assertSame check on
		// objs[3] requires the cycle to come back as the very same object, not a copy.
		b.thing = new Object[] { "x", new Integer(7), null, a };
		a.next = b;
		db.createRoot("items", a);
		db.createRoot("text", "hello");
		db.createRoot("number", new Long(1L << 40));
		db.createRoot("matrix", new double[][] { { 1.5 }, { 2.5, 3.5 } });
		Transaction.current().commit();
		db.close();
		// With the session terminated, every check below must read from the file rather than from
		// objects still held in memory.
		Session.getCurrent().terminate();

		join();
		db = Database.open(path(), ObjectStore.OPEN_READONLY);
		Transaction.begin(ObjectStore.OPEN_READONLY);
		Item ra = (Item) db.getRoot("items");
		assertEquals("a", ra.getName());
		assertEquals(1, ra.getCount());
		assertEquals(2.5, ra.getWeight(), 0);
		assertEquals(1234567890123L, ra.getId());
		int[] ints = (int[]) ra.getThing();
		// An array read back is fetched before its elements are read; m[1] is a separate inner
		// array and gets its own fetch.
		ObjectStore.fetch(ints);
		assertArrayEquals(new int[] { 1, 2, 3 }, ints);
		Item rb = ra.getNext();
		assertEquals("b\u00e9\u4e2d", rb.getName());
		assertEquals(-7, rb.getCount());
		Object[] objs = (Object[]) rb.getThing();
		ObjectStore.fetch(objs);
		assertEquals("x", objs[0]);
		assertEquals(new Integer(7), objs[1]);
		assertNull(objs[2]);
		assertSame(ra, objs[3]);
		assertEquals("hello", db.getRoot("text"));
		assertEquals(new Long(1L << 40), db.getRoot("number"));
		double[][] m = (double[][]) db.getRoot("matrix");
		ObjectStore.fetch(m);
		ObjectStore.fetch(m[1]);
		assertEquals(3.5, m[1][1], 0);
		// Four roots were created: items, text, number and matrix.
		assertEquals(4, names(db.getRoots()).size());
		try {
			db.getRoot("missing");
			fail();
		} catch (DatabaseRootNotFoundException e) {
		}
		// The name is new, so this fails only because the transaction is read-only.
		try {
			db.createRoot("other", "x");
			fail();
		} catch (UpdateReadOnlyException e) {
		}
		Transaction.current().commit();
		db.close();
	}

	@Test public void setAndDestroyRoots() {
		createItems(1);
		join();
		Database db = Database.open(path(), ObjectStore.OPEN_UPDATE);
		Transaction.begin(ObjectStore.OPEN_UPDATE);
		db.createRoot("two", new Item("two", 2));
		try {
			db.createRoot("two", "again");
			fail();
		} catch (DatabaseRootAlreadyExistsException e) {
		}
		db.setRoot("items", "replaced");
		// A null value keeps the root under its name: it later reads back as null and can still be
		// destroyed once.
		db.setRoot("two", null);
		try {
			db.setRoot("none", "x");
			fail();
		} catch (DatabaseRootNotFoundException e) {
		}
		Transaction.current().commit();
		Transaction.begin(ObjectStore.OPEN_UPDATE);
		assertEquals("replaced", db.getRoot("items"));
		assertNull(db.getRoot("two"));
		db.destroyRoot("two");
		try {
			db.destroyRoot("two");
			fail();
		} catch (DatabaseRootNotFoundException e) {
		}
		Transaction.current().commit();
		Transaction.begin(ObjectStore.OPEN_READONLY);
		// Only "items", which createItems made and setRoot replaced, is left after "two" is
		// destroyed.
		Vector names = names(db.getRoots());
		assertEquals(1, names.size());
		assertEquals("items", names.elementAt(0));
		Transaction.current().commit();
		db.close();
	}

	@Test public void segmentsAndObjectsOfAClass() {
		createItems(5);
		join();
		Database db = Database.open(path(), ObjectStore.OPEN_UPDATE);
		Transaction.begin(ObjectStore.OPEN_UPDATE);
		DatabaseSegmentEnumeration segs = db.getSegments();
		Segment seg = segs.nextSegment();
		// The database has one segment, the default, and it holds the root.
		assertFalse(segs.hasMoreElements());
		assertSame(seg, db.getDefaultSegment());
		assertSame(seg, Segment.of(db.getRoot("items")));
		Vector names = new Vector();
		for (Enumeration e = seg.getObjects(Item.class); e.hasMoreElements(); )
			names.addElement(((Item) e.nextElement()).getName());
		assertEquals(5, names.size());
		for (int i = 0; i < 5; i++)
			assertTrue(names.contains("item" + i));
		int all = 0;
		for (Enumeration e = seg.getObjects(); e.hasMoreElements(); e.nextElement())
			all++;
		// The count over every object in the segment must exceed the five Items.
		assertTrue(all > 5);
		Transaction.current().commit();
		db.close();
	}

	@Test public void openErrors() throws Exception {
		join();
		try {
			Database.open(path(), ObjectStore.OPEN_UPDATE);
			fail();
		} catch (DatabaseNotFoundException e) {
		}
		// A file of 100 zero bytes exists, so opening it gives a DatabaseException saying "not a
		// database" rather than DatabaseNotFoundException.
		java.io.FileOutputStream f = new java.io.FileOutputStream(path());
		f.write(new byte[100]);
		f.close();
		try {
			Database.open(path(), ObjectStore.OPEN_READONLY);
			fail();
		} catch (DatabaseException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("not a database") >= 0);
		}
		// the session goes on
		Database db = Database.create(path(), 0666);
		assertTrue(db.isOpen());
		db.close();
	}

	/**
	 * A null enumeration yields an empty Vector.
	 */
	static Vector names(Enumeration e) {
		Vector v = new Vector();
		while (e != null && e.hasMoreElements())
			v.addElement(e.nextElement());
		return v;
	}
}
