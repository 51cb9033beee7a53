/*
 * Wraps java.util.BitSet and also records logicalSize, the highest index ever passed to set or
 * clear; and, or and xor keep the larger of the two sizes. length returns that recorded index
 * rather than deriving it from the set bits. equals and hashCode look only at the bits, so two
 * sets with different logicalSize can still be equal.
 */
package COM.zenvenix.util;

import java.io.Serializable;

/**
 *  Serializable wrapper around <b>java.util.BitSet</b> that also tracks the highest bit index used.
 */

public class BitSet implements Cloneable, Serializable
{
    private java.util.BitSet bitSet;
    private int logicalSize; // Highest bit index set or cleared.

    public BitSet()
    {
        bitSet = new java.util.BitSet();
        logicalSize = 0;
    }

    public BitSet(int numBits)
    {
        bitSet = new java.util.BitSet(numBits);
        logicalSize = 0;
    }

    public void and(BitSet other)
    {
        logicalSize = Math.max(logicalSize, other.logicalSize);
        bitSet.and(other.bitSet);
    }

    public void clear(int index)
    {
        bitSet.clear(index);

        // Clearing also raises the recorded size. Example: clear(40) on a new set makes length()
        // 40 even though no bit is set.
        if (index > logicalSize)
            logicalSize = index;
    }

    public Object clone()
    {
        BitSet copy = new BitSet();

        // Copies the inner bit set, so later changes to the copy do not reach the original.
        copy.bitSet = (java.util.BitSet) this.bitSet.clone();
        copy.logicalSize = this.logicalSize;

        return copy;
    }

    public boolean equals(Object other)
    {
        if (other instanceof BitSet)
            return this.bitSet.equals(((BitSet)other).bitSet);

        return false;
    }

    public int hashCode()
    {
        return bitSet.hashCode();
    }

    public boolean get(int index)
    {
        return bitSet.get(index);
    }

    public int length()
    {
        return logicalSize;
    }

    public void or(BitSet other)
    {
        logicalSize = Math.max(logicalSize, other.logicalSize);
        bitSet.or(other.bitSet);
    }

    public void set(int index)
    {
        bitSet.set(index);

        if (index > logicalSize)
            logicalSize = index;
    }

    public int size()
    {
        return bitSet.size();
    }

    public void xor(BitSet other)
    {
        logicalSize = Math.max(logicalSize, other.logicalSize);
        bitSet.xor(other.bitSet);
    }
}
