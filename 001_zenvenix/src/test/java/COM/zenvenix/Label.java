/*
 * Label is a persistent class with one String field, stored at index 1. Tag has the same layout,
 * which lets the class-become test in UpgradeTest read stored Labels as Tags.
 */
package COM.zenvenix;

/**
 * A persistence-capable class with one String.
 */
public class Label extends Persistent {
	/**
	 * Label's ClassInfo is an anonymous subclass, registered when Label is initialized. Its only
	 * Field is "text".
	 */
	static final ClassInfo classinfo = ClassInfo.register(new ClassInfo() {
		private final Field[] fields = { Field.createString("text") };
		public IPersistent create() { return new Label(this); }
		public Class getClassDescriptor() { return Label.class; }
		public Field[] getFields() { return fields; }
	});

	String text;

	public Label(ClassInfo info) { }

	public Label(String text) { this.text = text; }

	public String getText() { fetch(this); return text; }

	public void initializeContents(GenericObject fields) {
		text = fields.getStringField(1, classinfo);
	}

	public void flushContents(GenericObject fields) {
		fields.setStringField(1, text, classinfo);
	}

	public void clearContents() {
		text = null;
	}
}
