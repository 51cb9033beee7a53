/*
 * Stands in for a persistent object whose class is not registered: it holds the object's
 * reference, derives a printable type name from the reference's type code through the current
 * schema manager, leaves the content hooks empty, and refuses hashCode.
 */
package COM.zenvenix.imp;

import COM.zenvenix.ClassNotRegisteredException;
import COM.zenvenix.Persistent;

/**
  * An implementation of COM.zenvenix.UnregisteredType.
  */
final class UnregisteredType extends COM.zenvenix.UnregisteredType {

    UnregisteredType(ObjectReference ref) {
        this.ODIsetRef(ref);

	Persistent.setReadBarrier(this, true);
	Persistent.setWriteBarrier(this, true);
    }

    private String buildTypeName(boolean basicTypeName) {
	int classTypeCode = ref.AFTypeCode;
	int dims = 0;

	if (Utilities.isArrayTypeCode(classTypeCode)) {
	    // ArrayOf; find the base type and dimensions
	    dims = (classTypeCode >>> 16) & 0x3f;
	    classTypeCode &= 0xffff;
	}
	StringBuffer sb = new StringBuffer(ObjectManager.assureCurrent
		().schemaManager.getTypeName(classTypeCode));

	if (basicTypeName || dims == 0) {
	    return sb.toString();
	}
	else {
	    for (int i = 0; i < dims; i++) {
		sb.append("[]");
	    }
	    return sb.toString();
	}
    }

    // overrides of COM.zenvenix.UnregisteredType methods

    public void clearContents() {
    }

    public void flushContents(COM.zenvenix.GenericObject o) {
    }

    public String getBasicTypeName() {
	return buildTypeName(true);
    }

    public String getTypeName() {
	return buildTypeName(false);
    }

    public int hashCode() {
	throw new ClassNotRegisteredException(
	    "Attempt to use hashCode() on an instance of " +
	    "COM.zenvenix.UnregisteredType.  hashCode() is unusable " +
	    "because the ClassInfo for " + buildTypeName(true) +
	    " is not registered.");
    }

    public void initializeContents(COM.zenvenix.GenericObject o) {
    }

    public String toString() {
	StringBuffer sb = new StringBuffer("UnregisteredType(");
	sb.append(buildTypeName(false));
	sb.append(")@");
	// Uses the reference's hash code because this object's own hashCode always throws.
	sb.append(ref.hashCode());

	return sb.toString();
    }
}
