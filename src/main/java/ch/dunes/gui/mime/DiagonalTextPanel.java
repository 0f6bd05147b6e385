/*
 * Panel that paints one string as a faint watermark: large bold text at alpha 30 of 255, rotated
 * by 0.2 radians, about 11 degrees. The no-argument constructor uses the localized NOT_AVAILABLE
 * text.
 */
package ch.dunes.gui.mime;

import ch.dunes.gui.UIUtils;
import ch.dunes.util.Localizator;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JPanel;

public class DiagonalTextPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The Localizator to localize text in this class
	 */
	protected static Localizator _local = new Localizator(MimeElementViewCreator.class.getClassLoader(), "ch/dunes/gui/mime/MimeElementView");
	
	private String text = "";

	public DiagonalTextPanel() {
		super();
		text = _local.getResourceString("NOT_AVAILABLE");
	}
	
	public DiagonalTextPanel(String t) {
		super();
		this.text = t;
	}
	
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
	    // super.paintComponent is not called, so an opaque panel fills its clip with the
	    // background itself.
	    if (isOpaque()) {
	      g2.setColor(getBackground());
	      Rectangle clip = g2.getClipBounds();
	      if (clip == null) {
	        clip = getBounds();
	      }
	      g2.fill(clip);
	    }

	    g2.rotate(0.2);

	    // Centers an assumed text box of 300 by 50 pixels, measured in the rotated coordinate
	    // space.
	    int x = (getWidth() - 300) / 2;
	    int y = (getHeight() - 50) / 2;
	    g2.setFont(new Font(UIUtils.getFontFamilyName(), Font.BOLD, 64));
	    g2.setColor(new Color(0, 0, 0, 30));
	    g2.drawString(text, x, y);
	}

}
