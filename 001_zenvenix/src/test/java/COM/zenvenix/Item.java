/*
 * Item is the persistent test class that the engine tests store and read back. Its six fields pass
 * to and from a GenericObject by index, and indexes 1 to 6 follow the order of the Field array in
 * ItemClassInfo. Each getter calls fetch(this) before it reads a field, and each setter calls
 * dirty(this) before it writes one. The transaction tests count on that order, for example when a
 * hollow object is read outside a transaction.
 */
package COM.zenvenix;

/**
 * A persistence-capable class for the engine tests: a String, primitives, an object field
 * (which may hold an array, a String or a wrapper) and a reference to another Item.
 */
public class Item extends Persistent {
	/**
	 * The ClassInfo is registered when Item is first initialized, and it is passed to every field
	 * accessor below.
	 */
	private static final ClassInfo classinfo = ClassInfo.register(new ItemClassInfo());

	String name;
	int count;
	double weight;
	long id;
	Object thing;
	Item next;

	/**
	 * ItemClassInfo.create builds instances through this constructor. It sets no field.
	 */
	public Item(ClassInfo info) { }

	public Item(String name, int count) {
		this.name = name;
		this.count = count;
	}

	public String getName() { fetch(this); return name; }
	public int getCount() { fetch(this); return count; }
	public double getWeight() { fetch(this); return weight; }
	public long getId() { fetch(this); return id; }
	public Object getThing() { fetch(this); return thing; }
	public Item getNext() { fetch(this); return next; }
	public void setCount(int count) { dirty(this); this.count = count; }
	public void setThing(Object thing) { dirty(this); this.thing = thing; }
	public void setNext(Item next) { dirty(this); this.next = next; }

	/**
	 * Index n reads the n-th Field of ItemClassInfo, counting from 1. Reordering either list would
	 * put stored values into the wrong fields.
	 */
	public void initializeContents(GenericObject fields) {
		name = fields.getStringField(1, classinfo);
		count = fields.getIntField(2, classinfo);
		weight = fields.getDoubleField(3, classinfo);
		id = fields.getLongField(4, classinfo);
		thing = fields.getClassField(5, classinfo);
		// The cast holds because "next" is declared in ItemClassInfo with type COM.zenvenix.Item.
		next = (Item) fields.getClassField(6, classinfo);
	}

	public void flushContents(GenericObject fields) {
		fields.setStringField(1, name, classinfo);
		fields.setIntField(2, count, classinfo);
		fields.setDoubleField(3, weight, classinfo);
		fields.setLongField(4, id, classinfo);
		fields.setClassField(5, thing, classinfo);
		fields.setClassField(6, next, classinfo);
	}

	/**
	 * Each field goes back to its Java default, so a cleared Item has no name and zero counts.
	 */
	public void clearContents() {
		name = null;
		count = 0;
		weight = 0;
		id = 0;
		thing = null;
		next = null;
	}
}
