package net.jini.lookup;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.jini.core.entry.Entry;

/**
 * Comparing attribute sets.
 */
public class LookupAttributes {

	private LookupAttributes() {
	}

	/**
	 * Returns true when every entry of one array has an equal entry in
	 * the other: of the same class, with equal public fields.
	 */
	public static boolean equal(Entry[] attrSet1, Entry[] attrSet2) {
		if (attrSet1 == null || attrSet2 == null)
			return attrSet1 == attrSet2;
		return contains(attrSet1, attrSet2) && contains(attrSet2, attrSet1);
	}

	/** Whether every entry of b has an equal one in a. */
	private static boolean contains(Entry[] a, Entry[] b) {
		for (int i = 0; i < b.length; i++) {
			boolean found = false;
			for (int j = 0; j < a.length && !found; j++)
				found = equal(a[j], b[i]);
			if (!found)
				return false;
		}
		return true;
	}

	/** Whether two entries are of the same class with equal public fields. */
	private static boolean equal(Entry e1, Entry e2) {
		if (e1 == null || e2 == null)
			return e1 == e2;
		if (e1.getClass() != e2.getClass())
			return false;
		Field[] f = e1.getClass().getFields();
		try {
			for (int i = 0; i < f.length; i++) {
				if ((f[i].getModifiers() & (Modifier.STATIC | Modifier.FINAL
							    | Modifier.TRANSIENT)) != 0)
					continue;
				Object v1 = f[i].get(e1);
				Object v2 = f[i].get(e2);
				if (v1 == null ? v2 != null : !v1.equals(v2))
					return false;
			}
		} catch (IllegalAccessException e) {
			return false;
		}
		return true;
	}
}
