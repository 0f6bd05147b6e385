/*
 * Paints a round LED of a configurable size: a darker outer ring, a gradient-filled inner disc, an
 * optional centered inner icon, a white highlight gradient and a small reflection dot. The setters
 * only store state in fields; paintIcon reads all of them on every paint, so changes appear on the
 * next repaint. When blinking is on, the fill color depends on the current time, so the LED
 * alternates only if something keeps repainting it.
 */
package ch.dunes.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * LED icon, optionally blinking and with an inner icon.<br>
 * Can be custom sized.
 */
public class LEDIcon implements Icon {
   //==========================================================================
   private Color ledColor = UIUtils.dunesGray50; // <null> => the component background is used
   private Icon insideIcon = null;
   /**
    * getIconWidth/getIconHeight report this size to the host component; setSize(Dimension) keeps
    * the given object itself, so later changes to it also resize the icon.
    */
   private Dimension size = new Dimension(12,12); // 0,0 = NO SIZE !
   /**
    * Scales both the gradient contrast and the highlight alpha; the setter clamps negatives to 0
    * but sets no upper bound.
    */
   private float highlight = 1;
   private boolean blinking = false;

   public LEDIcon(Color c, Icon i) {
      setColor(c);
      setInsideIcon(i);
   }

   public LEDIcon(Color c) {
      this(c, null);
   }

   public void setSize(Dimension d) {
      size = d;
   }

   public void setSize(int w, int h) {
      size = new Dimension(w,h);
   }

   public void setInsideIcon(Icon i) {
      insideIcon = i;
   }

   public void setColor(Color c) {
      ledColor = c;
   }

   public void setHighlight(float value) {
      highlight = value;
      if (highlight < 0) {
         highlight = 0;
      }
   }

   public void setBlinking(boolean b) {
      blinking = b;
   }

   //--------------------------------------------------------------------------

   @Override
   public void paintIcon(Component c, Graphics g, int x, int y) {
      Color iColor = ledColor;
      if (iColor == null) {
         iColor = c.getBackground();
      }
      int lx = x;
      int ly = y;
      int lw = size.width;
      int lh = size.height;

      // Boolean.getBoolean is true only when the system property "ch.dunes.gui.antialiasing" is
      // set to "true".
      if (Boolean.getBoolean("ch.dunes.gui.antialiasing")) {
         ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
               RenderingHints.VALUE_ANTIALIAS_ON);
      }
      // Set the rendering quality to the maximum
      ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING,
            RenderingHints.VALUE_RENDER_QUALITY);

      // 1st draw borders
      g.setColor(iColor.darker());
      // The darker full disc becomes a 2-pixel ring once the inner disc, inset by 2 on each side,
      // is drawn over it; for 12x12 the inner disc is 8x8 at (x+2, y+2).
      g.fillArc(lx, ly, lw, lh, 0, 360);
      // Second draw the inside color with a gradient
      if (new Date().getTime()/500 % 2 == 0 && blinking) {
         iColor = UIUtils.dunesControlBorder;
      }
      // The two ends get brightness offsets of -0.2*highlight and +0.2*highlight, running from the
      // top-left to the bottom-right of the disc.
      GradientPaint gPaint = new GradientPaint(lx+3, ly+3,
         ColorHelper.colorAddingBrightness(iColor, -(0.2f*highlight)),
         lx+lw-6, ly+lh-6, ColorHelper.colorAddingBrightness(iColor, 0.2f*highlight)
         );
      ((Graphics2D)g).setPaint(gPaint);
      g.fillArc(lx+2, ly+2, lw-4, lh-4, 0, 360);

      // Draw inside icon if any
      if (insideIcon != null) {
         // Calc position and draw
         int ix = (lx + (lw/2)) - (insideIcon.getIconWidth()/2);
         // The inside icon is centered on the LED; for a 16x16 LED and a 12x12 icon, ix = x + 8 -
         // 6 = x + 2.
         int iy = (ly + (lh/2)) - (insideIcon.getIconHeight()/2);
         insideIcon.paintIcon(c, g, ix, iy);
      }

      // Third one is a gradient vertical white to foreground color+transparent
      // to give 3D impact
      int alpha = (int) (255*highlight);
      // For example, highlight 2 gives 510, which is capped to 255.
      alpha = (alpha > 255) ? 255 : alpha;
      alpha = (alpha < 0) ? 0 : alpha;
      // The inside icon is already drawn, so this white-to-transparent overlay also brightens it.
      GradientPaint gPaint2 = new GradientPaint(lx+3, ly+3,
         new Color(255, 255, 255, alpha),
         lx+lw-7, ly+lh-7, new Color(iColor.getRed() , iColor.getGreen(), iColor.getBlue(), 0));
      ((Graphics2D)g).setPaint(gPaint2);
      g.fillArc(lx+2, ly+2, lw-4, lh-4, 0, 360);

      // 4to white dot for light reflex
      ((Graphics2D)g).setPaint(null);
      // Simple solid white with half transparancy
      g.setColor(new Color(255,255,255, alpha/2));
      // The dot's offset and size grow with the square root of the LED size: 12 gives 3 (a 3x3 dot
      // at x+3), and 16 gives 4.
      int offX = (int)Math.sqrt(lw);
      int offY = (int)Math.sqrt(lh);
      g.fillArc(lx+offX, ly+offY, offX, offY, 0, 360);
      // The antialias hint is reset under the same property check that set it; rendering quality
      // is always set to the default.
      if (Boolean.getBoolean("ch.dunes.gui.antialiasing")) {
         ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_DEFAULT);
      }
      // Set the rendering quality to default
      ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING,
         RenderingHints.VALUE_RENDER_DEFAULT);
   }

   @Override
   public int getIconWidth() {
      return size.width;
   }

   @Override
   public int getIconHeight() {
      return size.height;
   }

   /**
    * Demo that shows a 16x16 green LED with an inner image in a frame, then loops forever on the
    * main thread.
    */
   public static void main(String[] args) {
      JFrame mainFrame = new JFrame();
      mainFrame.getContentPane().setLayout(new GridLayout(1,1));
      JLabel iconLabel = new JLabel("test");
      LEDIcon icon = new LEDIcon(Color.green);
      Icon inside = UIUtils.getIconImage(icon, "/ch/dunes/gui/resources/images/TypeCpu_12.gif");
      icon.setInsideIcon(inside);
      icon.setSize(16, 16);
      iconLabel.setIcon(icon);
      mainFrame.getContentPane().add(iconLabel);
      mainFrame.setBounds(100, 100, 100, 100);
      mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      mainFrame.show();

      boolean redIt = true;
      while(true) {
         // The flag flips before use, so the first color is yellow; null then makes paintIcon use
         // the label's background.
         redIt = (!redIt);
         if (redIt) {
            icon.setColor(Color.yellow);
         } else {
            icon.setColor(null);
         }
         iconLabel.repaint();
         try {
            Thread.sleep(500);
         } catch (Exception e) {}
      }
   }

}
