/*
 * ItemClassInfo describes Item's stored layout to the engine and builds empty Items through the
 * ClassInfo constructor.
 */
package COM.zenvenix;

/**
 * The registered ClassInfo of Item.
 */
public class ItemClassInfo extends ClassInfo {
	/**
	 * This order fixes the indexes 1 to 6 that Item's initializeContents and flushContents use.
	 */
	private static final Field[] fields = {
		Field.createString("name"),
		Field.createInt("count"),
		Field.createDouble("weight"),
		Field.createLong("id"),
		Field.createClass("thing", "java.lang.Object"),
		Field.createClass("next", "COM.zenvenix.Item"),
	};

	public IPersistent create() { return new Item(this); }
	public Class getClassDescriptor() { return Item.class; }
	public Field[] getFields() { return fields; }
}
