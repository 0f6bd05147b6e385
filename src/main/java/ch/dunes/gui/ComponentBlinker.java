/*
 * Flashes a Swing component to draw attention to it, by stepping its background, foreground or
 * border colour between an alert colour and its original one, and can show a popup with a reason
 * below it. The constructor records the original colour, border, opacity and button border state
 * and precomputes the colour steps; blink then shows the popup and starts a background thread
 * whose run method paces the animation with sleeps. Every change to the component is posted to the
 * event thread with invokeLater. run ends by restoring the recorded state, hiding the popup a
 * second later and setting the flag that isFinished reports.
 */
package ch.dunes.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
* Enables a "blinking" (visual warning) for a Swing Component.
* The blinking consists in coloring the background of the Component
* to red for a few milliseconds. It can optionally pop-up a message
*/

public class ComponentBlinker implements Runnable
{

	private JComponent m_component          = null;
	private Color      m_originalColor      = null;
	private Border     m_originalBorder     = null;
	private boolean    wasOpaque            = false;
	private boolean    wasBorderPainted     = false;
	private StickerWindow m_infoWindow      = null;
	private String m_reason                 = null;
	private int    m_mode                   = 0;
	/**
	 * Precomputed blends between the alert and original colours, indexes 0 to STEP_COUNT-1; run
	 * walks this array forward and then back.
	 */
	private Color  m_colorSteps[]           = null;
	private Color  m_alertColor             = null;
	private final static int STEP_COUNT     = 5;

/**
* Visual warning by a color variating in the background
*/
	public final static int MODE_BACKGROUND = 0;              // variating color in the background.

/**
* Visual warning by a color variating in the foreground (the text)
*/
	public final static int MODE_FOREGROUND = 1;

/*
* Visual warning by a color variating borders
*/
	public final static int MODE_SURROUND = 2;


/**
* Utility method to do blinking of the component.
* @param c the JComponent to blink
* @param reason is the string explaining the blinking. If null, no popup will be shown.
*/
    public static void doBlinking(JComponent c, String reason)
    {
      ComponentBlinker cb = new ComponentBlinker(c, reason);
      // Returns at once; the animation runs on its own thread.
      cb.blink();
    }


	public void blink()
	{
      // Cleared before the thread starts, so isFinished reports false from the moment blink
      // returns until run reaches its last statement.
      m_finished = false;
      before();
      synchronized (this)
      {
      	// Each call starts a separate thread, and blink does not wait for it.
      	Thread t = new Thread(this,"Blinking Thread");
      	t.start();
      }
  	}

/**
* Initializes a Blinker for the specified component
* @param c the component to blink
* @param reason the reason message. If null, no popup will be shown.
*/
	public ComponentBlinker(JComponent c, String reason)
	{
		this(MODE_BACKGROUND, c, reason, Color.red);
	}

	public ComponentBlinker(int mode, JComponent c, String reason, Color alertColor)
	{
		m_component  = c;
		m_reason     = reason;
		m_alertColor = alertColor;
		m_mode       = mode;

		// MODE_SURROUND also records the background, but its own restore uses the saved border;
		// any mode other than 0 or 2 is handled as MODE_FOREGROUND here and in run.
		if (m_mode == MODE_BACKGROUND)
		{
		  m_originalColor = m_component.getBackground();
		}
		else if (m_mode == MODE_SURROUND)
		{
		  m_originalColor = m_component.getBackground();
		}
		else
		{
		   m_originalColor = m_component.getForeground();
		}

		// Captured now, so the component should be in its normal state when the blinker is built;
		// run puts these values back at the end.
		wasOpaque = m_component.isOpaque();
		m_originalBorder = m_component.getBorder();

		if (m_component instanceof AbstractButton)
		{
		   // Stays false for components that are not buttons, where setBorderPainted does nothing
		   // anyway.
		   wasBorderPainted = ((AbstractButton)m_component).isBorderPainted();
		}

		   // Needs m_alertColor and m_originalColor set above, so it has to stay after them.
		   computeColorSteps();
	}

	private void computeColorSteps()
	{
		   m_colorSteps = new Color[STEP_COUNT];

		   for (int i = 0; i < STEP_COUNT; i++)
		   {
			    // Factors are 0, 0.2, 0.4, 0.6 and 0.8; i stops at STEP_COUNT-1, so 1.0 is never
			    // used.
			    double factor = i/(double)STEP_COUNT;
			    m_colorSteps[i] = ColorHelper.blendColor(m_alertColor, m_originalColor,factor);
		   }
	}

	public void before()
	{
		if (m_reason != null)
		{
      		SwingUtilities.invokeLater(new Runnable()
      		{
			    public void run()
        		{
      			  // Runs on the event thread; the popup is placed from the component's bounds
      			  // converted to screen coordinates, moved down by the component's height.
      			  Rectangle b = m_component.getBounds();
      			  Point   p   = b.getLocation();
      			  SwingUtilities.convertPointToScreen(p, m_component);
      			  m_infoWindow = new StickerWindow(m_component, false);
      			  m_infoWindow.show(p.x, p.y + b.height, "Error", m_reason);
            }
          });
		}
	}

	private void setBorderPainted(boolean flag)
	{
		if (m_component instanceof AbstractButton)
		{
			((AbstractButton)m_component).setBorderPainted(flag);
		}
	}

	/**
	 * Three cycles, each of five forward steps of 50 ms, five backward steps of 50 ms and a 150 ms
	 * pause: about 650 ms a cycle and 1950 ms in all, plus one more second when a popup is shown.
	 */
	public void run()
	{
		int t = 0;

		for (t = 0; t < 3; t++)
		{
		    if (m_component != null)
      		{
        		try
        		{
          			for (int i = 0; i < STEP_COUNT; i++)
          			{
          				  // A final copy of i, because the anonymous Runnable can only capture
          				  // final locals and the loop variable moves on before the task runs.
          				  final int step = i;
          				  SwingUtilities.invokeLater(new Runnable()
          				  {
          				    public void run()
          				    {
          				  if (m_mode == MODE_BACKGROUND)
          				  {
                          // Forces opacity so the new background is painted at all; the backward
                          // steps set the saved value again.
                          m_component.setOpaque(true);
                          m_component.setBackground(m_colorSteps[step]);
                      }
                      else if (m_mode == MODE_SURROUND)
                      {
        				  	  // For buttons, border painting is switched on so the SurroundBorder
        				  	  // becomes visible.
        				  	  setBorderPainted(true);
                          // Changes the component on the event thread.
                          m_component.setBorder(new SurroundBorder(m_colorSteps[step]));
                      }
                      else
                      {
                          m_component.setForeground(m_colorSteps[step]);
                      }
          				    }
          				  });

                      Thread.sleep(50);
                   }

                   for (int i = STEP_COUNT - 1; i >= 0; i--)
                   {
                      final int step = i;
                      SwingUtilities.invokeLater(new Runnable()
                      {
                        public void run()
                        {
        		    	    if (m_mode == MODE_BACKGROUND)
        				    {
        					    m_component.setOpaque(wasOpaque);
        					    m_component.setBackground(m_colorSteps[step]);
                      }
                      else if (m_mode == MODE_SURROUND)
                      {
                          m_component.setBorder(new SurroundBorder(m_colorSteps[step]));
                      }
                      else
                      {
           	            m_component.setForeground(m_colorSteps[step]);
                      }
                        }
                      });

        		      Thread.sleep(50);
                  }

                  Thread.sleep(150);
             }
          	 catch (Exception e)
          	 {
            	 // Any exception, such as an interrupt during a sleep, ends all remaining cycles,
            	 // but the restore below is still posted.
            	 break;
          	 }
        }
      }

      // invokeLater runs tasks in the order they were posted, so this restore comes after every
      // step task already queued.
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
      if (m_mode == MODE_BACKGROUND)
      {
        m_component.setOpaque(wasOpaque);
        m_component.setBackground(m_originalColor);
      }
      else if (m_mode == MODE_SURROUND)
      {
      	    m_component.setBorder(m_originalBorder);
            setBorderPainted(wasBorderPainted);
      }
      else
      {
          m_component.setForeground(m_originalColor);
      }
        }
      });

      if (m_infoWindow != null)
      {
        try
        {
          // Leaves the popup up one more second after the blinking ends.
          Thread.sleep(1000);
        }
        catch (Exception x){}

        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
        m_infoWindow.setVisible(false);
          }
        });
      }

      // Set once the hide is posted; tasks on the event thread may still be pending when
      // isFinished turns true.
      m_finished = true;
   }

	private void paintSurround(Color c)
	{
	 	UIUtils.getParentFrame(m_component);
		Graphics g = m_component.getGraphics();
		m_component.paint(g);
		g.setColor(c);
		m_component.getBounds();
		g.fillRect(0, 0, 500, 500);
    }

    public static void main(String[] args)
    {
      JFrame f = new JFrame("test");
      f.setBounds(100, 100, 100, 100);
      f.getContentPane().setLayout(new BorderLayout());
      final JTextField tf = new JTextField("test files");

      tf.addActionListener(new ActionListener()
      {
      	public void actionPerformed(ActionEvent e)
      	{
      		// Pressing Enter in the field fires this action and starts a surround blink with a
      		// popup.
      		ComponentBlinker cb = new ComponentBlinker(MODE_SURROUND, tf, "test", Color.red);
      		cb.blink();
      	}
      });

      f.getContentPane().add(tf, BorderLayout.SOUTH);
      f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      f.show();
   	}

   /**
    * A 2-pixel line border that reports zero insets, so swapping it in does not change the layout
    * and it paints over the component's outer edge.
    */
   private class SurroundBorder extends LineBorder
   {

      public SurroundBorder(Color c)
      {
         super(c, 2);
      }

      public Insets getBorderInsets(Component c)
      {
         return new Insets(0, 0, 0, 0);
      }

      public Insets getBorderInsets(Component c, Insets insets)
      {
         insets.bottom = 0;
         insets.right  = 0;
         insets.top    = 0;
         insets.left   = 0;
         return insets;
      }
    }

  	/**
  	 * Starts true, so a blinker that has never blinked reports finished.
  	 */
  	private boolean m_finished = true;

  	public synchronized boolean isFinished()
  	{
  	    return m_finished;
  	}

}
