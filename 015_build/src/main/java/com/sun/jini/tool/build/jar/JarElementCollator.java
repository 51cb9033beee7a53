package com.sun.jini.tool.build.jar;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Writes a jar file from JarElements, with a manifest if one is given.
 */
public class JarElementCollator {
	private JarOutputStream jar;

	/**
	 * Creates (or replaces) the jar file.
	 *
	 * @param jarFile The path of the jar file.
	 * @param manifest The manifest, or null for a jar without one.
	 */
	public JarElementCollator(String jarFile, Manifest manifest) throws IOException {
		FileOutputStream fos = new FileOutputStream(jarFile);
		if (manifest == null) {
			jar = new JarOutputStream(fos);
		}
		else {
			jar = new JarOutputStream(fos, manifest);
		}
	}

	/**
	 * Adds the elements in order. One that cannot be added, such as a second entry of the same
	 * name, is reported and left out, and the others are still added.
	 */
	public void batchAddElements(JarElement[] elements) {
		byte[] buffer = new byte[4096];
		for (int i = 0; i < elements.length; i++) {
			try {
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				FileInputStream in = new FileInputStream(elements[i].getFile());
				try {
					int n;
					while ((n = in.read(buffer)) != -1) {
						data.write(buffer, 0, n);
					}
				}
				finally {
					in.close();
				}
				jar.putNextEntry(elements[i].getJarEntry());
				data.writeTo(jar);
				jar.closeEntry();
			}
			catch (IOException ioe) {
				System.out.println("Could not add " + elements[i].getJarEntry().getName() +
								   ": " + ioe.toString());
			}
		}
	}

	/**
	 * Finishes and closes the jar file.
	 */
	public void closeJar() throws IOException {
		jar.close();
	}
}
