package COM.zenvenix;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.Test;

/**
 * Job 4: GC removes what the roots no longer reach; check finds a sound database, and names
 * the object that refers to a destroyed one; show prints roots and the per-type summary.
 */
public class MaintenanceTest extends EngineCase {

	@Test public void gcCheckAndShow() {
		createItems(4);
		join();
		Database db = Database.open(path(), ObjectStore.OPEN_UPDATE);
		Transaction.begin(ObjectStore.OPEN_UPDATE);
		Item first = (Item) db.getRoot("items");
		first.getNext().getNext().setNext(null);	// item3 is cut off
		Transaction.current().commit();
		db.close();

		Properties gc = db.GC(new Properties());
		// item3 and its name
		assertEquals("2", gc.getProperty("Unreferenced Objects"));
		assertEquals("0", db.GC().getProperty("Unreferenced Objects"));

		db.open(ObjectStore.OPEN_UPDATE);
		Transaction.begin(ObjectStore.OPEN_UPDATE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(db.check(new PrintStream(out, true)));
		assertEquals("", out.toString().trim());
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		db.show(new PrintStream(shown, true), true, true);
		String text = shown.toString();
		assertTrue(text, text.indexOf("items") >= 0);
		assertTrue(text, text.matches("(?s).*\\s3\\s+\\d+\\s+COM.zenvenix.Item\\n.*"));
		// a dangling reference: item1 is destroyed while item0 still refers to it
		first = (Item) db.getRoot("items");
		ObjectStore.destroy(first.getNext());
		Transaction.current().commit();

		Transaction.begin(ObjectStore.OPEN_READONLY);
		out.reset();
		assertFalse(db.check(new PrintStream(out, true)));
		Transaction.current().commit();
		db.close();
		assertTrue(out.toString(), out.toString().indexOf("of type COM.zenvenix.Item") >= 0);
		assertTrue(out.toString(), out.toString().indexOf("does not exist") >= 0);

		// the destroyed item's id taken by a new array: the reference is still reported
		db.open(ObjectStore.OPEN_UPDATE);
		Transaction.begin(ObjectStore.OPEN_UPDATE);
		((Item) db.getRoot("items")).setThing(new int[] { 1, 2 });
		Transaction.current().commit();
		Transaction.begin(ObjectStore.OPEN_READONLY);
		out.reset();
		assertFalse(db.check(new PrintStream(out, true)));
		Transaction.current().commit();
		db.close();
		assertTrue(out.toString(), out.toString().indexOf("does not exist") >= 0);
	}
}
