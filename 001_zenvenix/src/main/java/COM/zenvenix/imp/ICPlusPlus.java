package COM.zenvenix.imp;

import COM.zenvenix.IPersistent;

/**
 * Marks a persistent object that is the peer of a C++ object.
 */
public interface ICPlusPlus extends IPersistent {
    /** Delete the C++ object. */
    void delete();

    /** Return whether the object may be exported. */
    boolean exportable();
}
