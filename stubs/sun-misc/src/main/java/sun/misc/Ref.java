/*
 * Stands in for sun.misc.Ref, the JDK 1.1 class that the JDK no longer has. It is put in place
 * with --patch-module jdk.unsupported=... when zenvenix is compiled and run.
 */
package sun.misc;

import java.lang.ref.SoftReference;

/**
 * A cell that holds its thing softly: the collector may clear it when memory runs short. A
 * cleared thing is made again by reconstitute() when get() asks for it.
 */
public abstract class Ref {

    private SoftReference thing;

    public Ref() {
    }

    /**
     * Returns the thing, or null once it has been cleared.
     */
    public synchronized Object check() {
        return (thing == null) ? null : thing.get();
    }

    /**
     * Returns the thing, calling reconstitute() to make it again when it has been cleared.
     */
    public synchronized Object get() {
        Object t = check();
        if (t == null) {
            t = reconstitute();
            setThing(t);
        }
        return t;
    }

    /**
     * Makes the thing again after it was cleared.
     */
    public abstract Object reconstitute();

    /**
     * Holds a new thing; null empties the cell.
     */
    public synchronized void setThing(Object obj) {
        thing = (obj == null) ? null : new SoftReference(obj);
    }
}
