/*
 * Declares Person's three stored fields, with friend as a reference to another Person, and creates
 * empty instances through Person's ClassInfo constructor.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Field;
import COM.zenvenix.IPersistent;

/**
 * The registered ClassInfo of Person.
 */
public class PersonClassInfo extends ClassInfo {
	private static final Field[] fields = {
		Field.createString("name"),
		Field.createInt("age"),
		Field.createClass("friend", "COM.zenvenix.util.Person"),
	};

	public IPersistent create() { return new Person(this); }
	public Class getClassDescriptor() { return Person.class; }
	public Field[] getFields() { return fields; }
}
