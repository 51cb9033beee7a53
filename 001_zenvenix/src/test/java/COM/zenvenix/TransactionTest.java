package COM.zenvenix;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Job 2: abort undoes new objects, changed fields and destroyed objects; commit with each
 * retain mode leaves the objects stale, hollow, read-only or updatable.
 */
public class TransactionTest extends EngineCase {

	@Test public void abortUndoesEverything() {
		createItems(3);
		join();
		Database db = Database.open(path(), ObjectStore.OPEN_UPDATE);
		Transaction.begin(ObjectStore.OPEN_UPDATE);
		Item first = (Item) db.getRoot("items");
		Item second = first.getNext();
		Item third = second.getNext();
		first.setCount(100);
		second.setNext(null);
		ObjectStore.destroy(third);
		db.createRoot("new", new Item("new", 9));
		Transaction.current().abort(ObjectStore.RETAIN_HOLLOW);

		Transaction.begin(ObjectStore.OPEN_READONLY);
		assertEquals(0, first.getCount());
		// the destroyed object's data is back (its Java object was let go when destroyed)
		assertEquals("item2", second.getNext().getName());
		assertEquals(1, DatabaseTest.names(db.getRoots()).size());
		Transaction.current().commit();
		db.close();
		Session.getCurrent().terminate();

		// and nothing of it reached the file
		join();
		db = Database.open(path(), ObjectStore.OPEN_READONLY);
		Transaction.begin(ObjectStore.OPEN_READONLY);
		Item f = (Item) db.getRoot("items");
		assertEquals(0, f.getCount());
		assertEquals("item2", f.getNext().getNext().getName());
		Transaction.current().commit();
		db.close();
	}

	@Test public void retainModes() {
		createItems(1);
		join();
		Database db = Database.open(path(), ObjectStore.OPEN_UPDATE);

		Transaction.begin(ObjectStore.OPEN_UPDATE);
		Item it = (Item) db.getRoot("items");
		it.getName();
		Transaction.current().commit(ObjectStore.RETAIN_STALE);
		Transaction.begin(ObjectStore.OPEN_UPDATE);
		try {
			it.getName();
			fail("stale object was read");
		} catch (ObjectException e) {
		}
		it = (Item) db.getRoot("items");
		it.getName();
		Transaction.current().commit(ObjectStore.RETAIN_HOLLOW);
		try {
			it.getName();
			fail("hollow object was read outside a transaction");
		} catch (NoTransactionInProgressException e) {
		}
		Transaction.begin(ObjectStore.OPEN_UPDATE);
		assertEquals("item0", it.getName());
		Transaction.current().commit(ObjectStore.RETAIN_READONLY);
		assertEquals("item0", it.getName());
		try {
			it.setCount(5);
			fail("read-only object was changed");
		} catch (ObjectStoreException e) {
		}

		Transaction.begin(ObjectStore.OPEN_UPDATE);
		it.getName();
		Transaction.current().commit(ObjectStore.RETAIN_UPDATE);
		assertEquals("item0", it.getName());
		it.setCount(5);
		assertEquals(5, it.getCount());
		// a change made outside a transaction is dropped when the next one begins
		Transaction.begin(ObjectStore.OPEN_READONLY);
		assertEquals(0, it.getCount());
		Transaction.current().commit();
		db.close();
	}
}
