package COM.zenvenix;

/**
	Reports that an enumeration is stale and can no longer be used.
*/
public class StaleEnumeratorException
 extends ObjectStoreException {

    /**
	Allocator
    */
    public StaleEnumeratorException() { 
      super("The enumeration is stale and can no longer be used"); 
    }

    /**
	Allocator
	@param enumName The name of the stale enumeration
    */
    public StaleEnumeratorException(String enumName) { 
      // enumName is concatenated as is, so a null gives "The null enumeration ...".
      super("The " + enumName + " enumeration is stale and can no longer be used"); 
    }

} // end StaleEnumeratorException
