package com.sun.jini.outrigger;

import java.io.PrintWriter;

/**
 * Debugging output, by subject.  The system property
 * <code>com.sun.jini.outrigger.debug</code> names the subjects to print,
 * separated by commas (for example <code>notify,odi</code>); their output
 * goes to <code>System.err</code>.
 **/

class Debug {
    private final String subjects;

    Debug(String property) {
	subjects = "," + System.getProperty(property, "") + ",";
    }

    /**
     * Returns the writer for the subject, or null if it is not printed.
     */
    PrintWriter getWriter(String subject) {
	if (subjects.indexOf("," + subject + ",") < 0)
	    return null;
	return new PrintWriter(System.err, true);
    }
}
