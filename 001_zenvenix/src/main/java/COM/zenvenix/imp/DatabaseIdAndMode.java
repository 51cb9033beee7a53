package COM.zenvenix.imp;

/**
 * This class encompasses a databaseId and its corresponding open mode.
 */

public class DatabaseIdAndMode {
    /**
     * -1 marks a field that has not been set yet; set always writes both fields together.
     */
    private int databaseId = -1;
    private int openMode = -1;

    DatabaseIdAndMode() {}

    /**
     * Retrieve the database id
     * @return databaseId
     */
    public int getDatabaseId() {
	return databaseId;
    }

    /**
     * Retrieve the open mode
     * @return openMode
     */
    public int getOpenMode() {
	return openMode;
    }

    /**
     * Set the database id and open mode.
     **/
    public void set(int databaseId, int openMode) {
	this.databaseId = databaseId;
	this.openMode = openMode;
    }

}
