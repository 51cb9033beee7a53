package com.sun.jini.outrigger;

import com.sun.jini.lease.landlord.LeasedResource;
import com.sun.jini.mahout.StorableObject;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import net.jini.core.event.RemoteEventListener;

/**
 * A leased notify chit.  Doesn't have to be remote.
 */

public class NotifyChit implements LeaseDesc, LeasedResource, Externalizable {

    /**
     * The published id, stored as a Long.
     */

    private Long cookie;

    /**
     * The expiration time in millis since the epoch.
     */

    private long expires = 0L;

    /**
     * The handback object delivered with each event.
     */

    private MarshalledObject handback;

    /**
     * The listener, held as a StorableObject.
     */
    private StorableObject listener;

    /**
     * The template this chit is registered for.
     */
    private TemplateHandle handle;

    /**
     * The last template count for which notification was done.
     */
    private transient long lastNotified;

    // For serialization backward compatibility
    private static final long serialVersionUID = -866459651906238985L;
    
    /**
     * No-arg constructor for externalization.
     */

    public NotifyChit() {
    }

    NotifyChit (StorableObject listener, long sequenceNum,
		MarshalledObject handback)
    {
	// The sequence number becomes the cookie. It is both the lease cookie and the event
	// registration id returned by id().
	this.cookie = new Long(sequenceNum);
	this.handback = handback;
	this.listener = listener;
    }

    /**
     * Constructor Method which takes the RemoteEventListener as a Parameter
     */
    NotifyChit(RemoteEventListener lsnr, long seqId, MarshalledObject hback)
    {
	// The delegated call leaves listener null. If wrapping lsnr throws, construction fails with an
	// unchecked exception carrying the cause.
	this((StorableObject)null, seqId, hback);
	try {
	    this.cookie = new Long(seqId);
	    this.listener = new StorableObject(lsnr);
	}
	catch (RemoteException rme) {
	    throw new RuntimeException("Cannot setup listener", rme);
	}
    }


    /**
     * Returns true if the hypothetical secondary transaction that
     * could modify it could be visible to a (hypothetical) owner.
     * Notification
     * requests only see and care about committed state, so all
     * corresponding txns are <code>null</code>.
     */

    boolean canSee(TransactableMgr sTxn) {
	// Only committed state (a null txn) is visible to a notify registration.
	return sTxn == null;
    }

    public String classFor() {
	return handle.classFor();
    }

    /**
     * Two are the same if they have the same cookie.
     */
    public boolean equals(Object ch) {
	try {
	    // An object that is not a NotifyChit compares unequal through the ClassCastException.
	    return cookie.equals(((NotifyChit) ch).cookie);
	} catch (ClassCastException e) {
	    return false;
	}
    }

    /**
     * -1 is below every count of 0 or more.
     */
    synchronized void forceNotify() {
	//Just set the appropriate instance variable
	lastNotified = -1L;
    }

    /**
     * Return the cookie.
     */
    public Object getCookie() {
	return cookie;
    }

    public long getExpiration() {
	return expires;
    }

    public LeasedResource getLeasedResource() {
	return this;
    }

    MarshalledObject handback() {
	return handback;
    }

    void handback(MarshalledObject handb) {
	this.handback = handb;
    }

    TemplateHandle handle() {
	return handle;
    }

    void handle(TemplateHandle handle) {
	this.handle = handle;
    }

    /**
     * Keeps only the low 32 bits of the cookie. Equal cookies still give equal hashes, consistent
     * with equals().
     */
    public int hashCode() { return (int) cookie.longValue(); }

    long id() {
	return cookie;
    }

    /**
     * Returns the Listener for this NotifyChit.
     */
    RemoteEventListener listener() throws RemoteException {
	try {
	    return (RemoteEventListener)listener.get();
	}
	catch (java.rmi.RemoteException rme) {
		throw rme;
	}
    }

    synchronized void notified(long seqNum) {
	// lastNotified only moves upward, so a send for an older count that finishes late cannot lower
	// it.
	if(seqNum > lastNotified){
	    lastNotified = seqNum;
	}
    }

    /**
     * Fields must be read in the order writeExternal writes them: cookie, expires, handback,
     * listener. handle is not stored and stays null after reading until handle(...) sets it.
     */
    public void readExternal(ObjectInput inStream) 
	throws IOException, ClassNotFoundException
    {
	cookie = new Long(inStream.readLong());
	expires = inStream.readLong(); 
	handback = (MarshalledObject) inStream.readObject();
	listener = (StorableObject) inStream.readObject();
    }


    boolean sendException() {
        return false;
    }


    public void setExpiration (long expire) {
	expires = expire;
    }

    /**
     * See if a notification should be made
     * @param seqNum the match count for which a notification should
     * be sent
     * @return true if a notification should be sent
     */
    synchronized boolean shouldNotify(long seqNum){
	// lastNotified starts at 0 and is transient, so a count of 0 is not sent unless forceNotify()
	// was called.
	return seqNum > lastNotified;
    }

    public void writeExternal(ObjectOutput outStream) throws IOException {
	outStream.writeLong(cookie.longValue());
	outStream.writeLong(expires);
	outStream.writeObject(handback);
	outStream.writeObject(listener);
    }

}
