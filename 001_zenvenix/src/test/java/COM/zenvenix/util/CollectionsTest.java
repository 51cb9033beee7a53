/*
 * Checks the persistent collection classes inside the database and open update transaction that
 * DbTest prepares. The first test fills ten kinds of collection and stores each as a named root.
 * It then calls reopen, so every later read comes from the committed store, and checks all
 * contents. The other tests exercise iterators, list iterators, map views, bag copies and Java
 * serialization, mostly on collections that are never stored.
 */
package COM.zenvenix.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class CollectionsTest extends DbTest {

	@Test public void collectionsSurviveReopen() {
		Person ann = new Person("Ann", 30), bob = new Person("Bob", 40);
		OSHashtable table = new OSHashtable();
		OSHashMap map = new OSHashMap();
		OSHashSet set = new OSHashSet();
		OSHashBag bag = new OSHashBag();
		OSVector vector = new OSVector();
		OSVectorList list = new OSVectorList();
		OSTreeMapString treeMap = new OSTreeMapString(db);
		OSTreeMapDouble doubles = new OSTreeMapDouble(db);
		OSTreeSet treeSet = new OSTreeSet(db);
		BTree btree = BTree.create(db, 4, BTree.FIXED_SIZE_KEYS);
		for (int i = 0; i < 300; i++) {
			table.put("k" + i, new Integer(i));
			vector.addElement("v" + i);
			treeMap.put("t" + i, new Integer(i));
			// The key is two zero bytes, then the high and low byte of i; for i = 258 it is {0, 0,
			// 1, 2}. So all 300 keys differ, each has the same four-byte length, and get rebuilds
			// them the same way.
			btree.put(new byte[] {0, 0, (byte) (i >> 8), (byte) i}, "b" + i);
		}
		map.put(ann, "a");
		// Ann is added twice and the set keeps one copy, so its size is 2 after reopening.
		set.add(ann); set.add(bob); set.add(ann);
		// The bag keeps duplicates: x counts twice and the size is 3.
		bag.add("x"); bag.add("x"); bag.add("y");
		// Inserting Ann at index 0 puts her before Bob, the order read back below.
		list.add(bob); list.add(0, ann);
		doubles.put(new Double(2.5), bob);
		treeSet.add(ann); treeSet.add(bob);
		Object[] all = {table, map, set, bag, vector, list, treeMap, doubles, treeSet, btree};
		// Root names r0 to r9 follow the order of all, and the getRoot calls below depend on that
		// order.
		for (int i = 0; i < all.length; i++)
			db.createRoot("r" + i, all[i]);

		reopen();
		assertTrue(db.check(System.err));	// lazy references are followed to any type
		table = (OSHashtable) db.getRoot("r0");
		map = (OSHashMap) db.getRoot("r1");
		set = (OSHashSet) db.getRoot("r2");
		bag = (OSHashBag) db.getRoot("r3");
		vector = (OSVector) db.getRoot("r4");
		list = (OSVectorList) db.getRoot("r5");
		treeMap = (OSTreeMapString) db.getRoot("r6");
		doubles = (OSTreeMapDouble) db.getRoot("r7");
		treeSet = (OSTreeSet) db.getRoot("r8");
		btree = (BTree) db.getRoot("r9");
		assertEquals(300, table.size());
		assertEquals(300, vector.size());
		assertEquals(300, treeMap.size());
		for (int i = 0; i < 300; i++) {
			assertEquals(new Integer(i), table.get("k" + i));
			assertEquals("v" + i, vector.elementAt(i));
			assertEquals(new Integer(i), treeMap.get("t" + i));
			assertEquals("b" + i, btree.get(new byte[] {0, 0, (byte) (i >> 8), (byte) i}));
		}
		ann = (Person) list.get(0);
		assertEquals("Ann", ann.getName());
		assertEquals("Bob", ((Person) list.get(1)).getName());
		// ann is a fresh object read from the list, so this lookup relies on Person.hashCode,
		// which depends only on the name.
		assertEquals("a", map.get(ann));
		assertEquals(2, set.size());
		assertTrue(set.contains(ann));
		assertEquals(2, bag.duplicateCount("x"));
		assertEquals(3, bag.size());
		assertEquals("Bob", ((Person) doubles.get(new Double(2.5))).getName());
		assertEquals(2, treeSet.size());
		assertTrue(treeSet.contains(ann));
	}

	/** Removal through the iterator is allowed; any other change makes the iterator throw. */
	@Test public void iteratorRemoveAndConcurrentModification() {
		Collection[] colls = {new OSHashSet(), new OSHashBag(), new OSVectorList(), new OSTreeSet(db)};
		for (int c = 0; c < colls.length; c++) {
			Collection coll = colls[c];
			for (int i = 0; i < 20; i++)
				coll.add(new Integer(i));
			// Removing the even numbers through the iterator leaves the ten odd ones.
			for (Iterator it = coll.iterator(); it.hasNext(); )
				if (((Integer) it.next()).intValue() % 2 == 0)
					it.remove();
			assertEquals(10, coll.size());
			assertFalse(coll.contains(new Integer(4)));
			assertTrue(coll.contains(new Integer(5)));
			// OSVectorList checks for changes in its list iterators only
			Iterator it = coll instanceof OSVectorList ? ((OSVectorList) coll).listIterator() : coll.iterator();
			it.next();
			// This add comes after the iterator handed out its first element, so its next call
			// must throw.
			coll.add(new Integer(100));
			try {
				it.next();
				fail(coll.getClass().getName() + " iterator missed a change");
			} catch (ConcurrentModificationException expected) {
			}
		}
		// The list now holds 1, 3, ... 19 and 100. next returns 1, set replaces it with one, and
		// add inserts two after it, pushing 3 to index 2.
		OSVectorList list = (OSVectorList) colls[2];
		ListIterator li = list.listIterator();
		li.next();
		li.set("one");
		li.add("two");
		assertEquals("one", list.get(0));
		assertEquals("two", list.get(1));
		assertEquals(new Integer(3), list.get(2));
	}

	/** A list iterator steps over what it adds, and stays in place when it removes after previous. */
	@Test public void listIteratorAddAndRemove() {
		OSVector vector = new OSVector();
		vector.addElement("a");
		vector.addElement("b");
		ListIterator li = vector.listIterator();
		// Trace: after next returns a, add puts x at index 1 and leaves the cursor past it, so
		// next gives b. previous gives b again, and remove drops it, leaving a and x.
		li.next();
		li.add("x");
		assertEquals("b", li.next());
		assertEquals("b", li.previous());
		li.remove();
		assertFalse(li.hasNext());
		assertEquals(2, vector.size());
	}

	/** Value and entry views of a tree map remove by equal values only. */
	@Test public void treeMapViewRemoval() {
		OSTreeMapString map = new OSTreeMapString(db);
		map.put("a", "1");
		map.put("b", "2");
		// new String makes an object distinct from the stored 1, so the removal goes by equals.
		assertTrue(map.values().remove(new String("1")));
		// The stored value of b is 2, so an entry with 3 does not match and nothing is removed.
		assertFalse(map.entries().remove(new OSTreeMapEntry("b", "3")));
		assertEquals("2", map.get("b"));
		assertEquals(1, map.size());
	}

	/** A typed map with a null value serializes, and its entry view finds and removes that entry. */
	@Test public void typedMapNullValues() throws Exception {
		TypedMap map = new TypedMap(5, String.class, Integer.class, false, true);
		map.put("a", null);
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		// Writes the map to memory and reads it back, so the checks below run on the deserialized
		// copy.
		new java.io.ObjectOutputStream(bytes).writeObject(map);
		map = (TypedMap) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertNull(map.get("a"));
		Map.Entry entry = (Map.Entry) map.entries().iterator().next();
		assertTrue(map.entries().contains(entry));
		assertTrue(map.entries().remove(entry));
		assertTrue(map.isEmpty());
	}

	/** Key and entry views of the maps are sets backed by the map; entries are read-only. */
	@Test public void mapViews() {
		Map[] maps = {new OSHashMap(), new OSTreeMapString(db), new TypedMap(5, String.class, Integer.class, false, false)};
		for (int m = 0; m < maps.length; m++) {
			Map map = maps[m];
			map.put("a", new Integer(1));
			map.put("b", new Integer(2));
			Set keys = map.keySet();
			assertTrue(keys.contains("a"));
			assertTrue(keys.remove("a"));
			assertEquals(1, map.size());
			Iterator entries = map.entries().iterator();
			Map.Entry entry = (Map.Entry) entries.next();
			// Removing a through the key view left b as the only entry.
			assertFalse(entries.hasNext());
			assertEquals("b", entry.getKey());
			assertEquals(new Integer(2), entry.getValue());
			assertTrue(map.entries().contains(entry));
			try {
				keys.add("c");
				fail("added through a key view");
			} catch (UnsupportedOperationException expected) {
			}
		}
	}

	@Test public void bagAddAllAddsEveryCopy() {
		OSHashBag bag = new OSHashBag(), more = new OSHashBag();
		bag.add("x");
		more.add("x"); more.add("x"); more.add("y");
		// addAll adds each copy: x goes from 1 to 3 and the size from 1 to 4.
		assertTrue(bag.addAll(more));
		assertEquals(3, bag.duplicateCount("x"));
		assertEquals(4, bag.size());
	}

	@Test public void lazyTableSerializes() throws Exception {
		// The test passes if writing completes without an exception; nothing is read back.
		new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(new OSHashtable(10, true));
	}
}
