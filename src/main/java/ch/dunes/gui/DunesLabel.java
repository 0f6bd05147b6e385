/*
 * A JLabel subclass whose constructors pass straight to JLabel's and whose paint only delegates,
 * so it draws exactly like a plain JLabel.
 */
package ch.dunes.gui;

import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;

public class DunesLabel extends JLabel {

	public DunesLabel(String text, Icon icon, int horizontalAlignment) {
		super(text, icon, horizontalAlignment);
	}

	/**
	 * @param text
	 */
	public DunesLabel(String text) {
		super(text);
	}

	public DunesLabel() {
		super();
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) {
		super.paint(g);
	}

}
