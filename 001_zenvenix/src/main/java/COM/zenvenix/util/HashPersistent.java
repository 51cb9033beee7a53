package COM.zenvenix.util;

import COM.zenvenix.Persistent;

import java.io.Serializable;
import java.util.Random;

/**
 * Keeps its hash code as a persistent field so the value survives being stored and reloaded.
 */
public class HashPersistent extends COM.zenvenix.Persistent implements Serializable {
    static HashPersistentInfo HPI = new HashPersistentInfo();

    /**
     * Used to generate a hashcode for a HashPersistent if necessary
     */
    private static java.util.Random hashCodeGenerator = null;

    // register the ClassInfo for this class
    static {
      // Registered in the static initializer so the ClassInfo exists before any instance is
      // created or loaded.
      COM.zenvenix.ClassInfo.register(HPI);
    }

    private int theHashCode;

    public HashPersistent() {
      super();
      // Only this constructor draws a hash. The others leave it 0 until initializeContents
      // supplies the stored value.
      theHashCode = getNextHashCode();
    }

    protected HashPersistent(int nothing) {}

    protected HashPersistent(COM.zenvenix.ClassInfo ci) {
    }

    public void clearContents() {
      theHashCode = 0;
    }

    /**
     * Return a complete copy of this object.
     * This will <I>hydrate</I> this object.
     * @return An exact copy of this object.
     */
    public synchronized Object clone() throws CloneNotSupportedException {
      Persistent.fetch(this);
      // Fetching first makes the copy start from loaded fields. The copy then gets its own hash so
      // it does not share the original's.
      HashPersistent hp = (HashPersistent) super.clone();
      hp.recomputeHashCode();
      return hp;
    }

    public void flushContents(COM.zenvenix.GenericObject handle) {
      // Field number 1 is theHashCode, the first entry in HashPersistentInfo. initializeContents
      // must read the same number.
      handle.setIntField(1, theHashCode, HPI);
    }

    public static int getNextHashCode() {
      // Created lazily. nextInt may return any int, including negatives and 0, which is also the
      // cleared value.
      if (hashCodeGenerator == null)  hashCodeGenerator = new Random();
      return hashCodeGenerator.nextInt();
    }

    /**
     * Return the Persistent hash code for this persistent object.
     * This will <I>hydrate</I> the object.
     * @return The Persistent hash code for this persistent object.
     */
    public int hashCode() {
      Persistent.fetch(this);
      return theHashCode;
    }

    public void initializeContents(COM.zenvenix.GenericObject handles) {
      theHashCode = handles.getIntField(1, HPI);
    }

    /**
     * Gives a copy its own hash code, taken from the transient hash code.
     */
    private void recomputeHashCode() {
      theHashCode = super.transientHashCode();
    }
}
