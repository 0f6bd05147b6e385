/*
 * Animated panel where bubble images rise from below the bottom edge, drift sideways, avoid
 * overlapping each other and respawn after leaving the top. A 30 ms Swing Timer moves every bubble
 * and repaints its old and new bounds, and paintComponent draws only bubbles inside the clip. The
 * timer follows the enclosing window: it starts on activation and stops on deactivation. A
 * hierarchy listener attaches that window listener once the panel first becomes displayable in a
 * window. start re-scatters all bubbles before running the timer.
 */
package ch.dunes.vso.app.util;

import ch.dunes.gui.UIUtils;
import ch.dunes.vso.plaf.VSOUIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.util.Random;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

public class VSOPanel extends JPanel
{

	/**
	 * When true, bubbles reaching the top halt at y = 0 instead of rising out and respawning.
	 */
	private boolean stopOnTop;
	
	/**
	 * When true, horizontal drift steers each bubble toward the panel's centre instead of
	 * wandering randomly.
	 */
	private boolean fixToCenter = false;
	
	private static long FPS			= 10;
	private static long DELTA		= 1000 / FPS;

	/**
	 * Loaded lazily on first use and shared by every panel and bubble.
	 */
	private static Image s_bubbleImage;

	private Bubble[] bubbles;
	private Random random = new Random(System.currentTimeMillis());

	private Timer moverTimer;
	
	private Window parentWindow= null;
	private final WindowListener winListener= new WindowAdapter()
	{
		public void windowActivated(WindowEvent e)
		{
			VSOPanel.this.start();
		};
		
		public void windowDeactivated(WindowEvent e)
		{
			VSOPanel.this.stop();
		};
	};
	
	public static Image getBubbleImage()
	{
		if (s_bubbleImage == null)
		{
			ImageIcon	ii= UIUtils.getIconImage(VSOPanel.class, "/ch/dunes/vso/app/resources/images/Bubble-25x25.png");
			s_bubbleImage= ii.getImage();
		}
		return s_bubbleImage;
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		stop();
		super.finalize();
	}
	
	/**
	 * Bubble construction reads the image size, so the image is loaded here; all bubbles sit at
	 * (0,0) until start places them.
	 */
	public VSOPanel(int nbBubble)
	{
		setBackground(VSOUIUtils.vsoColor);
		setOpaque(true);
		setVisible(true);
		bubbles= new Bubble[nbBubble];
		for (int i=0; i<bubbles.length; i++)
			bubbles[i]= new Bubble();
	 	
		this.addHierarchyListener(new HierarchyListener()
		{
			public void hierarchyChanged(HierarchyEvent e)
			{
				// Attaches only once: after parentWindow is set, later hierarchy changes are
				// ignored.
				if (parentWindow == null && e.getChangeFlags() == HierarchyEvent.DISPLAYABILITY_CHANGED)
				{
					Window w= UIUtils.getParentWindow(VSOPanel.this);
					if (w != null)
					{
						parentWindow= w;
						parentWindow.addWindowListener(winListener);
					}
				}
			}
		});
		
		moverTimer= new Timer(30, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				for (int i=0; i<bubbles.length; i++)
				{
					// Repaints the old bounds before moving so the previous image is erased, then
					// the new bounds so it is drawn.
					repaint(bubbles[i].getShape().getBounds());
					bubbles[i].moveBubble();
					repaint(bubbles[i].getShape().getBounds());
				}
			}
		});
	}

	private void initBubbles()
	{
		for (int i=0; i<bubbles.length; i++)
			bubbles[i].resetBubble(true);
	}
	
	public synchronized void start()
	{
		initBubbles();
		moverTimer.start();
	}

	public synchronized void stop()
	{
		moverTimer.stop();
	}

	/**
	 * Returns the index of the first other bubble whose ellipse overlaps this one, or -1; the
	 * identity check stops a bubble from colliding with itself.
	 */
	private int hasCollided(Bubble bubble)
	{
		for (int j=0; j<bubbles.length; j++)
			if (bubbles[j] != bubble && bubble.intersects(bubbles[j]))
				return j;
		return -1;
	}
	
	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		drawBubbles(g);
	}
	
	private void drawBubbles(Graphics g)
	{
		// Only draw the bubbles inside the clip area
		for (int i=0; i<bubbles.length; i++)
		{
			Bubble rec = bubbles[i];
			if (rec.intersectsClip(g))
			{
				drawBubbleAt(g, i);
			}
		}
	}

	private void drawBubbleAt(Graphics g, int i)
	{
		Bubble rec= bubbles[i];
		((Graphics2D) g).drawImage(getBubbleImage(), (int)rec.x, (int)rec.y, null, this);
	}
	
	public Dimension getBubbleSize()
	{
		return new Dimension(getBubbleImage().getWidth(this), getBubbleImage().getHeight(this)); 
	}
	
	/**
	 * x and y are the image's top-left corner in panel pixels; vx is the sideways speed in pixels
	 * per tick.
	 */
	private class Bubble {
		
		private double x, y;
		private long lastmove;
		private double weigth;
		private double vx;
		/**
		 * One ellipse per bubble, reused; getShape moves it to the current position before each
		 * use.
		 */
		private Ellipse2D shape= new Ellipse2D.Double(0, 0, getBubbleImage().getWidth(VSOPanel.this), getBubbleImage().getHeight(VSOPanel.this));

		public Bubble()
		{
			lastmove = -1;
			weigth = random.nextDouble() * 3 + 1; 
		}

		public boolean intersects(Bubble bubble)
		{
			Ellipse2D rectOther = bubble.getShape();
			return intersects(rectOther);
		}
		
		/**
		 * Intersects the ellipse areas, so bubbles whose bounding boxes touch but whose round
		 * outlines do not still count as free.
		 */
		public boolean intersects(Ellipse2D other)
		{
			Area otherArea= new Area(other);
			Area thisArea= new Area(getShape());
			thisArea.intersect(otherArea);
			return !thisArea.isEmpty();
		}

		public boolean intersectsClip(Graphics g)
		{
			Ellipse2D rectThis = getShape();
			return rectThis.intersects(g.getClipBounds());
		}
		
		public Ellipse2D getShape() 
		{
			shape.setFrame(x, y, shape.getWidth(), shape.getHeight());
			return shape;
		}

		/**
		 * Rises 1 px per tick unless that causes an overlap. Sideways speed gets a jitter of up to
		 * ±0.05 and is clamped to ±0.5, and hitting an edge halves and reverses it. For example,
		 * with vx = 0.4, a bubble pushed past x = 0 is set to x = 0 with vx = -0.2.
		 */
		public void moveBubble()
		{
			double my = 1;
			y -= my;
			if (hasCollided(this) != -1)
				y += my;
			
			double previsousX= x;
			x= x+vx;
			// Change direction
			if (fixToCenter)
				vx += x > (getWidth()-shape.getWidth())/2 ? -0.02 : 0.02;
			else
				vx += random.nextDouble() * 0.1 - 0.05;
			if (vx > 0.5)
				vx= 0.5;
			if (vx < -0.5)
				vx= -0.5;
			if (x<0)
			{
				x= 0;
				vx= -(vx / 2);
			}	
			
			int max= (int) getSize().getWidth() - getBubbleImage().getWidth(VSOPanel.this);
			if (x > max)
			{
				x= max;
				vx= -(vx / 2);
			}	
			int colid= hasCollided(this);
			if (colid != -1)
			{
				x= previsousX;
				// An overlap undoes the sideways step and pushes both apart: if the other bubble
				// lies to the right, this one loses 0.05 of speed and the other gains 0.05.
				vx += bubbles[colid].x > x ? -0.05 : 0.05;
				bubbles[colid].vx += bubbles[colid].x > x ? 0.05 : -0.05;
			}
			if (stopOnTop && y <= 0)
				y= 0; 
			// Respawns only once fully out of view, e.g. with a 25 px image when y drops below
			// -25.
			if (y < 0-getBubbleImage().getHeight(VSOPanel.this))
				resetBubble(false);
		}

		/**
		 * Keeps drawing random spots until the bubble overlaps no other.
		 */
		private void resetBubble(boolean initial)
		{
			placeRandom(initial);
			while (hasCollided(this) != -1)
			{
				placeRandom(initial);
			}
		}

		/**
		 * Initial placement spreads y over 0 to 1.25 times the height so some bubbles start
		 * visible; a respawn lands below the bottom edge, e.g. y from 200 to 250 for a 200 px
		 * panel.
		 */
		private void placeRandom(boolean initial)
		{
			x = random.nextDouble() * getWidth();
			if (initial)
				y = random.nextDouble() * (int) (getHeight() * 1.25);
			else
				y = getHeight() + random.nextDouble() * (int) (getHeight() * 0.25);
		}
	}
	
	/**
	 * Demo frame with 20 bubbles; its activation starts the animation through the window listener.
	 */
	public static void main(String[] args)
	{
		JFrame frame = new JFrame("TEST");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().setLayout(new BorderLayout());
		VSOPanel panel= new VSOPanel(20);
		frame.getContentPane().add(panel);
		frame.setSize(200,200);
		frame.show();
	}
}
