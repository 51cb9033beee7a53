package COM.zenvenix.util;

/**
	Reports that a BTree has no entry for the given key.
*/
public class BTreeEntryNotFoundException
 extends RuntimeException {

    public BTreeEntryNotFoundException() { 
      super("The BTree entry was not found"); 
    }

}
