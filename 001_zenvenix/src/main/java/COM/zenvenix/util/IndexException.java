package COM.zenvenix.util;

/**
	Reports a failure to create, use or maintain an index.
*/
public class IndexException
 extends COM.zenvenix.ObjectStoreException {

    public IndexException(String msg) { 
      super(msg); 
    }

}
