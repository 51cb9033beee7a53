package COM.zenvenix.util;

/**
	Reports that an index which does not allow duplicates was given a key it already holds.
*/
public class DuplicateKeyException
 extends IndexException {

    public DuplicateKeyException(String msg) { 
      super(msg); 
    }

}
