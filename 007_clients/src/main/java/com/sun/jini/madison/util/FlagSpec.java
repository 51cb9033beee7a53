package com.sun.jini.madison.util;

/**
 * Describes a command line flag for <code>CommandLine</code>.
 */
public class FlagSpec {

    /** The names of the flag, such as "-groups" and "-g". */
    String[] names;

    /** Whether the flag must be given. */
    boolean required;

    /** Whether the flag takes an argument (the next one on the line). */
    boolean takesArg;

    /**
     * Creates a <code>FlagSpec</code>.
     *
     * @param names    the names of the flag; any of them may be given
     * @param required whether the command line must hold the flag
     * @param takesArg whether the flag is followed by an argument
     * @param argType  the type of that argument: a string, taken as given
     */
    public FlagSpec(String[] names, boolean required, boolean takesArg,
                    StringArgType argType) {
        this.names = names;
        this.required = required;
        this.takesArg = takesArg;
    }
}
