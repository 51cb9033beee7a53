package net.jini.core.entry;

/**
 * The marker of an entry: a serializable object whose public fields
 * are matched against templates.
 */
public interface Entry extends java.io.Serializable {
}
