package ch.dunes.gui.jedit;

import javax.swing.text.Segment;

/**
 * Helpers of the text area: text matching and the default styles.
 */
public class SyntaxUtilities {

	/**
	 * @return whether the text at offset in the segment starts with match
	 */
	public static boolean regionMatches(boolean ignoreCase, Segment text, int offset, String match) {
		return org.syntax.jedit.SyntaxUtilities.regionMatches(ignoreCase, text, offset, match);
	}

	/**
	 * @return a new set of the default styles, indexed by token id, whose colours can be changed
	 */
	public static SyntaxStyle[] getDefaultSyntaxStyles() {
		org.syntax.jedit.SyntaxStyle[] defaults = org.syntax.jedit.SyntaxUtilities.getDefaultSyntaxStyles();
		SyntaxStyle[] styles = new SyntaxStyle[defaults.length];
		for (int i = 0; i < defaults.length; i++) {
			// Token ids without a default style stay null.
			if (defaults[i] != null) {
				// New objects each call, so changing a colour affects only this array.
				styles[i] = new SyntaxStyle(defaults[i].getColor(), defaults[i].isItalic(), defaults[i].isBold());
			}
		}
		return styles;
	}
}
