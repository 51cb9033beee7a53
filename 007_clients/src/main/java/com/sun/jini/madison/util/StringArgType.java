package com.sun.jini.madison.util;

/**
 * The type of a flag argument that may be any string: it is taken as
 * given.
 */
public class StringArgType {
}
