package COM.zenvenix.imp.dbms.net;

import COM.zenvenix.AccessViolationException;
import COM.zenvenix.AuthenticationFailureException;
import COM.zenvenix.BrokenServerConnectionException;
import COM.zenvenix.DatabaseAlreadyExistsException;
import COM.zenvenix.DatabaseException;
import COM.zenvenix.DatabaseNotFoundException;
import COM.zenvenix.DatabaseNotOpenException;
import COM.zenvenix.DatabaseRootAlreadyExistsException;
import COM.zenvenix.DatabaseRootNotFoundException;
import COM.zenvenix.DatabaseUpgradeException;
import COM.zenvenix.DeadlockException;
import COM.zenvenix.FatalApplicationException;
import COM.zenvenix.FatalInternalException;
import COM.zenvenix.IncompatibleClassException;
import COM.zenvenix.IncompatibleOpenModeException;
import COM.zenvenix.NoTransactionInProgressException;
import COM.zenvenix.ObjectAlreadyExportedException;
import COM.zenvenix.ObjectNotExportedException;
import COM.zenvenix.ObjectNotFoundException;
import COM.zenvenix.ObjectStoreException;
import COM.zenvenix.SegmentException;
import COM.zenvenix.SegmentNotFoundException;
import COM.zenvenix.ServerRefusedConnectionException;
import COM.zenvenix.ServerRestartedException;
import COM.zenvenix.Session;
import COM.zenvenix.StaleEnumeratorException;
import COM.zenvenix.TransactionInProgressException;
import COM.zenvenix.UpdateReadOnlyException;
import COM.zenvenix.imp.DatabaseIdAndMode;
import COM.zenvenix.imp.ObjectManager;
import COM.zenvenix.imp.ObjectReference;
import COM.zenvenix.imp.dbms.ObjectAccess20ByteObjRefFormat;
import COM.zenvenix.imp.dbms.SchemaManager;
import COM.zenvenix.odmg.Bag;
import COM.zenvenix.odmg.List;
import COM.zenvenix.odmg.Set;
import COM.zenvenix.odmg.VArray;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;

/**
 * Communication with a remote ObjectStore database server storage system.
 *
 * @see Database
 * @see GenericObject
 * @see Transaction
 */
public final
class Server
    extends COM.zenvenix.imp.dbms.Server
    implements ProtocolConstants
{
    /**
     * Sockets, XDR, and data-transfer buffer sizing and such
     */
    Socket sock;
    
    XdrInputStream xin;
    XdrOutputStream xout;
    final static int PORT_MAGIC_NUMBER = 51029;
    final static int XDR_BUFFER_SIZE = 8192;

    /**
     * Version of the protocol reported by the server.
     */
    int  serverMajorVersion;
    int  serverMinorVersion;
    
    final static int expectedServerMajorVersion = 1;

    /**
     * Version of the protocol this client speaks.
     */
    final static int  clientMajorVersion = 1;
    final static int  clientMinorVersion = 0;

    /**
     * Code of the most recently started command.
     *
     * @see #startCommand
     */
     int lastCommandCode = 0;


    /**
     * Turn an I/O failure into a protocol error.
     */
    public void IOfailure(IOException ex)
    {
        throw new ProtocolError(ex.toString());
    };

    
    /**
     * Determine if this database environment supports
     * cross transaction object caching.
     */
    public boolean allowCrossTransactionObjectCaching()
    {
        // UNIMPLEMENTED:  Empty.
        return false;
    }

    
    /**
     * Add information about the address of the object referenced in
     * external reference ref to ref.
     */
    public void elaborateObjectReference(
        ObjectReference ref,
        boolean keepobject)
    {
        // UNIMPLEMENTED:  Throw an error.
        throw new ObjectStoreException
            ("COM.zenvenix.imp.dbms.net.Server.elaborateObjectReference() "  +
             "not yet implemented");
    }


    /**
     * Get the lazy internal reference to the object referenced by an
     * external reference.
     */
    public int getLazyReference(
        ObjectReference ref,
        int hintp,
        int flags,
        boolean segkeepp)
    {
        // UNIMPLEMENTED:  Throw an error.
        throw new ObjectStoreException
            ("COM.zenvenix.imp.dbms.net.Server.getLazyReference() " +
             "not yet implemented");
    }


    /**
     * handleSegmentChanged -- handle incoming segment update messages.
     * This is a helper routine for handleServerException.
     */
    private void handleSegmentChanged(int code)
    {
        try
        {
            int seg = xin.readInt();
            int amount = xin.readInt();

            switch (code)
            {
              case 30:
                COM.zenvenix.imp.dbms.Server.objectsMoved(seg, amount);
                break;

              case 31:
                COM.zenvenix.imp.dbms.Server.tombstonesRemoved(seg, amount);
                break;

              default:
                throw(new FatalInternalException
                      ("Bad segment changed error code."));
            }
        }
        catch (IOException ex)
        {
            IOfailure(ex);
        }
    }
    
    
    /**
     * Deal with an Error or an Exception from the remote host.
     */
    void handleServerException(int code, String message)
    {

        switch (code)
        {

          case 1:

            throw new AccessViolationException(message);

          case 2:

            throw new AuthenticationFailureException(message);

          case 3:

            throw new BrokenServerConnectionException(message);

          case 4:

            throw new DatabaseException(message);

          case 5:

            throw new ObjectStoreException(message);

          case 6:

            throw new DatabaseException(message);

          case 7:

            throw new DatabaseException(message);

          case 8:

            throw new DatabaseAlreadyExistsException(message);

          case 9:

            throw new DatabaseException(message);

          case 10:

            throw new DatabaseNotFoundException(message);

          case 11:

            throw new DatabaseNotOpenException(message);

          case 12:

            throw new DatabaseRootAlreadyExistsException(message);

          case 13:

            throw new DatabaseRootNotFoundException(message);

          case 14:

            throw new DatabaseUpgradeException(message);

          case 15:

            throw new DeadlockException(message);

          case 16:

            throw new FatalInternalException(message);

          case 17:

            throw new FatalApplicationException(message);

          case 18:

            throw new FatalInternalException(message);

          case 19:

            throw new IncompatibleClassException(message);

          case 20:

            throw new IncompatibleOpenModeException(message);

          case 21:

            throw new NoSuchElementException(message);

          case 22:

            throw new NoTransactionInProgressException(message);

          case 23:

            throw new ObjectAlreadyExportedException(message);

          case 24:

            throw new ObjectNotExportedException(message);

          case 25:

            throw new ObjectNotFoundException(message);

          case 26:

            throw new DatabaseException(message);

          case 27:

            throw new FatalInternalException(message);

          case 28:

            throw new SegmentException(message);

          case 29:

            throw new SegmentNotFoundException(message);

          case 30:

            handleSegmentChanged(code);
            break;

          case 31:

            handleSegmentChanged(code);
            break;

          case 32:

            throw new ServerRefusedConnectionException(message);

          case 33:

            throw new ServerRestartedException(message);

          case 34:

            throw new StaleEnumeratorException(message);

          case 35:

            throw new TransactionInProgressException(message);

          case 36:

            throw new UpdateReadOnlyException(message);

          case 37:

            throw new UpdateReadOnlyException(message);

          default:

            throw(new FatalInternalException(message));
        }
    }


    /**
     * Initialize the ObjectManager and connect to the server.
     *
     * <P><EM>The following properties are used.</EM>
     * <DL>
     *   <DT>COM.zenvenix.host</DT>
     *   <DD>The name of the server host system.<BR>
     *       Defaults to the local host system name.</DD>
     * </DL>
     */
    public void initialize(COM.zenvenix.imp.ObjectManager manager, String host)
    {
        boolean connected = false;
        try
        {
            super.initialize(manager);

            // Tell the client what our schema and object access
            // manager are, first thing.

            manager.setSMandOA(new SchemaManager(this),
                               new ObjectAccess20ByteObjRefFormat());

            if (host == null)
            {
                host = manager.getProperty("COM.zenvenix.host", null);
            }
            if (host == null)
            {
                host = InetAddress.getLocalHost().getHostName();
            }
            
            sock = new Socket(host, PORT_MAGIC_NUMBER);
            xin = new XdrInputStream(
                sock.getInputStream(), XDR_BUFFER_SIZE);

            xout = new XdrOutputStream(
                sock.getOutputStream(), XDR_BUFFER_SIZE);

            startCommand(1);
            xout.writeInt(clientMajorVersion);
            xout.writeInt(clientMinorVersion);
            xout.writeString(getApplicationName());
            xout.writeInt(super.cacheSize);

            sendCommand();

            // Fetch the server version.

            serverMajorVersion = xin.readInt();
            serverMinorVersion = xin.readInt();

	    // Read the authorization mode and the server description.

            int authmode = xin.readInt();
            String servername = xin.readString();
            int database = xin.readInt();
            int transaction = xin.readInt();

	    if (serverMajorVersion != expectedServerMajorVersion)
            {	
                throw new ObjectStoreException(
                    "Incompatible ObjectStore server detected. " +
                    "Expected server major version number: " +
                    Integer.toString(expectedServerMajorVersion) +
                    " but encountered server major version number: " +
                    Integer.toString(serverMajorVersion));
            }

            manager.setStorageSystemInfo(
                    "Network " + ObjectManager.languageInterfaceName() +
                    " to " + servername, servername, database, transaction);

	    // Get authorized onto the server.
	    switch (authmode)
	    {

	      case 0:

		connected = true;
		return;

	      case 1:
                
                startCommand(2);
                xout.writeString(getUser());
                xout.writeString(getPassword());
                sendCommand();

		break;

	      default:

		throw new ProtocolError("Unknown authorization type");
            }
            connected = true;
	}
	catch (UnknownHostException ex)
	{
	    throw new ObjectStoreException("Unknown host: " + host);
	}
        catch (IOException ex)
        {
	    throw new ObjectStoreException(ex.getMessage());
        }
        finally
        {
            if (!connected && sock != null)
            {
                try
                {
                    sock.close();
                }
                catch (IOException closeex)
                {
                }
            }
        }
    }


    public void initialize(
        ObjectManager manager, String host,
        boolean update, boolean verify, boolean wait)
    {
        // UNIMPLEMENTED:  This version is not implemented.
    }


    /**
     * Map a network open mode into a Java open mode.
     */
    public static int javaOpenMode(int mode)
    {
        int retval = 0;

        if (mode == 1)
            retval = 7;
        else if (mode == 2)
            retval = 6;
        else if (mode == 3)
            retval = 3;
        else if (mode == 99)
            retval = 99;
        else
            throw new ProtocolError(
                "Unknown network open type: " + mode);
        return retval;
    }


    /**
     * Construct a handle for the database.
     */
    public COM.zenvenix.imp.Database makeDatabase(
        int id, String name, int openMode, ObjectManager om)
    {
        return new Database(this, id, name, openMode, om);
    }


    /**
     * Construct an empty generic ObjectStore object.
     */
    public COM.zenvenix.imp.GenericObject makeGenericObject()
    {
        return new GenericObject(om);
    }
    
    
    /**
     * Construct a transaction for the same server as this session.
     */
    public COM.zenvenix.imp.Transaction makeTransaction(int type)
    {
        return new Transaction(this, type, om);
    }


    /**
     * Map a Java open type into a network open mode
     */
    public static int networkOpenMode(int mode)
    {

        int retval = 0;

        if (mode == 7)
            retval = 1;
        else if (mode == 6)
            retval = 2;
        else if (mode == 3)
            retval = 3;
        else if (mode == 99)
            retval = 99;
        else
            throw new ProtocolError(
                "Unknown Java open type: " + mode);
            return retval;
        }


    /**
     * Test to see if a particular object is valid in this database
     * system.
     */
    public boolean objectValid(ObjectReference ref)
    {

        // Always reports the object as not valid.

        return false;
    }


    /**
     * Send command to server, and retrieve the results, if any.
     */
    void sendCommand()
        throws IOException,
               ReadPastEndException
    {
        boolean getresults;

        // End-of-command marker.
        xout.writeInt(99999);
        xout.endOfRecord();
        do {
            getresults = false;

            xin.skipRecord();

            int reply = xin.readInt();
            switch (reply)
            {
              case 1001:

                break;

              case 1002:

                handleServerException(xin.readInt(),
                                      xin.readString());
                getresults = true;
                break;

              default:

                throw(new ProtocolError(
                    "Unknown reply code " + reply));
            }
        } while (getresults);
    }


    /**
     * Server-level acquire lock on an object on behalf of this
     * session.
     */
    public void serverAcquireLock(
        ObjectReference ref, int lockType, int lockMode)
    {

        // UNIMPLEMENTED:  Throw an error.
        throw new ObjectStoreException(
            "COM.zenvenix.imp.dbms.net.Server.serverAcquireLock() " +
            "not yet implemented");
    }


    /**
     * Server-level registration of a new class.
     * Sends the class name to the server and returns the id the
     * server assigned to it.
     */
    public int serverAddClass(String name)
    {
        int cpclassid = 0;

        try
        {
            startCommand(33);

            xout.writeString(name);
            sendCommand();

            int numclass = xin.readInt();
            if (numclass != 1)
            {
                throw(new ProtocolError(
                    "Count of classes is not one"));
            }
            cpclassid = xin.readInt();
        }
        catch (IOException ex)
        {
            IOfailure(ex);
        }

        return cpclassid;
    }


    /**
     * Make classes become other classes.  Not supported here.
     */
    public void serverClassBecome(Hashtable convert)
    {
        // UNIMPLEMENTED:  Throw an error.
        throw new ObjectStoreException(
            "Cannot call ObjectStore._classBecome() from OSJI");
    }


    /**
     * Create a Bag.
     */
    public Bag serverCreateBag(COM.zenvenix.odmg.Database db)
    {
        // UNIMPLEMENTED:  Throw an error.
        throw new ObjectStoreException(
            "COM.zenvenix.imp.dbms.net.Server.serverCreateBag() " +
            "not yet implemented");
    }


    /**
     * Create a new database for this session.
     * @param path The file system path to the database.
     * @param cansize The size sent to the server for the new database.
     * @param writeoptions Sent as 1 if equal to 1, otherwise as 2.
     */
    public int serverCreateDatabase(
        String path, int cansize, int writeoptions)
    {
        int retval = 0;
        try
        {
            startCommand(10);
            xout.writeString(path);
            xout.writeInt(cansize);
            xout.writeInt(
                writeoptions == 1
                ? 1
                : 2);
            sendCommand();

            retval = xin.readInt();
        }
        catch (IOException ex)
        {
            IOfailure(ex);
        }

        return retval;
    }


    /**
     * Create an empty object on the server and return a reference
     * to it.  iscollection is set if the object being created might
     * be a collection.
     */
    public ObjectReference serverCreateEmptyObject(
        int databaseid, int segment, int rawtype,
        int trueclassid, int typeid,
        boolean iscollection, int numbytes)
    {

        ObjectReference retval = null;

        try
        {
            startCommand(19);
            xout.writeInt(databaseid);
            xout.writeInt(segment);
            xout.writeInt(rawtype);
            xout.writeInt(typeid);
            xout.writeBoolean(iscollection);
            xout.writeInt(numbytes);
            sendCommand();

            int lom = xin.readInt();
            int segid = xin.readInt();
            int hackline = xin.readInt();

            retval = ObjectReference.create(
                hackline, segid, lom,
                trueclassid, typeid);
        }
        catch (IOException ex)
        {
            IOfailure(ex);
        }
        return retval;
    }


    /**
     * Create a List.
     */
    public List serverCreateList(
        COM.zenvenix.odmg.Database db)
    {
        // UNIMPLEMENTED:  Throw an error.
        throw new ObjectStoreException(
            "COM.zenvenix.imp.dbms.net.Server.serverCreateList() " +
            "not yet implemented");
    }


    /**
     * Create a Set.
     */
    public Set serverCreateSet(COM.zenvenix.odmg.Database db)
    {
        // UNIMPLEMENTED:  Throw an error.
        throw new ObjectStoreException(
            "COM.zenvenix.imp.dbms.net.Server.serverCreateSet() " +
            "not yet implemented");
    }


    /**
     * Create a VArray.
     */
    public VArray serverCreateVArray(
        COM.zenvenix.odmg.Database db)
    {
        // UNIMPLEMENTED:  Throw an error.
        throw new ObjectStoreException(
            "COM.zenvenix.imp.dbms.net.Server.serverCreateVArray() " +
            "not yet implemented");
    }


    /**
     * Mark a class as unavailable.  Not supported here.
     * @param classname The name of the class to delete.
     */
    public void serverDeleteClass(String classname)
    {
        // UNIMPLEMENTED:  Throw an error.
        throw(new ObjectStoreException(
            "Cannot call ObjectStore._deleteClass() from OSJI"));
    }


    /**
     * Evolve the schema.  Not supported here.
     */
    public void serverEvolveSchema(String newcp, String oldcp)
    {
        // UNIMPLEMENTED:  Throw an error.
        throw new ObjectStoreException(
            "COM.zenvenix.imp.dbms.net.Database.serverEvolveSchema() " +
            "not yet implemented");
    }


    /**
     * Get the AV type code for some type code.
     */
    public int serverGetAVTypeCode(int typecode)
    {
        int retval = 0;
        try
        {
            startCommand(37);
            xout.writeInt(typecode);

            sendCommand();

            retval = xin.readInt();
        }
        catch (IOException ex)
        {
            IOfailure(ex);
        }

        return retval;
    }
    



    /**
     * Get the current autoopenmode.
     */
    public int serverGetAutoOpenMode()
    {
        int openmode = 0;

        try
        {
            startCommand(45);
            sendCommand();

            openmode = javaOpenMode(xin.readInt());
        }
        catch (IOException ex)
        {
            IOfailure(ex);
        }

        return openmode;
    }



    /**
     * Return performance counters.  Not supported here.
     */

    protected void serverGetCounters(Properties moreinfo, boolean real)
    {
        // UNIMPLEMENTED:  Throw an error.
        throw new ObjectStoreException(
            "COM.zenvenix.imp.dbms.net.Server.serverGetCounters() " +
            "not yet implemented");
    }


    /**
     * Get the current AV type code of a database.
     */
    public int serverGetDatabaseCurrentAVTypeCode(
        int typecode, int databaseid)
    {
        // UNIMPLEMENTED:  Throw an error.
        throw new ObjectStoreException(
  "COM.zenvenix.imp.dbms.net.Server.serverGetDatabaseCurrentAVTypeCode() is not yet implemented");
    }




    /**
     * Get the external reference bytes for an object.
     */
    public byte[] serverGetExtRef(int lom, int servsegnum, int dbnum)
    {
        byte[] retval = null;

        try
        {
            startCommand(51);
            xout.writeInt(lom);
            xout.writeInt(servsegnum);
            xout.writeInt(dbnum);

            sendCommand();

            retval = xin.readBytes();
        }
        catch (IOException ex)
        {
            IOfailure(ex);
        }

        return retval;
    }



    /**
     * Get the GTS class name for a GTS class ID.
     */
    public String serverGetGTSClassName(int classidnum)
    {
        String retval = null;

        try
        {
            startCommand(32);
            xout.writeInt(classidnum);

            sendCommand();

            retval = xin.readString();
        }
        catch (IOException ex)
        {
            IOfailure(ex);
        }
        return retval;
    }



    /**
     * Get a class mapping table for the specified database.
     */
    public int[] serverGetMappingTable(int databaseid)
    {
        int[] retval = null;

        try
        {
            startCommand(34);
            xout.writeInt(databaseid);

            sendCommand();

            retval = readIntArray();
            return retval;
        }
        catch (IOException ex)
        {
            IOfailure(ex);
        }
        return retval;
    }


    /**
     * Get the pathname for a database.
     * @return the pathname reported by the server.
     */
    public String serverGetPathname(int databaseid)
    {
        String retval = null;

        try
        {
            startCommand(39);
            xout.writeInt(databaseid);
            sendCommand();
            retval = xin.readString();
        }
        catch (IOException ex)
        {
            IOfailure(ex);
        }

        return retval;
    }

    

    /**
     * Get a class mapping table for the specified database for refs.
     */
    public int[] serverGetRefMappingTable(int databaseid)
    {
        int[] retval = null;

        try
        {
            startCommand(35);
            xout.writeInt(databaseid);

            sendCommand();

            retval = readIntArray();
            return retval;
        }
        catch (IOException ex)
        {
            IOfailure(ex);
        }
        return retval;
    }


    /**
     * Read a count followed by that many ints from the server.
     */
    private int[] readIntArray()
        throws IOException
    {
        int count = xin.readInt();
        if (count < 0)
        {
            throw new ProtocolError("Negative count " + count);
        }
        int[] values = new int[Math.min(count, 1024)];
        for (int i = 0; i < count; i++)
        {
            if (i == values.length)
            {
                int[] larger = new int[(int) Math.min(
                    (long) count, 2L * values.length)];
                System.arraycopy(values, 0, larger, 0, i);
                values = larger;
            }
            values[i] = xin.readInt();
        }
        return values;
    }


    /**
     * Get the segment ID of an internal reference.
     */
    public int serverGetSegmentId(ObjectReference ref)
    {
        int retval = 0;

        try
        {
            startCommand(40);
            xout.writeInt(ref.getLocation());
            xout.writeInt(ref.getRawSegmentId());
            xout.writeInt(ref.getDatabaseId());

            sendCommand();
            retval = xin.readInt();
        }
        catch (IOException ex)
        {
            IOfailure(ex);
        }

        return retval;
    }


    /**
     * Get the transaction priority.
     */
    protected int serverGetTransactionPriority()
    {
        // UNIMPLEMENTED:  Throw an error.
        throw new ObjectStoreException(
            "COM.zenvenix.imp.dbms.net.Server.getTransactionPriority() " +
            "not yet implemented");
    }


    /**
     * Make one instance become another.  Not supported here.
     */
    public void serverInstanceBecome(
        ObjectReference lvalueref,
        ObjectReference newobr)
    {
        // UNIMPLEMENTED:  Throw an error.
        throw new ObjectStoreException(
        "Cannot call ObjectStore._instanceBecome() from OSJI");
    }


    /**
     * Create a connection between this server and the database
     * specified.
     */
    public void serverOpenDatabase(
        String path, int openmode, DatabaseIdAndMode retval)
    {
        try
        {
            COM.zenvenix.imp.dbms.Server.checkOpenMode(openmode);

            startCommand(8);
            xout.writeString(path);
            xout.writeInt(networkOpenMode(openmode));

            sendCommand();

            retval.set(xin.readInt(), javaOpenMode(xin.readInt()));
        }
        catch (IOException ex)
        {
            IOfailure(ex);
        }
    }


    /**
     * Open a database for upgrade.
     */
    public int serverOpenUpgrade(
        String dbpath, boolean strictmetachecking)
    {
        // UNIMPLEMENTED:  Throw an error.
        throw new ObjectStoreException
("COM.zenvenix.imp.dbms.net.Server.serverOpenUpgrade() not yet implemented.");

    }


    /**
     * Redefine a class to have a new name.  Not supported here.
     */
    public void serverRenameClass(String newname, String oldname)
    {
        // UNIMPLEMENTED:  Throw an error.
        throw(new ObjectStoreException(
            "Cannot call ObjectStore._renameClass() from OSJI"));
    }


    /**
     * Set the current autoopenmode for this session.
     * @param openmode
     */
    public void serverSetAutoOpenMode(int openmode)
    {
        try
        {
            startCommand(46);
            xout.writeInt(networkOpenMode(openmode));
            sendCommand();
        }
        catch (IOException ex)
        {
            IOfailure(ex);
        }
    }


    /**
     * Set the transaction priority.
     */
    protected void serverSetTransactionPriority(int priority)
    {
        // UNIMPLEMENTED:  Throw an error.
         throw new ObjectStoreException(
                "COM.zenvenix.imp.dbms.net.Server.setTransactionPriority() " +
            "not yet implemented");
    }


    /**
     * Tell the server to shut down this session and close the
     * connection.
     */
    public void serverShutdown(Session session)
    {
        try
        {
            startCommand(3);

            sendCommand();
            xin = null;
            xout = null;
            sock.close();
        }
        catch (IOException ex)
        {
            try
            {
                sock.close();
            }
            catch (IOException closeex)
            {
            }
            sock = null;
            IOfailure(ex);
        }
        sock = null;
    }


    /**
     * Server-level write lock on an object on behalf of this session.
     * @param ref The object to write lock.
     */
    public void serverWriteLock(ObjectReference ref)
    {
        try
        {
            startCommand(22);
            xout.writeInt(ref.getLocation());
            xout.writeInt(ref.getRawSegmentId());
            xout.writeInt(ref.getDatabaseId());

            sendCommand();
        }
        catch (IOException ex)
        {
            IOfailure(ex);
        }
    }


    /**
     * Write the code of a command to the server and remember it.
     */
    void startCommand(int newcommandcode)
        throws IOException
    {
        xout.writeInt(newcommandcode);
        lastCommandCode = newcommandcode;
    }



    /**
     * Validate the existence of the object identified by a reference.
     * Not implemented here.
     */
    protected void validate(ObjectReference obr, boolean getsize)
    {
        // UNIMPLEMENTED:  Throw exception.
        throw new ObjectStoreException(
            "COM.zenvenix.imp.dbms.net.Server.validate() not implemented");
    }




};
