package COM.zenvenix;

/**
    Tools for schema Upgrade.
*/
public abstract class Upgrade {

    /**
	Upgrade the named database string hash.
	@param hashDBStringHash name of existing DB string hash
	@param validateChains upgrade option
	@param deleteOldHash upgrade option
    */
    public static void upgradeDatabaseStringHash(
	    String hashDBStringHash, 
	    boolean validateChains,
	    boolean deleteOldHash) {
	// The name is fully qualified to reach the implementation class of the same simple name rather
	// than recursing into this one.
	COM.zenvenix.imp.Upgrade.upgradeDatabaseStringHash(
		      hashDBStringHash, validateChains, deleteOldHash);
    }
}
