/*
 * These tests exercise the ODMG layer over ObjectStore, which covers Transaction, Database and the
 * stored collection classes. After each test ObjectStore is shut down, so no test inherits a
 * session or an open database. collectionsPersistThroughTransactions writes collections in one
 * run, shuts down, reopens the file and checks the contents and error cases.
 * storedCollectionsInALaterTransaction uses collections from a transaction that came after the one
 * that created them.
 */
package COM.zenvenix.odmg;

import static org.junit.Assert.*;

import COM.zenvenix.DatabaseRootNotFoundException;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.TransactionInProgressException;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OdmgTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	@After public void shutdown() {
		ObjectStore.shutdown(false);
	}

	@Test public void transactionOfAThreadInTheGlobalSession() {
		COM.zenvenix.Session global = COM.zenvenix.Session.createGlobal(null, null);
		try {
			global.join();
			// The transaction is never committed. terminate runs in finally, so the global session
			// ends even if begin throws.
			new Transaction().begin();
		} finally {
			global.terminate();
		}
	}

	@Test public void collectionsPersistThroughTransactions() {
		String path = new File(folder.getRoot(), "odmg.odb").getPath();
		Transaction tx = new Transaction();
		Database db = Database.create(path, 0666);
		tx.begin();
		BagOfObject bag = new BagOfObject(db);
		bag.add("x"); bag.add("x"); bag.add("y");
		ListOfObject list = new ListOfObject(db);
		// The insert at 0 puts "z" ahead of "a" and "b", giving z, a, b.
		list.add("a"); list.add("b"); list.add(0, "z");
		SetOfObject set = new SetOfObject(db);
		// A set keeps one "s", so its size is checked as 1 later.
		set.add("s"); set.add("s");
		VArrayOfObject array = new VArrayOfObject(db);
		array.resize(3);
		array.put(1, "v");
		db.bind(bag, "bag");
		db.bind(list, "list");
		db.bind(set, "set");
		db.bind(array, "array");
		tx.commit();
		tx.begin();
		((Bag) db.lookup("bag")).add("z");
		// "z" added before the checkpoint survives the abort, but "w" added after it does not.
		// That gives the bag x, x, y, z.
		tx.checkpoint();
		((Bag) db.lookup("bag")).add("w");
		tx.abort();
		db.close();
		// The shutdown makes the second half read everything back from the file and not from this
		// run's objects.
		ObjectStore.shutdown(false);

		tx = new Transaction();
		db = Database.open(path, Database.openReadWrite);
		tx.begin();
		bag = (BagOfObject) db.lookup("bag");
		// occurences and contains go by identity, and these strings were read back
		StringBuffer seen = new StringBuffer();
		for (java.util.Enumeration e = bag.elements(); e.hasMoreElements(); )
			seen.append(e.nextElement());
		// Sorting the characters removes any dependence on the bag's enumeration order. The
		// elements x, x, y, z sort to "xxyz".
		char[] chars = seen.toString().toCharArray();
		java.util.Arrays.sort(chars);
		assertEquals("xxyz", new String(chars));
		list = (ListOfObject) db.lookup("list");
		assertEquals(3, list.size());
		assertEquals("z", list.get(0));
		assertEquals("b", list.get(2));
		assertEquals(1, ((Set) db.lookup("set")).size());
		array = (VArrayOfObject) db.lookup("array");
		assertEquals(3, array.size());
		assertEquals("v", array.get(1));
		db.unbind("set");
		try {
			db.lookup("set");
			fail("unbound name still found");
		} catch (DatabaseRootNotFoundException expected) {
		}
		try {
			tx.begin();
			fail("begun twice");
		} catch (TransactionInProgressException expected) {
		}
		tx.commit();
		try {
			tx.commit();
			fail("committed without a transaction");
		} catch (TransactionNotInProgressException expected) {
		}
		db.close();
		try {
			// Database.notOpen is rejected as an open mode with an ODMGException.
			Database.open(path, Database.notOpen);
			fail("bad open mode accepted");
		} catch (ODMGException expected) {
		}
	}

	@Test public void storedCollectionsInALaterTransaction() {
		Transaction tx = new Transaction();
		Database db = Database.create(new File(folder.getRoot(), "later.odb").getPath(), 0666);
		tx.begin();
		ListOfObject list = new ListOfObject(db);
		list.add(0, "a");
		db.bind(list, "list");
		db.bind(new ListOfObject(db), "other");
		db.bind(new BagOfObject(db), "bag");
		tx.commit();
		tx.begin();
		// The bag was bound empty, so any element counts 0.
		assertEquals(0, ((Bag) db.lookup("bag")).occurences("a"));
		list = (ListOfObject) db.lookup("list");
		// "other" is empty, so appending it leaves "a" at index 0.
		list.append((List) db.lookup("other"));
		assertEquals("a", list.get(0));
		tx.commit();
		db.close();
	}
}
