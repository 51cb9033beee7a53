package com.sun.jini.collection;

/**
 * A linked list of nodes that can be added to, and removed from, while
 * another thread walks it.  A removed node keeps its link to the node that
 * followed it, so a walk that removes the node it stands on can go on with
 * <code>next()</code>.
 */
public class FastList {

    /**
     * A node of the list; subclasses carry the data.
     */
    public static class Node {
	private Node next;
	private Node prev;

	/** Returns the node after this one, or null at the end. */
	public Node next() {
	    return next;
	}
    }

    private Node head;
    private Node tail;

    /** Adds the node at the end. */
    public synchronized void add(Node node) {
	node.next = null;
	node.prev = tail;
	if (tail == null)
	    head = node;
	else
	    tail.next = node;
	tail = node;
    }

    /** Returns the first node, or null if the list is empty. */
    public synchronized Node head() {
	return head;
    }

    /** Removes the node, which must be in the list. */
    public synchronized void remove(Node node) {
	if (node.prev == null)
	    head = node.next;
	else
	    node.prev.next = node.next;
	if (node.next == null)
	    tail = node.prev;
	else
	    node.next.prev = node.prev;
	node.prev = null;
    }
}
