/*
 * Masks a label's painted text: the enabled and disabled paint paths both pass the superclass a
 * string of bullets, one for each character of the string they are given.
 */
package ch.dunes.gui.plaf;

import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Label that hides its text: each character is shown as a bullet.
 */
public class VCOPasswordLabelUI extends BasicLabelUI {

	@Override
	protected void paintEnabledText(JLabel l, Graphics g, String s, int textX, int textY) {
		super.paintEnabledText(l, g, mask(s), textX, textY);
	}

	@Override
	protected void paintDisabledText(JLabel l, Graphics g, String s, int textX, int textY) {
		super.paintDisabledText(l, g, mask(s), textX, textY);
	}

	/**
	 * Builds one bullet for each char, so "abc" gives three bullets and an empty string gives an
	 * empty string.
	 */
	private static String mask(String text) {
		StringBuilder masked = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			masked.append('\u2022');
		}
		return masked.toString();
	}
}
