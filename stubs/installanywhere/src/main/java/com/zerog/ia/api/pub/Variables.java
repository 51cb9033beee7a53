/*
 * Stands in for the installer API that runs 006's custom code actions: the installer's
 * variables, as its proxies give them to an action.
 */
package com.zerog.ia.api.pub;

import java.util.Hashtable;

/**
 * The installer's variables, by name.
 */
public abstract class Variables {

    Hashtable table;

    Variables(Hashtable table) {
	this.table = table;
    }

    public Object setVariable(String name, Object value) {
	return table.put(name, value);
    }

    /**
     * Replaces each $NAME$ in s with the value of the variable NAME; a variable that is not set
     * is replaced with nothing. A $ with no closing $ is kept.
     */
    public String substitute(String s) {
	StringBuffer sb = new StringBuffer();
	int i = 0;
	int start;
	int end;
	while ((start = s.indexOf('$', i)) >= 0 && (end = s.indexOf('$', start + 1)) >= 0) {
	    sb.append(s.substring(i, start));
	    Object value = table.get(s.substring(start + 1, end));
	    if (value != null) {
		sb.append(value);
	    }
	    i = end + 1;
	}
	return sb.append(s.substring(i)).toString();
    }
}
