/*
 * Paints small media-control symbols (triangle, two bars, square, disc, bar plus triangle) as a
 * Swing Icon of a fixed size. paintIcon prepares the Graphics2D, picks the fill colour from
 * setColor or else the host component's foreground, and hands off to the one paint method chosen
 * by the type code given at construction. Each paint method fills its shape, then draws
 * translucent dark lines on the upper and left edges and translucent light lines on the lower and
 * right ones to give a shaded edge. Any translation a paint method applies is undone before it
 * returns, and paintIcon puts the caller's stroke back afterwards.
 */
package ch.dunes.gui;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.RectangularShape;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
* Play, Pause and Stop Icons
*
* Sample usage:
*
* CommandIcon icon = new CommandIcon(CommandIcon.COMMAND_PLAY, 8,8);
* JButton but = new JButton(icon);
* but.setMinimumSize(new Dimension(10,10));
*/
public class CommandIcon implements Icon
{
	/**
	 * Width and height used by every paint method; the constructor always replaces these defaults.
	 */
	private int m_width = 12;
	private int m_height = 12;
	/**
	 * Fill colour; while null, paintIcon falls back to the foreground of the component being
	 * painted.
	 */
	private Color m_color = null;
	/**
	 * Type code matched against the COMMAND_ constants in paintIcon; the default 0 matches none of
	 * them.
	 */
	private int m_type = 0;

	/**
	* Play button icon type (triangle)
	*/
	public final static int COMMAND_PLAY 		= 1;
	/**
	* Pause button icon type (two bars)
	*/
	public final static int COMMAND_PAUSE 		= 2;
	/**
	* Stop button icon type (square)
	*/
	public final static int COMMAND_STOP 		= 3;
	/**
	* Reset button icon type (disc)
	*/
	public final static int COMMAND_RESET 		= 4;
	/**
	* Resume button icon type (bar and triangle)
	*/
	public final static int COMMAND_INTERACTIVE = 5;
	/**
	* Resume button icon type.  Actually, this is the same
	* image as COMMAND_INTERACTIVE.
	*/
	public final static int COMMAND_RESUME = 5;

  public final static int COMMAND_CONSOLE = 10;


/**
* Creates a command icon of type 'type' and with a size of 'w' x 'h'.
*/
	public CommandIcon(int type, int w, int h)
	{
		m_width  = w;
		m_height = h;
		m_type   = type;
	}

	public int getIconHeight()
	{
		return m_height;
	}

	public int getIconWidth()
	{
		return m_width;
	}

	public void setColor(Color c)
	{
	  m_color = c;
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		((Graphics2D)g).setComposite(AlphaComposite.SrcOver);
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
					    					                   RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);

		// Boolean.getBoolean reads a system property, so antialiasing is on only when the JVM runs
		// with this property set to true, ignoring case.
		if (Boolean.getBoolean("ch.dunes.gui.antialiasing"))
		{
		  ((Graphics2D)g).setRenderingHint(   RenderingHints.KEY_ANTIALIASING,
 	                                        RenderingHints.VALUE_ANTIALIAS_ON);
		}
		// Kept so that the 2-pixel round stroke set next, which widens every outline drawn below,
		// can be handed back to the caller's Graphics afterwards.
		Stroke oldStroke = ((Graphics2D)g).getStroke();
		((Graphics2D)g).setStroke(new BasicStroke(2.0f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));

		Color col = m_color;

		if (col == null)
		{
  			// With no colour from setColor, c must be non-null here.
  			col = c.getForeground();
		}

		Graphics2D g2 = (Graphics2D)g;

 		// Type codes without a case, such as 0 or COMMAND_CONSOLE, paint nothing; COMMAND_RESUME
 		// has the same value as COMMAND_INTERACTIVE and so takes that case.
 		switch (m_type)
 		{
    	case COMMAND_PLAY: 			paintStart(g2, col, x, y);
			                      break;
		  case COMMAND_PAUSE:       paintPause(g2, col, x, y);
		  	                        break;

	  	case COMMAND_STOP: 		    paintStop(g2, col, x, y);
			                          break;

	  	case COMMAND_RESET:       paintReset(g2, col, x, y);
		                            break;

		  case COMMAND_INTERACTIVE: paintResume(g2, col, x, y);
			                          break;
	  }

		g2.setStroke(oldStroke);

		// Only the antialiasing hint is put back, and only when the property turned it on above.
		if (Boolean.getBoolean("ch.dunes.gui.antialiasing"))
		{
		  ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                         		              RenderingHints.VALUE_ANTIALIAS_DEFAULT);
		}
	}

	/**
	 * Triangle pointing right with its apex at mid height; for 12 x 12 at (0,0) the corners are
	 * (0,0), (12,6) and (0,12).
	 */
	public void paintStart(Graphics2D g2, Color c, int x, int y)
	{
		Polygon shape = new Polygon();

		shape.addPoint(x, y);
		shape.addPoint(x + m_width, y + m_height / 2);
		shape.addPoint(x, y + m_height);

		g2.setColor(c);
 		g2.fill(shape);
 		// Translucent black on the upper slant and the left edge, translucent white on the lower
 		// slant.
 		g2.setColor(new Color(0, 0, 0, 50));
		g2.drawLine(x, y, x + m_width, y + m_height / 2);
		g2.drawLine(x, y, x, y + m_height);
		g2.setColor(new Color(255, 255, 255, 100));
		g2.drawLine(x, y + m_height, x + m_width, y + m_height / 2);
	}

	public void paintStop(Graphics2D g2, Color c, int x, int y)
	{
  		// Square of the full icon size; the dark lines stop two pixels short, and the light lines
  		// run along the last row and column at width-1 and height-1.
  		RectangularShape shape = new Rectangle();
  		shape.setFrame(x, y, m_width, m_height);

	  	g2.setColor(c);
		  g2.fill(shape);
  		g2.setColor(new Color(0, 0, 0, 50));
	  	g2.drawLine(x, y, x + m_width - 2, y);
  		g2.drawLine(x, y, x, y + m_height - 2);
	  	g2.setColor(new Color(255, 255, 255, 100));
  		g2.drawLine(x, y + m_height - 1, x + m_width - 1, y + m_height - 1);
	  	g2.drawLine(x + m_width - 1, y, x + m_width - 1, y + m_height - 1);
	}

	public void paintPause(Graphics2D g2, Color c, int x, int y)
	{
  		// Each bar is one third of the width; for width 12, rw is 4 and the shape spans x to x+3.
  		RectangularShape shape = new Rectangle();
  		shape.setFrame(x, y, m_width / 3, m_height);
  		int rw = m_width / 3;

  		for (int t = 0; t < 2; t++)
	  	{
		  	if (t == 1)
		  	{
		  		// Shifts the Graphics rather than the shape, so the same shape and lines paint the
		  		// second bar 2*rw-1 pixels to the right, x+7 to x+10 for width 12.
		  		g2.translate(rw * 2 - 1, 0);
		  	}

	  		g2.setColor(c);
  			g2.fill(shape);
		  	g2.setColor(new Color(0, 0, 0, 50));
			  g2.drawLine(x, y, x + rw - 1, y);
  			g2.drawLine(x, y, x, y + m_height - 2);
	    	g2.setColor(new Color(255, 255, 255, 100));
	  		g2.drawLine(x, y + m_height - 1, x + rw - 1, y + m_height - 1);
  			g2.drawLine(x + rw - 1, y, x + rw - 1, y + m_height - 1);
	  	}

	  	// Undoes the shift from the second pass, since translate also changes the caller's
	  	// Graphics.
	  	g2.translate(-(rw * 2 - 1), 0);
	}

	public void paintResume(Graphics2D g2, Color c, int x, int y)
	{
	  // A bar of one third of the width and then a triangle; rw is a quarter of the width, so for
	  // 12 the bar spans x to x+3 and, after the shift by 2*rw = 6, the triangle spans x+6 to
	  // x+12.
	  RectangularShape shape = new Rectangle();
	  shape.setFrame(x, y, m_width / 3, m_height);
		int rw = m_width / 4;

		g2.setColor(c);
		g2.fill(shape);

		g2.setColor(new Color(0, 0, 0, 50));
		g2.drawLine(x, y, x + m_width / 3 - 1, y);
		g2.drawLine(x, y, x, y + m_height - 2);
		g2.setColor(new Color(255, 255, 255, 100));
		g2.drawLine(x, y + m_height - 1, x + m_width / 3 - 1, y + m_height - 1);
		g2.drawLine(x + m_width / 3 - 1, y, x + m_width / 3 - 1, y + m_height - 1);

		g2.translate(rw * 2, 0);
		Polygon poly = new Polygon();
		poly.addPoint(x, y);
		poly.addPoint(x + rw * 2, y + m_height / 2);
		poly.addPoint(x, y + m_height);
		g2.setColor(c);
		g2.fill(poly);
		g2.setColor(new Color(0, 0, 0, 50));
		g2.drawLine(x, y, x + rw * 2, y + m_height / 2);
		g2.drawLine(x, y, x, y + m_height);
		g2.setColor(new Color(255, 255, 255, 100));
		g2.drawLine(x, y + m_height, x + rw * 2, y + m_height / 2);
		// Puts the caller's origin back.
		g2.translate(-(rw * 2), 0);
	}

	public void paintReset(Graphics2D g2, Color c, int x, int y)
	{
		// Integer division happens before widening to double, so width 12 and width 13 both give
		// 4; the larger of the two thirds is then used for both so the shape is a circle.
		double w = m_width / 3;
		double h = m_height / 3;

		if (w < h)
		{
			w = h;
		}
		else
		{
			h = w;
		}

		// Centres the disc: for 12 x 12 at (0,0), rx = 6 - 2 = 4, so it covers 4 to 8 on both
		// axes.
		double rx = x + m_width / 2 - w / 2.0;
		double ry = y + m_height / 2 - h / 2.0;

		// A 360-degree chord closes into a filled disc.
		Arc2D arc2d = new Arc2D.Double(rx, ry, w, h, 0, 360, Arc2D.CHORD);

		g2.setColor(c);
		g2.fill(arc2d);

		g2.setColor(new Color(0,0,0,75));
		// Runs from 45 degrees (upper right) through the top to 225 (lower left), shading the
		// upper-left half dark; the next arc covers the lower-right half in light.
		arc2d = new Arc2D.Double(rx, ry, w, h, 45, 180, Arc2D.OPEN);
		g2.draw(arc2d);

		g2.setColor(new Color(255, 255,255,100));
		arc2d = new Arc2D.Double(rx, ry, w, h, 225, 180, Arc2D.OPEN);
		g2.draw(arc2d);
	}

/**
* A quick test routine
*/

	public static void main(String[] args)
	{
		UIUtils.setDunesLookAndFeel();
		JFrame f = new JFrame("test");
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setBounds(100, 100, 200, 200);

		JPanel buttons = new JPanel(new FlowLayout());

		for (int i = 0; i < 10; i++)
  		{
  			// Uses type codes 0 to 9 in turn; only 1 to 5 have a shape, so the other buttons stay
  			// blank.
  			CommandIcon icon = new CommandIcon(i, 12, 12);
    		icon.setColor(UIUtils.dunesControlBackground);
    		JButton but = new JButton(icon);
      		but.setFocusPainted(false);
      		but.setMinimumSize(new Dimension(32, 32));
      		buttons.add(but);
   		}

		f.getContentPane().setLayout(new BorderLayout());
		f.getContentPane().add(buttons, BorderLayout.NORTH);
		f.show();
	}
}
