package ch.dunes.gui.jedit;

import ch.dunes.gui.UIUtils;

import java.awt.Color;

/**
 * A breakpoint shown in the margin of a text area, at a line counted from 1; by default in the
 * colour of an active breakpoint.
 */
public class BreakpointMarker {
	private final int line;
	/**
	 * The margin reads this colour on each paint, so a change shows at the next repaint.
	 */
	private Color color = UIUtils.dunesDebuggerColor;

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
