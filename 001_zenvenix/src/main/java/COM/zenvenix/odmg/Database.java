package COM.zenvenix.odmg;

import COM.zenvenix.DatabaseRootNotFoundException;

/**
This class models the notion of an ODI database, and provides
a means of binding objects to human-readable names.

@see COM.zenvenix.odmg.Transaction
<P>
Names are bound to objects as roots of the ODI database.
*/

public final class Database
{
  /**
   * Constants for ODMG database open modes.
   * <P>
   * Modes passed to the COM.zenvenix.odmg.Database.open method
   * are translated by the open method into ODI open mode
   * values for <pre> COM.zenvenix.Database.open </pre> calls.
   */
  public static final int notOpen=0;
  /**
   * These are the ODMG values accepted by open. notOpen (0) has no mapping, and getOSConstant
   * rejects it.
   */
  public static final int openReadOnly=1;
  public static final int openReadWrite=2;
  public static final int openExclusive=3;

  /**
   * Every method delegates to this ODI database.
   */
  private COM.zenvenix.Database odiDB;

  /** Constructs a new Database object
   * @param dbName the database name
   * @param opcode the open code
   * @param bNew if true this is a new database
   */
  private Database(String dbName, int opcode, boolean bNew )
  {
    // The mode is passed as given. open has already translated its mode, but create has not.
    if (bNew)
    {
      odiDB = COM.zenvenix.Database.create(dbName, opcode);
    }
    else
    {
      odiDB = COM.zenvenix.Database.open(dbName, opcode);
    }
  }

  /** Binds the object given with the name.  An existing root with
   * that name is replaced; otherwise a new root is created.
   @param object a reference to the object to be bound to this name.
   @param sName the name to be used to bind to object.
   */
  public void bind(Object object,String sName)
  {
    try
    {
      // Replaces an existing root first; a new root is created only when no root has that name.
      odiDB.setRoot(sName, object);
    }
    catch (DatabaseRootNotFoundException e)
    {
      odiDB.createRoot(sName, object);
    }
  }

  /** Closes this database. */
  public void close()
  {
      odiDB.close();
  }

  /** Creates a new database with name dbPath.
   * @param dbPath the file name to be used to create the database.
   * @param mode the mode passed on to the ODI database creation.
   */
  public static Database create(String dbPath,int mode)
  {
    // mode goes to ODI untranslated, unlike open, so the ODMG constants must not be passed here.
    return new Database(dbPath,mode,true);
  }


  /**
   @return the ODI database being used by this object
   */
  public COM.zenvenix.Database getODIDatabase()
  {
    return odiDB;
  }

  /**
   * This method converts the ODMG open mode constants (1, 2, 3) into
   * the equivalent ODI open mode constants.
   */
  private static int getOSConstant(int mode)
  {
    switch (mode)
    {
      // openReadWrite and openExclusive map to the same ODI value.
      case openReadOnly: return 6;
      case openReadWrite: return 7;
      case openExclusive: return 7;
      default:
          // Any other value, including notOpen, throws ODMGException.
          throw new ODMGException("Invalid Open Mode");
    }
  }

  /** Extracts the named object from the database.
   * @exception  DatabaseRootNotFoundException if the name is not in the database
   * @return the requested object
   @param sName The name of the object to look for.
   */
  public Object lookup(String sName)
    throws DatabaseRootNotFoundException
      {
	// Throws DatabaseRootNotFoundException when no root is bound to sName.
	return odiDB.getRoot(sName);
      }
  
  /** Opens the existing database with name sPath.  Open the given
     * database with the mode given, translated to the ODI open mode.
   @param sPath The path to the database file.
   @param mode The open mode for the database file.
   */
  public static Database open(String sPath, int mode)
  {
    // Translated first, so an invalid mode fails before any database is opened.
    int osConstant = getOSConstant(mode);
    return new Database(sPath, osConstant, false);
  }

  /** Unbinds the name from the database.  Must already be bound, or
     * DatabaseRootNotFoundException is thrown
     @param name The name that will be removed from the database.
     @exception DatabaseRootNotFoundException If the name is not found in the database.
     */
  public void unbind(String name)
    throws DatabaseRootNotFoundException
      {
	odiDB.destroyRoot(name);
      }
}
