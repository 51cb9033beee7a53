/*
 * Stores an index key path as a persistent pair of class name and path string, and from them
 * builds reflective code that pulls the key out of an object. analyzePath() parses the path with
 * QPT against the class, takes the key type and qualifying class from the parse root, and
 * generates a Methods instance with one getter slot. Only the two strings are persisted; the
 * derived fields are transient, so accessors fetch the object and rerun analyzePath() when
 * keyClass or theClass is null.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.GenericObject;
import COM.zenvenix.IPersistent;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.imp.ObjectReference;
import COM.zenvenix.imp.Utilities;
import COM.zenvenix.util.query.Methods;
import COM.zenvenix.util.query.MethodsGenerator;
import COM.zenvenix.util.query.QPT;

/**
* This class provides the Index the ability to reflectively create the methods required for
* getting the keys of the objects in the index.
*/
class Path
   implements IPersistent {
private transient Class theClass;
private transient Class keyClass;
private transient QPT qpt;
private transient Methods methods;
/**
 * Slot returned by addGetField, handed back to methods.getField to read the key.
 */
private transient int fieldIndex;

private String classString, pathString;
private static final ClassInfo classinfo = ClassInfo.register(new PathInfo());

private transient ObjectReference ref;
public transient byte objectState;

protected Path(ClassInfo i) {}

public Path(Class c, String p) {
	theClass = c;
	pathString = p;
	classString = theClass.getName();
	analyzePath();
}

final public ObjectReference ODIgetRef() { return ref; }
final public byte ODIgetState() { return objectState; }
final public void ODIsetRef(ObjectReference r) { ref = r; }
final public void ODIsetState(byte state) { objectState = state; }

private void analyzePath() {
	// We qualify the path against the class, and then replace
	// theClass with the qualifying class
	try {
		theClass = Utilities.findClass(classString);
	} catch (ClassNotFoundException ex) {
		throw new IndexException("class not found: " + classString);
	}
	qpt = new QPT(theClass, pathString,
						null, 2);
	keyClass = qpt.getRoot().getResultType();
	// The class is swapped for the one that actually qualifies the path, and classString is
	// updated to match, so storage and equals use the qualifying class.
	theClass = qpt.getRoot().getQualifyingClass();
	if (theClass == null) {
		throw new IndexException("unexpected null qualfying class for index: "
					+ classString + "." + pathString);
	}
	classString = theClass.getName();

	MethodsGenerator generator = new MethodsGenerator(qpt.freeVariables, theClass);
	fieldIndex = generator.addGetField(qpt.getRoot());
	methods = generator.createInstance();
}

public void clearContents() {
	classString = null;
	pathString = null;
}

public boolean equals(Object obj) {
	if(! (obj instanceof Path)) return false;
	Path pobj = (Path) obj;
	ObjectStore.fetch(this); // fetched, so need to do other object also:
	ObjectStore.fetch(pobj);
	if(this.classString.equals(pobj.classString) &&
		this.pathString.equals(pobj.pathString))
			return true;
	return false;
}

public void flushContents(GenericObject fields) {
	fields.setStringField(1, classString, classinfo);
	fields.setStringField(2, pathString, classinfo);
}

public String getClassString() {
	ObjectStore.fetch(this);
	return classString;
}

public Class getElementType() {
	ObjectStore.fetch(this);
	if (theClass == null) analyzePath();
	return theClass;
}

public Object getKey(Object obj) {
	if (obj == null)
		Utilities.throwNullArgumentException("Path", "getKey", "obj");
	ObjectStore.fetch(this);
	// A Path loaded from the store has only its two strings, so the getter is rebuilt here before
	// first use.
	if (keyClass == null) analyzePath();

	// A persistent argument is fetched so its fields are loaded before the generated getter reads
	// them.
	if(obj instanceof IPersistent)
		ObjectStore.fetch((IPersistent) obj);
	return methods.getField(fieldIndex, obj);
}

public Class getKeyType() {
	ObjectStore.fetch(this);
	if (keyClass == null) analyzePath();
	return keyClass;
}

public String getPathString() {
	ObjectStore.fetch(this);
	return pathString;
}

public int hashCode() {
	ObjectStore.fetch(this);
	// Sums the two string hashes, which keeps it consistent with equals comparing those same
	// strings.
	return classString.hashCode() + pathString.hashCode();
}

public void initializeContents(GenericObject fields) {
	classString = fields.getStringField(1, classinfo);
	pathString = fields.getStringField(2, classinfo);
}

public void postInitializeContents() {}
public void preClearContents() {}
public void preDestroyPersistent() {}
public void preFlushContents() {}

}
