package COM.zenvenix.imp;

/*
 The object reference enumeration is used to step around
 the object references stored in a byte array of object data. */

public interface ObjectReferencesEnumeration {
	/**
	 * Returns true unless all elements in the enumeration have
	 * been visited.
	 */
	public boolean hasMoreElements();
	/**
	 * Initialize this object reference enumeration.	The objectRefStart 
	 * is the offset to the first object reference in objectData.
	 * The descriptorStart specifies the offset to the first byte
	 * in objectData that describes an object reference.
	 */
	public void initialize(int objectRefStart, int descriptorStart);
	/**
	 * Return true if the most recent call to nextElement()
	 * returned a lazy reference, false otherwise.
	 */
	public boolean isLazyRef();
	/**
	 * Returns the offset of the next object
	 * reference associated with the initialized byte array.
	 */
	public int nextElement();
	/**
	 * Reset this enumeration, so that it is ready to enumerate references
	 * from a different byte array.
	 */
	public void reset();
}
