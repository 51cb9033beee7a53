package COM.zenvenix;

/**
 * A persistence-capable class laid out as Label, which can take over the type Label is stored as.
 */
public class Tag extends Persistent {
	static final ClassInfo classinfo = ClassInfo.register(new ClassInfo() {
		private final Field[] fields = { Field.createString("text") };
		public IPersistent create() { return new Tag(this); }
		public Class getClassDescriptor() { return Tag.class; }
		public Field[] getFields() { return fields; }
	});

	String text;

	public Tag(ClassInfo info) { }

	public Tag(String text) { this.text = text; }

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
