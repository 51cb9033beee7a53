package COM.zenvenix.util;

/**
	Reports that a collection already has an index on the given class and path.
*/
public class DuplicateIndexException
 extends IndexException {

    public DuplicateIndexException(String msg) { 
      super(msg); 
    }

}
