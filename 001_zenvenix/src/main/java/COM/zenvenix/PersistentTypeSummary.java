package COM.zenvenix;

/**
  * Holds the persistent class names and the included library
  * summaries of a library.
  */
public class PersistentTypeSummary {
    private String classes[];
    private String summaries[];

    /**
     *
     * @param classes - the list of persistent classes
     * @param summaries - the list of included library summaries
     */
    public PersistentTypeSummary(String classes[], String summaries[]) {
	// Both arrays are stored as given, with no copy and no null check.
	this.classes = classes;
	this.summaries = summaries;
    }

    /**
     * Return the types summary.
     */
    public String[] getIncludedLibrarySummaries() {
	// Returns the stored array itself, so changes made by a caller are seen by every other holder.
	return summaries;
    }

    /**
     * Return the persistent class names.
     */
    public String[] getPersistentClasses() {
	return classes;
    }
}
