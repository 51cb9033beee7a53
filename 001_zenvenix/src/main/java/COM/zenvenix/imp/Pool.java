package COM.zenvenix.imp;

/**
 * Keeps free PoolElements in 31 lists indexed by log2 of capacity, so list i holds elements whose
 * buffer was created with at least 1 << i bytes.
 */
public
class Pool
{
    private static final int defaultPoolSizeLimit = 4096;
    private PoolElement [] table;
    private int allocObjects;
    private int inuseObjects;
    int inuseBytes;
    /**
     * These are static, so every Pool shares the limit and the switch below, and the second
     * constructor overwrites them for all pools.
     */
    static int limit;
    static boolean disableSoftAllocation;
    private int objects;
    private int resize;
    private PoolElementFactory peFactory;

    public
    Pool(PoolElementFactory peFactory)
    {
        this.table = new PoolElement [31];
        this.allocObjects = 0;
        this.inuseObjects = 0;
        this.inuseBytes = 0;
        this.objects = 0;
        this.resize = 0;
        this.peFactory = null;
        this.peFactory = peFactory;
    }

    public
    Pool(PoolElementFactory peFactory, int limit, boolean disableSoftAllocation)
    {
        this.table = new PoolElement [31];
        this.allocObjects = 0;
        this.inuseObjects = 0;
        this.inuseBytes = 0;
        this.objects = 0;
        this.resize = 0;
        this.peFactory = null;
        this.peFactory = peFactory;
        Pool.limit = limit;
        Pool.disableSoftAllocation = disableSoftAllocation;
    }

    public synchronized void
    clear()
    {
        // Drops all cached elements and zeroes the in-use counts, while allocObjects and objects
        // keep counting.
        inuseObjects = inuseBytes = 0;

        for (int i = 0; i < table.length; i++)
            table[i] = null;
    }

    /**
     * size must be at most 1 << 30, since larger values index past the 31 lists. Only soft
     * requests can return null.
     */
    public synchronized PoolElement
    get(Object auxData, int size, boolean soft)
    {
        // If disableSoftAllocation is set this blocks
        // any soft allocations.

        if (soft && disableSoftAllocation) {
            return null;
        }

	// Compute the lower table index
        int x = size;
        int tableSizeIdx = 0;

        // Calculate integer log base 2 of size.
        while ((x >>>= 1) != 0)
            tableSizeIdx++;

        // If the size is a power of two we're also at the same
        // table index.  Otherwise we move to the next higher size.
        if ((1 << tableSizeIdx) != size)
            tableSizeIdx++;

        // Example: size 100 gives index 6, 64 != 100, so index 7, and a new element is initialized
        // with 128.
        PoolElement e = table[tableSizeIdx];
        if (e == null) {

            // Check against the pool size limit.
            if (soft && ((inuseBytes + size) > limit)) {
                return null;
            }
            e = peFactory.createObject(auxData);
            objects++;
            e.initialize(1 << tableSizeIdx);
        }
        else {

          // Remove PoolElement from table.
          table[tableSizeIdx] = e.getNext();

          // Set aux data for PoolElement.
          e.setAuxData(auxData);
        }

        // Initialize remaining fields.
        e.setNext(null);
        // The recorded size is the requested size, not the power-of-two capacity, so inuseBytes
        // counts requested bytes.
        e.setSize(size);

        // Update active elements and bytes count.
        inuseBytes += e.getSize();
        inuseObjects++;
        allocObjects++;

        return e;
    }

    private static int log2(int x)
    {
        int tableSizeIdx = 0;

        // Calculate integer log base 2 of size.
        while ((x >>>= 1) != 0)
            tableSizeIdx++;

        return tableSizeIdx;
    }

    synchronized void
    resize(PoolElement e, int newSize)
    {
        resize++;
        // This is a hard request, so it cannot return null. The buffers are then swapped so e
        // keeps the new buffer and the old one returns to the pool inside newe.
        PoolElement newe = get(e.getAuxData(), newSize, false);
        byte [] newData = newe.getData();
        newe.setData(e.getData());
        ret(newe);
        e.setData(newData);
    }

    public synchronized void
    ret(PoolElement e)
    {
        inuseObjects--;
        inuseBytes -= e.getSize();

	// Truncate the number of bits in size.
        int x = e.getSize();
        int tableSizeIdx = 0;

        // Calculate log base 2 of size.
        while ((x >>>= 1) != 0)
            tableSizeIdx++;

        // If the size is a power of two we're at the same
        // table index.  Otherwise we move to the lower size.
        if ((1 << tableSizeIdx) != e.getSize())
            tableSizeIdx--;

        // Add PoolElement back onto table. 
        e.setNext(table[tableSizeIdx]);
        table[tableSizeIdx] = e;
    }

    private static int roundDownLogSize(int size)
    {
        int x = size;
        int tableSizeIdx = 0;

        // Calculate log base 2 of size.
        while ((x >>>= 1) != 0)
            tableSizeIdx++;

        // If the size is a power of two we're at the same
        // table index.  Otherwise we move to the lower size.
        if ((1 << tableSizeIdx) != size)
            tableSizeIdx--;

        return tableSizeIdx;
    }

    private static int roundUpLogSize(int size)
    {
        int x = size;
        int tableSizeIdx = 0;

        // Calculate log base 2 of size.
        while ((x >>>= 1) != 0)
            tableSizeIdx++;

        // If the size is a power of two we're at the same
        // table index.  Otherwise we move to the next higher size.
        if ((1 << tableSizeIdx) != size)
            tableSizeIdx++;

        return tableSizeIdx;
    }

    static
    {
        // Integer.getInteger falls back to 4096 when the property is missing or not a number, and
        // Boolean.getBoolean is true only for "true", ignoring case.
        limit = Integer.getInteger("COM.zenvenix.Pool.limit",
                                   defaultPoolSizeLimit).intValue();
        disableSoftAllocation =
              Boolean.getBoolean("COM.zenvenix.Pool.disableSoftAllocation");
    }
}
