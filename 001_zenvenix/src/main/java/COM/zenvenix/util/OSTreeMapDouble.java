/*
 * Specializes OSTreeMap for double keys, each encoded by MapKeys into a byte array for a BTree
 * whose keys are 8 bytes, and decoded back into a Double by byteArrayToKey. Each Double overload
 * unboxes its argument and delegates to the matching double overload, so a null Double throws
 * NullPointerException. The double overloads encode into the map's shared keyBuffer, while
 * keyToByteArray, reached from the inherited Object-keyed methods, encodes into whichever buffer
 * it is given.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.Placement;

/**
 * An {@link OSTreeMap} whose keys are of the <code>double</code> format.
 */

public class OSTreeMapDouble extends OSTreeMap {

    private static final ClassInfo OSCI =
	ClassInfo.register(new OSTreeMapDoubleInfo());

    /**
     * Constructor used by ClassInfo
     */
    protected OSTreeMapDouble(ClassInfo ci) {
	super(ci, 8);
    }

    /**
     * Create an empty {@link OSTreeMapDouble} with a
     * <code>double</code> key.
     *
     * @param where     Placement for the map.
     */
    public OSTreeMapDouble(Placement where) {
	this(where, false);
    }

    public OSTreeMapDouble(Placement where, boolean lazy) {
	// Both public constructors end here with unique true, so super creates the BTree with flag 1
	// and an 8-byte key, matching the buffer size the ClassInfo constructor allocates.
	super(where, 8, true, lazy);
    }

    public Object byteArrayToKey(byte[] k) {
	return new Double(MapKeys.byteArrayToDouble(k));
    }

    public boolean containsKey(double k) {
	return super._containsKey(MapKeys.doubleToByteArray(k, keyBuffer));
    }

    public boolean containsKey(Double k) {
	return containsKey(k.doubleValue());
    }

    public Object get(double k) {
	return super._get(MapKeys.doubleToByteArray(k, keyBuffer));
    }

    public Object get(Double k) {
	return get(k.doubleValue());
    }

    public byte[] keyToByteArray(Object e, byte[] buffer) {
	return MapKeys.doubleToByteArray((Double)e, buffer);
    }

    public Object put(double k, Object value) {
	return super._put(MapKeys.doubleToByteArray(k, keyBuffer), value);
    }

    public Object put(Double k, Object value) {
	return put(k.doubleValue(), value);
    }

    public Object remove(double k) {
	return super._remove(MapKeys.doubleToByteArray(k, keyBuffer));
    }

    public Object remove(Double k) {
	return remove(k.doubleValue());
    }
}
