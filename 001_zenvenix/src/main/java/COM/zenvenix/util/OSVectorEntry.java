/*
 * Holds one bucket of an OSVector: a fixed-size Object array that the vector reads and writes
 * directly through elementData. The bucket is stored as its own persistent object, its array
 * written and read as field 1 by flushContents and initializeContents, and destroy removes both
 * the array and the bucket.
 */
package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.FatalInternalException;
import COM.zenvenix.GenericObject;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.Persistent;

import java.io.Serializable;

public class OSVectorEntry extends Persistent implements Cloneable, Serializable {
	protected Object[] elementData;

	private static final ClassInfo OSVEI = ClassInfo.register(new OSVectorEntryInfo());

	OSVectorEntry() { }

	public OSVectorEntry(int tableSize) {
		elementData = new Object[tableSize];
	}

	public void clearContents() {
		elementData = null;
	}

	/**
	 * Loads itself and its array, then copies the slot array so the clone's slots change
	 * independently; the elements are shared.
	 */
	public synchronized Object clone() throws CloneNotSupportedException {
		fetch(this);
		fetch(elementData);
		try {
			OSVectorEntry newObj = (OSVectorEntry)super.clone();
			Object[] newData = new Object[elementData.length];
			System.arraycopy(elementData, 0, newData, 0, elementData.length);
			newObj.elementData = newData;
			return newObj;
		}
		catch (CloneNotSupportedException ex) {
			throw new FatalInternalException("Attempt to clone OSVectorEntry failed");
		}
	}

	/**
	 * Loads the bucket first so elementData refers to the stored array before it is destroyed.
	 */
	public void destroy() {
		fetch(this);
		ObjectStore.destroy(elementData);
		ObjectStore.destroy(this);
	}

	public void flushContents(GenericObject go) {
		go.setArrayField(1, elementData, OSVEI);
		return;
	}

	public int hashCode()
	{
	    return super.transientHashCode();
	}

	public void initializeContents(GenericObject go) {
		elementData = (Object[]) go.getArrayField(1, OSVEI);
		return;
	}

}
