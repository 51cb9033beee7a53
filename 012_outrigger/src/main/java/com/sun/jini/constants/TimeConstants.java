package com.sun.jini.constants;

/**
 * Time constants for the classes that implement it.
 */
public interface TimeConstants {
}
