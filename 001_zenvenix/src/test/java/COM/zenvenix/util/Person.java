/*
 * Persistent test element with a name, an age and a friend. Its getters fetch and its setters mark
 * the object dirty before touching a field. The contents methods copy the fields to and from a
 * GenericObject in the layout that PersonClassInfo declares.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.GenericObject;
import COM.zenvenix.IPersistent;
import COM.zenvenix.Persistent;

/**
 * A persistence-capable element for the collection, index and query tests.
 */
public class Person extends Persistent {
	/**
	 * Registering here links the class to PersonClassInfo when Person is loaded.
	 */
	private static final ClassInfo classinfo = ClassInfo.register(new PersonClassInfo());

	String name;
	int age;
	Person friend;

	/**
	 * Used by PersonClassInfo.create; the fields stay empty until initializeContents fills them.
	 */
	public Person(ClassInfo info) { }

	public Person(String name, int age) {
		this.name = name;
		this.age = age;
	}

	public String getName() { fetch(this); return name; }
	public int getAge() { fetch(this); return age; }
	public void setAge(int age) { dirty(this); this.age = age; }
	public void setFriend(Person friend) { dirty(this); this.friend = friend; }
	public boolean olderThan(int years) { fetch(this); return age > years; }

	public void initializeContents(GenericObject fields) {
		// Field numbers 1 to 3 follow the order name, age, friend of PersonClassInfo's list.
		name = fields.getStringField(1, classinfo);
		age = fields.getIntField(2, classinfo);
		friend = (Person) fields.getClassField(3, classinfo);
	}

	public void flushContents(GenericObject fields) {
		fields.setStringField(1, name, classinfo);
		fields.setIntField(2, age, classinfo);
		fields.setClassField(3, friend, classinfo);
	}

	public void clearContents() {
		name = null;
		age = 0;
		friend = null;
	}

	/** Stable across sessions, as hashed collections need for their keys. */
	public int hashCode() { return getName().hashCode(); }

	public String toString() { return getName(); }
}
