package COM.zenvenix;

import COM.zenvenix.imp.ObjectManager;

/** A reference to an object given by its database, segment id and
  * location within the segment.
  */
public class ExternalReference implements Cloneable {

  /** Constructs a null external reference. */
  public ExternalReference() {
    // The fields are filled through ObjectManager rather than left at their defaults.
    setObject(null);
  }

  /** Constructs an external reference
    * using the database <var>database</var>, the segment id
    * <var>segmentId</var> and the location <var>location</var>.
    */
  public ExternalReference(Database database,int segmentId,int location) {
    this.database = database;
    this.segmentId = segmentId;
    this.location = location;
  }

  /**
   * ObjectManager fills database, segment id and location for obj.
   */
  public ExternalReference(Object obj) {
    setObject(obj);
  }

  /** Returns TRUE if the argument external reference
    * refers to the same object as this external reference.
    * @param ref another external reference.
    */
  public boolean equals(Object ref) {
    if (ref == null || !(ref instanceof ExternalReference))
      return false;

    ExternalReference eref = (ExternalReference)ref;

    // Databases are compared by identity, so references through two distinct Database objects
    // never compare equal.
    if (eref.database     != database ||
        eref.segmentId != segmentId ||
        eref.location != location)
      return false;

    return true;
  }

  /** Retrieves the database containing the object
    * referenced by this external reference.
    */
  public Database getDatabase() {
    return database;
  }

  /** Retrieves the object referenced by this external reference. */
  public Object getObject() {
    return ObjectManager.getExtRef(this);
  }

  /** Retrieves the segment containing the object referenced by this
    * external reference.
    */
  public int getSegmentId() {
    return segmentId;
  }

  /** Retrieves the location of the object referenced by this external reference. */
  public int getLocation() {
    return location;
  }

  /** Returns a hashcode which is a function of the
    * fields whose values are compared for equality in the equals() method.
    */
  public int hashCode() {
    // Consistent with equals, since equal references share one database object. A non-null
    // database must be a COM.zenvenix.imp.Database or the cast fails.
    return (database == null ? 0 : ((COM.zenvenix.imp.Database)database).getDatabaseId()) ^ segmentId ^ location;
  }

  /** Sets the database containing the object referenced by this
    * external reference. */
  public void setDatabase(Database database) {
    this.database = database;
  }

  /** Sets the location of the object referenced by this external reference. */
  public void setLocation(int location) {
    this.location = location;
  }

  /** Sets the object that this external reference references. */
  public void setObject(Object obj) {
    ObjectManager.setExtRef(obj, this);
  }

  /** Sets the segment containing the object referenced by this
    * external reference. */
  public void setSegmentId(int segNumber) {
    segmentId = segNumber;
  }

  /** Obtain a string representation of this external reference.
    * A null external reference returns the string "NULL".
    * The format of a non-null reference is:
    *   - pathname
    *   - pipe ("|")
    *   - segment number
    *   - space
    *   - location
    *
    * <p>For example:
    * <pre>
    * String s = "/tank/xyz|2024 24";
    * </pre>
    *
    * @exception ObjectStoreException if the database pathname contains a "|".
    */
  public String toString() {
    // A reference with no database prints as "NULL" whatever its segment id and location.
    if (database == null)
      return "NULL";

    String dbName = database.getPath();

    // fromString splits at the first '|', so a path containing one could not be read back.
    if (dbName.indexOf('|') != -1)
      throw(new ObjectStoreException("Cannot encode a pathname with a | in it: " + dbName));

    return dbName + '|' + segmentId + ' ' + location;
  }

  /** Constructs an ExternalReference object from its string format,
    * as produced by toString().  The database named in <var>s</var>
    * is opened.
    *
    * @exception IllegalArgumentException if <var>s</var> is not well formed.
    */
  public static ExternalReference fromString(String s) {
      // string format: <pathname>|<segment number> <location>
      // eg: /tank/xyz|2024 24

      ExternalReference ref = null;

      // Only the exact string "NULL" means a null reference; s must not be null.
      if (s.equals("NULL")) {
          ref = new ExternalReference();
        return ref;
      }

      // The path ends at the first '|', and the segment id runs to the first space after it, so
      // the path may contain spaces.
      int pipe = s.indexOf('|');

      if (pipe == -1)
          throw(new IllegalArgumentException("Invalid encoded ExternalReference (there is no |): " + s));

      String dbName = s.substring(0,pipe);

      int blank = s.indexOf(' ',pipe+1);

      if (blank == -1)
          throw(new IllegalArgumentException("Invalid encoded ExternalReference (there is no space): " + s));

      int segmentId = 0;
      try {
          // For "/tank/xyz|2024 24" this gives path "/tank/xyz", segment id 2024 and location 24.
          segmentId = Integer.parseInt(s.substring(pipe+1,blank));
      } catch (NumberFormatException nfe) {
          throw (new IllegalArgumentException("Invalid encoded ExternalReference (the segment id is not a number): " + s));
      }

      // A negative segment id is rejected; the location is not range checked.
      if (segmentId < 0)
          throw(new IllegalArgumentException(String.valueOf(segmentId) + " is not a valid segment ID"));

      int location = 0;
      try {
          location = Integer.parseInt(s.substring(blank+1));
      } catch (NumberFormatException nfe) {
          throw (new IllegalArgumentException("Invalid encoded ExternalReference (the location is not a number): " + s));
      }

      // Parsing opens the named database as a side effect.
      Database db = Database.open(dbName, 8);

      ref = new ExternalReference(db, segmentId, location);

      return ref;
  }

  private Database database;
  /**
   * -1 marks a segment id or location that has not been set.
   */
  private int segmentId = -1;
  private int location = -1;

}
