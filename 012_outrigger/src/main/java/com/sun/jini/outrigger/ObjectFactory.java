package com.sun.jini.outrigger;

import java.lang.reflect.InvocationTargetException;

/**
 * The ODI version of a class loader plus a class.  Used to hide the
 * ODI-specific class fetching for roots.
 **/

interface ObjectFactory {
    /**
     * Returns a new instance of this object's indicated class.
     * Wraps reflection fetching as a class instantiation.
     * @return the new instance
     * @throws InstantiationException if the instance couldn't be
     * created.
     * @throws IllegalAccessException if reflection could not be done
     * @throws IllegalArgumentException if anything went wrong
     * @throws InvocationTargetException if anything went wrong
     */
    Object newObject() throws InstantiationException, IllegalAccessException,
	IllegalArgumentException, InvocationTargetException;
}
