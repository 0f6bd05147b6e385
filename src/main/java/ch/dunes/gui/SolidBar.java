/*
 * Draws a horizontal bar whose filled length shows an integer value against a maximum scale, and
 * lets the user drag the bar's end to change that value. computeScaleFactor turns the usable pixel
 * width and m_maxScale into m_scaleFactor; paint uses it to map values to pixels, and the mouse
 * handlers use it to map pixels back to values. A press near the bar's end sets m_isResizing,
 * drags then snap the value to the grid and clamp it to [0, max value], and release clears the
 * flag. Each setValue repaints and notifies registered AdjustmentListeners. setMaxScale must be
 * called with a positive value before layout or painting, since the factor divides by it.
 */
package ch.dunes.gui;

import java.awt.Adjustable;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

@SuppressWarnings( { "serial", "boxing" })
public class SolidBar extends JPanel implements Adjustable,
                                                ComponentListener,
                                                MouseListener,
                                                MouseMotionListener
{
	/**
	 * Constants
	 */
	protected final static BasicStroke s_stroke = new BasicStroke( 1 );

	// Left and right inset in pixels; together with s_knobsWidth it is subtracted from the width
	// before scaling.
	protected final static int s_borderX = 7;
	protected final static int s_borderY = 0;
	protected final static int s_roundRect = 1;
	// Serves twice: as width reserved at the right of the scale and as the ±2 pixel hit tolerance
	// around the bar's end.
	protected final static int s_knobsWidth = 2;

	/**
	 * Image icon
	 */
	protected ImageIcon takeKnobs;

	/**
	 * Ruler's maximum scale.
	 */
	protected int m_maxScale;

	/**
	 * Maximum value.
	 */
	protected int m_maxValue;

	/**
	 * Ruler's value.
	 */
	protected int m_value;

	/**
	 * Grid size
	 */
	protected int m_grid;

	/**
	 * Colors.
	 */

	protected Color m_colorBar;

	/**
	 * Users data.
	 */
	protected double m_scaleFactor;

	/**
	 * Internal stuff
	 */
	protected boolean m_isResizing = false;
	// Only controls whether the knob image is drawn; setSelected does not repaint, so the change
	// shows on the next paint.
	protected boolean m_isSelected = false;

	/**
	 * Constructor.
	 *
	 * @param grid		Grid size
	 * @param colorBar	Bar color
	 */
	public SolidBar( int grid, Color colorBar )
	{

		// load icons
		takeKnobs = UIUtils.getIconImage(this,  "/ch/dunes/gui/resources/images/knobs.gif" );

		// initialyze class
		m_grid = grid;
		// The grid must be non-zero, because mouseDragged divides the dragged value by it.
		m_colorBar = colorBar;

		// adds listener
		addComponentListener( this );
		// The component listens to its own resize and mouse events, which keeps the scale factor
		// and drag state inside this class.
		addMouseListener( this );
		addMouseMotionListener( this );
	}

	public SolidBar( Color colorBar )
	{
		// Grid 1 lets dragging reach every integer value.
		this( 1, colorBar );
	}


	/**
	 * Computes ruler's scale factor.
	 */
	protected void computeScaleFactor()
	{
		// computes ruler's factor
		m_scaleFactor = (double) (getSize().width - ( s_borderX * 2 ) - s_knobsWidth) / m_maxScale;
	}


	/**
	 * Paints swatch.
	 *
	 * @param	g		graphic context.
	 */
	public void paint( Graphics g )
	{
		Graphics2D g2 = (Graphics2D) g;

		// The system property is read on every paint; the hint is reset to default at the end so
		// the shared Graphics is not left antialiased.
		if ( Boolean.getBoolean( "ch.dunes.gui.antialiasing" ) )
			((Graphics2D) g).setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

		// paints background
		super.paint( g2 );

		// computes scale factor
		computeScaleFactor();

		// get the dimension of the swatch
		Dimension s = getSize();

		double wd = s.getWidth() - ( s_borderX * 2 ) - 2;
		// Bar height is the component height minus twice s_borderY and 2 pixels.
		double ht = s.getHeight() - ( s_borderY * 2 ) - 2;

		g2.setStroke( s_stroke );

		g2.setColor( m_colorBar );
		// Outline spans the whole scale plus one pixel; for a 272-pixel-wide bar with max scale
		// 512, the factor is (272-14-2)/512 = 0.5, so it is 257 pixels long.
		g2.draw( new RoundRectangle2D.Double(s_borderX, s_borderY, getMaxScale()*m_scaleFactor + s_roundRect, (ht + s_roundRect), s_roundRect, s_roundRect) );

		// paints the colored bar
		g2.setColor( m_colorBar );
		// Fill starts one pixel inside the outline; with factor 0.5, value 128 gives a 64-pixel
		// fill.
		g2.fill( new RoundRectangle2D.Double(s_borderX + s_roundRect, s_borderY + s_roundRect, getValue() * m_scaleFactor, ht, s_roundRect, s_roundRect) );

		// Draw the value
		g2.setFont( UIUtils.getNormalTextFont() );
		g2.setColor( UIUtils.dunesBlackColor );

		String strValue  = String.valueOf(getValue());
		Rectangle2D strRect = g2.getFontMetrics().getStringBounds(strValue, g2);

		// Draw the value at the end of the bar
		final int textPositionY = (int) (s.height/2.0 + 4);
		final int textBorderX = 4;

		// Right-aligns the value 4 pixels before the bar's end: end 64, text width 20 gives x =
		// 40; value 10 gives -19, which the check below raises to 11 so short bars still show
		// their text.
		float textPosX = (float)(getValue() *  m_scaleFactor - strRect.getWidth() - textBorderX);
		if ( textPosX < s_borderX+textBorderX )
			textPosX = s_borderX+textBorderX;

		g2.drawString(strValue, textPosX, textPositionY);

		// The knob image is centred horizontally on the bar's end and vertically on the component.
		if ( isSelected() )
		{
			// Draws knobs on selection
			g2.drawImage( takeKnobs.getImage(),
					 (int)(s_borderX + s_roundRect + getValue()*m_scaleFactor - takeKnobs.getIconWidth()/2 - 1),
					 (int)(s.height/2.0 - takeKnobs.getIconHeight()/2.0),
					 this );
		}

		if ( Boolean.getBoolean( "ch.dunes.gui.antialiasing" ) )
			((Graphics2D) g).setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT );
	}


	/**
	 * Gets/Sets ruler's maximum scale.
	 */
	public int getMaxScale()
	{
		return m_maxScale;
	}

	public void setMaxScale( int maxScale )
	{
		m_maxScale = maxScale;
	}

	/**
	 * Gets/Sets ruler's maximum value.
	 */
	public int getMaxValue()
	{
		return m_maxValue;
	}

	public void setMaxValue( int maxValue )
	{
		m_maxValue = maxValue;
	}

	/**
	 * Gets/Sets ruler's value.
	 */
	public int getValue()
	{
		return m_value;
	}

	// No clamping is done here; only mouseDragged limits the range. The event is fired even when
	// the value is unchanged.
	public void setValue( int value )
	{
		m_value = value;
		repaint();
		fireAdjustmentEvent( value );
	}


	/**
	 * Gets/Sets 'is selected' flag.
	 */
	public boolean isSelected()
	{
		return m_isSelected;
	}

	public void setSelected( boolean isSelected )
	{
		m_isSelected = isSelected;
	}

	/**
	 * Handles component events.
	 *
	 * @param e component event.
	 */
	public void componentHidden( ComponentEvent e )
	{
	}

	public void componentMoved( ComponentEvent e )
	{
	}

	// Recomputing on resize keeps the pixel-to-value mapping current for mouse handling before the
	// next paint.
	public void componentResized( ComponentEvent e )
	{
		computeScaleFactor();
	}

	public void componentShown( ComponentEvent e )
	{
	}

	/**
	 * Handles mouse events.
	 */
	public void mouseClicked( MouseEvent e )
	{
	}

	public void mouseEntered( MouseEvent e )
	{
	}

	public void mouseExited( MouseEvent e )
	{
	}

	public void mousePressed( MouseEvent e )
	{
		Point pos = e.getPoint();

		// X of the bar's end; the press counts only within ±s_knobsWidth of it over the full
		// height.
		final int posX = (int)(s_borderX + getValue()*m_scaleFactor);

        if (pos.y >= s_borderY && pos.y <= this.getSize().height - s_borderY &&
            pos.x >= posX - s_knobsWidth && pos.x <= posX + s_knobsWidth )
        {
            // just clicked on the handle
        	m_isResizing = true;
        }
	}

	// Ends any drag and restores the cursor set by mouseMoved.
	public void mouseReleased( MouseEvent e )
	{
		m_isResizing = false;

		// Restore default cursor
        setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
	}

	/**
	 * Handles mouse motion events.
	 *
	 * @param e mouse motion event.
	 */
	public void mouseDragged( MouseEvent e )
	{
		Point pos = e.getPoint();

		if (m_isResizing)
		{
			// Inverts value*factor: x = 71 with factor 0.5 gives (71-7)/0.5 = 128.
			int newValue = (int) ((e.getX() - s_borderX)/ m_scaleFactor);

			// fixes new value
	        if ( newValue < 0 )
	        {
	            setValue( 0 );
	        }
	        else if ( newValue > getMaxValue() )
	        {
	            // Values past the maximum are clamped to getMaxValue without grid snapping.
	            setValue( getMaxValue() );
	        }
	        else
	        {
	        	// Adust value to the grid
	        	final int gridPos = newValue / m_grid;
	            // Integer division rounds down to a grid multiple: 130 with grid 4 gives 32*4 =
	            // 128.
	            setValue( gridPos*m_grid );
	        }
		}
	}

	/**
	 * Handles mouse motion events.
	 *
	 * @param e mouse motion event.
	 */
	public void mouseMoved( MouseEvent e )
	{
		// Switches to a resize cursor while the pointer is over the bar's end, using the same hit
		// zone as mousePressed.
		Point pos = e.getPoint();

        // check whether the pointer is over handle of the slider
		final int posX = (int)(s_borderX + getValue()*m_scaleFactor);

        if ( pos.y >= s_borderY && pos.y <= this.getSize().height - s_borderY &&
            pos.x >= posX - s_knobsWidth && pos.x <= posX + s_knobsWidth )
        {
            // the pointer is over the handle
            setCursor( Cursor.getPredefinedCursor( Cursor.E_RESIZE_CURSOR ) );
        }
        else
        {
            setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
        }
	}

	/**
	 * Send an adjustment event
	 *
	 * @param value 	new value to be sent
	 */
	protected void fireAdjustmentEvent( int value )
	{
		// event
		AdjustmentEvent adjustmentEvent;

		// get listeners list
		Object[] listeners = listenerList.getListenerList();

		// send events to all listeners
		for ( int i = listeners.length - 2; i >= 0; i -= 2 )
		{
			// The listener list stores (class, listener) pairs, so the backward walk in steps of
			// two notifies adjustment listeners, newest registration first.
			if ( listeners[i] == AdjustmentListener.class )
			{
				// A fresh event is built for each listener, carrying the new value.
				adjustmentEvent = new AdjustmentEvent( this, -1, AdjustmentEvent.ADJUSTMENT_FIRST, value );
				((AdjustmentListener) listeners[i + 1]).adjustmentValueChanged( adjustmentEvent );
			}
		}
	}

	public void addAdjustmentListener( AdjustmentListener l )
	{
		// Uses the EventListenerList inherited from JComponent, which fireAdjustmentEvent reads
		// back.
		listenerList.add( AdjustmentListener.class, l );
	}

	public void removeAdjustmentListener( AdjustmentListener l )
	{
		listenerList.remove( AdjustmentListener.class, l );
	}

	// The Adjustable bounds and increments are not stored: getters return 0 and setters ignore
	// their argument, while the range comes from setMaxScale and setMaxValue.
	public int getBlockIncrement()
	{
		return 0;
	}

	public int getMaximum()
	{
		return 0;
	}

	public int getMinimum()
	{
		return 0;
	}

	public int getOrientation()
	{
		return 0;
	}

	public int getUnitIncrement()
	{
		return 0;
	}

	public int getVisibleAmount()
	{
		return 0;
	}

	public void setBlockIncrement( int b )
	{
	}

	public void setMaximum( int max )
	{
	}

	public void setMinimum( int min )
	{
	}

	public void setUnitIncrement( int u )
	{
	}

	public void setVisibleAmount( int v )
	{
	}

	public static void main( String[] args )
	{
        UIUtils.setDunesLookAndFeel();

		JFrame mainFrame = new JFrame();
		mainFrame.setBounds( 100, 100, 300, 50 );
		mainFrame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
		mainFrame.getContentPane().setLayout( new BorderLayout() );

        // Demo with grid 4 and a 512 scale; dragging therefore moves the value in steps of 4.
        SolidBar solidBar = new SolidBar( 4, UIUtils.dunesGrayBorder );
        solidBar.setMaxScale( 512 );
        solidBar.setValue( 128 );
        // Setting the maximum after setValue works because setValue does not check it.
        solidBar.setMaxValue( 512 );

		mainFrame.getContentPane().add( solidBar, BorderLayout.CENTER );
		mainFrame.show();
	}
}
