package COM.zenvenix.imp;

/**
 * One entry of a SimpleHashtable. The int key is the hash itself, so no key object is kept.
 */
class HashtableEntry {
    int hash;
    Object value;
    HashtableEntry next;
}
