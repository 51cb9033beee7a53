/*
 * Declares a Collection that also keeps indexes, each named by an element class and a path string.
 * Callers add and drop indexes, keep index contents in step with element changes through
 * addToIndex, removeFromIndex and updateIndex, and get indexes back as IndexMap objects or list
 * them all as an IndexDescriptorSet.
 */
package COM.zenvenix.util;

import COM.zenvenix.Placement;

//**** interface IndexedCollection

public interface IndexedCollection
    extends Collection {

    void addIndex(Class elementClass, String path);

    void addIndex(Class elementClass, String path, boolean excluded,
                  boolean duplicates);

    void addIndex(Class elementClass, String path, boolean excluded,
                  boolean duplicates, Placement partition);

    //PENDING: use a structured index descriptor type rather than disguising it as an OSPartition, IMO

    void addToIndex(Class elementClass, String path, Object o);

    void addToIndex(Object o);

    boolean dropIndex(Class elementClass, String path);

    IndexMap getIndex(Class elementClass, String path, boolean isOrdered);

    IndexDescriptorSet getIndexes();

    IndexMap getSuperIndex(Class elementClass, String path,
                           boolean isOrdered);

    boolean hasIndex(Class elementclass, String path, boolean isOrdered);

    void removeFromIndex(Class elementClass, String path, Object o);

    void removeFromIndex(Object o);

    void updateIndex(Class elementClass, String path, Object o, Object n,
                     Object context);

}
