package COM.zenvenix.imp;

/**
 * A Java object together with its object reference, kept while a destroy can still be undone.
 */
class ObjectAndReference {
	Object obj;
	ObjectReference ref;

	ObjectAndReference(Object obj, ObjectReference ref) {
		this.obj = obj;
		this.ref = ref;
	}
}
