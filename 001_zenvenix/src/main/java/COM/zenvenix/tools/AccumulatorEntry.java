package COM.zenvenix.tools;

/**
 * The count and total size of the objects of one type, as Accumulator gathers them.
 */
public class AccumulatorEntry {

    String typeName;
    int count;
    int bytes;

    AccumulatorEntry(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Pad s with blanks, or cut it, to exactly width characters.
     *
     * @param leftJustify true to put s at the left of the field, false at the right
     */
    public static String padOrTruncate(String s, int width, boolean leftJustify) {
        if (s.length() >= width) {
            return s.substring(0, width);
        }
        StringBuffer buf = new StringBuffer(width);
        if (leftJustify) {
            buf.append(s);
        }
        for (int i = s.length(); i < width; i++) {
            buf.append(' ');
        }
        if (!leftJustify) {
            buf.append(s);
        }
        return buf.toString();
    }
}
