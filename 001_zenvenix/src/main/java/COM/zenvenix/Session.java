package COM.zenvenix;

import COM.zenvenix.imp.ObjectManager;
import COM.zenvenix.imp.Utilities;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
    Defines the Session and associated Session methods.
*/

  public abstract class Session {

    // Name by which this Session can be identified within the application
    private String name;

    /**
     * Both rules are checked under the table lock: no session of any kind while an active global
     * session exists, and no global session while any registered, unterminated session exists. The
     * session is only added to the active set later, in registerSession.
     */
    protected Session(String name, boolean makeGlobal) {
      synchronized (table) {
        this.name = name;
        this.makeGlobal = makeGlobal;
        // The cast is required because the field is typed ObjectManager, and Session's private
        // isActive cannot be reached through a subclass-typed reference.
        if (globalSession != null && ((Session) globalSession).isActive) {
          throw new ObjectStoreException(
            "Attempt to create a session while there is an existing global session.");
	}
        // activeSessions holds only registered sessions that have not been terminated, so
        // terminated sessions do not block a global one.
        if (makeGlobal && activeSessions.size() != 0) {
          throw new ObjectStoreException(
            "Attempt to create a global session while there is an existing session.");
	}
      }
    }

    // False once the session has been terminated.
    private boolean isActive = true;

    // Set on exit, if exiting due to fatal exception
    private boolean isTerminatedFatal = false;

    // True if this Session was created as the global session.
    private boolean makeGlobal;

    // Number of active threads currently joined to the session.
    private int nThreads = 0;

    // The global session, if any, for the process.
    // The presence of a global session disallows creation of a nonglobal session.
    private static ObjectManager globalSession = null;

/**
 * This table maps each thread to its session. It is also the lock that guards globalSession,
 * activeSessions and every check made on them.
 */
static private Hashtable table;

    // Maps associations between threads and their current sessions
    static {
      // The initial capacity of 3 is only a hint; the Hashtable grows as more threads join.
      table = new Hashtable (3);
    }
    // The set of all active sessions (i.e., unterminated sessions).
    private static Vector activeSessions = new Vector ();    

    // Used to construct a unique name for the Session if no name for it
    // is specified during its construction.
    private static int nameCounter = 0;

    /**
     The currently active Session objects.
    */

    public static Enumeration activeSessions() {
      synchronized (table) {
        // The vector is cloned under the lock, so the caller enumerates a snapshot that later
        // create or terminate calls cannot change.
        return ((Vector) activeSessions.clone()).elements();
      }
    }

    /*
     * The currently active Session objects, or a single object or null if none/one,
     * as optimization to avoid allocating an array when there is at most one session.
     */
    private static Object activeSessionsInternal() {
      // This returns null for no sessions, the session itself for one, or an array for more, which
      // avoids allocating for the common cases.
      synchronized (table) {
        switch (activeSessions.size()) {
        case 0:
          return null;
        case 1:
          return activeSessions.elementAt(0);
        default:
          ObjectManager[] sessions = new ObjectManager[activeSessions.size()];
	  activeSessions.copyInto(sessions);
          return sessions;
        }
      }
    }

    /*
     * Test isActive state for an action. If not currently active
     * throw ObjectStoreException.
     * 	@param action		additional information for exception text
     */
    protected void assureActive (String action) {
      if (!isActive) {
	throw
             new ObjectStoreException(
                     "Attempt to " +
		     action +
                     " session " +
                     name +
		     ", which was terminated" +
		     ((isTerminatedFatal) ? " by a fatal exception." : "."));
      }
    }

    /*
     * Return a session that is current, given the activity of the
     * thread and session. If session not current,
     * attempt to join the global session.
     */
    public static ObjectManager assureCurrent() {
      // The thread's own mapping is used first. The global session is tried only when this thread
      // is not joined to any session.
      ObjectManager currentSession = ofThreadInternal(Thread.currentThread());
      if (currentSession != null) 
        // Currently joined to a session
        currentSession.assureActive("perform an operation in");
      else {
	// getGlobal answers null once the global session has been terminated.
	Session globalSession = getGlobal();
	// Not currently joined to a session; perhaps we can join
	// to the global session
	if (globalSession != null)
	  // Global session exists
	  synchronized (globalSession) {
	    // The lock order is session monitor, then table, the same order used by
	    // removeThreadInternal and terminate. The global session is compared again because it may
	    // have been terminated or replaced since getGlobal returned it.
	    synchronized (table) {
	      if (globalSession == getGlobal()) {
	        // and it still exists
		globalSession.join();
                // This is the same object as the local globalSession, returned with the
                // ObjectManager type.
                return Session.globalSession; 
	      }
	    }
	  }
	// Reached when there is no global session, or it changed before the locks were taken.
	throw
           new ObjectStoreException(
             "Attempt to perform an operation from a thread (" +
             Thread.currentThread()  + ") that is not associated with a session.");
      }
      return currentSession;
    }

    /**
     Convenience method for create(name, properties, null).
     @see #create(String,Properties,String)
    */

    public static Session create(String name, Properties properties) {
      synchronized (table) {
        // Construction runs under the table lock, which the Session constructor also takes (Java
        // monitors are reentrant), so concurrent create calls are serialized.
        return new ObjectManager(name, properties, null, false);
      }
    }

    /**
     Create a new non-global session with given name and
     using the named initial logic transaction agent.
     @param name	The new session's name.  If null, a unique name
		is generated.
     @param properties	The properties to be passed to the initial open.
     @param agent	The initial logic transaction agent.
     @see ObjectStore
     @see Session#createGlobal
    */

    public static Session create(String name, Properties properties, String agent) {
      synchronized (table) {
        return new ObjectManager(name, properties, agent, false);
      }
    }

    /**
     Create a new global session with given name and properties.
     The new global session cannot be created if there already exists <i>any</i> sessions.
        @param name	The new session's name.  If null, a unique name
	  		is generated.
	@param properties the Properties associated with this Session
     @see Session#create(java.lang.String,java.util.Properties,java.lang.String)
     @see ObjectStore
     @see Session#create
     */
    public static Session createGlobal(String name, Properties properties) {
      synchronized (table) {
        // Global sessions always use the "GlobalSession" agent and pass true for makeGlobal.
        return new ObjectManager(name, properties, "GlobalSession", true);
      }
    }

    /**
      For an active Session, represents the current sub-transaction
      contained within the main, non-retaining Transaction.
    */

    public abstract Transaction currentTransaction();

    /**
      Returns the session's event counters.
    */
    public abstract Properties getCounters(boolean clear);

    /**
     The Session by which the thread that is making
     this call is currently joined.
     Returns null if the thread is not associated with a session.
    @see Session#ofThread
    @see Session#join
    */

    public static Session getCurrent() {
	  // ofThread hides a terminated session, so a thread still mapped to one gets null here.
	  return Session.ofThread(Thread.currentThread());
    }

    /**
     Returns the Global Session.
*/

    public static Session getGlobal() {
      synchronized (table) {
        // A terminated global session counts as absent even while the field still refers to it.
        if (globalSession == null || !((Session) globalSession).isActive) {
          return null;
        }
        return globalSession;
      }
    }

    /**
     Reports the Session's name.
    */
    public final String getName() {
      return name;
    }

    /** Returns true if there is an active sub-transaction of the current session,
          false otherwise.
    */
    public abstract boolean inTransaction();

    /**
     If the Session has not been terminated, returns true, otherwise false.
    @see Session#terminate
    */
    public final boolean isActive() {
      return isActive;
    }

    /**
     Make the thread that is currently running also associated with
     this session.
     A Session can only be joined one time to a  thread.
    @see Session#leave
    */

    public void join() {
      // joinInternal answers false only when the thread is already joined to this session. Being
      // joined to another session throws inside joinInternal.
      if (!joinInternal()) {
        throw
          new ObjectStoreException(
             "The current thread (" +
              Thread.currentThread() +
                ") is already joined to session " + name + ".");
      }
    }

    /** Join current thread to session, throwing exception if joined to another session.
	@return false if current thread already joined, true if now joined.
    */
    private synchronized boolean joinInternal() {
      // A terminated session cannot gain threads.
      assureActive("join");

      Thread t = Thread.currentThread();
      // ofThread ignores terminated sessions, so a thread left mapped to one can join here; the
      // put below overwrites that stale entry.
      Session session = ofThread(t);

      if (session == this) {
	return false;
      }
      if (session != null) {
        throw
          new ObjectStoreException(
            "Attempt to join session " +
            name +
            ", but the calling thread (" +
            t +
            ") is already associated with session " +
            session.name + ".");
	}
      // Map current thread to this session
      table.put(t, this);
      // nThreads counts the threads joined to this session and is decremented in
      // removeThreadInternal.
      nThreads++;
      return true;
    }

    /**
     Break the computational thread's association with
     its Session.
    @see Session#join
    */
    public static void leave() {
      Thread t = Thread.currentThread();
      // The internal lookup also finds a terminated session, so the caller gets the "terminated"
      // message from assureActive rather than "not associated".
      Session session = ofThreadInternal(t);
      if (session == null) {
        throw
          new ObjectStoreException(
            "Attempt to leave the current session, but the current thread (" +
              t +
                ") is not associated with a session.");
      }
      session.assureActive("leave");
      session.removeThreadInternal(t);
    }

    /**
     * Reduce number of threads joined by one. If
     * number now zero, or terminate requested, terminate session.
     */
    protected synchronized void leaveAndMaybeTerminate (boolean terminate) {
      // The last thread to leave terminates the session, as does an explicit request.
      removeThreadInternal(Thread.currentThread());
      if (terminate || nThreads == 0) {
	terminate();
      }
    }

    /**
     Join the current thread to the Session associated with targetThread.
     Returns false if the current thread is already joined
     to that Session, true otherwise.
     @param targetThread   The thread whose session is to be joined
     @exception ObjectStoreException Thrown if targetThread
                                    is not associated with a session.
    @see Session#join
    */
    protected static boolean maybeJoinInternal(Thread targetThread) {
      if (targetThread == null) {
        // The report names ObjectManager.initialize rather than this method.
        Utilities.throwNullArgumentException("ObjectManager", "initialize", "targetThread");
      }
      Session targetSession = ofThreadInternal(targetThread);
      if (targetSession != null) {
	// False when the current thread is already joined to that session. If the current thread is
	// joined to a different session, this throws.
	return targetSession.joinInternal();
      }
      // Separate messages distinguish the case where the target is the caller itself.
      if (Thread.currentThread() == targetThread) {
	throw
	  new ObjectStoreException(
	    "Attempt to join the session associated with the current thread (" +
             targetThread  +
             ") but the current thread is not associated with a session.");
      }
      throw
	new ObjectStoreException(
	    "Attempt to join the session of a thread (" +
             targetThread  +
             ") that is not associated with a session.");
    }

    /**
     If obj is persistent in some active Session, return that
     Session. Otherwise, returns null.
     @param obj an object to be checked
    */
    public static Session of(Object obj) {
      if (obj == null) {
	return null;
      }
      // An IPersistent with a null ODIgetRef is treated as not persistent, without consulting any
      // session.
      if ((obj instanceof IPersistent) && (((IPersistent)obj).ODIgetRef() == null)) {
	return null;
      }
      // The snapshot is taken under the lock; the checks below run without holding it.
      Object to = activeSessionsInternal();
      if (to != null) {
	if (to instanceof Session) {
	  ObjectManager s = (ObjectManager)to;
	  if (s.isPersistentThisSession(obj)) {
	    // Destroyed objects report no session.
	    return (s.isObjectDestroyed(obj)) ? null : s;
	  } else {
	    return null;
	  }
	} else {
          ObjectManager session;
	  // The array was built as ObjectManager[], which is also a Session[], so this cast succeeds.
	  Session[] a = (Session[])to;
          for (int i = 0; i < a.length; i++) {
	    session = (ObjectManager)a[i];
	    // The first session that claims the object decides the result.
	    if (session.isPersistentThisSession(obj)) {
	      return (session.isObjectDestroyed(obj)) ? null : session;
	    }
	  }
	}
      }

      return null;
    }

    /**
     The Session by which the specified thread
     is currently joined.
    @param thread The thread.
    @return null if the thread is not associated with a session.
    @see Session#join
    */

    public static Session ofThread(Thread thread) {
      if (thread == null) {
        Utilities.throwNullArgumentException("Session", "ofThread", "thread");
      }
      Session s = ofThreadInternal(thread);
      // A session that is still mapped but terminated is reported as null.
      return (s == null || !s.isActive()) ? null : s;
    }

    /*
     * The Session by which the specified thread
     * is currently joined.
     * Throws NullPointerException if thread is null.
     * @return null if the thread is not associated with a session.
     * @see Session#join
     * @param thread The thread.
     */
    private static ObjectManager ofThreadInternal(Thread thread) {
      // Hashtable.get throws NullPointerException for a null thread.
      Session session = (Session)table.get(thread);

      // For a live thread, the mapping is returned even if its session is terminated. Entries for
      // dead threads are removed lazily here, on lookup.
      if (thread.isAlive()) {
        return (ObjectManager)session;
      } else {
        if (session != null) {
          session.removeThreadInternal(thread);
        }
	return null;
      }
    }
    
    /**
	Register this session and make global if required.
    */

    protected void registerSession() {
      // Generated names count up from 1, so the first unnamed session is "Session1".
      if (name == null) {
        name = "Session" + (++nameCounter);
      }
      synchronized (table) {
        activeSessions.addElement(this);
        if (makeGlobal) {
          globalSession = (ObjectManager)this;
          // drop all existing thread associations
	  table.clear();
        } else {
          // Registering a non-global session is only reached when no active global session exists
          // (the constructor checked), so any stale reference is cleared.
          globalSession = null;
        }
      }
    }

    /**
     * Remove the thread - session association. Do nothing if already removed.
     */
    private synchronized void removeThreadInternal(Thread t) {
      synchronized (table) {
	// The mapping is removed only if it still points to this session; otherwise nothing happens.
	if (table.get(t) == this) {
          table.remove(t);
	  // terminate already reset nThreads to 0, so a terminated session is never decremented below
	  // zero.
	  if (isActive) {
            nThreads--;
          }
        }
      }
    }

    abstract public Segment segmentOfpreFlushContentsObject();

    /**
     Terminates the Session.
    @see Session#isActive
    */

    public void terminate() {
      // An ordinary terminate is never marked as fatal.
      terminate(false);
    }

    /** Terminate the session with the specified reason.
	<p>The session is immediately marked as terminated
	and removed from the set of active sessions.
	@param fatal fatal indicator;
	reason session is terminated may have been a fatal exception.
    */
    protected synchronized void terminate(boolean fatal) {
      synchronized (table) {
        // The state changes happen under the table lock, so getGlobal and the constructor checks
        // see them together. Thread mappings are left in place and cleaned up on later lookup or
        // leave.
        isActive = false;
        isTerminatedFatal = fatal;
        nThreads = 0;
        activeSessions.removeElement(this);
      }
      // Subclass cleanup runs after the table lock is released, while this session's monitor is
      // still held.
      terminateInternal();
    }

    /**
	Called from terminate to do subclass-specific cleanup.
    */
    protected abstract void terminateInternal();

    /**
     Returns a string containing the name of the Session's class,
     the Session's name and its hash code.
    */
    public String toString() {
	// Class names are fully qualified
      return getClass().getName() + "(" + name + ")@" + Integer.toHexString(hashCode());
    }

} // end Session
