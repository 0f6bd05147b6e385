package ch.dunes.gui.jedit;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * Style of a token kind whose colour can be changed (the editor applies the user's colours).
 */
public class SyntaxStyle extends org.syntax.jedit.SyntaxStyle {
	/**
	 * Held here so setColor can change it; getColor and painting read this one.
	 */
	private Color color;

	public SyntaxStyle(Color color, boolean italic, boolean bold) {
		super(color, italic, bold);
		this.color = color;
	}

	@Override
	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	@Override
	public void setGraphicsFlags(Graphics gfx, Font font) {
		// Overridden so painting uses the changeable colour; the font styling still comes from the
		// base style.
		gfx.setFont(getStyledFont(font));
		gfx.setColor(color);
	}
}
