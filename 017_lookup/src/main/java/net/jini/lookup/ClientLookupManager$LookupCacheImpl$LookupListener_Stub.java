/*
 * Client-side proxy for a remote event listener: each notify call is forwarded, with its event as
 * the only argument, through the RemoteRef held by RemoteStub. The static block looks up the
 * RemoteEventListener.notify(RemoteEvent) Method once, and every call reuses it.
 */
package net.jini.lookup;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;

public final class ClientLookupManager$LookupCacheImpl$LookupListener_Stub extends RemoteStub implements RemoteEventListener, Remote
{

    private static final long serialVersionUID = 2L;
    private static java.lang.reflect.Method $method_notify_0;

    static java.lang.Class class$net$jini$core$event$RemoteEventListener;
    static java.lang.Class class$net$jini$core$event$RemoteEvent;

    /**
     * Loads a class by name, turning ClassNotFoundException into NoClassDefFoundError so that
     * field initializers and static blocks can call it.
     */
    static java.lang.Class class$(String s)
    {
        try
        {
            return java.lang.Class.forName(s);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public ClientLookupManager$LookupCacheImpl$LookupListener_Stub(RemoteRef ref)
    {
        super(ref);
    }

    static 
    {
        try
        {
            // Each Class field is loaded on first use and then reused.
            $method_notify_0 = (class$net$jini$core$event$RemoteEventListener != null ? class$net$jini$core$event$RemoteEventListener : (class$net$jini$core$event$RemoteEventListener = class$("net.jini.core.event.RemoteEventListener"))).getMethod("notify", new java.lang.Class[] {
                class$net$jini$core$event$RemoteEvent != null ? class$net$jini$core$event$RemoteEvent : (class$net$jini$core$event$RemoteEvent = class$("net.jini.core.event.RemoteEvent"))
            });
        }
        catch(NoSuchMethodException e)
        {
            // If notify(RemoteEvent) is not found, class initialization fails, so the stub cannot
            // be used at all.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    public void notify(RemoteEvent $param_RemoteEvent_1)
        throws RemoteException, UnknownEventException
    {
        try
        {
            ref.invoke(this, $method_notify_0, new Object[] {
                $param_RemoteEvent_1
            }, 1042791172444620860L);
        }
        catch(RuntimeException e)
        {
            // The three declared kinds are rethrown unchanged; they must be caught before the
            // general Exception clause below.
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(UnknownEventException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            // Any other checked exception is not declared by notify, so it is wrapped in
            // UnexpectedException, which is a RemoteException.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
