/*
 * Static factories for view chrome: a header panel painted by HeaderPanelUI, and ViewerBorder.
 * HeaderPanelUI fills the panel with a five-color vertical gradient from VCOGradient and then lays
 * a translucent white shape over its left part. ViewerBorder takes no space and draws nothing; its
 * only effect is a rendering hint on the graphics it receives.
 */
package ch.dunes.gui.viewer;

import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOGradient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.geom.QuadCurve2D;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * This class help to create some specific objects used by the ViewerView subclasses.
 */
public class ViewerViewHelper {
  
  public static JPanel createHeaderPanel(){
    JPanel topPanel = new JPanel(new BorderLayout());
    // The custom UI replaces normal panel painting, and opacity keeps Swing from painting what
    // lies beneath it.
    topPanel.setUI(new HeaderPanelUI());
    topPanel.setOpaque(true);
    topPanel.setBorder(null);
    return topPanel;
  }
  
  public static Border createViewerBorder(){
    return new ViewerBorder();
  }
  
  
  public static class HeaderPanelUI extends BasicPanelUI {
    
    private Color[] gradientColors = new Color[]{VCOColors.LEFTAREABACKGROUND_SELECTED_COLOR1, 
        VCOColors.LEFTAREABACKGROUND_SELECTED_COLOR2, 
        VCOColors.LEFTAREABACKGROUND_SELECTED_COLOR3,
        VCOColors.LEFTAREABACKGROUND_SELECTED_COLOR4,
        VCOColors.LEFTAREABACKGROUND_SELECTED_COLOR5};
    /**
     * One limit per color, five each, running from 0 to 100.
     */
    private double[] gradientLimits = new double[]{0,2.89,62.09,97.21,100};
    private double[] gradientCenters = new double[]{50,70.3,60.38,50};
    
    @Override
    public void paint(Graphics g, JComponent c) {
      
      Graphics2D g2 = (Graphics2D) g;
      
      // The returned Graphics2D is the one used for the highlight below.
      g2 = VCOGradient.VerticalGradient(g2, c, gradientColors, gradientLimits, gradientCenters);

      // Alpha 64 of 255, about a quarter opaque.
      Paint white = new Color(255,255,255,64);      
      g2.setPaint(white);
      float pt1x, pt1y, pt2x, pt2y, pt3x, pt3y, pt4x, pt4y, anchorx, anchory;
      pt1x = 0;
      // Corners as fractions of the size. Example at 200 by 50: pt1 (0,4), pt2 (80,4), pt3
      // (140,46), pt4 (0,46); anchor x is 80 + 60 * 0.2 = 92 and y is 4 + 42 * 0.6 = 29.2.
      pt1y = (float)c.getHeight()*0.08F;
      pt2x = (float)c.getWidth()/100*(float)40;
      pt2y = (float)c.getHeight()*0.08F;
      pt3x = (float)c.getWidth()/100*(float)70;
      pt3y = (float)c.getHeight()*0.92F;
      pt4x = 0;
      pt4y = (float)c.getHeight()*0.92F;
      anchorx = pt2x+(pt3x-pt2x)*0.2F;
      anchory = pt2y+(pt3y-pt2y)*0.6F;
      GeneralPath figurePath = new GeneralPath(GeneralPath.WIND_EVEN_ODD);

      // A quadratic curve whose control point equals its start point is a straight line, so only
      // the top-right edge bends toward the anchor.
      QuadCurve2D curveTopLeft = new QuadCurve2D.Double(pt1x, pt1y, pt1x, pt1y, pt2x, pt2y);
      QuadCurve2D curveTopRight = new QuadCurve2D.Double(pt2x, pt2y, anchorx, anchory, pt3x, pt3y);
      QuadCurve2D curveBottomRight = new QuadCurve2D.Double(pt3x, pt3y, pt3x, pt3y, pt4x, pt4y);
      QuadCurve2D curveBottomLeft = new QuadCurve2D.Double(pt4x, pt4y, pt4x, pt4y, pt1x, pt1y);

      // draw figure. Add the curves and fill with the painter.
      figurePath.append(curveTopLeft, true);
      figurePath.append(curveTopRight, true);
      figurePath.append(curveBottomRight, true);
      figurePath.append(curveBottomLeft, true);      
      g2.fill(figurePath);
      
      
    }    
  }
  
  public static Color getButtonSelectedViewColor(){
    return VCOColors.LEFTAREADROPDOWNBORDER;
  }
  
  public static class ViewerBorder implements Border{
    /**
     * The same zero Insets object is returned on every call.
     */
    private Insets _insets = new Insets(0,0,0,0);
    public void paintBorder(Component c, Graphics g, int x, int y,
        int width, int height) {      
      // Boolean.getBoolean is true only when the system property ch.dunes.gui.antialiasing is set
      // to true; the hint changes the caller's graphics, and nothing is drawn.
      if (Boolean.getBoolean("ch.dunes.gui.antialiasing")) {
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
      }
    }
    public Insets getBorderInsets(Component c) {
      return _insets;      
    }
    public boolean isBorderOpaque() {
      return true;
    }    
  }
  
}
