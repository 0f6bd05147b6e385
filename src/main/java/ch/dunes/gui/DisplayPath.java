package ch.dunes.gui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.geom.GeneralPath;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * Thanks to this code, it is possible to draw a Swing Component using
 * vector shapes specifed in a text file, a resource or a string.
 *
 * The text format is the following:
 *     * a segment is specified by 2 flotting numbers separated by a space
 *     * a curve is specified by 4 flotting numbers separated by a space
 *     * a curve is specified by 6 flotting numbers separated by a space
 *
 *
  JComponent component = new JComponent()
  {

    public void paint(java.awt.Graphics g)
    {
      DisplayPath p = new DisplayPath();
      p.loadfromContent ...
      GeneralPath path = new GeneralPath();
      p.getPath(path, 0, 0, 1);
      ((java.awt.Graphics2D)g).fill(path);
    }
  };

 */
public class DisplayPath
{
	/**
	 * Each entry is one parsed line: 2, 4 or 6 coordinates relative to the origin given to
	 * getPath.
	 */
	public Vector <double[]> points = new Vector<double[]>();

	public void DisplayPath()
	{
	}

	public void loadfromContent( String content ) throws IOException
	{
		// Uses the platform default charset; the format only needs ASCII digits, spaces and line
		// ends.
		loadfromStream( new ByteArrayInputStream( content.getBytes() ) );
	}

	public void loadfromResource( String resourceName ) throws IOException
	{
		loadfromStream( getClass().getResourceAsStream( resourceName ) );
	}

	public void loadfromStream( InputStream stream ) throws IOException
	{
		StringBuffer line = new StringBuffer();
		for( int c = stream.read(); c != -1; c = stream.read() )
		{
			// Both CR and LF end a line, so CRLF yields an empty line in between; an empty line
			// gives a zero-length entry, and getPath then draws a line to the origin point.
			if( (c == 13) || (c == 10) )
			{
				addPoint( line.toString() );
				line = new StringBuffer();
			}
			else
			{
				line.append( (char)c );
			}
		}
		if( line.length() > 0 )
		{
			addPoint( line.toString() );
		}
	}

	protected void addPoint( String line )
	{
		StringTokenizer tokenizer = new StringTokenizer( line, " " );
		int cnt = tokenizer.countTokens();
		// An odd token count is rejected, but any even count is accepted; counts other than 2, 4
		// and 6 are skipped by getPath and still reset the pen to the origin.
		if( cnt % 2 != 0 )
			throw new IllegalArgumentException( "number of points in a line must be pair" );
        double [] array = new double[ cnt ];
        int i=0;
        for( ; tokenizer.hasMoreTokens(); i++ )
        {
        	String token = tokenizer.nextToken();
        	// A token that is not a number throws NumberFormatException, and the lines already
        	// read stay in points.
        	array[i] = Double.parseDouble( token );
        }
        points.add( array );
	}

	public GeneralPath getPath( GeneralPath path, double x, double y, double scale )
	{
		if( path == null )
			path = new GeneralPath();
		else
			path.reset();

		path.moveTo( (float)x, (float)y );

		float px, py;

		for( double[] points: points )
		{
			px = py = 0;
			if( points.length == 2 )
			{
				px = convert( x, points[0], scale );
				py = convert( y, points[1], scale );
				path.lineTo( px, py );
			}
			else if( points.length == 4 )
			{
				px = convert( x, points[0], scale );
				py = convert( y, points[1], scale );
				float px2 = convert( x, points[2], scale );
				float py2 = convert( y, points[3], scale );
				// With 4 numbers, the first pair is the end point and the second the control point
				// next to it; the first control point is the current point.
				path.curveTo(
					(float)path.getCurrentPoint().getX(),
					(float)path.getCurrentPoint().getY(),
					px2, py2, px, py );
			}
			else if( points.length == 6 )
			{
				px = convert( x, points[0], scale );
				py = convert( y, points[1], scale );
				float px2 = convert( x, points[2], scale );
				float py2 = convert( y, points[3], scale );
				float px3 = convert( x, points[4], scale );
				float py3 = convert( y, points[5], scale );
				// With 6 numbers the end point comes first, followed by the two control points in
				// order.
				path.curveTo( px2, py2, px3, py3, px, py );
			}
		}
		return path;
	}
	
	private float convert( double base, double point, double scale )
	{
		// The offset is added after scaling: base 10, point 2, scale 3 gives 16.
		return (float)(base + point * scale);
	}

    public static void main( String[] args )
    {
    	try
    	{
    		String content = "0 0\n0 10\n10 0 10 20\n10 0\n0 0";
    		
    		final DisplayPath path = new DisplayPath();
    		path.loadfromContent( content );

			JFrame frame = new JFrame();
			JComponent component = new JComponent()
			{
				public void paint( Graphics g )
				{
					GeneralPath p = path.getPath( null, 0, 0, 1 );
					((Graphics2D)g).fill( p );
				}
			};
			frame.getContentPane().setLayout( new GridLayout( 1, 1 ) );
			frame.getContentPane().add( component );
			frame.setBounds( 10, 10, 200, 200 );
			frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
			frame.setVisible( true );
    	}
    	catch( HeadlessException e )
    	{
    		e.printStackTrace();
    	}
    	catch( IOException e )
    	{
    		e.printStackTrace();
    	}
    }
}
