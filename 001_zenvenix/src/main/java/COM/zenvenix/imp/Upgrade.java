package COM.zenvenix.imp;

import COM.zenvenix.TransactionInProgressException;

/**
 * Upgrade is a utility class providing functions for upgrading aspects of the database that
 * are not related to the Java class schema.
 */
abstract public class Upgrade {

    /**
     * Upgrades the database to use a new hash algorithm for strings.
     *
     * @param dbName
     *	The name of the database to upgrade.
     * @param forceUpgrade
     *	An indication of what state to force the database to.  Set to true to force the
     *  database to the "upgraded" state.  Set to false to force the database to the
     *	"non-upgraded" state.
     * @param force
     *	Passing in true causes the upgrade to proceed even if the database is
     *	already at the requested state.
     */
    public static void upgradeDatabaseStringHash(String dbName, boolean forceUpgrade,
    boolean force) {

        // The method begins and commits its own transaction, so it refuses to run while another is
        // open.
        if (Transaction.inTransaction()) {
            throw new TransactionInProgressException("Upgrade.upgradeDatabaseStringHash requires "
	    + "that there be no transaction in progress.");
        }

	if (dbName == null) {
	    Utilities.throwNullArgumentException(
		"Upgrade", "upgradeDatabaseStringHash", "dbName");
	}

	// Hold the object manager lock for the whole upgrade transaction.
        synchronized (ObjectManager.assureCurrent()) {
            Transaction.begin(7);
	    Database upgradingDb = null;
	    try {
	    // forceUpgrade goes both to the open and to serverUpgrade, so both work toward the same
	    // target state.
	    upgradingDb = Database.openUpgrade(dbName, forceUpgrade);
	    upgradingDb.serverUpgrade(forceUpgrade, force);
            // The commit comes before the close. If opening or upgrading throws, the transaction is
            // aborted instead, and any opened database is still closed.
            Transaction.current().commit();
	    } finally {
		if (Transaction.inTransaction()) {
		    Transaction.current().abort();
		}
		if (upgradingDb != null) {
		    upgradingDb.close();
		}
	    }
	}
    }
}
