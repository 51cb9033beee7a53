/*
 * Checks the indexes of an OSTreeSet of Person elements. It verifies that they survive a reopen
 * and follow adds, removes and explicit key updates, and it tests the rules for adding and
 * dropping them. The names helper collects every element stored under one key.
 */
package COM.zenvenix.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class IndexTest extends DbTest {

	/** Lists the names of the elements the index holds under the key, sorted. */
	private static String names(IndexMap index, Object key) {
		java.util.TreeSet result = new java.util.TreeSet();
		IndexIterator it = index.iterator(key);
		while (it.hasNext()) {
			it.advance();
			// The loop stops at the first element whose key differs, so it relies on equal keys
			// lying next to each other.
			if (it.compareKey(key) != 0)
				break;
			result.add(it.currentValue().toString());
		}
		return String.join(" ", result);
	}

	@Test public void indexFollowsTheSet() {
		OSTreeSet set = new OSTreeSet(db);
		Person ann = new Person("Ann", 30), bob = new Person("Bob", 40);
		set.add(ann);
		set.add(bob);
		set.addIndex(Person.class, "age");
		// With these flags a second element with the same name is rejected, as indexRules shows.
		set.addIndex(Person.class, "name", true, false);
		db.createRoot("people", set);
		reopen();

		set = (OSTreeSet) db.getRoot("people");
		IndexMap ages = set.getIndex(Person.class, "age", true);
		IndexMap names = set.getIndex(Person.class, "name", true);
		assertEquals("Ann", ((Person) ages.get(new Integer(30))).getName());
		ann = (Person) names.get("Ann");
		bob = (Person) names.get("Bob");
		set.add(new Person("Cid", 30));
		// Cid, added after the reopen, was put into the index by add.
		assertEquals("Ann Cid", names(ages, new Integer(30)));

		// a change goes through removeFromIndex / addToIndex, or through updateIndex
		set.removeFromIndex(ann);
		// The age changes while Ann is out of the index, so addToIndex files her under 41.
		ann.setAge(41);
		set.addToIndex(ann);
		bob.setAge(41);
		// Bob stays in the index, so updateIndex needs both the old key 40 and the new key 41.
		set.updateIndex(Person.class, "age", new Integer(40), new Integer(41), bob);
		assertEquals("Cid", names(ages, new Integer(30)));
		assertEquals("", names(ages, new Integer(40)));
		assertEquals("Ann Bob", names(ages, new Integer(41)));

		set.remove(bob);
		assertEquals("Ann", names(ages, new Integer(41)));
		assertNull(names.get("Bob"));
		// Ann (41) and Cid (30) are left.
		assertEquals(2, ages.size());
	}

	@Test public void indexRules() {
		OSTreeSet set = new OSTreeSet(db);
		set.add(new Person("Ann", 30));
		set.add("not a person");
		set.addIndex(Person.class, "name", true, false);
		// The String element is not a Person and is left out of the index.
		assertEquals(1, set.getIndex(Person.class, "name", true).size());
		try {
			set.add(new Person("Ann", 31));
			fail("duplicate key accepted");
		} catch (DuplicateKeyException expected) {
		}
		// The rejected Person was not added.
		assertEquals(2, set.size());
		try {
			set.addIndex(Person.class, "name");
			fail("second index on the same path");
		} catch (DuplicateIndexException expected) {
		}
		try {
			set.addIndex(Person.class, "nosuchfield");
			fail("index on a missing field");
		} catch (COM.zenvenix.ObjectStoreException expected) {
		}
		try {
			set.addIndex(Person.class, "friend", true, true);
			fail("ordered index on object keys");
		} catch (IndexException expected) {
		}
		assertTrue(set.dropIndex(Person.class, "name"));
		assertNull(set.getIndex(Person.class, "name", false));
		// With the unique index dropped, a second Ann is accepted.
		set.add(new Person("Ann", 32));
		assertEquals(3, set.size());
	}

	@Test public void uniqueIndexOverDuplicatesFails() {
		OSTreeSet set = new OSTreeSet(db);
		set.add(new Person("Ann", 30));
		set.add(new Person("Ann", 31));
		try {
			set.addIndex(Person.class, "name", true, false);
			fail("unique index over a duplicate key");
		} catch (DuplicateKeyException expected) {
		}
		// The failed addIndex leaves no index behind.
		assertNull(set.getIndex(Person.class, "name", false));
	}
}
