/*
 * Carries both colours of one change, the one before and the one after, with the colour field that
 * changed as the event source.
 */
package ch.dunes.gui;

import java.awt.Color;
import java.util.EventObject;

/**
 * Tells that the colour of a colour field changed.
 */
public class ColorFieldEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final Color oldColor;
	private final Color newColor;

	public ColorFieldEvent(ColorField source, Color oldColor, Color newColor) {
		super(source);
		this.oldColor = oldColor;
		this.newColor = newColor;
	}

	public Color getOldColor() {
		return oldColor;
	}

	public Color getNewColor() {
		return newColor;
	}
}
