/*
 * Soft bevel border with fixed room around a button's label instead of the bevel's own insets.
 */
package ch.dunes.gui;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.border.SoftBevelBorder;

/**
 * Soft bevel of a button, with room around the label.
 */
public class DunesButtonBorder extends SoftBevelBorder {
	private static final long serialVersionUID = 1L;

	public DunesButtonBorder(int type, Color highlightOuter, Color highlightInner, Color shadowOuter, Color shadowInner) {
		super(type, highlightOuter, highlightInner, shadowOuter, shadowInner);
	}

	@Override
	public Insets getBorderInsets(java.awt.Component c, Insets insets) {
		// Fills the caller's Insets in place and returns that same object: 3 pixels top and
		// bottom, 6 left and right, for any component.
		insets.set(3, 6, 3, 6);
		return insets;
	}
}
