package COM.zenvenix.util;

import COM.zenvenix.ClassInfo;
import COM.zenvenix.GenericObject;
import COM.zenvenix.IPersistent;
import COM.zenvenix.ObjectNotFoundException;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.Placement;
import COM.zenvenix.Segment;
import COM.zenvenix.imp.Utilities;

import java.io.Serializable;
import java.util.NoSuchElementException;

/**
   OSTreeSet is a collection implementation that uses
   a B+Tree and that supports persistent indexes on
   subfields of the contained objects.
   <p>
   The elements are stored in the B+Tree under a 4-byte key
   made from their hash code.
   <p>
   Duplicate elements are not allowed into the set.
   Duplicate indexkeys may be allowed depending on the options
   given when the index was created.
   @see COM.zenvenix.util.OSHashSet
   @see COM.zenvenix.util.BTree
 */
public class OSTreeSet 
    extends OSAbstractSet 
    implements IPersistent,
               Cloneable, Set, FastContains, 
               IndexedCollection, Serializable {

    /**
     * Registering at class initialization makes the ClassInfo available before any instance is
     * created or read back.
     */
    private static final ClassInfo classinfo = 
        ClassInfo.register(new OSTreeSetInfo());




    /**
       the B+-Tree holding the elements, keyed by their hash codes
    */
    private BTree tree;

    /**
       indexes registered with this OSTreeSet
    */
    private OSDictionary indexes; // Path -> IndexMap

    /**
       my no-arg constructor.
       @param info my hidden ClassInfo
    */
    protected OSTreeSet(ClassInfo info) {
    }


    /**
       OSTreeSet constructor
       @param pl The Placement object specifying the target @link{COM.zenvenix.Segment segment}.
    */
    public OSTreeSet(Placement pl) {
        // Key length 4 matches the 4-byte keys built from hashCode() by MapKeys.intToByteArray, so
        // every element is filed under its hash.
        tree = BTree.create(pl, 4, 3);
        indexes = null;
        ObjectStore.migrate(this, pl, false);
    }


    /**
       OSTreeSet constructor
       @param pl The Placement object specifying the target @link{COM.zenvenix.Segment segment}.
       @param migrateContents passed on to ObjectStore.migrate for this set.
    */
    public OSTreeSet(Placement pl, boolean migrateContents) {
        tree = BTree.create(pl, 4, 3);
        indexes = null;
        ObjectStore.migrate(this, pl, migrateContents);
    }


    /**
       adds a single element to the set.
       <p>
       @param o  the element to be added. Must not be <code>null</code>.
       @return   <code>true</code> if the collection changed as a
                 result of this call. <code>false</code> if the same
                 object is already present in this collection.
       @throws   DuplicateKeyException if the indexing options did not
                 allow for this object to be put into the index.
     */
    public boolean add(Object o) {
        // Fetch makes the persistent fields readable before tree is used; the other methods start
        // with it for the same reason.
        ObjectStore.fetch(this);
        if (o == null) {
            Utilities.throwNullArgumentException("OSTreeSet",
                                                 "add", "o");
        }
        // Elements with equal hash codes share this key even when they are not equal, so one key
        // can hold a run of entries that must be scanned with equals().
        byte[] key = MapKeys.intToByteArray(o.hashCode(), null);
    
        Object val = tree.insertUniqueKey(key, o);

        // A non-null val is an entry already stored under this hash; if it equals o the set is
        // unchanged and no index is touched.
        if (o.equals(val))
            return false; // o was already there

        // we have to search for o in the remainder:
        if (val != null) {
            // The iterator starts at key and entries with the same key are adjacent, so the scan
            // ends at the first entry with a different key.
            BTreeIterator iter = tree.iterator(key);
            byte[] insertKey = new byte[4];
            while (iter.hasNext()) {
                iter.advance();
                iter.currentKey(insertKey);
                if (BTree.compareKeys(key, 0, 4, insertKey, 0, 4) != 0)
                    break;
                if (o.equals(iter.currentValue()))
                    return false;
            }
        }
        tree.put(key, o);
        // now update the indexes, if there are any:
        try {
            // The tree is updated before the indexes so that a refusing index can be answered by
            // taking o back out of the tree; addToIndexInternal has already undone any index
            // entries it made.
            addToIndexInternal(o);
        } catch (DuplicateKeyException e) {
            // an index refused o, so take it out of the set again
            tree.remove(key, o);
            throw e;
        }
        return true;
    }

    /**
       adds an index - on the given path - on the elements
       element-type when inserted into the collection.
       For elements to be indexed,
       the fields addressed by path must exist.
       @param   elementType the type of the elements to be indexed.
                Elements of this type will be put into the index.
       @param   path the path on which the new index mapping
                element-keys to elements is established.
       @throws  DuplicateIndexException if an index on exactly
                the same element-type and path already exists.
       @throws  DuplicateKeyException if inserting the contents
                found duplicate keys in the index.
     */
    public void addIndex(Class elementType, String path) {
        addIndex(elementType, path, false, true);
    }

    /**
       adds an index - on the given path - on the elements
       element-type when inserted into the collection.
       @param   elementType the type of the elements to be indexed.
                Elements of this type will be put into the index.
       @param   path the path on which the new index mapping
                element-keys to elements is established.
       @param   ordered decides if the index is to be iterated
                in by order of the keys or not.
       @param   allowDuplicates indicates if the same key may map
                to different (equal) elements.
       @throws   DuplicateIndexException if an index on exactly
                the same element-type and path already exists.
       @throws  DuplicateKeyException if inserting the contents
                found duplicate keys in the index.
     */
    public void addIndex(Class elementType, String path,
                         boolean ordered, boolean allowDuplicates) {
        addIndex(elementType, path, ordered, allowDuplicates,
                 Segment.of(this));
    }

    /**
       adds an index - on the given path - on the elements
       element-type when inserted into the collection.
       @param   elementType the type of the elements to be indexed.
                Elements of this type will be put into the index.
       @param   path the path on which the new index mapping
                element-keys to elements is established.
       @param   ordered decides if the index is to be iterated
                in by order of the keys or not.
       @param   allowDuplicates indicates if the same key may map
                to different (equal) elements.
       @param   placement where the new index will be placed.
       @throws   DuplicateIndexException if an index on exactly
                the same element-type and path already exists.
       @throws  DuplicateKeyException if inserting the contents
                found duplicate keys in the index.

     */
    public void addIndex(Class elementType, String path,
                         boolean ordered, boolean allowDuplicates,
                         Placement placement) {

        if (elementType == null)
            Utilities.throwNullArgumentException("OSTreeSet",
                                                 "addIndex", "elementType");

        if (path == null)
            Utilities.throwNullArgumentException("OSTreeSet",
                                                 "addIndex", "path");

        // The Path is built before fetch, so an invalid path fails before the set is touched.
        Path p = new Path(elementType, path);
        ObjectStore.fetch(this);

        if (indexes != null && indexes.get(p)!= null)
            throw new DuplicateIndexException("Duplicate index on path "
                                              + path);

        // we have to fill the index, so first create it:
        IndexMap index = new BTreeIndex(p, ordered, allowDuplicates,
                                        placement,
                                        placement.getSegment() != Segment.of(this));

        // The set is marked dirty before the new dictionary is assigned, so the new field value is
        // written back with the object.
        if (indexes == null) {
            ObjectStore.dirty(this);
            indexes = new OSHashtable(5);
        }
        // The index is registered before it is filled. If filling hits a duplicate, it is
        // unregistered again, so a failed addIndex leaves no entry in indexes.
        indexes.put(p, index);

        // and now fill it:
        try {
            // Fills the new index from the elements already in this set.
            index.putAll(this);
        } catch (DuplicateKeyException e) {
            // clean up:
            indexes.remove(p);
            throw e;
        }
    }


    /**
       manually adds a certain element to the index.
       @param elementType the type of the element to put into the index
       @param path the fields. The fields must follow the rules for index-definitions.
       @param element The element that is to be put into the index. Note that the
       element must already be in the set, if not a java.util.NoSuchElementException
       is thrown.
     */
    public void addToIndex(Class elementType, String path, Object element) {
        // Membership is checked before the index lookup, so an element missing from the set throws
        // even when no matching index exists.
        if (!contains(element))
            throw new NoSuchElementException();
        IndexMap index = getIndex(elementType, path, false);
        if (index == null)
            return;
        index.put(element);
    }


    /**
       manually adds a single element to all indexes of this set.
       @param element the element that is to be added.
       @throws NoSuchElementException if the element is not in the set
     */
    public void addToIndex(Object element) {
        // Membership is checked first, so only elements of the set ever reach the indexes.
        if (!contains(element))
            throw new NoSuchElementException();
        addToIndexInternal(element);
    }


    private void addToIndexInternal(Object element) {
        ObjectStore.fetch(this);
        if (indexes == null)
            return;

        // update all registered indexes. This might
        // throw DuplicateKeyException. In this case,
        // we remember how far we have put it into the
        // collections indexes and remove from them.
        IndexIterator e = indexes.keys();
        // count is the number of indexes that accepted the element. The index that threw is not
        // counted, so the rollback below skips it and the indexes after it.
        int count = 0;
        IndexMap im = null;
        try {
            while (e.hasNext()) {
                e.advance();
                im = (IndexMap)e.currentValue();
                im.put(element);
                count++;
            }
        } catch (DuplicateKeyException dke) {
            // Rollback assumes a second keys() walk visits the indexes in the same order as the
            // first, so the first count indexes are the ones that took the element.
            e = indexes.keys();
            int i = 0;
            while (e.hasNext() && count > i) {
                e.advance();
                im = (IndexMap)e.currentValue();
                // the element is not in the index?
                // should not really happen,
                // but anyway we try to continue:
                // we have already thrown an exception.
                try {
                    im.remove(element);
                } catch (NoSuchElementException n) {
                }
                i++;
            }
            // The original exception is rethrown after the rollback, so callers see the
            // DuplicateKeyException and never the NoSuchElementException.
            throw dke;
        }
    }



    /**
       removes all elements from the collection.
     */
    public void clear() {
        ObjectStore.fetch(this);
        // The tree is emptied first. Persistent indexes are then cleared in place, while
        // non-persistent ones are dropped from the dictionary instead.
        tree.clear();

        if (indexes == null)
            return;
        IndexIterator iter = indexes.keys();
        while (iter.hasNext()) {
            iter.advance();
            IndexMap im = (IndexMap)iter.currentValue();
            if (!ObjectStore.isPersistent(im)) {
                // Removal goes through the iterator so that the walk over the dictionary stays
                // valid.
                iter.remove();
                continue;
            }
            im.clear();
        }
    }



    /**
       used from the @link{COM.zenvenix.GenericObject GenericObject}-machinery, do not call.
       Drops the references to the tree and the indexes.
     */
    public void clearContents() {
        // Drops only the references; nothing is destroyed, unlike preDestroyPersistent.
        tree = null;
        indexes = null;
    }



    /**
       tests wether an object is in the collection.
       @param   obj the element to be tested to be in this collection.
       @return  <code>true</code> if this collection contains
                the given object, <code>false</code> otherwise.
     */
    public boolean contains(Object obj) {
        ObjectStore.fetch(this);
        if (obj == null)
            return false;

        byte[] key = MapKeys.intToByteArray(obj.hashCode(), null);
        byte[] insertKey = new byte[4];

        // This first probe settles the common case. The get and scan below are needed only when
        // obj is not the entry tree.contains matched.
        if (tree.contains(key, obj)) {
            return true;
        }

        Object val;
        try {
            // If no entry has this hash, get throws and the object cannot be present, so the scan
            // is skipped.
            val = tree.get(key);
            if (obj.equals(val))
                return true; // found at the first entry for this hash
        } catch (BTreeEntryNotFoundException e) {
            return false;
        }

        BTreeIterator iter = tree.iterator(key);
        while (iter.hasNext()) {
            iter.advance();
            insertKey = iter.currentKey(insertKey);
            // short circuit: leave as soon as hash values
            // no longer match.
            if (BTree.compareKeys(key, 0, key.length,
                                  insertKey, 0, insertKey.length) != 0) {
                return false;
            }
            if (obj.equals(iter.currentValue()))
                return true;
        }

        return false;
    }


    /**
       tests if there is an index on the given path and
       element-class and deletes it.

       @param elementType the type of the elements to
       be indexed.
       @param path         the path for the index
       @return true if there existed an index for the
       given path and class.
     */
    public boolean dropIndex(Class elementType, String path) {
        if (elementType == null)
            Utilities.throwNullArgumentException(
                   "OSTreeSet", "dropIndex", "elementType");

        if (path == null)
            Utilities.throwNullArgumentException(
                   "OSTreeSet", "dropIndex", "path");

        Path p;
        try {
            // An invalid path cannot have an index, so it is answered with false instead of an
            // exception.
            p = new Path(elementType, path);
        } catch (IndexException e) {
            return false;
        }

        ObjectStore.fetch(this);

        if (indexes == null)
            return false;

        // Only unregisters the index from the dictionary.
        Object o = indexes.remove(p);
        if (o == null)
            return false;
        return true;
    }


    /**
       used from the @link{COM.zenvenix.GenericObject GenericObject}-machinery, do not call.
       @param f The GenericObjects to use for output.
     */
    public void flushContents(GenericObject f) {
        // Field numbers 1 and 2 follow the order of OSTreeSetInfo.fields and must agree with
        // initializeContents.
        f.setClassField(1, tree, classinfo);
        f.setClassField(2, indexes, classinfo);
    }



    /**
       returns the B+-Tree underlying this set.
       attention - this is for internal use
       @return the B+-Tree underlying this implementation.
     */
    public BTree getBTree() {
        ObjectStore.fetch(this);
        return tree;
    }


    /**     
       returns the index defined on exactly the given element type
       and path.

       @param  elementType the type of the elements that
               are to be indexed. Elements of this type put
               into the collection via @method{add}
               are put into the index.
       @param  path the path on which the index maps element-keys
               to elements.
       @param ordered if true, only an index that supports
       ordered iteration matches; otherwise any index matches.
       @return  the matching @link{COM.zenvenix.util.IndexMap IndexMap}
                that this collection has defined, or <code>null</code> if there
                is no such index defined.
     */
    public IndexMap getIndex(Class elementType, String path,
                             boolean ordered) {
        return getMatchingIndex(elementType, path, ordered, true);
    }

    /**
       returns descriptors of all indexes of this set.
       @return All indexes defined on this collection or
       null if no indexes have been defined yet.
     */
    public IndexDescriptorSet getIndexes() {
        ObjectStore.fetch(this);
        // An empty dictionary is reported as null, the same as no dictionary, never as an empty
        // descriptor set.
        if (indexes == null || indexes.size() == 0)
            return null;

        IndexDescriptorSet ret = new IndexDescriptorSet(indexes.size());
        Iterator e = indexes.keys();
        while (e.hasNext()) {
            // The dictionary keys are the Path objects, so each one is looked up again to reach
            // its IndexMap.
            Path p = (Path)e.next();
            IndexMap im = (IndexMap)indexes.get(p);
            ret.add(new IndexDescriptor(p, im.ordered(),
                                        im.duplicates()));
        }
        return ret;
    }



    /**
       returns the first index on the given path and
       ordered-option that handles elementType.
       @param  elementType the type of the indexed elements.
       @param path the path of the index.
       @param ordered if true, only an index that supports
       ordered iteration matches.
       @param exact if true, the index's element type must equal
       elementType; otherwise it must be assignable from elementType.
       @return  the matching @link{COM.zenvenix.util.IndexMap IndexMap}
       that this collection has defined, or <code>null</code> if there
       is no such index defined.
     */
    private IndexMap getMatchingIndex(Class elementType, String path,
                                      boolean ordered, boolean exact) {

        if (elementType == null)
            Utilities.throwNullArgumentException("OSTreeSet",
                                                 "getIndex", "elementType");

        if (path == null)
            Utilities.throwNullArgumentException("OSTreeSet",
                                                 "getIndex", "path");

        ObjectStore.fetch(this);

        if (indexes == null)
            return null;

        IndexIterator i = indexes.keys();
        while (i.hasNext()) {
            i.advance();
            IndexMap curIndex= (IndexMap)i.currentValue();
            if( !ObjectStore.isPersistent(curIndex) ) {
                i.remove();
                continue;
            }
            Path a = curIndex.getPath();
            // An index matches on path string and, when ordered is requested, on ordered support.
            // The first match in dictionary iteration order is returned.
            if (path.equals(a.getPathString()) &&
                (!ordered || curIndex.ordered()))
                if (exact) {
                    // Exact matching compares Class identity, so an index declared on a supertype
                    // does not match here.
                    if (a.getElementType() == elementType)
                        return curIndex;
                } else if (a.getElementType().
                           isAssignableFrom(elementType)) {
                    // first index declared on a supertype wins
                    return curIndex;
                }
        }
        return null;
    }

    /**
       returns the first index on the given path whose declared
       element type is elementType or a supertype of it.

       @param elementType the type of the elements that
       are to be indexed.
       @param path         the path on which the index maps element-keys
       to elements.
       @param ordered if true, only an index that supports
       ordered iteration matches; otherwise any index matches.
       @return  the matching @link{COM.zenvenix.util.IndexMap IndexMap},
               or <code>null</code> if there is none.
     */
    public IndexMap getSuperIndex(Class elementType, String path,
                                  boolean ordered) {
        return getMatchingIndex(elementType, path, ordered,
                                false);
    }


    /**
       tests if there is already an index on the given path and
       element-class.

       @param elementType the type of the indexed elements.
       @param path         the path of the index.
       @param ordered specifies if you request for an index
       that guarantees ordered iteration, or don&apos;t care.
       @return true if there is an index defined for the given
       parameters.
     */
    public boolean hasIndex(Class elementType, String path,
                            boolean ordered) {
        if (getIndex(elementType, path, ordered) == null)
            return false;
        return true;
    }


    /**
       used from the @link{COM.zenvenix.GenericObject GenericObject}-machinery, do not call.
       @param f The GenericObjects to read from.
     */
    public void initializeContents(GenericObject f) {
        // Field numbers 1 and 2 follow the order of OSTreeSetInfo.fields and must agree with
        // flushContents.
        tree = (BTree) f.getClassField(1, classinfo);
        indexes = (OSDictionary) f.getClassField(2, classinfo);
    }

    /**
       tests for empty collection.
       @return <code>true</code> if this collection contains no elements,
          <code>false</code> otherwise.
    */
    public boolean isEmpty() {
        if (size() != 0)
            return false;
        return true;
    }


    /**
       If this B+-Tree maintains its size.

       @see COM.zenvenix.util.OSTreeSet#maintainSize
       @return <code>true</code> if this tree maintains its size,
               <code>false</code> otherwise.
     */
    public boolean isSizeMaintained() {
        ObjectStore.fetch(this);
        return tree.isSizeMaintained();
    }

    /**
       returns an Iterator over the B+-Tree&apos;s contents.
       The iterator works on the tree itself, not on a copy.
       @return Iterator based on this B+-Trees contents.
     */
    public Iterator iterator() {
        ObjectStore.fetch(this);
        return tree.iterator();
    }


    /**
       tells the B+-Tree to self-maintain its size or not.
       @param maintain maintain the size or not.
     */
    public void maintainSize(boolean maintain) {
        ObjectStore.fetch(this);
        tree.maintainSize(maintain);
    }

    /**
       used from the @link{COM.zenvenix.GenericObject GenericObject}-machinery, do not call.
     */
    public void preDestroyPersistent() {
        ObjectStore.fetch(this);
        // The tree and index dictionary are destroyed with the set because they are reachable only
        // through its fields.
        ObjectStore.destroy(tree);
        ObjectStore.destroy(indexes);
    }

    /**
       recomputes the hash-keys for all elements in this
       set. Elements whose stored key no longer matches their
       current hash code are taken out and added again.
     */
    public void rehash() {

        ObjectStore.fetch(this);
        // An element whose hashCode changed while it was stored sits under its old key. For
        // example, a hash that moves from 7 to 9 leaves the entry under key 7, so contains() looks
        // under 9 and misses it until rehash() runs.
        BTreeIterator bti = tree.iterator();
        byte[] currentKey = new byte[4];
        // The moved elements are gathered first and reinserted after the walk, so the tree is not
        // grown while it is being iterated.
        Set stillToInsert = new OSHashSet();

        while(bti.hasNext()) {
            try {
                Object o = bti.next();
                // Null entries have no hash code to check and are skipped.
                if (o == null)
                    continue;
                currentKey = bti.currentKey(currentKey);
                int in = MapKeys.byteArrayToInt(currentKey);

                // this index-entry needs updating:
                if (in != o.hashCode()){
                    stillToInsert.add(o);
                    // Removing through the iterator keeps the walk valid. The indexes are left
                    // untouched, because index entries are not keyed by the hash.
                    bti.remove();
                }
            } catch (ObjectNotFoundException e) {
            }

        }
        // The collected elements are reinserted, each under its current hash code.
        addAll(stillToInsert);
    }

    /**
       Removes the specified element and answers if
       an element was actually removed.
       @param o the object to be removed from the container. If null, false is returned.
       @return true if they removal actually removed an element.
             false if no element was removed.
     */
    public boolean remove(Object o) {
        if (o == null)
            return false;

        ObjectStore.fetch(this);

        byte[] key = MapKeys.intToByteArray(o.hashCode(), null);

        try {
            // optimize for entry found at first:
            tree.remove(key, o);
            // The indexes are updated only after the tree removal succeeded, so a failed removal
            // leaves them as they were.
            removeFromIndexInternal(o);
            return true;
        } catch (BTreeEntryNotFoundException e) {
            byte[] insertKey = new byte[4];
            BTreeIterator iter = tree.iterator(key);
            while (iter.hasNext()) {
                iter.advance();
                insertKey = iter.currentKey(insertKey);
                // short circuit: leave as soon as hash values
                // no longer match.
                if (BTree.compareKeys(key, 0, key.length,
                                      insertKey, 0, insertKey.length) != 0) {
                    return false;
                }
                if (o.equals(iter.currentValue())) {
                    // Removing through the iterator deletes this exact entry, not merely the first
                    // entry under the shared key.
                    iter.remove();
                    removeFromIndexInternal(o);
                    return true;
                }
            }
            return false;
        }
    }


    /**
       manually removes an element from the index on the given
       element type and path.

       @param elementType the type of the indexed elements.
       @param path         the path of the index.
       @param element the element to remove from the index
       @throws NoSuchElementException the element is not in the set
     */
    public void removeFromIndex(Class elementType, String path,
                                Object element) {
        // Membership is checked before the index lookup, so an element missing from the set throws
        // even when no matching index exists.
        if (!contains(element))
            throw new NoSuchElementException();
        IndexMap index = getIndex(elementType, path, false);
        if (index == null)
            return;
        index.remove(element);
    }



    /**
       manually remove a certain element from all indexes.
       @param element The element that is to be removed from the indexes. Note that the
       element must be in the set.
       @throws NoSuchElementException the element is not in the set
     */
    public void removeFromIndex(Object element) {
        if (!contains(element))
            throw new NoSuchElementException();
        removeFromIndexInternal(element);
    }

    private void removeFromIndexInternal(Object element) {
        ObjectStore.fetch(this);
        if (indexes == null)
            return;

        IndexIterator e = indexes.keys();
        IndexMap im;
        while (e.hasNext()) {
            e.advance();
            im = (IndexMap)e.currentValue();
            // the element is not in the index?
            // should not really happen,
            // but anyway we try to continue:
            try {
                // A missing entry is ignored so that removal from the remaining indexes still
                // happens.
                im.remove(element);
            } catch (NoSuchElementException n) {
            }
        }
    }



    /**
       returns the number of elements in the collection.
       @see COM.zenvenix.util.OSTreeSet#maintainSize
       @return the number of elements in this tree.
    */
    public int size() {
        ObjectStore.fetch(this);
        return tree.size();
    }

    /**
       returns the B+-Tree&apos;s estimate of its size.
       @return the tree's size estimate.
     */
    public int sizeEstimate() {
        ObjectStore.fetch(this);
        return tree.sizeEstimate();
    }

    /**
       converts the collection to an array.
       @return the contents in the order of this set's iterator.
     */
    public Object[] toArray() {
        // The array is sized from size() and then filled in the order of this set's iterator.
        Object[] ret = new Object[size()];
        Iterator i = iterator();
        int ii = 0;
        while (i.hasNext()) {
            ret[ii++] = i.next();
        }
        return ret;
    }

    /** 
        updates the index on the given path, with the
        given changes to the key value. That is,
        removes the indexentry - if exactly the oldkey
        maps to the same object -
        from the keys range and associates
        that object with the new index-range key.
        <p>
        @param   elementType The type of the object
        @param   path Specification where the objects key is initiated from
        @param oldkey The old index-key that has to be removed from the index
        @param newkey The new index key that the object is to be associated with
        @param obj The object already containing the changed fields and 
        to associate with the changed index-key.
        @throws NoSuchElementException if no matching element is contained in the
        index for the given key and object.
    */
    public void updateIndex(Class elementType, String path, Object oldkey, Object newkey, Object obj) {
        IndexMap index = getIndex(elementType, path, false);
        // Without a matching index there is nothing to update, and no exception is thrown.
        if (index == null)
            return;
        try {
            // The old key is removed first. If it is not found, the index is left unchanged and
            // newkey is never added.
            index.remove(oldkey, obj);
        } catch (BTreeEntryNotFoundException e) {
            throw new NoSuchElementException();
        }
        index.put(newkey, obj);
    }

}
