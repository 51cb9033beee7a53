package COM.zenvenix;

import COM.zenvenix.imp.ObjectManager;
import COM.zenvenix.imp.Utilities;
import COM.zenvenix.util.query.Query;

import java.io.PrintStream;
import java.util.Properties;

/**
 * <p>
 * A database is a collection of segments managed as a unit.
 * All persistent objects belong to a database.
 *
 * <p>
 * The methods <tt>show()</tt> and <tt>showDB()</tt> write the
 * contents of a database object to a PrintStream.
 * The methods <tt>check()</tt> and <tt>GC()</tt> provide
 * maintainence of a database object. The method <tt>check()</tt>
 * verifies the integrity of the database; the method <tt>GC()</tt>
 * performs <i>garbage collection</i> on the database.
 *
 * @see COM.zenvenix.Segment
 */
public abstract class Database extends Placement
    implements ObjectStoreConstants
{

  /** This is the owner read protection attribute. */
  public static final int ownerRead = 0400;
  /** This is the owner write protection attribute. */
  public static final int ownerWrite = 0200;
  /** This is the owner execute protection attribute. */
  public static final int ownerExecute = 0100;
  /** This is the group read protection attribute. */
  public static final int groupRead = 040;
  /** This is the group write protection attribute. */
  public static final int groupWrite = 020;
  /** This is the group execute protection attribute. */
  public static final int groupExecute = 010;
  /** This is the other read protection attribute. */
  public static final int otherRead = 04;
  /** This is the other write protection attribute. */
  public static final int otherWrite = 02;
  /** This is the other execute protection attribute. */
  public static final int otherExecute = 01;
  /** This is the union of the permission attributes to read by all. */
  public static final int allRead = (ownerRead|groupRead|otherRead);
  /** This is the union of the permission attributes to write by all. */
  public static final int allWrite = (ownerWrite|groupWrite|otherWrite);
  /** This is the union of the permission attributes to execute by all. */
  public static final int allExecute =
    (ownerExecute|groupExecute|otherExecute);

  /** Open mode of a database that is not open. */
  protected static final int notOpen = 0;
  /** Open mode for update. */
  public static final int openUpdate = 7;
  /** Open mode for read only access. */
  public static final int openReadOnly = 6;
  /** Open mode for multiversion concurrency control access. */
  public static final int openMVCC = 3;

  /**
   * Only subclasses can create instances; callers obtain databases through open() and create().
   */
  protected Database() {}

  /**
   * Creates a new segment in this database.
   * @see #createRoot
   */
  public abstract Segment createSegment ();

  /**
   * Assigns a name to and sets the contents of a root object for the
   * database.  Roots give an application a starting point to find objects
   * in the database.
   * @param value the original value of the newly created root.
   * @param name  the name of the newly created root.
   * @see #createSegment
   */
  public abstract void createRoot(String name, Object value);
  /**
   * Destroys an existing root.
   * @param name the name of the root to be destroyed.
   */
  public abstract void destroyRoot(String name);
  /**
   * Returns an enumeration over the roots contained by a database.
   * @return an enumeration over the roots
   */
  public abstract DatabaseRootEnumeration getRoots();
  /**
   * Returns the contents of the root with name {@code name}.
   * @return the contents of the root as an object
   */
  public abstract Object getRoot(String name);
  /**
   * Sets the contents of the root with name {@code name}.
   * @see #createRoot
   */
  public abstract void setRoot(String name, Object value);
  /**
   * Returns the Segment with the specified number.
   */
  public abstract Segment getSegment(int number);

  /**
   * Returns a enumeration of the segments contained in a database.
   * @return an enumeration of the segments
   */
  public abstract DatabaseSegmentEnumeration getSegments();

  /**
   * Returns the
   * <em>default</em>
   * segment of this database.
   * @return the segment defined as default.
   */
  public abstract Segment getDefaultSegment();
  /**
   * Defines the
   * <em>default</em>
   * segment of this database.
   * @see #getDefaultSegment
   */
  public abstract void setDefaultSegment(Segment segment);

  /**
   * Returns the database with the path <var>path</var>
   * opened in the mode <var>mode</var>.
   * @param path location of existing database
   * @param mode database open mode
   */
  public static Database open(String path, int mode) {
    return (COM.zenvenix.imp.Database.open(path, mode));
  }

  /**
   * Opens this database in the given mode.
   * @param mode database open mode
   */
  public abstract Database open(int mode);

  /**
   * Closes the database; segments contained in the database can only be
   * accessed after the database is reopened.
   * @see #isOpen
   * @see #open(String path, int mode) <var>Database.open</var>.
   */
  public abstract void close();

  /**
   * Closes the database.  Segments contained in the database can
   * only be accessed after the database is reopened.
   * @see #isOpen
   * @see #open open <var>Database.open</var>.
   */
  public abstract void close(boolean commitCurrent);

  /**
   * Provides information as to whether the database is currently open or not.
   * @see    #open <var>Database.open</var>
   * @see    #close <var>Database.close</var>
   * @see #close(boolean commitCurrent)
   */
  public abstract boolean isOpen();

  /**
   * Returns the open mode of the database.
   *@return database open mode
   */
  public abstract int getOpenMode();

  /**
   * Returns the pathname of the database.
   */
  public abstract String getPath();

  /**
   * Returns the size of the database in bytes.
   * @return database size
   */
  public abstract long getSizeInBytes();

  /**
   * Acquires a lock on the database itself.
   * @param lockMode database locking mode
   * @param timeout database locking timeout
   */
  public abstract void acquireLock(int lockMode, int timeout);

  /**
   * Creates a new database having the specified name and
   * protections.  The file protection argument
   * uses a bit mask of the protection values (defined as static in class
   * Database) OR'ed together; for example
   * <pre><tt>protection =
            Database.ownerRead | Database.ownerWrite |
            Database.groupRead | Database.otherRead</tt></pre>
   *
   * @param path         new database name
   * @param protections   new database protections
   * @return         the new database
   */
  public static Database create(String path, int protections) {
    // Protections are octal permission bits, e.g. ownerRead|ownerWrite|groupRead|otherRead is
    // 0644.
    return (COM.zenvenix.imp.Database.create(path, protections));
  }

  /**
   * Creates a new database having the specified name and protections
   * with an initial size.
   *
   * @param path   new database name
   * @param protections           new database protections
   * @param initialSize   initial size
   * @return          the new database
   */
  public static Database create(String path, int protections, int initialSize)
  {
    return (COM.zenvenix.imp.Database.create(path, protections, initialSize));
  }

  /**
   * Installs the types described by <var>summary</var> in this database.
   *
   * @see ClassInfo
   * @see ClassInfo#notePersistentField
   * @see ClassInfo#noteTransientField
   */
  public abstract void installTypes (PersistentTypeSummary summary);

  /**
   * Evolves the schema of the database at <var>path</var>.
   *
   *@param path   database name
   *@param newSchemaPath  path of new schema
   *@param summary  summary of the persistent types
   */
  public static void evolveSchema(String path,
                                  String newSchemaPath,
                                  PersistentTypeSummary summary) {
    COM.zenvenix.imp.Database.evolveSchema(path, newSchemaPath, summary);
  }

  /**
   * Deletes the database.
   */
  public abstract void destroy();

  /**
   * Returns the database that contains <var>obj</var>.
   * @exception IllegalArgumentException if <var>obj</var> is null.
   */
  public static Database of(Object obj) {
    // The null check comes before the lookup, so null is reported as an illegal argument.
    if (obj == null)
      Utilities.throwNullArgumentException
        ("Database", "of", "object");

    return ObjectManager.databaseOf(obj);
  }

  /**
   * Reclaims storage in the database that is no longer reachable.
   *
   * @return a <var>Properties</var> object describing the result.
   * @see #GC(Properties properties) <var>Database.GC</var>
   */
  public abstract Properties GC();

  /** Does the same thing as the {@code GC} without any argument, but it allows the user to set
   * the parameters that govern the GC operation in the argument {@code properties}.
   *
   * @param properties a {@link Properties Properties} object specifying the GC operation to be performed
   *
   * @return a <var>Properties</var> object describing the result.
   * @see #GC <var>Database.GC</var>
   */
  public abstract Properties GC(Properties properties);

  /**
   * Checks the correctness of the interior structure
   * of the database, writing the results to <var>s</var>.
   *
   * @return true if and only if the database passes the check.
   * @see Segment#check
   */
  public abstract boolean check(PrintStream s);

  /**
   * Writes out information about a database without filtering its objects.
   * @see #showDB <var>Database.showDB</var>
   */
  public void show(PrintStream s, boolean recurs, boolean segs) {
    // A null query means no objects are filtered out. recurs is passed as the segments flag and
    // segs as the roots flag.
    this.show(s, recurs, segs, null);
  }

  /**
   * Writes information about the database to a print stream.
   *
   * @param target the print stream
   * @param segments indicates whether segment information should be
   * included
   * @param roots indicates whether root information should be included
   * @param query is used to filter the database objects
   */
  public abstract void show(PrintStream target,
                            boolean segments, boolean roots, Query query);

  /** Writes information about this database; <tt>path</tt> is not used.
   * @param path ignored
   * @param out      output channel
   * @param recurs   passed to show as its second argument
   * @param closeOit passed to show as its third argument
   */
  public void showDB(String path, PrintStream out, boolean recurs,
                     boolean closeOit)
  {
    // recurs is passed as the segments flag and closeOit as the roots flag.
    show(out, recurs, closeOit);
  }

}
