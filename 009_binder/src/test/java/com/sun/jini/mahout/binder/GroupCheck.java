package com.sun.jini.mahout.binder;

import com.sun.jini.lookup.service.LookupService;

import java.rmi.server.RemoteObject;

import net.jini.core.entry.Entry;

/**
 * The JoinAdmin group calls against a lookup service found by multicast, to
 * be run only inside a private network namespace (BinderTest): exits 0 when
 * they work.
 */
public class GroupCheck {

	public static void main(String[] args) {
		try {
			System.setProperty("java.rmi.server.hostname", "127.0.0.1");
			LookupService ls = new LookupService(0, new String[] { "binder" }, true);
			RemoteJoinAdminImpl impl = new RemoteJoinAdminImpl("grp",
					new Entry[] { new BinderTest.Name("a") });
			DirectoryAdmin admin = (DirectoryAdmin) RemoteObject.toStub(impl);
			admin.addLookupGroups(new String[] { "binder" });
			BinderTest.await(ls, "grp", "[a]");
			if (!"binder".equals(admin.getLookupGroups()[0]))
				throw new AssertionError("groups");
			admin.removeLookupGroups(new String[] { "binder" });
			BinderTest.await(ls, "grp", null);
			admin.setLookupGroups(new String[] { "other", "binder" });
			BinderTest.await(ls, "grp", "[a]");
			impl.destroy();
			BinderTest.await(ls, "grp", null);
			System.exit(0);
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}
	}
}
