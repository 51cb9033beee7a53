/*
 * Turns a build description file into a jar. Either constructor sets up the resource file and the
 * output jar name. build() then has ParseFile read the description, keeps the found and
 * unreachable entries, adds the found ones to a JarElementCollator along with any manifest, and
 * closes the jar. The two list getters report results, and getJarElementList needs build() to have
 * run first.
 */
package com.sun.jini.tool.build.jar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.zip.ZipException;

/* This class acts a facade class for use in batch build process mainly.
 * Input in form of a file and output in form of a jar file.
 */

public class JarElementCollatorFromFile {
	private String resourceFilename;
	private String jarOutputFilename = null;
	private String[] resourceFilenames = null;
	private String filterExtension = ".jars";

	private RandomAccessFile resourceFile = null;
	private OutputStream out = null;
	private JarElement[] jarElementList;
	private String[] missedList = null;

	public JarElementCollatorFromFile (RandomAccessFile resourceFile,
									   String jarFilename) {
		// A caller who passes an open file keeps ownership of it, because build() closes the file
		// only when it was opened here by name.
		this.resourceFile = resourceFile;
		this.jarOutputFilename = jarFilename;
	}

	public JarElementCollatorFromFile (String resourceFilename,
									   String jarOutputFilename)
	      throws FileNotFoundException {
		this.resourceFilename = resourceFilename;
		this.jarOutputFilename = jarOutputFilename;
		// The file is opened read-only, and a missing path fails here with FileNotFoundException.
		resourceFile = new RandomAccessFile(this.resourceFilename,"r");
		createOutputFile();
	}

	public void build() {
		ParseFile pf = new ParseFile(resourceFile);
		// ParseFile reads the whole file in its constructor, so closing it right after is fine.
		// resourceFilename is set only by the name-based constructor.
		if (resourceFilename != null) {
			try {
				resourceFile.close();
			}
			catch (IOException ioe) {
			}
		}

		if (pf == null)
		    System.out.println ("we got problems");

		jarElementList = pf.getElements();
		
		if (jarElementList == null)
		    System.out.println ("list is null!!");

		missedList = pf.getUnreachableElements();

		JarElementCollator jec = null;

		try {
			jec = new JarElementCollator (jarOutputFilename, pf.getManifest());
		} catch (IOException ioe) {
			System.out.println ("something funky happened with our " +
								   "JarCollator constructor");
			// The checked constructor failure is rethrown unchecked, so build() declares no
			// exceptions.
			throw new RuntimeException(ioe);
		}

		jec.batchAddElements(jarElementList);

		try {
			// closeJar finishes writing the archive, and its failures are also rethrown unchecked.
			jec.closeJar();
		}
		catch (ZipException ze) {
			ze.printStackTrace();
			throw new RuntimeException(ze);
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
			throw new RuntimeException(ioe);
		}

	}

	private void createOutputFile() {
		if (jarOutputFilename == null || jarOutputFilename.equals("")) {

			 // The output name comes from the last extension being swapped, so "nightly.jars"
			 // becomes "nightly.jar".
			 jarOutputFilename = resourceFilename.substring(0,
						  resourceFilename.lastIndexOf("."))+".jar";

		}
	}

	/**
	 * Each parsed element is mapped to its jar entry name, in parse order.
	 */
	public String[] getJarElementList () {
		String[] elements = new String[jarElementList.length];

		for (int i=0; i < jarElementList.length; i++) {
			elements[i] = jarElementList[i].getJarEntry().getName();
		}

		return elements;
	}

	public String[] getMissedJarElementList () {
		return missedList;
	}


}
