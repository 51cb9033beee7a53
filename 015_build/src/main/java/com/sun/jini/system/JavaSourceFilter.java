package com.sun.jini.system;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files whose names end with a given extension, such as ".java".
 */
public class JavaSourceFilter implements FilenameFilter {
	private String extension;

	public JavaSourceFilter(String extension) {
		this.extension = extension;
	}

	public boolean accept(File dir, String name) {
		return name.endsWith(extension);
	}
}
