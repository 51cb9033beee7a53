package com.sun.jini.madison.util;

import java.util.Hashtable;

/**
 * A command line parsed against <code>FlagSpec</code>s. The flags come
 * first, each under any of its names and followed by its argument if it
 * takes one; the first argument that does not start with "-" begins the
 * suffix arguments. A line that does not parse is not thrown at: its
 * error is returned by <code>getErrorMessage()</code>.
 */
public class CommandLine {

    /** The flags given, under each of their names, to their arguments. */
    private Hashtable flags = new Hashtable();

    private String[] suffixArgs;

    private String errorMessage;

    /**
     * Parses <code>args</code> against <code>specs</code>.
     */
    public CommandLine(FlagSpec[] specs, String[] args) {
        int i = 0;
        while ((errorMessage == null) && (i < args.length) &&
               args[i].startsWith("-")) {
            FlagSpec spec = null;
            for (int j = 0; j < specs.length; j++) {
                for (int k = 0; k < specs[j].names.length; k++) {
                    if (specs[j].names[k].equals(args[i])) {
                        spec = specs[j];
                    }
                }
            }
            if (spec == null) {
                errorMessage = "Unknown flag: " + args[i];
            } else if (spec.takesArg && (i + 1 >= args.length)) {
                errorMessage = "Missing argument for " + args[i];
            } else {
                String arg = spec.takesArg ? args[++i] : "";
                for (int k = 0; k < spec.names.length; k++) {
                    flags.put(spec.names[k], arg);
                }
                i++;
            }
        }
        for (int j = 0; (errorMessage == null) && (j < specs.length); j++) {
            if (specs[j].required && !flags.containsKey(specs[j].names[0])) {
                errorMessage = "Missing flag: " + specs[j].names[0];
            }
        }
        suffixArgs = new String[args.length - i];
        System.arraycopy(args, i, suffixArgs, 0, suffixArgs.length);
    }

    /** Returns whether the flag was given (under any of its names). */
    public boolean isArgPresent(String name) {
        return flags.containsKey(name);
    }

    /**
     * Returns the argument of the flag, "" for a flag that takes none,
     * or null if the flag was not given.
     */
    public String getFlagArg(String name) {
        return (String)flags.get(name);
    }

    /** Returns why the command line did not parse, or null if it did. */
    public String getErrorMessage() {
        return errorMessage;
    }

    /** Returns the arguments after the flags. */
    public String[] getSuffixArgs() {
        return suffixArgs;
    }
}
