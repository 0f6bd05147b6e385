package ch.dunes.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.border.Border;

/**
* Border which can be applied to a Dunes buttons so that the pressing of a button
* keeps the color of the button border.
*/
public class DunesBorder implements Border
{
	private Color borderColor = SystemColor.control;      /* "invisible" border by default */
	private int tickness      = 1;                        /* size of the border */
	private int orientation   = HORIZONTAL;               /* orientation of the border */ 

  /**
  * Border with horizontal orientation (top and bottom)
  */
	public final static int HORIZONTAL = 0;
  /**
  * Border with vertical orientation (left and right)
  */
	public final static int VERTICAL   = 1;

  /**
  * Constructor of DunesBorder with a 1-pixel border colored by 'color'
  * @param color the border color
  */
	public DunesBorder(Color color)
	{
		borderColor = color;
	}
  
  /**
  * Constructor with the specified border size in pixels.
  * @param color the border color
  */
	public DunesBorder(Color color, int tickness)
	{
		this(color);
		this.tickness = tickness;
	}

  /**
  * Constructor which specifies the border orientation in addition to the
  * size of the border.
  * Valid orientations are HORIZONTAL and VERTICAL.
  * @param color the border color
  */
	public DunesBorder(Color color, int tickness, int orientation)
	{
		this(color, tickness);
		this.orientation = orientation;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		int i = 0;
		Color oldColor = g.getColor();
	
		g.setColor(borderColor);

		for (i = 0; i < tickness; i++)
		{
			if (orientation == HORIZONTAL)
			{
				// Each pass draws one pixel line inward from both edges, so a thickness of 2 fills
				// the two outer rows on top and bottom.
				g.drawLine(x, y + i, x + width - 1, y + i);
				g.drawLine(x, y + height - i - 1, x + width - 1, y + height - i - 1);
			}
			else
			{
				g.drawLine(x + i, y, x + i, y + height - 1);
				g.drawLine(x + width - 1 - i, y, x + width - 1 - i, y + height - 1);
			}
		}

		g.setColor(oldColor);
	}

 	public Insets getBorderInsets(Component c)
	{
		if (orientation == HORIZONTAL)
		{
			// The insets match the painted edges: only top and bottom for HORIZONTAL, only left
			// and right for VERTICAL.
			return new Insets(tickness, 0, tickness, 0);
		}

		return new Insets(0, tickness, 0, tickness);
	}

	public boolean isBorderOpaque()
	{
		// Reported opaque because every pixel inside the insets is painted with the border color.
		return true;
	}
}
