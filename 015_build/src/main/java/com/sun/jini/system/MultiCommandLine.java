package com.sun.jini.system;

/**
 * Reads the switches of a command line. A switch is an argument that starts with "-" and is
 * either given alone (a boolean switch) or followed by its value. Every other argument must come
 * right after a switch, as its value.
 */
public class MultiCommandLine {
	private String[] args;

	public MultiCommandLine(String[] args) {
		this.args = args;
	}

	/**
	 * Returns true if -name is on the command line.
	 */
	public boolean getBoolean(String name) {
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-" + name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the argument after -name, whatever it is ("-javac.compile.options -g" gives "-g"),
	 * or defaultValue if -name is not on the command line.
	 *
	 * @exception BadInvocationException an argument is neither a switch nor placed after one
	 * @exception ArrayIndexOutOfBoundsException -name is the last argument, with no value
	 */
	public String getString(String name, String defaultValue)
		throws BadInvocationException {
		String value = defaultValue;
		for (int i = 0; i < args.length; i++) {
			if (!args[i].startsWith("-") && (i == 0 || !args[i - 1].startsWith("-"))) {
				throw new BadInvocationException("not a switch: " + args[i]);
			}
			if (args[i].equals("-" + name)) {
				value = args[i + 1];
			}
		}
		return value;
	}

	/**
	 * Thrown when the command line holds an argument that is not a switch.
	 */
	public static class BadInvocationException extends Exception {
		public BadInvocationException(String message) {
			super(message);
		}
	}
}
