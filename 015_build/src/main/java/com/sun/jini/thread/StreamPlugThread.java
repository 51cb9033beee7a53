package com.sun.jini.thread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A thread that copies everything read from an input stream to an output stream, until the input
 * ends. The output stream is flushed after each read and is not closed.
 */
public class StreamPlugThread extends Thread {
	private InputStream in;
	private OutputStream out;

	private StreamPlugThread(InputStream in, OutputStream out) {
		super("StreamPlugThread");
		this.in = in;
		this.out = out;
	}

	/**
	 * Starts a thread that copies in to out, and returns it at once.
	 */
	public static Thread plugTogether(InputStream in, OutputStream out) {
		Thread t = new StreamPlugThread(in, out);
		t.start();
		return t;
	}

	public void run() {
		byte[] buffer = new byte[1024];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				out.flush();
			}
		}
		catch (IOException ioe) {
			// the input or the output closed: nothing more to copy
		}
	}
}
