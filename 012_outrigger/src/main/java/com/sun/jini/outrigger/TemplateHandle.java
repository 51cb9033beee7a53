package com.sun.jini.outrigger;

import java.io.Serializable;

/**
 * The template of a notify registration, with the count of the entries
 * written so far that matched it.
 **/

class TemplateHandle implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The template; null matches every entry. */
    final EntryRep tmpl;

    private final long id;

    private long matches;

    TemplateHandle(EntryRep tmpl, long id) {
	this.tmpl = tmpl;
	this.id = id;
    }

    /** Returns the template's class name, or null for a null template. */
    String classFor() {
	return tmpl == null ? null : tmpl.classFor();
    }

    /** Returns the id of the registration, its event id. */
    long id() {
	return id;
    }

    /** Returns how many written entries matched so far. */
    synchronized long numMatches() {
	return matches;
    }

    /** Counts one more match. */
    synchronized void matched() {
	matches++;
    }
}
