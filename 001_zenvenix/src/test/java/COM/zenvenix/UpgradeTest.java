/*
 * Most tests build a chain of Items with createItems, then run one upgrade or schema operation
 * inside an update transaction and commit. They then check the stored result from a fresh session.
 * showInNewSession does that reopening and returns the output of show, which the tests search for
 * class names and per-type counts.
 */
package COM.zenvenix;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Job 8: the string hash upgrade of a stored database, and the schema and instance changes
 * of ObjectStore on stored objects.
 */
public class UpgradeTest extends EngineCase {

	@Test public void upgradeStringHash() {
		createItems(2);
		join();
		// The database is not opened in this session before the upgrade. The open that follows
		// reads the upgraded file.
		Upgrade.upgradeDatabaseStringHash(path(), true, false);
		Database db = Database.open(path(), ObjectStore.OPEN_READONLY);
		Transaction.begin(ObjectStore.OPEN_READONLY);
		assertEquals("item1", ((Item) db.getRoot("items")).getNext().getName());
		Transaction.current().commit();
		db.close();
	}

	/**
	 * No database is created at path() here, so the upgrade must throw DatabaseNotFoundException.
	 * The begin and commit that follow check that the failure left no transaction in progress.
	 */
	@Test public void failedUpgradeEndsItsTransaction() {
		join();
		try {
			Upgrade.upgradeDatabaseStringHash(path(), true, false);
			fail();
		} catch (DatabaseNotFoundException e) {
		}
		// the session goes on, out of a transaction
		Transaction.begin(ObjectStore.OPEN_READONLY);
		Transaction.current().commit();
	}

	@Test public void instanceBecome() {
		createItems(3);
		join();
		Database db = Database.open(path(), ObjectStore.OPEN_UPDATE);
		Transaction.begin(ObjectStore.OPEN_UPDATE);
		Item first = (Item) db.getRoot("items");
		Item second = first.getNext();
		Item third = second.getNext();
		// what referred to the second item now reaches the third
		ObjectStore._instanceBecome(second, third);
		// The commit writes the changed reference, so the fresh session below sees it.
		Transaction.current().commit();
		db.close();
		Session.getCurrent().terminate();

		join();
		db = Database.open(path(), ObjectStore.OPEN_READONLY);
		Transaction.begin(ObjectStore.OPEN_READONLY);
		// The root item0 used to reach item1. After the instanceBecome it reaches item2.
		assertEquals("item2", ((Item) db.getRoot("items")).getNext().getName());
		Transaction.current().commit();
		db.close();
	}

	@Test public void renameClass() {
		createItems(3);
		join();
		Database db = Database.open(path(), ObjectStore.OPEN_UPDATE);
		Transaction.begin(ObjectStore.OPEN_UPDATE);
		try {
			// Renaming to the name of a class the engine already has is refused. The transaction
			// carries on to the valid rename.
			ObjectStore._renameClass("COM.zenvenix.Item", "COM.zenvenix.util.OSHashtable");
			fail();
		} catch (SchemaEvolutionException e) {
		}
		ObjectStore._renameClass("COM.zenvenix.Item", "COM.zenvenix.Retired");
		Transaction.current().commit();
		// the session goes on with the renamed schema
		Transaction.begin(ObjectStore.OPEN_UPDATE);
		db.createRoot("after", "rename");
		Transaction.current().commit();
		String shown = showInNewSession();
		assertTrue(shown, shown.indexOf("Name: after") >= 0);
		// createItems(3) stored three Items, so show lists a count of 3 under the new name.
		assertTrue(shown, shown.matches("(?s).*\\s3\\s+\\d+\\s+COM.zenvenix.Retired\\n.*"));
		// No trace of the old class name may remain in the output.
		assertEquals(-1, shown.indexOf("COM.zenvenix.Item"));
	}

	@Test public void deleteClass() {
		createItems(3);
		join();
		Database db = Database.open(path(), ObjectStore.OPEN_UPDATE);
		Transaction.begin(ObjectStore.OPEN_UPDATE);
		try {
			// the base class of OSHashtable
			ObjectStore._deleteClass("COM.zenvenix.util.OSDictionary");
			fail();
		} catch (SchemaEvolutionException e) {
		}
		// Clearing the root leaves every Item unreferenced. The GC of the closed database then
		// removes them, so no instance of Item is left when the class is deleted.
		db.setRoot("items", null);
		Transaction.current().commit();
		db.close();
		db.GC();
		db.open(ObjectStore.OPEN_UPDATE);
		Transaction.begin(ObjectStore.OPEN_UPDATE);
		ObjectStore._deleteClass("COM.zenvenix.Item");
		Transaction.current().commit();
		String shown = showInNewSession();
		// Neither the class nor any instance of it may appear in the output.
		assertEquals(shown, -1, shown.indexOf("Item"));
	}

	@Test public void classBecome() {
		createItems(1);
		join();
		Database db = Database.open(path(), ObjectStore.OPEN_UPDATE);
		Transaction.begin(ObjectStore.OPEN_UPDATE);
		db.createRoot("label", new Label("labelled"));
		Transaction.current().commit();
		Transaction.begin(ObjectStore.OPEN_UPDATE);
		// in this transaction Tag's class serves the stored type Label
		java.util.Hashtable become = new java.util.Hashtable();
		become.put("COM.zenvenix.Label", "COM.zenvenix.Tag");
		ObjectStore._classBecome(become);
		// The stored Label comes back as a Tag while the become mapping is in force.
		assertEquals("labelled", ((Tag) db.getRoot("label")).getText());
		Transaction.current().commit();
		db.close();
		// once committed, Label survives with Tag's body
		Session.getCurrent().terminate();
		join();
		db = Database.open(path(), ObjectStore.OPEN_READONLY);
		Transaction.begin(ObjectStore.OPEN_READONLY);
		// In a new session without the mapping, the same object reads as a Label.
		assertEquals("labelled", ((Label) db.getRoot("label")).getText());
		Transaction.current().commit();
		db.close();
	}

	/** Closes the database and the session, and shows the database from a new session. */
	private String showInNewSession() {
		// Both callers leave the database open after their last commit. This opens it by path and
		// closes it before the session ends, so the show below reads only what reached the file.
		Database.open(path(), ObjectStore.OPEN_UPDATE).close();
		Session.getCurrent().terminate();
		join();
		Database db = Database.open(path(), ObjectStore.OPEN_READONLY);
		Transaction.begin(ObjectStore.OPEN_READONLY);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// With both flags true, the output holds root names, as "Name: after", and the per-type
		// count lines that the callers match.
		db.show(new PrintStream(out, true), true, true);
		Transaction.current().commit();
		db.close();
		return out.toString();
	}
}
