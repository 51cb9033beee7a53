package COM.zenvenix.util;

/**
 *  Helpers for byte arrays used as keys.
 */
public final class UArrays
{
    private UArrays() {}

    /**
     * Returns the length of the array, 0 for null.
     */
    public static int size(byte[] array)
    {
	return array == null ? 0 : array.length;
    }
}
