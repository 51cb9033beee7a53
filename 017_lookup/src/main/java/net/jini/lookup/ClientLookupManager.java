package net.jini.lookup;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import net.jini.core.entry.Entry;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceEvent;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lease.LeaseListener;
import net.jini.lease.LeaseRenewalEvent;
import net.jini.lease.LeaseRenewalManager;

/**
 * 
 * The ClientLookupManager class is used by clients that 
 * want to find a service(s).
 * The client passes a ServiceTemplate that describes the
 * service that is being looked for. The ClientLookupManager will
 * manage the process of finding the service. The lookup services
 * are found by using a DiscoveryManagement. The ClientLookupManager
 * keeps internal caches of the services that match a ServiceTemplate
 * and refreshes them when it finds out about new lookup services. 
 * A LookupCache is returned to the client when the client
 * passes a ServiceTemplate to the createLookupCache method
 * of ClientLookupManager.
 * The ClientLookupManager throws a RuntimeException when it is
 * used after it has been terminated.
 * The ClientLookupManager also embeds its own thread called taskThread.
 * Proxy synchronization object(proxyRegSet) -> cache synchronization object(caches) - >rest
 */
public class ClientLookupManager {
	// constants
	private static final int	 MAX_MATCHES = 100;
	
	// variable
	private LeaseRenewalManager leaseRenewalMgr;	
    private DiscoveryManagement discMgr;
    /**
     * True when discMgr was created by this manager, so terminate also terminates it.
     */
    private boolean bOwnDiscMgr = false;
    /**
     * Registrars currently known from discovery, one ProxyReg each. Lock order is proxyRegSet,
     * then caches, then the rest, as the class comment says.
     */
    private final ArrayList proxyRegSet = new ArrayList();// proxy synchronization object
    private final ArrayList listeners = new ArrayList();
    private final Random 	random = new Random();
    /**
     * Live caches. A cache removes itself from here in its terminate, so code that terminates
     * caches walks a copy of this list.
     */
    private final ArrayList caches = new ArrayList();// cache synchronization object
    /**
     * Caches waiting for the task thread. This lock also guards taskThread.
     */
    private final ArrayList taskQue = new ArrayList();
    /**
     * Null whenever no task thread is running. It is read and written only under taskQue.
     */
    private TaskThread taskThread = null;
    /**
     * Guarded by this object's monitor, see checkTerminated and terminate.
     */
    private boolean bTerminated = false;	
    
 	/** 
	 * Constructor
	 */
	public ClientLookupManager(
							   DiscoveryManagement discMgr, 
							   LeaseRenewalManager leaseRenewalMgr)throws IOException {
		// The discovery listener is added last, so a callback on another thread finds
		// leaseRenewalMgr and discMgr already set.
		DiscoveryListener listener = new DiscMgrListener();
		this.leaseRenewalMgr = (leaseRenewalMgr != null) ? leaseRenewalMgr : new LeaseRenewalManager();
        if (discMgr == null) {
            this.discMgr = new LookupDiscoveryManager(null, null, null);
            bOwnDiscMgr = true;
        } else {
            this.discMgr = discMgr;
        }
        this.discMgr.addDiscoveryListener(listener);
	}
	
	/**
	 * Create a ServiceRegistrar array based on current proxy list
	 */
	private ServiceRegistrar[] buildServiceRegistrar(){
		// The caller must hold proxyRegSet, or the size and the iteration can disagree.
		ServiceRegistrar[] a = new ServiceRegistrar[proxyRegSet.size()];
		int i = 0;
		for(Iterator it = proxyRegSet.iterator(); it.hasNext();){
			ProxyReg r 	= (ProxyReg)it.next();
			a[i ++] = r.proxy;
		}
		return a;		
	}
	
	/**
	 * Notify all the caches new proxy is joined.
	 * call made in dis mgr thread in discovered
	 */
	private void cacheAddProxy(ProxyReg newProxy){
		// Each cache takes its tasks and taskQue locks inside this one, which keeps to the lock
		// order.
		synchronized (caches) {
			for (Iterator it = caches.iterator(); it.hasNext();) {
				LookupCacheImpl cache = (LookupCacheImpl) it.next();
				cache.addProxyReg(newProxy);
			}
		}
	}
	
	/**
	 * Cancel the lease.
	 * If cancel any error, then ignore the error
	 */
	private void cancelLease(Lease lease){
		// Failures are ignored: the lease may already be expired or its registrar gone.
		try{
			leaseRenewalMgr.cancel(lease);
			
		} catch(Exception ignore){}
	}
	
	/**
	 * Check terminated.
	 */
	private void checkTerminated() throws RuntimeException{
		synchronized (this) {
			if(bTerminated){
				throw new RuntimeException("Terminated Error");
			}
		}
	}
	
	/**
	 * Copy a ServiceTemplate, including its type and attribute arrays
	 */
	private static ServiceTemplate copyServiceTemplate(ServiceTemplate tmpl){
		// Copies only the arrays, so later changes to the caller's arrays do not reach the cache's
		// template. The Class and Entry elements are shared.
		Class[] serviceTypes = null;
		Entry[] attrSetTemplates = null;
		if(tmpl.serviceTypes != null){
			int size = tmpl.serviceTypes.length;
			serviceTypes = new Class[size];
			System.arraycopy(tmpl.serviceTypes, 0, serviceTypes, 0, size);
		}
		if (tmpl.attributeSetTemplates != null) {
			int size = tmpl.attributeSetTemplates.length;
			attrSetTemplates = new Entry[size];
			System.arraycopy(tmpl.attributeSetTemplates, 0, attrSetTemplates, 0, size);
		}
		return new ServiceTemplate(tmpl.serviceID, serviceTypes, attrSetTemplates);
	}
	
	
	
	/**
	 * Creates a LookupCache to allow a client to monitor a collection of service items whose
	 * attributes match a specified template, and is filtered with a ServiceItemFilter.
	 * The filter is optional.
	 */
	public LookupCache createLookupCache(
										 ServiceTemplate		tmpl,
										 ServiceItemFilter		filter,
										 ServiceDiscoveryListener listener)throws RemoteException{
		checkTerminated();
		// Long.MAX_VALUE makes getLeaseDuration report no expiry, so the cache lives until
		// terminate.
		return createLookupCache(tmpl, filter, listener, Long.MAX_VALUE);
	}
	
	/**
	 * Create a lookup cache.
	 * this method is called by createLookupCache and by the blocking lookup methods
	 */
	private LookupCacheImpl createLookupCache(
											  ServiceTemplate			tmpl, 
											  ServiceItemFilter			filter,
											  ServiceDiscoveryListener	listener,
											  long						leaseDuration)throws RemoteException{
		// A template with all fields null matches every service.
		if(tmpl == null){
			tmpl = new ServiceTemplate(null, null, null);// deep copy is not needed.
		} 
		// The constructor queues register and lookup tasks for every registrar known at this
		// point.
		LookupCacheImpl cache = new LookupCacheImpl(
			this,
			tmpl, 
			filter, 
			listener, 
			leaseDuration);
		synchronized (caches) {
			caches.add(cache);
		}		
		return cache;
	}
	
	/**
	 * discard a lookup service at the discovery manager.
	 */
	private void discard(ServiceRegistrar proxy){
		// The discovery manager reports the discard back through DiscMgrListener.discarded, and
		// that callback removes the registrar from proxyRegSet and the caches.
		discMgr.discard(proxy);
	}
	
	/**
	 * Send the currently known lookup services to a listener.
	 */
	private void discoveredNotifyListener(DiscoveryListener listener){
		ServiceRegistrar[] regs =null;
		synchronized (proxyRegSet) {
			if(proxyRegSet.isEmpty())return;
			regs = buildServiceRegistrar();
		}	
		listener.discovered(new DiscoveryEvent(this,regs));
	}
	
	/**
	 * Drop a lookup service from the caches.
	 */
	private void dropProxy(ProxyReg proxy){
		synchronized (caches) {
			for (Iterator it = caches.iterator(); it.hasNext();) {
				LookupCacheImpl cache = (LookupCacheImpl) it.next();
				cache.removeProxyReg(proxy);
			}
		}
	}
	
	/**
	 * find a proxy registration.
	 */
	private ProxyReg findReg(ServiceRegistrar proxy){
		// The caller must hold proxyRegSet. Matching goes by the registrar's equals.
		for(Iterator it = proxyRegSet.iterator(); it.hasNext();){
			ProxyReg reg = (ProxyReg)it.next();
			if(reg.proxy.equals(proxy)){
				return reg;
			}
		}
		return null;
	}
		
	/**
	 * Returns the DiscoveryManagement that this ClientLookupManager is using.
	 */
	public DiscoveryManagement getDiscoveryManager(){
		return discMgr;
	}
	
	/**
	 * Returns the LeaseRenewalManager that this ClientLookupManager is using.
	 */
	public LeaseRenewalManager getLeaseRenewalManager(){
		return leaseRenewalMgr;
	}
	
	/**
	 * return a cloned lookup service array
	 */
	public ServiceRegistrar[] getLookupServices(){
		ServiceRegistrar[] a;
		checkTerminated();
		synchronized (proxyRegSet) {
			a = buildServiceRegistrar();
		}	
		return a;
	}
	
	/**
	 * Return a random matched item or null if no found
	 */
	private ServiceItem getMatchedServiceItem(ServiceMatches sm, ServiceItemFilter filter){
		// Starting at a random offset and wrapping visits every slot once. For example, with total
		// 5 and start 3 the order is 3, 4, 0, 1, 2.
		int total = sm.items.length;
		if(total > 0){
			ServiceItem item;
			int randomStart = Math.abs(random.nextInt()) % total;
			for(int i = 0; i < total; i ++){
				item = sm.items[(i + randomStart) % total];
				if(item != null){
					if(filter == null){
						return item;
					} else if (filter.check(item)) {
						return item;
					}
				}
			}			
		}
		return null;
	}
			
	/**
	 * Notify the given listeners that a lookup service was discovered.
	 */
	private void listenerDiscovered(final ServiceRegistrar reg, ArrayList tmpList){
		DiscoveryEvent event;
		for (Iterator itListener = tmpList.iterator(); itListener.hasNext();) {
			// A new event for each listener.
			event = new DiscoveryEvent(this, new ServiceRegistrar[] { reg });
			((DiscoveryListener) itListener.next()).discovered(event);
		}	
	}
		
	/**
	 * Notify the given listeners that lookup services were discarded.
	 */
	private void listenerDropped(ArrayList proxyRegList, ArrayList tmpList){
		ServiceRegistrar[] sra1 = new ServiceRegistrar[proxyRegList.size()];
		proxyRegList.toArray(sra1);
		listenerDropped(sra1, tmpList);
	}
	
	/**
	 * Notify the given listeners that lookup services were discarded.
	 */
	private void listenerDropped(final ServiceRegistrar[] regs, ArrayList tmpList) {
		DiscoveryEvent event;
		Iterator itListener;
		itListener = tmpList.iterator();
		while (itListener.hasNext()) {
			// Each listener gets its own array, so one listener changing it cannot affect the
			// next.
			event = new DiscoveryEvent(this, (ServiceRegistrar[]) regs.clone());
			((DiscoveryListener) itListener.next()).discarded(event);
		}
	}
	
	/**
	 * Look up at most maxMatches services based on a template and a filter.
	 * If fewer than minMatches are found, block the calling thread until
	 * minMatches are found or the timeout is reached.
	 */
	public ServiceItem[] lookup(
							ServiceTemplate		tmpl, 
							int					minMatches, 
							int					maxMatches,
							ServiceItemFilter	filter, 
							long				timeout) 
						throws InterruptedException, 
								RemoteException {
		checkTerminated();
		// Rule: 1 <= minMatches <= maxMatches, otherwise IllegalArgumentException.
		if(minMatches < 1)throw new IllegalArgumentException(
			"minMaxMatch must be > 0");
		if(maxMatches < minMatches)throw new IllegalArgumentException(
				"maxMatches must be > minMaxMatch");		
		
		// first try to get the items immediately
		ServiceItem[] a = lookup(tmpl, maxMatches, filter);
		if(a.length >= minMatches) return a;
		
		// no luck. create a LookupCache and wait for the deadline amount of time
		ArrayList tmpList = new ArrayList(a.length);
		int i = 0;
		while(i < a.length) tmpList.add(a[i ++]);		
		ServiceItem[] tmpArray;
		// This listener collects items the temporary cache adds, and wakes the wait below.
		ServiceDiscoveryListenerImpl listener = 
			new ServiceDiscoveryListenerImpl();		
		// The cache's lease is the timeout, so getLeaseDuration counts down to the deadline.
		LookupCacheImpl c = createLookupCache(tmpl, filter, listener, timeout);
		long leaseLeft = c.getLeaseDuration();
		try{
		synchronized(listener){
			// The loop guards leaseLeft > 0 because wait(0) would block with no limit and a
			// negative value throws.
			while(leaseLeft > 0){
				listener.wait(leaseLeft);
				// getServiceItem drains the listener, so each pass sees only the additions since
				// the last pass; the copy stops once maxMatches items are held.
				tmpArray = listener.getServiceItem();
				i = 0;
				while(i < tmpArray.length && tmpList.size() < maxMatches){
					if(!tmpList.contains(tmpArray[i])){
						tmpList.add(tmpArray[i]);
					}
					i++;
				}
				if(tmpList.size() >= minMatches)break;
				leaseLeft = c.getLeaseDuration();
			}
		}
		} finally {
		// Terminating the temporary cache cancels its event leases and unexports its remote
		// listener.
		c.terminate();
		}
		a = new ServiceItem[tmpList.size()];
		tmpList.toArray(a);
		return a;
	}
	
	/**
	 * Looks up all instances of a service based on a template, and gets maxMatches
	 * number of references that have been filtered by the filter.
	 */
	public ServiceItem[] lookup(
								ServiceTemplate		tmpl, 
								int					maxMatches,
								ServiceItemFilter	filter){
		checkTerminated();
		if(maxMatches < 1)throw new IllegalArgumentException(
				"maxMatches must be > 0");
		ServiceItem item;
		ArrayList tmpList;
		ServiceItem[] matchedItems;
		ServiceMatches sm;
		int size;
        ServiceRegistrar[] serviceRegistrarsArray;
 		synchronized (proxyRegSet) {
 			serviceRegistrarsArray = buildServiceRegistrar();// clone a copy of list
		}	 
		// lookup lus
 		size = serviceRegistrarsArray.length;
		tmpList = new ArrayList(size);
		if(size > 0){
			// A random start spreads the queries over the registrars. For example, with size 3 and
			// random 2 the order is 2, 0, 1.
			int random = Math.abs(this.random.nextInt()) % size;
			ServiceRegistrar randomReg;
			for(int i = 0; i < size && tmpList.size() < maxMatches; i ++) {
				randomReg = serviceRegistrarsArray[(i + random) % size];
				try{
					// Each registrar is asked for up to MAX_MATCHES items. maxMatches is applied
					// while collecting, and no further registrar is asked once it is reached.
					sm = randomReg.lookup(tmpl, MAX_MATCHES);
					int total = sm.items.length;
					if(total != 0) {
						total = sm.items.length;
						int k = Math.abs(this.random.nextInt()) % total;
						for(int j = 0; j < total; j ++){
							item = sm.items[(j + k) % total];
							if(item != null){
								if(filter == null){
									if(!tmpList.contains(item)){
										tmpList.add(item);;
									}
									if(tmpList.size() >= maxMatches)break;
								} else if (filter.check(item)) {
									if (!tmpList.contains(item)) {
										tmpList.add(item);
									}
									if(tmpList.size() >= maxMatches)break;									 
								}
							}
						}
					}					
				} catch(RemoteException ex1){
					// A registrar that fails remotely is discarded at the discovery manager, and
					// the other registrars are still tried.
					discard(randomReg);
				} catch(Exception ex2){
					System.out.println(ex2);
				}				
			}
		}
		matchedItems = new ServiceItem[tmpList.size()];
		tmpList.toArray(matchedItems);
		return matchedItems;
	}

	/**
	 * Looks up the first instance of a service based on a template and a filter.
	 * if none is found, null is returned.
	 * The most interesting part of this method is that it will not block.
	 */
	public ServiceItem lookup(ServiceTemplate tmpl, ServiceItemFilter filter){
		checkTerminated();
		ServiceRegistrar[] regs;
		synchronized (proxyRegSet) {
			regs = buildServiceRegistrar();
		}
		// lookup lus. get up to MAX_MATCHES matches
		int size = regs.length;
		// No registrar is known yet, so this returns null at once without waiting.
		if(size == 0){
			return null;
		} else {
			int randomStart = Math.abs(random.nextInt()) % size;
			for(int i = 0; i < size; i ++){
				ServiceRegistrar reg = regs[(i + randomStart) % size];
				try{
					ServiceMatches sm = reg.lookup(tmpl, MAX_MATCHES);
					ServiceItem item = getMatchedServiceItem(sm, filter);
					if(item != null)return item;			
				} catch(RemoteException ex){
					// A remote failure discards the registrar and goes on to the next one.
					discard(reg);
				} catch(Exception ex){}
			}
		}
		return null;
	}
	
	/**
	 * Looks up the first instance of a service based on a template and
	 * a filter within a timeout time limit. if none is found
	 * then the calling thread is blocked until timeout is reached.
	 */
	public ServiceItem lookup(
						ServiceTemplate		tmpl, 
						ServiceItemFilter	filter,
						long				timeout)
					throws InterruptedException, 
							RemoteException{
		checkTerminated();		
		ServiceItem item = lookup(tmpl, filter);		
		if(item != null) return item;// we have a result
		
		// no luck. create a LookupCache and wait for the timeout amount of time 
		ServiceDiscoveryListenerImpl listener = 
					new ServiceDiscoveryListenerImpl();		
		// The template may be null here, and createLookupCache turns it into a match-all template.
		LookupCacheImpl c =  createLookupCache(tmpl, filter, listener, timeout);
		long leaseLeft = c.getLeaseDuration();
		try{
		synchronized(listener){
			// leaseLeft > 0 keeps wait away from 0 and negative values. With Long.MAX_VALUE this
			// waits until some item is added.
			while(leaseLeft > 0){
				listener.wait(leaseLeft);
				// This picks from whatever the cache holds by now, so it does not depend on which
				// item caused the wakeup.
				item = c.lookup(null);
				if(item != null){
					return item;
				}
				leaseLeft = c.getLeaseDuration();
			}
		}
		} finally {
		c.terminate();
		}
		return item;
	}	
	
	/**
	 * Issue a notify request for a server change of state.
	 * Here, failure is not handled, assumed discarded eventually.
	 */
	private EventRegistration registerListener(	
		ServiceRegistrar reg, 
		ServiceTemplate tmpl, 
		RemoteEventListener listener,
		long eventNotifyLeaseDuration){
		EventRegistration eventRr = null;
		try{
			// The three transitions cover items appearing, changing and disappearing. The handback
			// is null.
			eventRr = reg.notify(tmpl,	
							ServiceRegistrar.TRANSITION_MATCH_NOMATCH
							| ServiceRegistrar.TRANSITION_NOMATCH_MATCH
							| ServiceRegistrar.TRANSITION_MATCH_MATCH,
							listener, 
							null,
							eventNotifyLeaseDuration);
			// Lease failures reach LeaseListenerImpl, which discards the registrar.
			leaseRenewalMgr.renewUntil(
				eventRr.getLease(),
				(eventNotifyLeaseDuration == Long.MAX_VALUE) ? Lease.FOREVER
					: System.currentTimeMillis() + eventNotifyLeaseDuration,
				new LeaseListenerImpl(reg)); 
		} catch(RemoteException ex){
			// here, not retry: assume, for-long-time not communicable => discard
			// its registration notify will timeout, if comes back, eventually discover again
			discard(reg);
		}
		// Null when the registration failed.
		return eventRr;
	}
	
	/**
	 * Terminate the manager.
	 * The manager can never be restarted. Ensuring the manager
	 * resource cleanly shutdown,  the
	 * cache is also terminated and
	 * the task thread is also interrupted.
	 */
	public void terminate(){
		synchronized (this) {
			// Set first, so public calls made during shutdown throw instead of creating new caches
			// or tasks.
			bTerminated = true;
		}
		synchronized (taskQue) {
			// Done under taskQue because taskThread is guarded by that lock.
			if(taskThread != null)taskThread.interrupt();
		}
		if(bOwnDiscMgr)discMgr.terminate();
		ArrayList tmp;
		synchronized (caches) {
			if(caches.isEmpty())return;
			// Walk a copy because each c.terminate() removes itself from caches.
			tmp = (ArrayList)caches.clone();
		}
		for(Iterator it = tmp.iterator(); it.hasNext();){
			LookupCacheImpl c = (LookupCacheImpl)it.next();
			c.terminate();
		}
	}

	// private inner class
	private abstract static class Task {

		protected ProxyReg proxy;

		/**
		 * Construct task.
		 */
		public Task(ProxyReg proxy) {
			this.proxy = proxy;
		}

		/**
		 * Abstract exec method is the task. Have to have try/catch(remote) in RMI calls
		 */
		public abstract void exec();

		/**
		 * Return true if from proxy.
		 */
		public boolean isFromProxy(ProxyReg proxy) {
			// A task with no proxy, such as discardServiceTask, never matches, so
			// removeUselessTask leaves it queued.
			return this.proxy != null && this.proxy.equals(proxy);
		}
	}
	
    /**
     * Keep track of the service items and notify not-equals service items.
     * Constructed from lookup(ServiceTemplate, int minMatches,
     *                        int maxMatches,ServiceItemFilter,long timeout)
     */
    private static final class ServiceDiscoveryListenerImpl implements ServiceDiscoveryListener{
		ArrayList items = new ArrayList();

		public ServiceDiscoveryListenerImpl(){
		}

		/**
		 * Return services added from last time until this time
		 *
		 */
		public synchronized ServiceItem[] getServiceItem() {			
			// Returns the items added since the last call and empties the list.
			ServiceItem[] item = new ServiceItem[items.size()];
			items.toArray(item);
			items.clear();
			return item;
		}
		
		public synchronized void serviceAdded(ServiceDiscoveryEvent event) {
			items.add(event.getPostEventServiceItem());
			// Wakes a lookup thread waiting on this listener. The monitor is the same one that
			// waiter holds.
			notifyAll();
		}

		public void serviceChanged(ServiceDiscoveryEvent event) {}
		
		public void serviceRemoved(ServiceDiscoveryEvent event) {}
	}

    // helper class
	private static final class EventReg {// lease <-> registration 
		public Lease				lease;
		/**
		 * The last sequence number seen from the registrar. The next event is in order only if its
		 * number is this plus one.
		 */
		public long					seqNo; // expected sequence number

		/**
		 * Constuctor.
		 */
		public EventReg(Lease reg, long seqNo) {
			this.lease = reg;
			this.seqNo = seqNo;
		}
	}
	
    /**
     * Keep track of object/SeviceItem, proxys that know about it
     */
    private static final class ServiceItemReg{
    	/**
    	 * Registrars that currently report this item. When none is left, the entry is removed from
    	 * the cache.
    	 */
    	private final ArrayList proxys 		= new ArrayList();
    	/**
    	 * Read and written under this object's monitor by the cache.
    	 */
    	private boolean 		bDiscarded	= false;
    	public  ServiceItem 	item;    	
    	/**
    	 * Constructor.
    	 */
    	public ServiceItemReg(ServiceRegistrar proxy, ServiceItem i) {
    		addProxy(proxy);
    		this.item = i;
    	}
    	   	
    	/**
    	 * Add a proxy if not there already.
    	 */
    	public void addProxy(ServiceRegistrar proxy) {
    		if(!proxys.contains(proxy)){
    			proxys.add(proxy);
    		}
    	}
    	
    	/**
    	 * Returns true/false.
    	 */
    	public boolean hasNoProxys(){
    		return proxys.isEmpty();
    	}
    	
    	/**
    	 * Return true if the item is discarded.
    	 */
    	public boolean isDiscarded(){
    		return bDiscarded;
    	}
    	
    	public void printProxys(){
    		Iterator itP = proxys.iterator();
    		System.out.println("----------- proxys --------------");
    		while(itP.hasNext()){
    			try{
    				ServiceRegistrar p = (ServiceRegistrar)itP.next();
        			System.out.println("proxy:" + p.getLocator());	
    			} catch(Exception e){}    			
    		}
    		System.out.println("------------------ --------------");
    	}
    	
    	/**
    	 * Remove a proxy.
    	 */
    	public void removeProxy(ServiceRegistrar proxy){
    		int index = proxys.indexOf(proxy);
    		if(index != -1){
    			proxys.remove(index);
    		}
    	}
    	
    	/**
    	 * Set discarded.
    	 */
    	public void setDiscarded(boolean bDiscarded){
    		this.bDiscarded = bDiscarded;
    	}
    }
 
    /**
     * Private class for internal proxy
     */
    private static final class ProxyReg{
		/**
		 * equals and hashCode delegate to this registrar, so a ProxyReg works as an eventRegMap
		 * key and with contains or indexOf on lists.
		 */
		public ServiceRegistrar proxy;

		/**
		 * Constructor.
		 */
		public ProxyReg(ServiceRegistrar proxy) {
			if (proxy == null) {
				throw new IllegalArgumentException("proxy cannot be null");
			}
			this.proxy = proxy;
		}
		
		/**
		 * Returns true if o is a ProxyReg with an equal proxy
		 */
    	public boolean equals(Object o){	
    		if(o instanceof ProxyReg){
      			ProxyReg proxyReg = (ProxyReg)o;
      			return proxy.equals(proxyReg.proxy);
    		} 
    		return false;
    	}
    	
    	/**
    	 * proxy's hash code as a hash.
    	 */
    	public int hashCode(){
    		return proxy.hashCode();
    	}    	
    	
	}
    
    /**
     * Daemon thread that executes the queued tasks of the caches
     */
  	private static final class TaskThread extends Thread {

		private final ClientLookupManager owner;

		public TaskThread(ClientLookupManager owner) {
			super("taskThread");
			this.owner = owner;
			// Daemon, so an idle or busy task thread does not keep the JVM alive.
			this.setDaemon(true);
		}

		public void run() {
			// Every Task.exec runs on this thread, and at most one such thread runs at a time
			// because addTaskQue starts one only when taskThread is null.
			while(!isInterrupted()){
				LookupCacheImpl cache;
				synchronized(owner.taskQue){
					// The thread clears taskThread and exits under the same lock addTaskQue uses.
					// addTaskQue therefore sees either a thread that will poll again or null, in
					// which case it starts a new one.
					if(owner.taskQue.isEmpty()){
						owner.taskThread = null;
						return;
					}
					// Removed before execTasks, so tasks added during the run put the cache back
					// in the queue.
					cache = (LookupCacheImpl)owner.taskQue.remove(0);
				}
				cache.execTasks();
			}
		}
	}
    
    /**
     * Private inner listener for lease renewal failures
     */
  	private final class LeaseListenerImpl implements LeaseListener {

		private ServiceRegistrar proxy;

		/**
		 * Constructor.
		 */
		public LeaseListenerImpl(ServiceRegistrar proxy) {
			this.proxy = proxy;
		}

		/**
		 * Called when the lease could not be renewed, discard the lookup service.
		 * Here, not handle event.getException().
		 */
		public void notify(LeaseRenewalEvent event) {
			// Runs on the lease renewal manager's thread.
			discard(proxy);
		}
	}
    
    /**
     * Private inner class for event listener
     */
  	private static final class LookupCacheImpl implements LookupCache{
  		/**
  		 * These values are used only by the switch in serviceNotifyDo.
  		 */
  		private static final int ITEM_ADDED 	= 0;
  		private static final int ITEM_REMOVED	= 2;
  		private static final int ITEM_CHANGED	= 3;
  			
  		private final  ClientLookupManager owner;
  		private 	   LookupListener	   lookupListener;
    	private final ArrayList tasks 					= new ArrayList();
    	private boolean		  	   bCacheTerminated 	 = false;		
    	private final ArrayList sItemListeners        	 = new ArrayList();	
     	private final HashMap   serviceIdMap        	 = new HashMap();
    	/**
    	 * Also the monitor for bCacheTerminated.
    	 */
    	private final HashMap   eventRegMap          	 = new HashMap(); // proxy ref <-> EventReg object     					
    	private ServiceTemplate tmpl;
    	private ServiceItemFilter filter            	 = null;
    	private long leaseDuration;
    	/**
    	 * Start of this cache's lease, see getLeaseDuration.
    	 */
    	private final long startTime                    = System.currentTimeMillis();
    	
    	/**
    	 * Constructor, one impl only listen to a service template
    	 */
    	public LookupCacheImpl(
    						   ClientLookupManager			owner,
    						   ServiceTemplate				tmpl,
    						   ServiceItemFilter			filter,
    						   ServiceDiscoveryListener		listener,
    						   long							leaseDuration) 
    						throws RemoteException {
    		this.owner		   		= owner;
    		this.tmpl			   	= copyServiceTemplate(tmpl);
    		this.leaseDuration      = leaseDuration;
    		this.filter		    	= filter;
    		// Exported on construction, so it exists before any RegisterListenerTask passes it to
    		// a registrar.
    		this.lookupListener		= new LookupListener(this);
    		
    		ArrayList tmpList;
    		synchronized(owner.proxyRegSet){
    			// A copy is taken so the registrars are queued without holding proxyRegSet while
    			// taking tasks and taskQue.
    			tmpList		 	= (ArrayList)owner.proxyRegSet.clone();
    		}
    		synchronized (sItemListeners) {
    			if (listener != null) {
    				this.sItemListeners.add(listener);
     			}
    		}
   		
    		for(int i = 0; i < tmpList.size(); i ++){
    			addProxyReg((ProxyReg)tmpList.get(i));
    		}
    	}
    	
    	/**
    	 * Add a listener to the LookupCache so that the listener
    	 * will get ServieDiscovery events when items are added,
    	 * removed, or changed in the LookupCache.
    	 * The listener is told about the items already in the cache.
    	 */
    	public void addListener(ServiceDiscoveryListener listener){
    		checkCacheTerminated();
    		if(listener == null)return;
    		synchronized (sItemListeners) {
        		sItemListeners.add(listener);	
			}
    		// The snapshot is taken after the listener is added, so the new listener is sent
    		// serviceAdded for items already cached.
    		ServiceItem[] items = getServicesItems(null);// Notify without synchronization	
    		for(int i = 0; i < items.length; i++){
    			listener.serviceAdded(new ServiceDiscoveryEvent(this, null, items[i]));	
    		}
    	}
    	
    	/**
    	 * Queue the listener registration and an initial lookup
    	 * for a newly known lookup service.
    	 */
    	public void addProxyReg(ProxyReg proxy){
    		// Registration is queued before the lookup, so changes between the two reach the cache
    		// as events rather than being missed. The registration also creates the eventRegMap
    		// entry that updateSeqNumber reads.
    		Task t  = new RegisterListenerTask(proxy);
			Task lt = new LookupTask(proxy);
    		synchronized (tasks) {
    			tasks.add(t);
    			tasks.add(lt);
			}					
    		
   			addTaskQue();
    	}
    	
    	/**
    	 * Add a service found at a proxy.
    	 * A new service gets a service item reg and the listeners are notified;
    	 * a known service is updated instead.
    	 */
    	private void addService(ServiceRegistrar proxy, ServiceItem item){
			ServiceItemReg sr;
			// The get and the put are separate because only the task thread calls this, so nothing
			// else can insert the same ID in between.
			synchronized(serviceIdMap){
				sr = (ServiceItemReg)serviceIdMap.get(item.serviceID);
			}
			if(sr == null){// several proxys may know the same service
				sr = new ServiceItemReg(proxy, item);
				
				synchronized(serviceIdMap){
					serviceIdMap.put(item.serviceID, sr);
				}
				addServiceNotify(item);				
			} else {// in map, update.
				itemMatchMatchChange(proxy, item, sr);
			}
    	}
    	
    	/**
    	 * Nofiy new item added.
    	 */
    	private void addServiceNotify(ServiceItem item){
    		serviceNotifyDo(null, item, ITEM_ADDED);
    	}
    	
    	/**
    	 * Queue this cache for the task thread, starting the thread if needed.
    	 */
    	private void addTaskQue(){    		
    		// A cache is queued at most once. One execTasks run drains all of its pending tasks.
    		synchronized (owner.taskQue) {
				if(!owner.taskQue.contains(this)){
					owner.taskQue.add(this);
				}
				if(owner.taskThread == null){
					owner.taskThread = new TaskThread(owner);
					owner.taskThread.start();
				}
			}
    	}
    	
    	/**
    	 * Notify item changed.
    	 */    
    	private void changeServiceNotify(ServiceItem item, ServiceItem preItem){
    		serviceNotifyDo(preItem, item, ITEM_CHANGED);
    	}
    	
      	/**
    	 * check the cache is not terminated
    	 * Throw RuntimeException if terminated.
    	 */
    	private void checkCacheTerminated(){
    		owner.checkTerminated();
    		// The terminated flag is read under eventRegMap, the same lock terminate sets it
    		// under.
    		synchronized (eventRegMap) {
    			if(bCacheTerminated){
    				throw new RuntimeException("Terminated Error");
    			}
    		}
    	}
    	
    	/**
    	 * Return true if pass filter
    	 */
    	private boolean checkItem(ServiceItem item){
    		// Items with a null service are never cached.
    		if(item == null || item.service == null)return false;
    	    if(filter == null) {
    			return true;
    		} else {
    			return filter.check(item);
    		}    	    	
    	}
    	
    	/**
    	 * discard the service.
    	 */
    	public void discard(Object s){
    		Iterator it;
    		Map.Entry entry;
    		ServiceItemReg sItemReg;

    		// Marking right away hides the service from getServicesItems at once. The map entry is
    		// removed later on the task thread.
    		for(it = getServiceIdMapEntrySetIterator();it.hasNext();){
    			entry 	 = (Map.Entry)it.next();
    			sItemReg = (ServiceItemReg)entry.getValue();
    			synchronized (sItemReg) {
    				// The match is by object identity, not equals.
    				if(sItemReg.item.service == s){
    					sItemReg.setDiscarded(true);
    				}
				}    			
    		}
    		synchronized (tasks) {
	    		Task t = new discardServiceTask(s);
	    		tasks.add(t);
    		}
			
			addTaskQue();
    	}
    	
       	/**
       	 * Execute the queued tasks of this cache
       	 */
       	public void execTasks(){
       		ArrayList tmp;
       		// Tasks are taken off under the lock and run outside it. Slow remote calls in exec
       		// then do not block notifyServiceMap, and exec can queue new tasks.
       		synchronized(tasks){
       			if(tasks.isEmpty())return;
       			tmp = (ArrayList)tasks.clone();
       			tasks.clear();
       		}
       		while(!tmp.isEmpty()){
       			Task t = (Task)tmp.remove(0);
       			t.exec();
       		}
       	}

    	/**
    	 * find a corresponding item within an items array and returns null if
    	 * no match. the sid is from copied serviceIdMap, the items is from a lookup result
    	 */
    	private ServiceItem findItem(ServiceID sid, ServiceItem[] items){
    		if(items == null)return null;
   			int len = items.length;
   			for(int i = 0; i < len; i ++){
   				// Matches by ServiceID.
   				if(items[i].serviceID.equals(sid)) return items[i];	
   			}
    		return null;
    	}
    	
      	/**
    	 * Returns lease duration.
    	 */
    	public long getLeaseDuration(){
    		// Long.MAX_VALUE is kept as a special case because startTime + Long.MAX_VALUE would
    		// overflow.
    		if(leaseDuration == Long.MAX_VALUE){
    			return Long.MAX_VALUE;	
    		} else {
    			// For example, start 1000, duration 5000 and now 4000 leave 2000 ms. The value
    			// goes to zero or below once expired.
    			return startTime + leaseDuration - System.currentTimeMillis();
    		}
    	}
    	
    	/**
    	 * Return clones's iterator
    	 */
    	private Iterator getServiceIdMapEntrySetIterator(){
    		HashMap tmp;
			synchronized(serviceIdMap){
				// Callers iterate a shallow copy, so they may remove entries from serviceIdMap
				// while iterating. The ServiceItemReg values are shared.
				tmp = (HashMap)serviceIdMap.clone();
			}
			return tmp.entrySet().iterator();			
    	}
    	   	
    	/**
    	 * Return filter passed servie item's array of current service map, without synchronized serviceIdMap.
    	 * filter can be null.
    	 */
    	private ServiceItem[] getServicesItems(ServiceItemFilter filter){
    		ArrayList tmpList = new ArrayList(1);
    		Iterator it;
    		Map.Entry entry;
    		ServiceItemReg sItemReg;
    		ServiceItem sItem;    		
    		for(it = getServiceIdMapEntrySetIterator(); it.hasNext();) {
    			entry = (Map.Entry) it.next();
    			sItemReg = (ServiceItemReg) entry.getValue();
    			synchronized (sItemReg) {
    				// Discarded entries are hidden even though they are still in the map.
    				if(sItemReg.isDiscarded()) continue;
    				sItem = sItemReg.item;    				
    			}
    			if(filter != null) {
    				if(!filter.check(sItem)) continue;
    			}
    			tmpList.add(sItem);
    		}
    		ServiceItem[] a = new ServiceItem[tmpList.size()];
    		tmpList.toArray(a);    		
    		return a;
    	}
    	
    	/**
    	 * Return true if cache is expired;
    	 */
    	public boolean hasExpired(){
    		return getLeaseDuration() <= 0;	
    	}
    	
    	/**
    	 * A service item in the list is updated by a proxy, it does the following.
    	 * 1. if the reg is discarded, just return.
    	 * 2. if the service is the same but the attributes differ,
    	 * notify attribute changed.
    	 * 3. if service is different, remove and add.
    	 * 
    	 */
    	private void itemMatchMatchChange(
    								ServiceRegistrar proxy,// proxy for this match item
    								ServiceItem item,
    								ServiceItemReg sr){
    		ServiceItem preSrItem = sr.item;
    		synchronized (sr) {
				// A discarded entry keeps its old item and sends no events.
				if(sr.isDiscarded()) return;	
				sr.item = item; // here, this item replace the map item
			}

    		// The registrar that reported the item is recorded as one that knows it.
    		sr.addProxy(proxy);

    		// Same service object: only an attribute difference gives serviceChanged. A different
    		// service object gives serviceRemoved and then serviceAdded.
    		if(item.service.equals(preSrItem.service)){// in map, maybe attribute changed
    			if (!LookupAttributes.equal(item.attributeSets, preSrItem.attributeSets)) {
    				changeServiceNotify(item, preSrItem);
    			}
    		} else {
    			removeServiceNotify(preSrItem);
    			addServiceNotify(item);    			
    		}    		
    	}
    	
   	
    	/**
    	 * Return a random service item passing the given filter, or null if no match.
    	 */
    	public ServiceItem lookup(ServiceItemFilter filter){
    		ServiceItem item; 
    		checkCacheTerminated();
    		ServiceItem[] items = getServicesItems(filter);// a copy of the cached items
    		int len = items.length;
    		if (len == 0) {
    			return null;
    		} else {
    			// Any cached item that passes, for example index 0 to 3 when len is 4.
    			item = items[Math.abs(owner.random.nextInt()) % len];
    			return item;
    		}
    	}
    	
    	/**
    	 * Returns up to maxMatches service items that pass the filter, starting at a random position.
    	 */
    	public ServiceItem[] lookup(ServiceItemFilter filter, int maxMatches){
    		checkCacheTerminated();
    		if(maxMatches < 1)throw new IllegalArgumentException(
    		"maxMatches must be > 0");
    		ArrayList tmpList = new ArrayList(1);		
    		ServiceItem[] items= getServicesItems(filter);
    		int len = items.length;
    		if(len == 0) return new ServiceItem[0];
			// For example, len 5, start 3 and maxMatches 2 return items 3 and 4.
			int randomStart = Math.abs(owner.random.nextInt()) % len;
    		for(int i = 0; i < len; i ++){
    			tmpList.add(items[(i + randomStart) % len]);
    			if(tmpList.size() == maxMatches) break;
    		}
    		ServiceItem[] a = new ServiceItem[tmpList.size()];
    		tmpList.toArray(a);    		
    		return a;
    	}
    	
    	/**
    	 * Handle an event from a proxy, called from the remote notify.
    	 * Queues the event, or a fresh lookup if an event was missed.
    	 */
    	private void notifyServiceMap(
    								ServiceRegistrar proxy,// event source
    								ServiceID sid,
    								ServiceItem item, 
    								int transition,
    								long eventID ){
    		ProxyReg proxyReg;
    		Task task;
    		// Runs on an RMI thread. Holding tasks across the sequence check queues tasks in the
    		// order their events were accepted.
    		synchronized (tasks) {
        		synchronized (owner.proxyRegSet) {
        			proxyReg = owner.findReg(proxy);
        			// An event from a registrar that is no longer known is dropped.
        			if(proxyReg == null)return;// just ignore
    			}	
        		// In order: apply the event. Gap: re-query the whole registrar. For example, last
        		// 7 and event 9 queue a LookupTask.
        		if(updateSeqNumber(proxyReg, eventID)){// note: here, update seq number
    	    		task = new NotifyEventTask(proxyReg, sid, item, transition);
    			} else {
    				// if out of sequence, do query to get a update ref list
    				task = new LookupTask(proxyReg);
    			}
	    		tasks.add(task);						
			}			
			addTaskQue();				
    	}
    	
    	private void printServiceIdMap(){
    		if(serviceIdMap.isEmpty()){
    			System.out.println("************************** sid:");
    			System.out.println("serviceIdMap is empty");
    		}
      		Iterator it = getServiceIdMapEntrySetIterator();			
    		while(it.hasNext()){
    			Map.Entry entry = (Map.Entry)it.next();
    			ServiceItemReg sitemReg = (ServiceItemReg)entry.getValue();
    			ServiceID sid = (ServiceID) entry.getKey();
    			System.out.println("************************** sid:" + sid);
    			sitemReg.printProxys();
    		}    		
    	}
    	
    	/**
    	 * Remove a listener to the LookupCache so that the listener
    	 * will stop getting ServieDiscovery events when items are added,
    	 * removed, or changed in the LookupCache.   
    	 */
    	public void removeListener(ServiceDiscoveryListener listener){
    		checkCacheTerminated();
    		if(listener == null)return;
    		synchronized (sItemListeners) {
    			if(sItemListeners.indexOf(listener) != -1) {
        			sItemListeners.remove(listener);	
    			}
    		}
    	}
    	
        /**
         * Cancel the event lease of a dropped proxy, remove its pending tasks
         * and queue a drop task.
         */
    	public void removeProxyReg(ProxyReg proxy){
    		EventReg reg;
    		synchronized (eventRegMap) {
        		reg = (EventReg)eventRegMap.get(proxy);    			
			}
    		if(reg != null){
    			// The lease is cancelled at once so the registrar stops sending events for this
    			// cache.
    			owner.cancelLease(reg.lease);
    		}
    		Task t = new ProxyRegDropTask(proxy);
    		synchronized (tasks) {
    			// Pending tasks for this registrar are removed, so none runs after the drop, such
    			// as a late re-registration.
    			removeUselessTask(proxy);
    			tasks.add(t);
			}			
			addTaskQue();    			
    	}
    	
       	/**
    	 * Remove the service id from serviceIdMap
    	 * and notify the listener.
    	 */
    	private void removeServiceIdMap(ServiceID sid, ServiceItem item){
     		synchronized(serviceIdMap){
    			serviceIdMap.remove(sid);	
    		}
    		removeServiceNotify(item);
    	}
    	
    	/**
    	 * Notify service item was removed from service id map.
    	 */
    	private void removeServiceNotify(ServiceItem item){
    		serviceNotifyDo(item, null, ITEM_REMOVED);
    	}
    	
      	/**
    	 * Remove this cache from taskQue
    	 */
    	private void removeTaskQue(){
    		synchronized (owner.taskQue) {
				int index = owner.taskQue.indexOf(this);
				if(index != -1){
					owner.taskQue.remove(index);	
				}
			}
    	}  	
    	
    	/**
    	 * Clean up the task list of proxy.
    	 */
    	private void removeUselessTask(ProxyReg proxy){
			for(Iterator it = tasks.iterator(); it.hasNext();){
				Task t = (Task)it.next();
				if(t.isFromProxy(proxy)){
					it.remove();
				}	
			}
    	}
    	
      	/**
    	 * Notify a snapshot of the listeners of an item transition.
    	 */
    	private void serviceNotifyDo(ServiceItem preSrItem, ServiceItem postSrItem, int transition){
     		Iterator it;
    		ArrayList tmpList;
    		ServiceDiscoveryListener listener;
    		ServiceDiscoveryEvent event;
    		// Listeners are called outside the lock on a snapshot, so a listener can add or remove
    		// listeners from inside its callback.
    		synchronized(sItemListeners){
    			if(sItemListeners.isEmpty())return;
        		tmpList = (ArrayList)sItemListeners.clone();
    		}
    		// One event object is shared by all listeners.
    		event = new ServiceDiscoveryEvent(this, preSrItem, postSrItem);
    		for(it = tmpList.iterator(); it.hasNext();){
        		listener = (ServiceDiscoveryListener)it.next();			
				switch (transition) {
				case ITEM_ADDED:
					listener.serviceAdded(event);
					break;
				case ITEM_CHANGED:
					listener.serviceChanged(event);
					break;
				case ITEM_REMOVED:
					listener.serviceRemoved(event);
					break;
				}
    		}
    		
    	}
    	
      	/**
    	 * Terminate this cache.
    	 * Cache will cancel its event leases
    	 */
    	public void terminate(){
    		// remove from the manager
    		synchronized (owner.caches) {
    			// Removed first, so newly discovered registrars are no longer passed to this
    			// cache.
    			int index = owner.caches.indexOf(this);
        		if(index != -1){
        			owner.caches.remove(index);
        		}
			}
    		
    		// Tasks not yet started are not run. A run already in progress finishes.
    		removeTaskQue();
    		
    		synchronized (eventRegMap) {
    			// Set under eventRegMap, so a RegisterListenerTask that finishes later cancels its
    			// new lease instead of storing it.
    			bCacheTerminated = true;
    			for(Iterator it = eventRegMap.entrySet().iterator();it.hasNext();){
    				Map.Entry entry = (Map.Entry)it.next();
    				EventReg reg = (EventReg)entry.getValue();
    				owner.cancelLease(reg.lease);	        				
    			}
			}	
    		// unexport the remote listener of this cache
    		try{
    			// Forced unexport rejects further incoming notify calls, even while a call is in
    			// progress.
    			UnicastRemoteObject.unexportObject(lookupListener, true);
    		}catch(Exception ex){}
    	}
    	
       	/**
    	 * Update event seq number of a proxy. thread safe
    	 */
    	private boolean updateSeqNumber(ProxyReg proxy, long eventID){    		
    		synchronized (eventRegMap) {
        		EventReg reg = (EventReg)eventRegMap.get(proxy);
        		if(reg == null)return false;
        		long lastSequenceNumber = reg.seqNo;
        		// The new number is stored even on a gap, so after a re-query the next consecutive
        		// event is accepted again. For example, stored 7 and event 9 give false, and event
        		// 10 then gives true.
        		reg.seqNo = eventID;
        		return eventID == lastSequenceNumber+1L ;
			}	
    	}
    	       	    	
    	/**
    	 * Update the service map with the items a proxy currently reports.
    	 * A null aItems means the proxy reports nothing, as when it was dropped.
    	 */ 
    	private void updateServiceMap(ServiceRegistrar proxy, ServiceItem[] aItems){
    		ArrayList tmpList = new ArrayList(1);
    		Map.Entry entry;
    		ServiceItemReg srItem;
    		ServiceID sid;
    		ServiceItem item;
    		// Only entries already in the map are reconciled here. New items are added by the
    		// caller.
    		for(Iterator it = getServiceIdMapEntrySetIterator(); it.hasNext();){
    			entry  = (Map.Entry)it.next();	
    			srItem = (ServiceItemReg)entry.getValue();
    			sid    = (ServiceID)entry.getKey();
    			item   = findItem(sid, aItems);
    			if(item != null){// in matches
    				if(checkItem(item)){						
    					itemMatchMatchChange(proxy, item, srItem);
     				} else {// matched but rejected by the filter
    					// Rejection by the filter removes the entry even if other registrars still
    					// report it.
    					removeServiceIdMap(sid, srItem.item);
    				}
    			} else {// not in match: nomatch
    				// Not reported by this registrar, which is every entry when aItems is null.
    				// The entry goes only when no registrar is left.
    				srItem.removeProxy(proxy);
    				if(srItem.hasNoProxys()){
    					removeServiceIdMap(sid, srItem.item);
    				}
    			}
    		}    		
    	}
    	
    	/**
    	 * Private inner callback class
    	 */
    	private final static class LookupListener extends UnicastRemoteObject implements 
    			RemoteEventListener,
    			Serializable{
    		private final LookupCacheImpl cache;
    		
    		/**
    		 * Contructor.
    		 */
    		public LookupListener(LookupCacheImpl cache)throws RemoteException{
    			this.cache = cache;
    		}
    		
    		/**
    		 * Listen event from lus, called through rmi remote notify.
    		 */
    		public void notify(RemoteEvent event){
    			ServiceEvent evt = (ServiceEvent)event;
    			ServiceRegistrar reg = (ServiceRegistrar)evt.getSource();
    			ServiceID sid = evt.getServiceID();
    			ServiceItem item = evt.getServiceItem();
    			int transition = evt.getTransition();
   			    // Only queues work. Map updates happen on the task thread.
   			    cache.notifyServiceMap(
    					reg, 
    					sid,
    					item, 
    					transition, 
    					evt.getSequenceNumber());
			}
    	}
    	
    	/**
    	 * Register the lus listener with reg, eventRr could be null
    	 * if lus is crashed.
    	 */
       	private final class RegisterListenerTask extends Task {

     		/**
    		 * Constructor.
    		 */
    		public RegisterListenerTask(ProxyReg proxy) {
    			super(proxy);			
    		}
    		
    		/**
    		 * Register the lus listener with lus.
    		 */
    		public void exec(){
    			long eventNotifyLeaseDuration = getLeaseDuration();
    			// An expired cache registers nothing.
    			if(eventNotifyLeaseDuration < 0)return;// cache is dead
    			
    			EventRegistration eventRr = 
    				owner.registerListener(
    					proxy.proxy, 
    					tmpl, 
    					lookupListener, 
    					eventNotifyLeaseDuration);
    			if(eventRr != null){
    				Lease lease = eventRr.getLease();
					synchronized (eventRegMap) {
        				if(bCacheTerminated){
        					owner.cancelLease(lease);
        				} else {
        					eventRegMap.put(
        								    proxy, 
        								    new EventReg(
        										    lease, 
        										    eventRr.getSequenceNumber()));
        				}
					}
    			}
    		}    		
    	}	
    	    	
       	/**
       	 * Look up the matching services at a proxy(LookupService).
       	 */
     	private final class LookupTask extends Task{

     		/**
    		 * Constructor.
    		 */
    		public LookupTask(ProxyReg proxy) {
    			super(proxy);			
    		}

    		/**
    		 * Lookup the proxy(LookupService)
    		 */
    		public void exec(){
    			ServiceMatches sm;
				ServiceRegistrar proxy = this.proxy.proxy;
				try{
					sm = proxy.lookup(tmpl, MAX_MATCHES);
				} catch(RemoteException ex){
					owner.discard(proxy);
					return;
				}				
				// Entries this registrar no longer reports are reconciled first. Then each item
				// that passes is added or updated.
				updateServiceMap(proxy, sm.totalMatches > 0?sm.items:null);	 
				for(int i = 0; i < sm.items.length;i ++){				
					if(checkItem(sm.items[i])) addService(proxy, sm.items[i]);
				}
    		}
    	}

     	/**
    	 * Remove a dropped proxy from the cache maps. Its lease was cancelled when it was dropped. 
    	 */
    	private final class ProxyRegDropTask extends Task {		
    		/**
    		 * Constructor.
    		 */
    		public ProxyRegDropTask(ProxyReg proxy) {
    			super(proxy);
    		}
    		
    		/**
    		 * Update the map as if the proxy found no services.
    		 */
    		public void exec(){
    			synchronized (eventRegMap) {
        			// Events still arriving for this registrar are ignored by notifyServiceMap,
        			// because findReg no longer finds it.
        			if(eventRegMap.containsKey(proxy))eventRegMap.remove(proxy);					
				}
  				// A null item list removes this registrar from every entry.
  				updateServiceMap(proxy.proxy, null);	
    		}    		
    	}

 	    // helper class
		private final class NotifyEventTask extends Task{

			private ServiceID sid;
			private ServiceItem item;
			private int transition;
			
			/**
			 * Constructor.
			 */
			public NotifyEventTask(ProxyReg proxy, ServiceID sid,
					ServiceItem item, int transition) {
				super(proxy);
				this.sid = sid;
				this.item = item;
				this.transition = transition;
			}

			/**
			 * Notify item change.
			 */
			public void exec() {
				if (transition == ServiceRegistrar.TRANSITION_MATCH_NOMATCH ||
					!checkItem(item)) {
					ServiceItemReg sr;
					synchronized (serviceIdMap) {
						sr = (ServiceItemReg) serviceIdMap.get(sid);
					}
					if (sr != null) {
						sr.removeProxy(proxy.proxy);
						// A non-null item here failed the filter and removes the entry outright. A
						// null item removes it only when no other registrar reports it.
						if (item != null || sr.hasNoProxys()) {
							removeServiceIdMap(sid, sr.item);
						}
					}
				} else {// found: NOMATCH to matche or MATCH to MATCH
					// addService either creates the entry or updates it through
					// itemMatchMatchChange.
					addService(proxy.proxy, item);
				}
			}
		}

    	
       	/**
       	 * Task for discard service.
       	 */
    	private final class discardServiceTask extends Task {

    		private Object s;
    		
    		/**
    		 * Constructor.
    		 */
    		public discardServiceTask(Object s) {
    			super(null);
    			this.s = s;
    		}

    		/**
    		 * Remove the first entry holding the discarded service.
    		 */
    		public void exec() {
        		Iterator it;
        		Map.Entry entry;
        		ServiceItemReg sItemReg;
        		ServiceID sid;

        		for(it = getServiceIdMapEntrySetIterator();it.hasNext();){
        			entry 	 = (Map.Entry)it.next();
        			sItemReg = (ServiceItemReg)entry.getValue();
        			// Identity match, and only the first matching entry is removed.
        			if(sItemReg.item.service == s){
        				sid = (ServiceID)entry.getKey();
            			removeServiceIdMap(sid, sItemReg.item);
            			return;
        			}       			
        		}    			
			}
    	}    
    } 

    /**
     * Tracks the lookup services found and dropped by the discovery manager.
     */
    private class DiscMgrListener implements DiscoveryListener {

    	/**
    	 * Remove the discarded lookup services and drop them from the caches.
    	 */
    	public void discarded(DiscoveryEvent event) {
    		ServiceRegistrar[] regs = event.getRegistrars();
    		ArrayList dropped = new ArrayList(1);
    		// Removal happens under proxyRegSet. The caches are updated after it is released,
    		// keeping the proxyRegSet-then-caches order without nesting.
    		synchronized (proxyRegSet) {
    			for (int i = 0; i < regs.length; i++) {
    				ProxyReg reg = findReg(regs[i]);
    				if (reg == null) {
    					throw new RuntimeException("discard error");
    				}
    				proxyRegSet.remove(proxyRegSet.indexOf(reg));
    				dropped.add(reg);
    			}
    		}
    		for (Iterator it = dropped.iterator(); it.hasNext();) {
    			dropProxy((ProxyReg) it.next());
    		}
    		ArrayList tmpList;
    		synchronized (listeners) {
    			// Listeners are called on a snapshot and outside the lock.
    			if (listeners.isEmpty()) return;
    			tmpList = (ArrayList) listeners.clone();
    		}
    		listenerDropped(dropped, tmpList);
    	}

    	/**
    	 * Add the discovered lookup services and pass them to the caches.
    	 */
    	public void discovered(DiscoveryEvent event) {
    		ServiceRegistrar[] regs = event.getRegistrars();
    		ArrayList added = new ArrayList(1);
    		ArrayList tmpList = null;
    		for (int i = 0; i < regs.length; i++) {
    			ProxyReg reg = new ProxyReg(regs[i]);
    			synchronized (proxyRegSet) {
    				// The set is updated before the caches are told. A cache created meanwhile
    				// picks the registrar up from its own copy of proxyRegSet, from cacheAddProxy,
    				// or from both.
    				proxyRegSet.add(reg);
    				added.add(reg);
    			}
    		}
    		synchronized (listeners) {
    			if (!listeners.isEmpty()) tmpList = (ArrayList) listeners.clone();
    		}
    		for (Iterator it = added.iterator(); it.hasNext();) {
    			ProxyReg reg = (ProxyReg) it.next();
    			cacheAddProxy(reg);
    			if (tmpList != null) listenerDiscovered(reg.proxy, tmpList);
    		}
    	}
    }
}
