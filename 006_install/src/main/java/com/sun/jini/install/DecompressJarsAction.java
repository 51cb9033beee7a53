package com.sun.jini.install;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Installer custom action that unpacks the jars named in three installer list variables into one
 * "classes" directory under the install dir.
 */
public class DecompressJarsAction extends com.zerog.ia.api.pub.CustomCodeAction {
 // buffer size
 static final int BUFFER = 2048;

 public DecompressJarsAction() {
 }

 // doesn't do anything
 public void uninstall(UninstallerProxy up) throws InstallException{
     // return quick
 }

 // decompresses the jar files for the lib jars, lib-dl jars, and
 // lib-ext jars
 public void install(InstallerProxy ip) throws InstallException {

     // Any failure in any group ends in a FatalInstallException. INFO variables set by groups that
     // already finished stay set.
     try {
         // get variables
         String installDir = ip.substitute("$USER_INSTALL_DIR$"); 
         // Each list holds whitespace-separated jar names, relative to its own subdirectory. An
         // empty list unpacks nothing and leaves only the message prefix.
         String libListStr = ip.substitute("$LIB_JAR_LIST$");
         String libDlListStr = ip.substitute("$LIB-DL_JAR_LIST$");
         String libExtListStr = ip.substitute("$LIB-EXT_JAR_LIST$");	

         // destination directory for the extracted classes
         File destinationFile = 
             new File(installDir + File.separator + "classes");

         // decompress the jar files (jar files are in the lib,
         // lib-dl, and lib-ext subdirs of the install dir)
         String libInfoStr = 
             decompressJarFiles(new File(installDir + File.separator + "lib"),
                                destinationFile, libListStr);
         ip.setVariable("DecompressJarsAction_lib_INFO", libInfoStr);
		
         // All three groups share one destination and run in the order lib, lib-dl, lib-ext. An
         // entry path found in more than one jar ends up with the contents from the last jar
         // written.
         String libDlInfoStr = 
             decompressJarFiles(new File(installDir + File.separator
                                         + "lib-dl"), destinationFile, 
                                libDlListStr);
         ip.setVariable("DecompressJarsAction_lib-dl_INFO", libDlInfoStr);
	
         String libExtInfoStr = 
             decompressJarFiles(new File(installDir + File.separator
                                         + "lib-ext"), destinationFile,
                                libExtListStr);
         ip.setVariable("DecompressJarsAction_lib-ext_INFO", libExtInfoStr);
	
     } catch (Exception e) {
         e.printStackTrace(System.err);
         ip.setVariable("DecompressJarsAction_EXCEPTION", e.toString());
         throw new FatalInstallException("Classes failed to unpack");
     }
 }			

 // decompresses the listed jar files in fromDir to toDir.
 private String decompressJarFiles(File fromDir, File toDir, 
                                   String fileListStr) throws IOException {

     // stringbuffer used to return install information
     StringBuffer sb = 
         new StringBuffer("Successfully decompressed these Jar files: ");

     // list to hold all of the file names (of the jars)
     StringTokenizer st = new StringTokenizer(fileListStr);

     // go through all of the files in list order
     while (st.hasMoreTokens()) {

         // get the file objs
         File jarFile = new File(fromDir, st.nextToken());

         System.out.println("DEBUG: decompressing " + jarFile);

         // create a jarfile from the jarfile name
         JarFile jf = new JarFile(jarFile);
         try {
		
         // for all entries, if the entry name does not start with META-INF,
         // then create the file locally and write contents
         Enumeration entries = jf.entries();
         while (entries.hasMoreElements()) {
             ZipEntry zipEntry = (ZipEntry) entries.nextElement();

             // The prefix test drops the manifest and signature entries, so only class and
             // resource files land in the classes tree.
             if (!zipEntry.getName().startsWith("META-INF")) {
                
                 // make up destination file 
                 File destinationFile = new File(toDir, zipEntry.getName());

                 // if it's a directory create the directory
                 if (zipEntry.isDirectory()) {
                     destinationFile.mkdirs();  
                     continue;
                 } else {
                     // A jar need not list a directory entry before the files in it, so the parent
                     // is created here.
                     if (!destinationFile.getParentFile().exists()){
                         destinationFile.getParentFile().mkdirs();
                     }
                 }

                 // read until EOF
                 int n;
                 byte buffer[] = new byte[BUFFER];
                 BufferedInputStream is = 
                     new BufferedInputStream(jf.getInputStream(zipEntry));
                 try {
                 BufferedOutputStream os =
                     new BufferedOutputStream(
                          new FileOutputStream(destinationFile), BUFFER);
                 try {

                 // read may return fewer bytes than asked for, so only the n bytes actually read
                 // are written.
                 while ((n = is.read(buffer, 0, BUFFER)) != -1) {
                     os.write(buffer, 0, n);
                 }

                 os.flush();
                 } finally {
                     os.close();
                 }
                 } finally {
                     is.close();
                 }
             }	
         }

         } finally {
             jf.close();
         }

         // A jar is listed only after all its entries are written, because any IOException leaves
         // the method before this point.
         sb.append(jarFile + " ");
     }

     // return install information
     return sb.toString();
 }

 // install and uninstall message methods
 public String getInstallStatusMessage() {
     return "classes";
 }

 public String getUninstallStatusMessage() {
     return "";
 }
}
