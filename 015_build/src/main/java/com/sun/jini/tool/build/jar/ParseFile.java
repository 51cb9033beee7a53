/*
 * Parses a line-based build description into jar elements, unreachable paths and an optional
 * manifest, all during construction. Lines that are blank or start with "#" are skipped. The rest
 * are directives "manifest:", "rootdir:" or "classdep:", and any other line is a relative
 * filename. rootDir is shared state that only affects lines after the rootdir line, so order in
 * the file matters. Filenames are resolved against rootDir, and those whose JarElement cannot be
 * opened go to the unreachable list.
 */
package com.sun.jini.tool.build.jar;

import com.sun.jini.tool.ClassDep;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.Manifest;

public class ParseFile {
    private String rootDir = "";
    private Vector jarElementList = new Vector();
    private Vector unreachableList = new Vector();
    private RandomAccessFile resourceFile = null;
    private Manifest manifest = null;
    private String manifestFilename = null;
    private String previousFile = null;

    public ParseFile(RandomAccessFile resourceFile) {

	this.resourceFile = resourceFile;
	readFile();

    }

    /**
     * Splits on whitespace, so "-cp lib src" gives three tokens.
     */
    private static String[] convertToStringArray(String s) {

	StringTokenizer st = new StringTokenizer(s);
	int i = 0;
	String[] tk = new String[st.countTokens()];

	while(st.hasMoreTokens())
	    tk[i++] = st.nextToken();

	return tk;
    }

    /**
     * The text after the first colon is handed to ClassDep as its arguments. Each returned class
     * name becomes a relative path, so "a.b.C" becomes "a/b/C.class" on a "/" platform.
     */
    private void getClassFiles(String classdepStatement) {

	String s = classdepStatement.substring
	    (classdepStatement.indexOf(":")+1,
	     classdepStatement.length());

	System.out.println ("classdep switches are :"+s);
	
	ClassDep cd = new ClassDep(convertToStringArray(s));

	cd.compute();

	String[] sa = cd.compute();

	for (int i=0; i<sa.length; i++) {

	    String filename = sa[i].replace('.',File.separatorChar)+".class";

	    String tmpPrevFile = rootDir+filename;

	    // An entry is skipped only when it equals the one right before it, so duplicates that are
	    // not adjacent are still inserted.
	    if ( ! tmpPrevFile.equals(previousFile)) {

		insertFile(filename);
	    }

	    previousFile = tmpPrevFile;
	}
    }

    public JarElement[] getElements() {

	// A new array is built on each call.
	return listToArray(jarElementList);

    }

    public Manifest getManifest() {

	return manifest;

    }

    /**
     * Adds a trailing separator when it is absent, so "rootdir:/src" gives "/src/".
     */
    private String getRootDir(String rootDirStatement) {
	String tmp = rootDirStatement.substring
	    (rootDirStatement.indexOf(":")+1,
	     rootDirStatement.length());

	if (tmp.endsWith(File.separator))
	    return tmp;
	else
	    return tmp + File.separator;
    }

    public String[] getUnreachableElements() {

	return unreachableToArray(unreachableList);

    }

    /**
     * The jar entry name is the relative filename, and the source path is prefixed by rootDir. A
     * missing file is recorded with its full path, while NullPointerException and
     * IllegalArgumentException drop the entry without a record.
     */
    private void insertFile(String filename) {

	try {

	    jarElementList.addElement
		(new JarElement (filename, rootDir+filename));

	} catch (FileNotFoundException e) {

	    unreachableList.addElement(rootDir+filename);

	} catch (NullPointerException npe) {

	} catch (IllegalArgumentException iae) {}

    }

    private boolean isClassDep(String classdepStatement) {
	return classdepStatement.startsWith("classdep:");
    }

    private boolean isManifest(String manifestStatement) {
	return manifestStatement.startsWith("manifest:");
    }

    private boolean isRootDir(String rootDirStatement) {
	return rootDirStatement.startsWith("rootdir:");
    }

    private JarElement[] listToArray(Vector v) {
	JarElement[] jea = new JarElement[v.size()];
	v.copyInto(jea);
	return jea;
    }

    private void readFile() {
	try {
	    String tmp = null;

	    while (true) {

		tmp = resourceFile.readLine();
		
		// Comment and blank lines are skipped. readLine returns null at end of file, which ends
		// the outer loop.
		while(tmp != null && (tmp.startsWith("#") || tmp.equals(""))) {
		    tmp = resourceFile.readLine();
		}      
		
		if (tmp == null) {
		    break;
		}
		else if (isManifest(tmp)) {
		    setManifest(tmp, rootDir);
		}
		else if (isRootDir(tmp)) {
		    rootDir = getRootDir(tmp);
		}
		else if (isClassDep(tmp)) {
		    getClassFiles(tmp);
		}
		else {
		    insertFile(tmp);
		}
            }

	}catch (Exception e) {
	    // Any exception stops parsing, and the entries gathered so far are kept.
	    e.printStackTrace();
	}
    }

    /**
     * The path is tried as given, then relative to the current rootDir. If neither opens, the
     * manifest is left unchanged.
     */
    private void setManifest(String manifestStatement, String rootDir) {

	String manifestFilenameTmp = manifestStatement.substring
	    (manifestStatement.indexOf(":")+1,
	     manifestStatement.length());

	FileInputStream fis = null;

	try {
	    fis = new FileInputStream(manifestFilenameTmp);
	    manifestFilename = manifestFilenameTmp;
	} catch (FileNotFoundException fnfe) {

	    try {
		fis = new FileInputStream(rootDir+manifestFilenameTmp);
		manifestFilename = rootDir+manifestFilenameTmp;
	    }catch (FileNotFoundException nestedFnfe) {
		System.out.println ("Could not find either "+
				    manifestFilenameTmp+" or "+
				    rootDir+manifestFilenameTmp);
		return;
	    }
	}

	try {
	    byte b[] = new byte[1024];
	    // manifest is assigned before reading, so after a read error it is non-null.
	    manifest = new Manifest();
	    manifest.read (fis);
	}catch (IOException ioe) {	
	    System.out.println ("Could not open manifest file:"+
				manifestFilename);

	    if (fis == null)
		System.out.println ("InputStream is null...hmmm");

	    ioe.printStackTrace();
	} finally {
	    try {
		// fis is non-null here, because the path where neither file opens returns before this try.
		fis.close();
	    } catch (IOException closeEx) {
	    }
	}
    }

    private String[] unreachableToArray(Vector v) {
	String sa[] = new String[v.size()];
	v.copyInto(sa);
	return sa;
    }
}
