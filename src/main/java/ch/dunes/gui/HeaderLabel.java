/*
 * Draws a label inside a rounded, bevelled frame. paintComponent paints four offset rounded shapes
 * in black and in shades of the system control colour, then lets JLabel draw the text and icon
 * shifted by two pixels. paint forces centred alignment and, when the system property
 * ch.dunes.gui.antialiasing is true, turns antialiasing on while painting. main shows a sample
 * label in a small window.
 */
package ch.dunes.gui;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.SystemColor;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class HeaderLabel extends JLabel {

	/**
	 * Shadow images loaded per instance; _paintLight draws them only when they are not null.
	 */
	private ImageIcon ombre20 = UIUtils.getIconImage(this, "/ch/dunes/gui/resources/images/Ombre_20.gif");
	private ImageIcon ombre12 = UIUtils.getIconImage(this, "/ch/dunes/gui/resources/images/Ombre_12.gif");
	
	public HeaderLabel(String text, Icon icon, int horizontalAlignment) {
		super(text, icon, horizontalAlignment);
	}
	public HeaderLabel(String text) {
		super(text);
	}
	public HeaderLabel() {
		super();
	}

	private void _paintLight(Graphics g, Rectangle rec, boolean fill) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setStroke(new BasicStroke(2.0f));
		
		// The inset is 40% of half the smaller side, halved in integers: width 200 and height 40
		// give 20 * 0.4 = 8; ombre20 is drawn above height 30, ombre12 above 20, and nothing
		// otherwise.
		double s = ((rec.width > rec.height) ? (rec.height / 2) * 0.4 : (rec.width / 2) * 0.4);

		int x = rec.x + (int) (s);
		int y = rec.y + (int) (s);
		
		if(rec.height > 30){
			if (ombre20 != null)
				g2.drawImage(ombre20.getImage(),x,y,this);
		}else if(rec.height > 20){
			if (ombre12 != null)
				g2.drawImage(ombre12.getImage(),x,y,this);			
		}
	}
	
	private void _paintRounded(Graphics g, Rectangle rec, boolean fill) {
		Graphics2D g2 = (Graphics2D) g;
		
		// The arc is 1.5 times the height, e.g. height 24 gives 36, truncated to int.
		double rWidth = rec.getHeight() * 1.5;
		double rHeight = rWidth;

		if (fill) {
			g2.fillRoundRect(rec.x, rec.y, rec.width, rec.height, (int) rWidth, (int) rHeight);
		}
		else {
			g2.drawRoundRect(rec.x, rec.y, rec.width, rec.height, (int) rWidth, (int) rHeight);
		}
	}
	
	public void paintComponent(Graphics g) {

		// Non-opaque so JLabel does not fill its background over the frame.
		setOpaque(false);
		Graphics2D g2 = (Graphics2D) g;
		g2.setStroke(new BasicStroke(1.5f));
		// Draw the border 'shadow' effect
		Color bColor = SystemColor.control;
		Rectangle bnd = getBounds();
		// getBounds is in parent coordinates; zeroing x and y makes the rectangle local.
		bnd.x = 0;
		bnd.y = 0;
		
			// For a 100x30 label the shape shrinks to 94x24 at (3,3); the black fill lands at
			// (4,4), the dark outline at (5,5), the bright one at (3,3) and the control-coloured
			// one at (4,4).
			bnd.grow(-3, -3);
			// second border
			bnd.translate(1, 1); 
			
			g.setColor(Color.black);
			_paintRounded(g,bnd,true);
			
			
			bnd.translate(1,1);
			g.setColor(bColor.darker());
			_paintRounded(g, bnd, false);
			
			bnd.translate(-2,-2);
			g.setColor(bColor.brighter());
			_paintRounded(g,bnd,false);
			
			bnd.translate(1,1);
			g.setColor(bColor);
			_paintRounded(g, bnd, false);

			// Shifts the text two pixels to line it up with the offset frame.
			g.translate(2,2);
			super.paintComponent(g);
	}
	
	public void paint(Graphics g) {
		setHorizontalAlignment(CENTER);
		setVerticalAlignment(CENTER);
		
		// Boolean.getBoolean is true only when the property holds "true", ignoring case; the hint
		// is reset to default afterwards.
		if (Boolean.getBoolean("ch.dunes.gui.antialiasing")) {
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}
		super.paint(g);
		if (Boolean.getBoolean("ch.dunes.gui.antialiasing")) {
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
		}
	}
	
	public static void main(String[] args) {

		JFrame frame = new JFrame("Test");
		frame.setSize(200, 150);
		UIUtils.centerWindow(frame);
		frame.getContentPane().setLayout(new BorderLayout());
		HeaderLabel label = new HeaderLabel("Hello test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(label, BorderLayout.CENTER);
		frame.show();
	}
	

}
