/*
 * Runs install actions through Runner, which takes NAME=value settings, flags such as -uninstall
 * and action class names, and leaves the variables in a Hashtable; each test checks those
 * variables and the files the actions make or remove. The actions cover unpacking jars into
 * classes, host details, extension directories and removing the policy jar, while the JVM check
 * and the interface report run in a child JVM, the latter inside a private network namespace so
 * multicast on lo is known.
 */
package com.sun.jini.install;

import static org.junit.Assert.*;

import com.zerog.ia.api.pub.Runner;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallActionsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final String JAVA = System.getProperty("java.home") + "/bin/java";
    static final String CP = System.getProperty("java.class.path");

    // runs the actions through the runner and returns the variables afterwards
    static Hashtable run(boolean ok, String... args) throws Exception {
        Hashtable vars = new Hashtable();
        // Runner.run returns whether the actions succeeded, which must equal ok.
        assertEquals(ok, Runner.run(args, vars));
        return vars;
    }

    // a jar with a manifest and one entry
    static void jar(File dir, String name, String entry) throws Exception {
        dir.mkdirs();
        // The manifest puts a META-INF entry in each jar, which 857 checks is not unpacked.
        JarOutputStream out = new JarOutputStream(new FileOutputStream(new File(dir, name)), new Manifest());
        out.putNextEntry(new ZipEntry(entry));
        // Each entry's content is its own name.
        out.write(entry.getBytes());
        out.close();
    }

    @Test
    public void decompressJars() throws Exception {
        File dir = tmp.getRoot();
        jar(new File(dir, "lib"), "a.jar", "x/A.class");
        jar(new File(dir, "lib"), "b.jar", "x/B.class");
        jar(new File(dir, "lib-dl"), "c.jar", "y/C.class");
        jar(new File(dir, "lib-ext"), "d.jar", "z/D.class");
        String action = "com.sun.jini.install.DecompressJarsAction";
        // Each of lib, lib-dl and lib-ext has its own space-separated jar list.
        Hashtable v = run(true, "USER_INSTALL_DIR=" + dir, "LIB_JAR_LIST=a.jar b.jar",
            "LIB-DL_JAR_LIST=c.jar", "LIB-EXT_JAR_LIST=d.jar", action);
        File classes = new File(dir, "classes");
        for (String f : new String[] {"x/A.class", "x/B.class", "y/C.class", "z/D.class"}) {
            assertTrue(f, new File(classes, f).isFile());
        }
        assertFalse(new File(classes, "META-INF").exists());
        // The lib-ext info lists the jar names each followed by a space.
        assertTrue(((String) v.get("DecompressJarsAction_lib-ext_INFO")).endsWith("d.jar "));

        // With a missing jar in lib-dl the run fails: lib still gets its info, lib-dl gets none,
        // and the exception is recorded.
        v = run(false, "USER_INSTALL_DIR=" + dir, "LIB-DL_JAR_LIST=none.jar", action);
        assertTrue(v.containsKey("DecompressJarsAction_lib_INFO"));
        assertFalse(v.containsKey("DecompressJarsAction_lib-dl_INFO"));
        assertNotNull(v.get("DecompressJarsAction_EXCEPTION"));
    }

    @Test
    public void hostInfo() throws Exception {
        // Both actions run in order in one call, and HOST_ENTRY_NEW becomes HOST_ENTRY.
        Hashtable v = run(true, "HOST_ENTRY_NEW=h.example", "com.sun.jini.install.GetHostInfoAction",
            "com.sun.jini.install.SetHostEntryAction");
        InetAddress local = InetAddress.getLocalHost();
        assertEquals(local.getHostAddress(), v.get("HOST_IP"));
        assertEquals(local.getHostName(), v.get("HOST_NAME"));
        assertEquals(local.getCanonicalHostName(), v.get("HOST_FULL_NAME"));
        assertEquals("" + local.isLoopbackAddress(), v.get("HOST_IS_LOOPBACK"));
        // The warning is set only when the local host is a loopback address, otherwise empty.
        assertEquals(local.isLoopbackAddress() ? GetHostInfo.WARNING : "", v.get("HOST_LOOPBACK_WARNING"));
        assertEquals("h.example", v.get("HOST_ENTRY"));
    }

    @Test
    public void extensionDirs() throws Exception {
        // this JDK has no extension directories
        Hashtable v = run(true, "com.sun.jini.install.GetExtensionDirsAction");
        assertEquals("0", v.get("JAVA_EXT_DIR_NUM"));
        // With no directories the count is "0" and the list reads "   none" with a newline.
        assertEquals("   none\n", v.get("JAVA_EXT_DIR_LIST"));
        assertNull(v.get("JAVA_EXT_DIR"));
        assertEquals("false", v.get("NON_WRITABLE_POLICY_EXT_EXISTS"));
    }

    @Test
    public void removePolicyProvider() throws Exception {
        File jar = tmp.newFile("jsk-policy.jar");
        String action = "com.sun.jini.install.RemovePolicyProviderAction";
        // UNINSTALL_POLICY_EXT_YES=0 keeps the jar; 1 at 896 deletes it and sets
        // JSK-POLICY_REMOVED.
        Hashtable v = run(true, "-uninstall", "JAVA_EXT_DIR=" + tmp.getRoot(), "UNINSTALL_POLICY_EXT_YES=0", action);
        assertTrue(jar.exists());
        assertNull(v.get("JSK-POLICY_REMOVED"));
        v = run(true, "-uninstall", "JAVA_EXT_DIR=" + tmp.getRoot(), "UNINSTALL_POLICY_EXT_YES=1", action);
        assertFalse(jar.exists());
        assertEquals("true", v.get("JSK-POLICY_REMOVED"));
    }

    static int exit(Process p) throws Exception {
        // Closing the child's input keeps it from waiting on it; waitFor returns the exit code.
        p.getOutputStream().close();
        return p.waitFor();
    }

    @Test
    public void interfaceInfo() throws Exception {
        assertEquals(0, exit(new ProcessBuilder(JAVA, "-cp", CP, "com.sun.jini.install.VerifyJVMVersion").start()));

        // multicast only inside a private network namespace, with a multicast route on lo
        String ns = "ip link set lo up && ip route add 224.0.0.0/4 dev lo && exec \"$0\" \"$@\"";
        int can;
        try {
            // A run of true probes whether unshare works here; -1 if it cannot be started at all.
            can = exit(new ProcessBuilder("unshare", "-n", "sh", "-c", ns, "true").start());
        } catch (java.io.IOException e) {
            can = -1;
        }
        Assume.assumeTrue("no private network namespace here", can == 0);
        Process p = new ProcessBuilder("unshare", "-n", "sh", "-c", ns, JAVA, "-cp", CP,
            "com.zerog.ia.api.pub.Runner", "com.sun.jini.install.GetInterfaceInfoAction")
            .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // All output is read before waiting so the child never blocks on a full pipe; errors go to
        // this process's own stream.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, exit(p));
        // lo must be reported with the GREEN marker and no multicast warning.
        assertTrue(out, out.contains("\nINTERFACES=<li>lo: " + GetInterfaceInfo.GREEN + "</li>\n"));
        assertTrue(out, out.contains("\nMULTICAST_WARNING=\n"));
    }
}
