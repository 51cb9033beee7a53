/*
 * Runs an interactive console client that finds AXISService proxies through lookup discovery and
 * lets a user browse them, destroy one, or fetch bytes from the current one into a local file. The
 * constructor connects a LookupDiscoveryManager to a ClientLookupManager and to a LookupCache
 * whose events arrive at serviceAdded and serviceRemoved. Those two callbacks keep the services
 * list and the current service up to date. The console loop in run reads that same state, and
 * every access to it is guarded by the instance monitor. main parses flags, loads the resource
 * bundle that supplies all prompts and command words, builds the client, runs the loop, then calls
 * terminate.
 */
package com.sun.jini.madison.examples.devices.clients;

import com.sun.jini.madison.examples.devices.AXISService;
import com.sun.jini.madison.examples.devices.DeviceServiceAdmin;
import com.sun.jini.madison.util.CommandLine;
import com.sun.jini.madison.util.FlagSpec;
import com.sun.jini.madison.util.StringArgType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import net.jini.admin.Administrable;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lookup.LookupCache;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.lookup.ClientLookupManager;

/**
 * This is a caller of AXISService proxy.
 * 
 */


public class AXISServiceClient implements ServiceDiscoveryListener
{
    /**
     * Group name that the group parser substitutes for the token public; main also uses it as the
     * default single group and prints it as public in debug output.
     */
    private static final String PUBLIC_GROUP = "";

    /**
     * Supplies every message and command word; a missing key makes getString throw
     * MissingResourceException.
     */
    private ResourceBundle resources;

    /**
     * Matches any service whose proxy implements AXISService, with no service ID or attribute
     * constraints.
     */
    private ServiceTemplate template;

    /** This is the current surrogate list */
    private ArrayList services;

    /** This is current selected objects. */
    private AXISService curService;

    private LookupDiscoveryManager ldm;

    private ClientLookupManager sdm;

    /**
     * Fed by sdm and calling back this listener; run discards a proxy from it when exec fails with
     * a RemoteException.
     */
    private LookupCache cache;

    /**
     * Lets terminate shut the managers down at most once, since later calls return at once.
     */
    private boolean terminated;

    /**
     * Creates a new <code>AXISServiceClient</code>.
     * 
     */
    public AXISServiceClient(String[] groups,
                                  LookupLocator[] locators,
                                  ResourceBundle resources)
        throws IOException
    {
        // Fields are set in dependency order: the template and the empty list must exist before
        // createLookupCache registers this object as listener, because discovery events then reach
        // serviceAdded.
        this.resources = resources;
        /* Only fetch items with the correct class */
        template = new ServiceTemplate(null,
                                       new Class[] { AXISService.class },
                                       null);
        /* Create an empty list */
        services = new ArrayList();

        /* Create lookup discovery manager */
        ldm = new LookupDiscoveryManager(groups, locators, null);

        /* Create service discovery manager */
        sdm = new ClientLookupManager(ldm, null);

        /* Create a lookup cache with the template and "this" as listener */
        cache =
            sdm.createLookupCache(template, null /* no filter */, this);

        /* Set terminated flag to false */
        terminated = false;
    }
    
    /**
     * Terminate the
     * <code>AXISServiceClient</code>.
     * 
     */
    public synchronized void terminate() {
        if (terminated) {
            return;
        }
        // The client lookup manager is stopped before the discovery manager it was built on.
        sdm.terminate();
        ldm.terminate();
        terminated = true;
    }

    /**
     * Handle newly added service items. When a new service item is
     * discovered, the serviceAdded() method is invoked for this
     * ServiceDiscoveryListener.
     */
    public void serviceAdded(ServiceDiscoveryEvent event) {
        /* Get the service item from the post-event item */
        ServiceItem item = event.getPostEventServiceItem();

        // Printing happens outside the lock; only the list update and the choice of current
        // service are synchronized.
        System.out.println(resources.getString
                           ("DeviceServiceClient.surrogatesDiscoveredStr") +
                           item.service);
        synchronized (this) {
            /* Append the service (not the service item itself) to the end
             * of the list
             */
            services.add(item.service);

            /* If there is no current service yet, make the first one in the
             * list the current service
             */
            if (curService == null) {
                // curService is null only while the list was empty before this add, so index 0 is
                // the item just added.
                curService = (AXISService)services.get(0);
            }
        }
    }

    /** Handle changes to existing service items. */
    public void serviceChanged(ServiceDiscoveryEvent event) {
    }

    /** Handle removal of a service item from the network. */
    public void serviceRemoved(ServiceDiscoveryEvent event) {
        /* Get the service item from the pre-event item */
        ServiceItem item = event.getPreEventServiceItem();

        synchronized (this) {
            /* Find the matching service in the list and remove it */
            int found = services.indexOf(item.service);
            // A proxy that is not in the list is ignored without output.
            if (found >= 0) {
                System.out.println(resources.getString
                                   ("DeviceServiceClient.surrogatesDiscardedStr") +
                                   item.service);
                // A new current service is chosen only when the removed entry equals the current
                // one: the element that slid into the removed index, or index 0 if the removed one
                // was last. Example: with list [A,B,C] and current C at index 2, removing C leaves
                // size 2, found 2 >= 2, so A becomes current.
                if (((AXISService)services.remove(found)).
                    equals(curService)) {
                    // Pick new current surrogate
                    if (services.size() <= 0) {
                        curService = null;
                    } else {
                        if (found >= services.size()) {
                            curService = (AXISService)services.get(0);
                        } else {
                            curService = (AXISService)services.get(found);
                        }
                    }
                    // Printed inside the lock, so the value shown is the one just chosen, which
                    // may be null.
                    System.out.println
                        (resources.getString
                         ("DeviceServiceClient.curSurrogateStr") +
                         curService);
                }
            }
        }
    }

    public static void main(String[] args) {
	// Each entry lists a flag's long and short spellings; all three flags are built below with the
	// same options and a StringArgType.
	ArrayList flagSpecs = new ArrayList();

	flagSpecs.add(new String[]{ "-resourceBundle", "-r" });
	flagSpecs.add(new String[]{ "-groups", "-g" });
	flagSpecs.add(new String[]{ "-locators", "-l" });

	FlagSpec[] spec = new FlagSpec[flagSpecs.size()];

	for (int i = 0; i < flagSpecs.size(); i++) {
	    spec[i] =
		new FlagSpec((String[])flagSpecs.get(i), false, true,
			     new StringArgType());
	}

	CommandLine cl = new CommandLine(spec, args);
	ResourceBundle rb = null;
	String rbName =
	    "com.sun.jini.madison.examples.devices.clients.resources.DeviceServiceClient";

	// Bundle name precedence: the -resourceBundle flag, then the system property if it is not
	// blank, then the built-in default.
	if (cl.isArgPresent("-resourceBundle")) {
	    rbName = cl.getFlagArg("-resourceBundle");
	} else {
	    String propName =
		"com.sun.jini.madison.examples.devices.clients.resourceBundle";
	    String tmpRbName = System.getProperty(propName);
	    if ((tmpRbName != null) && (tmpRbName.trim().length() > 0)) {
		rbName = tmpRbName.trim();
	    }
	}

	// abortStart ends the process, so after this block rb is a loaded bundle, which printUsage
	// below relies on.
	try {
	    rb = ResourceBundle.getBundle(rbName);
	} catch (MissingResourceException e) {
	    abortStart("Failed to get the specified resource bundle: " + rbName,
		       e);
	}

	// Parse errors are reported only after the bundle is loaded, so the usage text can come from
	// it.
	if (cl.getErrorMessage() != null) {
	    printUsage(rb);
	    abortStart(cl.getErrorMessage(), null);
	}

	String[] suffixArgs = cl.getSuffixArgs();
	// Leftover positional arguments are rejected.
	if ((suffixArgs != null) && (suffixArgs.length > 0)) {
	    printUsage(rb);
	    abortStart("Invalid arguments on the command line", null);
	}

	// Defaults: discover only the public group and use no unicast locators.
	String[] groups = { PUBLIC_GROUP };
	LookupLocator[] locators = null;

	if (cl.isArgPresent("-groups")) {
	    groups =
		getGroupsFromCommaSeparatedList(cl.getFlagArg("-groups"));
	}
	if (cl.isArgPresent("-locators")) {
	    locators =
		getLocatorsFromCommaSeparatedList(cl.getFlagArg("-locators"));
	}

	// Debug output is enabled by the property being present, whatever its value; ALL_GROUPS is
	// compared by identity because the group parser returns that exact constant.
	if (System.getProperty("com.sun.jini.madison.debug") != null) {
	    if (groups != DiscoveryGroupManagement.ALL_GROUPS) {
		for (int i = 0; i < groups.length; i++) {
		    if (groups[i].equals(PUBLIC_GROUP)) {
			System.err.println("groups[" + i + "] = public");
		    } else {
			System.err.println("groups[" + i + "] = " + groups[i]);
		    }
		}
	    } else {
		System.err.println("groups == all");
	    }

	    if ((locators != null) && (locators.length > 0)) {
		for (int i = 0; i < locators.length; i++) {
		    System.err.println("locators[" + i + "] = " + locators[i]);
		}
	    } else {
		System.err.println("No lookup locator used.");
	    }
	}
	
        // Installed after argument parsing and before the client is created, so discovery runs
        // under the RMI security manager.
        System.setSecurityManager(new RMISecurityManager());
	AXISServiceClient client = null;
	try {
	    client = new AXISServiceClient(groups, locators, rb);
	} catch (IOException e) {
	    abortStart("Failed to create an instance of AXISServiceClient!",
		       e);
	}
	/* Start the client */
	client.run();
	// Reached when run returns, on the stop command, at end of input or after a read error.
	client.terminate();
	
    }

    /**
     * Synchronized read, so the console thread sees updates made by the discovery callbacks.
     */
    private synchronized AXISService getCurService() {
	return(curService);
    }

    private void run()
    {
	// Each pass prints the prompt, reads one trimmed line and compares it case-insensitively with
	// the bundle's command words in a fixed order; any other non-empty line is treated as a name
	// to fetch.
	BufferedReader input = new BufferedReader(
		new InputStreamReader(System.in));

	while (true) {
	    System.out.println(resources.getString("DeviceServiceClient.prompt"));
	    try {
		/* Read a line from the user; stop at end of input */
		String line = input.readLine();
		// End of input ends the loop just like the stop command.
		if (line == null) {
		    break;
		}
		line = line.trim();
		if (resources.getString("DeviceServiceClient.helpCmd").
		    equalsIgnoreCase(line)) {
		    System.out.println(
			resources.getString("DeviceServiceClient.help"));
		    continue;
		} else if (resources.getString(
			   "DeviceServiceClient.stopClientCmd").
			   equalsIgnoreCase(line)) {
		    break;
		} else if (resources.getString(
			   "DeviceServiceClient.stopSurrogateCmd").
			   equalsIgnoreCase(line)) {
		    // Destroying goes through the admin object, so the casts assume the proxy implements
		    // Administrable and its admin is a DeviceServiceAdmin. A RemoteException is printed
		    // only in debug mode, and the proxy stays in the list until serviceRemoved takes it
		    // out.
		    AXISService curService = getCurService();
		    if (curService != null) {
			System.out.println(
			    resources.getString("DeviceServiceClient.destroySurrogateStr") +
			    curService);
			try {
			    ((DeviceServiceAdmin)
			     ((Administrable)curService).getAdmin()).destroy();
			} catch (RemoteException e) {
			    if (System.getProperty(
				"com.sun.jini.madison.debug") != null) {
				e.printStackTrace();
			    }
			}
		    } else {
			System.out.println(
			    resources.getString("DeviceServiceClient.noCurSurrogateStr"));
		    }
		    continue;
		} else if (resources.getString(
			   "DeviceServiceClient.descriptionCmd").
			   equalsIgnoreCase(line)) {
		    AXISService curService = getCurService();
		    if (curService != null) {
			System.out.println(
			    resources.getString("DeviceServiceClient.curSurrogateStr") +
			    curService);
		    } else {
			System.out.println(
			    resources.getString("DeviceServiceClient.noSurrogateStr"));
		    }
		    continue;
		} else if (resources.getString(
			   "DeviceServiceClient.nextSurrogateCmd").
			   equalsIgnoreCase(line)) {
		    // The index lookup and the get happen under one lock so both see the same list.
		    // Example: with list [A,B,C] and current C, the index becomes 3, which wraps to 0, so
		    // A becomes current.
		    AXISService googSur = null;
		    synchronized (this) {
			if (curService != null) {
			    // Found curService
			    int i = services.indexOf(curService);
			    i++;
			    if (i >= services.size()) {
				// Hit the service list end
				i = 0;
			    }
			    // Set next one as current
			    curService = (AXISService)services.get(i);
			    googSur = curService;
			}
		    }
		    if (googSur != null) {
			System.out.println(
			    resources.getString("DeviceServiceClient.curSurrogateStr") +
			    googSur);
		    } else {
			System.out.println(
			    resources.getString("DeviceServiceClient.noSurrogateStr"));
		    }
		    continue;
		} else if (resources.getString(
			   "DeviceServiceClient.listSurrogatesCmd").
			   equalsIgnoreCase(line)) {
		    // The whole listing is printed under the lock so entries cannot change mid-print.
		    synchronized (this) {
			if (services.size() <= 0) {
			    System.out.println(
				resources.getString("DeviceServiceClient.noSurrogateStr"));
			} else {
			    System.out.println(
				resources.getString("DeviceServiceClient.descriptionHeaderStr"));
			    for (int i = 0; i < services.size(); i++) {
				System.out.println(
				    (AXISService)services.get(i));
			    }
			}
		    }
		    continue;
		} else if (line.length() <= 0) {
		    // Do nothing
		    continue;
                } else {
                    /* Any other input names an image to fetch and save locally */
                    AXISService cur = getCurService();
                    if (cur != null) {
                        try {
                            // The remote call receives the line with .jpeg appended, while the
                            // returned bytes go to a file named by the line alone. Example: input
                            // cam1 requests cam1.jpeg and writes a file cam1 in the working
                            // directory.
                            byte[] ret = cur.exec(line + ".jpeg");
                            FileOutputStream fout = null;
                            try {
                                File file = new File(line);

                                // An existing file is replaced; if creation reports failure, a
                                // message is printed and writing is still attempted.
                                if(file.exists())
                                    file.delete();

                                if( ! file.createNewFile())
                                    System.err.println("cannot create a file");

                                fout = new FileOutputStream(file);
                                fout.write( ret, 0, ret.length);


                            } catch (IOException ex) {
                                System.err.println("write file err");
                            }finally {
                                // The stream is closed whether or not the write failed, and close
                                // errors are ignored.
                                try {
                                    if(fout != null)
                                        fout.close();
                                } catch (IOException ex) {
                                }
                            }

                            } catch (RemoteException e) {
                                if (System.getProperty("com.sun.jini.madison.debug") != null) {
                                e.printStackTrace();
                                System.err.println("Discarding the current surrogate:" +
                                cur);
				    }
				    // After a failed remote call the proxy is discarded from the cache whether or
				    // not debug output is on.
				    cache.discard(cur);
                        }

                    } else {
                        System.out.println(
                            resources.getString("DeviceServiceClient.noSurrogateStr"));
                    }
                }
	    } catch (IOException ioe) {
		// A read error on standard input ends the loop.
		ioe.printStackTrace();
		break;
	    }
	}
    }
    
    private static String[] getGroupsFromCommaSeparatedList(String s) {
	// Tokens are split on whitespace and commas. public maps to PUBLIC_GROUP, all returns
	// ALL_GROUPS at once, and none makes the result NO_GROUPS once every token is read. Example:
	// "none,foo" yields NO_GROUPS, while "foo,all" yields ALL_GROUPS.
	StringTokenizer st = new StringTokenizer(s, " \t\n\r\f,");

	if (st.countTokens() > 0) {
	    ArrayList l = new ArrayList();
	    boolean noGroups = false;
	    int i = 0;

	    while (st.hasMoreTokens()) {
		String token = st.nextToken();

		if (token.equalsIgnoreCase("public")) {
		    token = PUBLIC_GROUP;
		} else if (token.equalsIgnoreCase("none")) {
		    noGroups = true;
		} else if (token.equalsIgnoreCase("all")) {
		    return (DiscoveryGroupManagement.ALL_GROUPS);
		}
		l.add(token);
		i++;
	    }
	    if (noGroups || (l.size() == 0)) {
		return (DiscoveryGroupManagement.NO_GROUPS);
	    } else {
		return ((String[])l.toArray(new String[l.size()]));
	    }
	} else {
	    // A flag value made only of separators falls back to the public group.
	    return (new String [] { PUBLIC_GROUP });
	}
    }

    private static LookupLocator[] getLocatorsFromCommaSeparatedList(String s) {
	StringTokenizer st = new StringTokenizer(s, " \t\n\r\f,");

	if (st.countTokens() > 0) {
	    ArrayList l = new ArrayList();
	    int i = 0;

	    while (st.hasMoreTokens()) {
		String token = st.nextToken();
		LookupLocator locator = null;

		try {
		    locator = new LookupLocator(token);
		} catch (MalformedURLException e) {
		    try {
			locator =
			    new LookupLocator(
				"jini://" + token + ":4160/");
		    } catch (MalformedURLException e2) {
			// If both forms fail, the process ends, reporting the first parse exception.
			abortStart(
			    "Failed to parse LookupLocator: " + token, e);
		    }
		}
		if (locator != null) {
		    l.add(locator);
		}
		i++;
	    }

	    return ((LookupLocator[])l.toArray(new LookupLocator[l.size()]));
	} else {
	    // A value made only of separators means no locators, the same as leaving out the flag.
	    return (null);
	}
    }

    /**
     * Prints the stack trace if there is one, then the message, and exits with status 1; callers
     * rely on it never returning.
     */
    private static void abortStart(String msg, Exception e) {
	if (e != null) {
	    e.printStackTrace();
	}
	System.err.println(msg);
	System.exit(1);
    }

    private static void printUsage(ResourceBundle rb) {
	// Uses print, not println, so the bundle text sets its own line endings.
	System.out.print(rb.getString("DeviceServiceClient.usage"));
    }
}
