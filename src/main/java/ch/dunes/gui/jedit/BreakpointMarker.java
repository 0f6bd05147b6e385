package ch.dunes.gui.jedit;

import java.awt.Color;

/**
 * A breakpoint shown in the margin of a text area, at a line counted from 1.
 */
public class BreakpointMarker {
	private final int line;
	private Color color = Color.RED;

	public BreakpointMarker(int line) {
		this.line = line;
	}

	public int getLine() {
		return line;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}
}
