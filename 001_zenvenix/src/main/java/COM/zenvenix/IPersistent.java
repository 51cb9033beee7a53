package COM.zenvenix;

import COM.zenvenix.imp.ObjectReference;

/**
 * Provides operations on any Java object that needs to be persistent capable.
 * These operations are used by ObjectStore to provide persistence, read/write
 * barriers and related functionality.  The <code>Persistent</code> helper class
 * simplifies the job of implementing these operations.
 */
public interface IPersistent
{
    /**
     * The name of this interface, "COM.zenvenix.IPersistent".
     */
    String className = "COM.zenvenix.IPersistent";

    /**
     * Negative, so a state < 0 test means a read barrier is up. As a byte, -126 is 0x82, which
     * also has bit 2 set, so the writeBarrierSet mask test is true for it as well.
     */
    byte readBarrierSet = -126;
    /**
     * Bit value 2. The lazy variants add bit value 1, so 3 = 2 | 1 and 1 = 0 | 1.
     */
    byte writeBarrierSet = 2;
    byte writeBarrierSetAndLazy = 3;
    byte barriersDown = 0;
    byte barriersDownAndLazy = 1;
    /**
     * Equal to barriersDown (0): a new object starts with no barriers and not lazy.
     */
    byte objectStateInitialValue = 0;

    public ObjectReference ODIgetRef();
    public byte ODIgetState();
    public void ODIsetRef(ObjectReference r);
    public void ODIsetState(byte b);

    // Called on the object itself
    public abstract void clearContents();

    // Called on other objects
    public abstract void initializeContents(GenericObject srcObj);

    // Called on the object itself
    public void preClearContents();
    // Called on the object itself
    public abstract void flushContents(GenericObject destObj);

    // Called on other objects
    public void preFlushContents();

    // Called on other objects
    public void postInitializeContents();

    // Called on the object itself
    public void preDestroyPersistent();
}
