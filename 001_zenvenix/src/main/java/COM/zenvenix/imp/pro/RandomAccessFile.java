package COM.zenvenix.imp.pro;

import COM.zenvenix.DatabaseLockedException;
import COM.zenvenix.FatalInternalException;
import COM.zenvenix.Session;
import COM.zenvenix.imp.ObjectManager;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Adds zero-filling seeks, syncing, and read/write locking of one database file among object
 * managers.
 */
public class
	RandomAccessFile extends java.io.RandomAccessFile
{
	// An exclusive lock is held by creating a <database-name>.odx directory.

	private LockingOMsInfo lockingOMs = null;
	
	private String canonicalPath;	// canonical path of the database file

	private boolean closed = true;

	// used to zero-fill the file when seeking past its end
	private static final int sectorLength = 1000 ;
    private static byte[] oneSector = new byte[sectorLength];

	private long lastKnownLength = 0;	// file length known to be reached

	RandomAccessFile(String name, String mode,
		boolean create) throws IOException
	{
		super(name, mode);
		canonicalPath = new File(name).getCanonicalPath();
		lockingOMs = new LockingOMsInfo();
		closed = false;
	}


	static void
	clearExclusiveLock(File f)
	{
		f.delete();
	}


	public void
	close(Session s) throws IOException
	{
		// The lock is released only on the first close; later calls just close the stream again.
		if (!closed)
			{
				closed = true;
				unlock(s);
			}
		super.close();
	}


	protected void
	finalize() throws java.lang.Throwable, java.io.IOException
	{
		close();
		super.finalize();
	}


	public void
	forceOutput() throws IOException
	{
		getFD().sync();
	}



	static File
	getExclusiveLock(String odbname)
	{
		File f = null;
		// The name must contain a '.'. Everything from the last '.' on is replaced by .odx.
		String s = odbname.trim().substring(0, odbname.trim().lastIndexOf("."));
		File lock = new File(s + ".odx");
		// mkdir fails if the directory already exists, so only one caller gets the lock.
		if (lock.mkdir())
			f = lock;
		else {
			throw    new DatabaseLockedException(s, true);
		}
		return f;
	}


    void
    lock(boolean forWrite, boolean noWait)
    {
		if (!lockingOMs.addOM(forWrite, noWait)){
			String s = canonicalPath.trim();
			// Drops the last four characters of the path and reports it with ".odb". For example,
			// "/d/x.odb" becomes "/d/x".
			s = s.substring(0, s.length() - 4);			
			throw new DatabaseLockedException(s + ".odb");
		}
	}



	/**
	 * lastKnownLength avoids calling length() for positions already known to lie inside the file.
	 */
	public void
	seek(long extendedPos) throws IOException
	{
		// if already tracked as exceeding current length then keep extended length
		
		if (extendedPos > lastKnownLength)
			{   
			    // get length of file 
				long len = length();

				// if out then fill the file with zeroed bytes
				if ((extendedPos )> len) 
					{
						super.seek(len);
						// For a length of 2500 and a target of 5000, the delta is 2500. It is
						// written as two full 1000-byte blocks and a 500-byte remainder.
						len =  (extendedPos - len); // delta
						// fill length sector by sector
						for (int i=0; i< (len/sectorLength); ++i)
							super.write(oneSector);
						// write remainder
						super.write(oneSector, 0, ((int)len) % sectorLength );
						lastKnownLength = extendedPos;
						// The writes leave the pointer at extendedPos, so no further seek is
						// needed.
						return;
					}
				else
					lastKnownLength = len;
			}
		super.seek(extendedPos);
	}



	void
	unlock(Session s)
	{
		lockingOMs.removeOM(s);
	}



	class LockingOMsInfo
	{
	private	boolean forWrite = false; // there is no one when creating one
	private	Hashtable lockers = new Hashtable(1);
	private	Vector waiters = new Vector(1);

		/**
		 * Adds the current object manager to the locking list; 
		 * returns false if the lock is busy and noWait is set,
		 * otherwise waits for the lock.
		 */
		synchronized boolean
		addOM(boolean forWrite, boolean noWait)
		{
			// Any queued waiter makes new requests queue too, so readers cannot overtake a waiting
			// writer. A write request also waits behind current readers.
			if (   waiters.size() > 0
				|| (lockers.size() > 0
					&&   (this.forWrite || forWrite)))
			{
				if (noWait)
				{
					return false;
				}
				else
				{
					waitForLock(forWrite);
				}
			}

			this.forWrite = forWrite;
			ObjectManager om = (ObjectManager) Session.getCurrent();
			if (om == null)
			{
				throw new FatalInternalException("om is null when locking");
			}

			// After a wait, removeOM has already added this manager, so it is not put twice.
			if (lockers.get(om) == null)
			{
				lockers.put(om, new Boolean(true));
			}
			return true;
		}


		synchronized void
		removeOM(Session om)
		{
			lockers.remove(om);
			// Waiters are granted only once the last locker has left.
			if (lockers.size() > 0)
				return;
			forWrite = false;

			boolean grantedOne = false;
			// Readers at the head of the queue are granted together, or one writer is granted
			// alone. notifyAll in finally wakes every waiter to check whether it was granted, even
			// after an early return.
			try
		    {
				// now we can grant: readers in order, or a single writer
				while(waiters.size() > 0 && (forWrite == false))
					{
						Waiter wc = (Waiter)waiters.elementAt(0); // oldest waiter first
						boolean wantsWrite = wc.forWrite;
						if (wantsWrite && grantedOne)
							return;
						waiters.removeElementAt(0);
						lockers.put(wc.who, new Boolean(true));
						grantedOne = true;
						if (wantsWrite)
							forWrite = true;
					}
		    }
		    finally {
				// next one please
				this.notifyAll();
		    }
		}


		private class
		Waiter
		{
		boolean		forWrite;
		ObjectManager	who;

			public String
			toString()
			{
				return who.toString() + "(" + (forWrite ? "write" : "read") + ")";
			}
		}


		private void
		waitForLock(boolean forWrite)
		{
			Waiter wc = new Waiter();
			wc.forWrite = forWrite;
			ObjectManager l = (ObjectManager) Session.getCurrent();
			wc.who = l;
			waiters.addElement(wc);
			// Runs with the monitor held by addOM. Interrupts are ignored, and the loop waits
			// until removeOM grants this manager.
			while (lockers.get(l) == null)
				{
					try { this.wait();} // releases the monitor while waiting
					catch (InterruptedException ie) 
					{
					}
				}
			return;
		}

	}
}
