package ch.dunes.gui;

import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.util.DynamicInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.ImageIcon;

/**
 * An undecorated window that displays a background image, with version and legal text drawn on
 * top.
 */
public class SplashScreen extends Window
{
    int width = 100;
    int height = 100;
    Image tile = null;
    Toolkit toolkit = Toolkit.getDefaultToolkit();

    /**
     * Construct a splash screen using the default background image
     * {@code ch/dunes/gui/graphics/images/splash.png} and a new Frame as
     * parent.
     */
    public SplashScreen()
    {
        super( new Frame() );
        setVisible( false );

        // load default splash
        charge( "ch/dunes/gui/graphics/images/splash.png" );
    }

    /**
     * Construct a splash screen using the provided background image and a new
     * Frame as parent.
     *
     * @param s background image
     */
    public SplashScreen( String s )
    {
        super( new Frame() );
        setVisible( false );

        charge( s );
    }

    /**
     * Loads the background image.
     *
     * @param path background image
     */
    private void charge( String path )
    {
        // Load the image from the class loader, falling back to the toolkit
        MediaTracker trk = new MediaTracker(this);
        // The image is looked up through the class loader first; if that fails, the path is
        // treated as a file path for the toolkit.
        ImageIcon img = ImageLoader.getImageForClassLoader( this.getClass().getClassLoader(), path );
        if ( img == null )
            tile = toolkit.getImage( path );
        else
            tile = img.getImage();

        // sets image size
        if ( tile != null )
        {
            trk.addImage( tile, 0 );

            try
            {
                // This blocks until the image is loaded, so that the width and height are known
                // when the window is sized. An interrupt is ignored.
                trk.waitForID( 0 );
            }
            catch ( InterruptedException e )
            {
            }

            // The window takes the size of the image. If the image failed to load, the size may be
            // -1.
            setSize( tile.getWidth( this ), tile.getHeight( this ) );
        }
    }

    /**
     * Displays the splash screen.
     */
    public void run()
    {
        init();
    }

    /**
     * Display the splash with the provided background image.
     */
    public void init()
    {
        Dimension dS = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dL = getSize();

        // The size is clamped only for the centering calculation; the window keeps its real size.
        if ( dL.width > dS.width )
            dL.width = dS.width;

        if ( dL.height > dS.height )
            dL.height = dS.height;

        setLocation( (dS.width - dL.width) / 2, (dS.height - dL.height) / 2 );

        // The window stays hidden when no image was loaded.
        if ( tile != null )
            setVisible( true );
    }

    /**
     * Hide the java.awt.Window after a given number of seconds
     *
     * @param i number of seconds
     */
    public void hide(int i)
    {
        try
        {
            // This blocks the calling thread for the given number of seconds; it should not be
            // called on the event dispatch thread.
            Thread.sleep(i * 1000);
        }
        catch ( Exception e)
        {
        }

        setVisible(false);
    }

    /**
     * Paints the background image.
     */
    public void paint(Graphics g)
    {
        int height = getSize().height;

        if ( tile != null )
            g.drawImage( tile, 0, 0, getBackground(), this );

		// Draw version and legal info
		g.setFont( new Font( UIUtils.getFontFamilyName(), Font.BOLD, 11) );

        // The text positions are fixed pixel offsets that suit the default splash image layout.
        int strY = height - 150; // text line to be wrote
        int strX = 90; // tab to have a better layout

        // draw strings
        g.setColor( Color.WHITE );
        drawCopyrightAndPatentList( g, strX, strY );
        drawVersion( g, 470, 80 );
    }

	/**
	 * Draw version line into splash screen
	 * @param g {@link Graphics} context to be used
	 */
	private void drawVersion(Graphics g, int x, int y)
	{
		Graphics2D g2 = (Graphics2D)g;

		g2.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );

		// draw the version label
		String version   = DynamicInfo.getApplicationVersion();
        // The version falls back to a label when no application version is available.
        if ( version == null )
        	version = "Internal build";

        g2.setColor( VCOColors.LEGAL_SPLASH );
        g2.setFont( VCOFonts.LEGAL_ABOUT );
		g2.drawString( "version " + version, x, y);
	}

	/**
	 * Draw Legal Line into splash screen
	 * @param g {@link Graphics} context to be used
	 */
	private void drawCopyrightAndPatentList(Graphics g, int x, int y) {
		Graphics2D g2 = (Graphics2D) g;

		g2.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING,
          						RenderingHints.VALUE_TEXT_ANTIALIAS_ON );

		// Draw the legal notice
		final String[] legalText =
		{
			"Copyright \u00A9 1998-2015 Example Corp. All rights reserved.",
			"This product is protected by copyright and intellectual property laws in the United States and other countries as well as by international treaties.",
			"Example Corp. products are covered by one or more patents listed at http://www.corp.example/go/patents.",
			"" // trailing empty line
		};

        g2.setColor( VCOColors.LEGAL_SPLASH );
        g2.setFont( VCOFonts.LEGAL_SPLASH );

		for ( int line = 0; line < legalText.length; line++)
		{
			// Lines are drawn 10 px apart, starting at the baseline y.
			g2.drawString(legalText[line], x, y + 10 * line);
		}
	}

    /**
     * Test splash screen, using the background image
     * {@code ch/dunes/gui/graphics/images/splash.png}.
     *
     * @param args unused
     */
    public static void main(String[] args)
    {
        SplashScreen sc = new SplashScreen("ch/dunes/gui/graphics/images/splash.png");
        sc.run();
    }
}
