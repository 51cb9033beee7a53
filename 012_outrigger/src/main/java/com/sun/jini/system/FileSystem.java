package com.sun.jini.system;

import java.io.File;
import java.io.IOException;

/**
 * File system operations.
 */
public class FileSystem {

    /**
     * Deletes a file or directory.
     * @param file the file or directory
     * @param recurse if true, a directory's contents are deleted first
     * @throws IOException if something could not be deleted
     */
    public static void destroy(File file, boolean recurse) throws IOException {
	if (recurse && file.isDirectory()) {
	    File[] files = file.listFiles();
	    for (int i = 0; i < files.length; i++)
		destroy(files[i], true);
	}
	if (file.exists() && !file.delete())
	    throw new IOException("cannot delete " + file);
    }
}
