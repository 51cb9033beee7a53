package com.sun.jini.tool.build.jar;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.jar.JarEntry;

/**
 * A file to put in a jar, with the name of its entry there.
 */
public class JarElement {
	private File file;
	private JarEntry jarEntry;

	/**
	 * @param entryName The entry name, a path relative to the jar's root ("a/b/C.class").
	 * @param path The file that holds the entry's bytes.
	 * @exception FileNotFoundException path is not a readable file
	 */
	public JarElement(String entryName, String path) throws FileNotFoundException {
		file = new File(path);
		if (!file.isFile() || !file.canRead()) {
			throw new FileNotFoundException(path);
		}
		jarEntry = new JarEntry(entryName.replace(File.separatorChar, '/'));
	}

	File getFile() {
		return file;
	}

	public JarEntry getJarEntry() {
		return jarEntry;
	}
}
