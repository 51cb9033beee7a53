/*
 * Checks Query over Person elements, using helpers that run a query and list the selected names in
 * sorted order. It covers operators, paths, method calls, patterns, free variables, picking and
 * the lookup counters. It also checks that an indexed OSTreeSet and a plain OSHashSet give the
 * same answers, and the positions reported for bad expressions.
 */
package COM.zenvenix.util.query;

import static org.junit.Assert.*;

import COM.zenvenix.util.Collection;
import COM.zenvenix.util.DbTest;
import COM.zenvenix.util.DynamicExtent;
import COM.zenvenix.util.IndexDescriptor;
import COM.zenvenix.util.Iterator;
import COM.zenvenix.util.OSHashSet;
import COM.zenvenix.util.OSTreeSet;
import COM.zenvenix.util.Person;

import java.util.NoSuchElementException;

import org.junit.Test;

public class QueryTest extends DbTest {

	/** The sorted names of the people the query selects. */
	private static String select(String expr, Collection coll) {
		return names(new Query(Person.class, expr).iterator(coll));
	}

	private static String names(Iterator it) {
		java.util.TreeSet result = new java.util.TreeSet();
		while (it.hasNext())
			result.add(((Person) it.next()).getName());
		return String.join(" ", result);
	}

	private static int counter(Query q, String name) {
		return Integer.parseInt(q.getCounters(true).getProperty("COM.zenvenix." + name));
	}

	@Test public void queriesOverAPersistentCollection() {
		OSHashSet people = new OSHashSet();
		Person ann = new Person("Ann", 30), dora = new Person("Dora", 40);
		// Dora's friend is Ann, which the friend.name path below depends on.
		dora.setFriend(ann);
		people.add(ann);
		people.add(new Person("Bob", 40));
		people.add(new Person("Cid", 25));
		people.add(dora);
		db.createRoot("people", people);
		reopen();
		people = (OSHashSet) db.getRoot("people");

		// Ann (30) and Dora (40) pass; Bob is excluded by name and Cid by age.
		assertEquals("Ann Dora", select("age > 28 && name != \"Bob\"", people));
		// age < 0 holds for nobody, so this selects everyone but Ann.
		assertEquals("Bob Cid Dora", select("!(name == \"Ann\") || age < 0", people));
		// Only Dora has Ann as her friend, and her age of 40 is over 35.
		assertEquals("Dora", select("friend.name == \"Ann\" && olderThan(35)", people));
		assertEquals("Bob Dora", select("name matching \"?o*\" || name matching \"&id*\"", people));
		assertEquals(4, new Query(Person.class, "this instanceof Person").select(people).size());
		// a dynamic extent can only be iterated once, and has no size or contains
		assertEquals("Ann Dora", select("age > 28 && name != \"Bob\"", new DynamicExtent(people.iterator())));
		assertEquals("Cid", new Query(Person.class, "name == \"Cid\"").pick(people).toString());
		try {
			// No one is over 100, so pick throws.
			new Query(Person.class, "age > 100").pick(people);
			fail("picked from nothing");
		} catch (NoSuchElementException expected) {
		}

		FreeVariables vars = new FreeVariables();
		vars.put("min", int.class);
		vars.put("pattern", String.class);
		Query q = new Query(Person.class, "age >= min && !(name matching pattern)", vars);
		FreeVariableBindings bindings = new FreeVariableBindings();
		bindings.put("min", new Integer(30));
		bindings.put("pattern", "B*");
		assertEquals("Ann Dora", names(q.iterator(people, bindings)));
		// Rebinding min to 35 drops Ann (30) on the next run of the same query.
		bindings.put("min", new Integer(35));
		assertEquals("Dora", names(q.iterator(people, bindings)));
		// Two runs over four people with no index give 4 + 4 = 8 element checks.
		assertEquals(8, counter(q, "nonIndexLookups"));
		assertEquals(0, counter(q, "indexLookups"));
	}

	@Test public void indexedQueriesUseTheIndex() {
		OSTreeSet set = new OSTreeSet(db);
		OSHashSet plain = new OSHashSet();
		for (int i = 0; i < 50; i++) {
			Person p = new Person("p" + i, i);
			set.add(p);
			plain.add(p);
		}
		set.addIndex(Person.class, "age");
		set.addIndex(Person.class, "name");
		// && binds tighter than ||, so the third case selects ages below 2 plus 48, the only age
		// above 47 besides p49. Names sort as strings, which puts p9 after p49.
		String[][] cases = {
			{"age >= 10 && age < 13", "p10 p11 p12"},
			{"3 > age", "p0 p1 p2"},
			{"age < 2 || age > 47 && name != \"p49\"", "p0 p1 p48"},
			{"age == 5 || name == \"p7\"", "p5 p7"},
			{"name matching \"p4?\" && age != 42", "p40 p41 p43 p44 p45 p46 p47 p48 p49"},
			// an empty constant prefix leaves the upper bound open
			{"name matching \"*9\"", "p19 p29 p39 p49 p9"},
			// a case-insensitive prefix ranges from its upper-case to its lower-case spelling
			{"name matching \"&iP4?\"", "p40 p41 p42 p43 p44 p45 p46 p47 p48 p49"},
		};
		for (int i = 0; i < cases.length; i++) {
			Query q = new Query(Person.class, cases[i][0]);
			assertEquals(cases[i][0], cases[i][1], names(q.iterator(set)));
			// Over the indexed set, no element is checked one by one.
			assertEquals(cases[i][0], 0, counter(q, "nonIndexLookups"));
			assertEquals(cases[i][1], names(q.iterator(plain)));
			// The plain set has no index, so each of its 50 elements is checked once.
			assertEquals(50, counter(q, "nonIndexLookups"));
		}
		Query q = new Query(Person.class, "age > 45 && name != \"p47\"");
		// Ages 46 to 49 match age > 45, and excluding p47 leaves 3.
		assertEquals(3, q.select(set).size());
		assertTrue(counter(q, "indexLookups") <= 5);
		assertEquals(new IndexDescriptor(Person.class, "age", true, true),
			q.getRequiredIndexes().iterator().next());
	}

	/** A strict lower bound keeps its value out, also beside an inclusive bound of that value. */
	@Test public void strictAndInclusiveBoundOfOneValue() {
		OSTreeSet set = new OSTreeSet(db);
		for (int i = 9; i < 13; i++)
			set.add(new Person("p" + i, i));
		set.addIndex(Person.class, "age");
		// Of ages 9 to 12, only 11 and 12 are both over 10 and at least 10.
		assertEquals("p11 p12", select("age > 10 && age >= 10", set));
	}

	@Test public void queryErrors() {
		// Each position is a zero-based offset into the expression. 6 is the end of "age > ", 8 is
		// the closing parenthesis or the opening quote, 5 is the > applied to a name, and 16 is
		// the word matching.
		String[][] bad = {
			{"age > ", "position 6"},
			{"age > 3 )", "position 8"},
			{"nosuch == 1", "position 0"},
			{"name > 3", "position 5"},
			{"age", "position 0"},
			{"name == \"open", "position 8"},
			{"age > 3 && name matching 4", "position 16"},
		};
		for (int i = 0; i < bad.length; i++) {
			try {
				new Query(Person.class, bad[i][0]);
				fail(bad[i][0]);
			} catch (QueryException e) {
				assertTrue(e.getMessage(), e.getMessage().indexOf(bad[i][1]) >= 0);
			}
		}
		try {
			new Query(Person.class, "name matching \"a|b\"");
			fail("bad pattern accepted");
		} catch (InvalidPatternException e) {
			// Position 1 is the | in the pattern.
			assertEquals(1, e.getPosition());
		}

		OSTreeSet set = new OSTreeSet(db);
		set.add(new Person("Ann", 30));
		set.addIndex(Person.class, "age");
		FreeVariables vars = new FreeVariables();
		vars.put("min", int.class);
		Query q = new Query(Person.class, "age > min", vars);
		try {
			// min has no binding, so running fails.
			q.select(set);
			fail("ran with an unbound variable");
		} catch (QueryException expected) {
		}
		// Once optimized for the set's age index, the query fails on a set without that index.
		q.optimize(set.getIndexes());
		try {
			q.select(new OSHashSet());
			fail("optimized query ran without its index");
		} catch (QueryIndexMismatchException expected) {
		}
	}
}
