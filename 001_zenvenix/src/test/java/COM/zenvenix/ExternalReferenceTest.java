package COM.zenvenix;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Job 5: the string of a stored object's external reference finds that object again from
 * another session, which opens the database by itself in the auto-open mode.
 */
public class ExternalReferenceTest extends EngineCase {

	@Test public void fromStringFindsTheObject() {
		createItems(3);
		join();
		Database db = Database.open(path(), ObjectStore.OPEN_UPDATE);
		Transaction.begin(ObjectStore.OPEN_READONLY);
		Item second = ((Item) db.getRoot("items")).getNext();
		String s = new ExternalReference(second).toString();
		Transaction.current().commit();
		db.close();
		Session.getCurrent().terminate();

		join();
		Transaction.begin(ObjectStore.OPEN_READONLY);
		// with auto-open refused, the database is not opened for it
		ObjectStore.setAutoOpenMode(99);
		try {
			ExternalReference.fromString(s);
			fail();
		} catch (DatabaseNotOpenException e) {
		}
		ObjectStore.setAutoOpenMode(ObjectStore.OPEN_UPDATE);
		ExternalReference ref = ExternalReference.fromString(s);
		Item found = (Item) ref.getObject();
		assertEquals("item1", found.getName());
		assertEquals("item2", found.getNext().getName());
		assertEquals(s, ref.toString());
		Transaction.current().commit();
	}
}
