/*
 * Specializes OSTreeMap for float keys, encoded by MapKeys for a BTree with 4-byte keys;
 * byteArrayToKey turns a stored key back into a Float. Each Float overload unboxes and calls its
 * float counterpart, so passing null throws NullPointerException. The float overloads reuse the
 * map's keyBuffer, whereas keyToByteArray writes into the buffer that the inherited Object-keyed
 * methods pass it.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Placement;

/**
 * An {@link OSTreeMap} whose keys are of the <code>float</code> format.
 */

public class OSTreeMapFloat extends OSTreeMap {

    private static final ClassInfo OSCI =
	ClassInfo.register(new OSTreeMapFloatInfo());

    /**
     * Constructor used by ClassInfo
     */
    protected OSTreeMapFloat(ClassInfo ci) {
	super(ci,4);
    }

    /**
     * Create an empty {@link OSTreeMapFloat} with a
     * <code>float</code> key.
     *
     * @param where     Placement for the map.
     */
    public OSTreeMapFloat(Placement where) {
	this(where, false);
    }

    public OSTreeMapFloat(Placement where, boolean lazy) {
	// Both public constructors end here with unique true, so the BTree is created with flag 1 and
	// a 4-byte key, the same size the ClassInfo constructor gives keyBuffer.
	super(where, 4, true, lazy);
    }

    public Object byteArrayToKey(byte[] k) {
	return new Float(MapKeys.byteArrayToFloat(k));
    }

    public boolean containsKey(float k) {
	return super._containsKey(MapKeys.floatToByteArray(k, keyBuffer));
    }

    public boolean containsKey(Float k) {
	return containsKey(k.floatValue());
    }

    public Object get(float k) {
	return super._get(MapKeys.floatToByteArray(k, keyBuffer));
    }

    public Object get(Float k) {
	return get(k.floatValue());
    }

    public byte[] keyToByteArray(Object e, byte[] buffer) {
	return MapKeys.floatToByteArray((Float)e, buffer);
    }

    public Object put(float k, Object value) {
	return super._put(MapKeys.floatToByteArray(k, keyBuffer), value);
    }

    public Object put(Float k, Object value) {
	return put(k.floatValue(), value);
    }

    public Object remove(float k) {
	return super._remove(MapKeys.floatToByteArray(k, keyBuffer));
    }

    public Object remove(Float k) {
	return remove(k.floatValue());
    }
}
