package com.sun.jini.example.ray.ex1.spaceApplet;

import java.awt.Button;
import java.awt.event.ActionListener;

/**
 * A button that is its own ActionListener: subclasses say what a press
 * does in actionPerformed().
 */
public abstract class ActionButton extends Button implements ActionListener {

    public ActionButton(String label) {
	super(label);
	addActionListener(this);
    }
}
