/*
 * Draws a horizontal level bar in a bordered panel: callers set the current, maximum and scale
 * values, and each paint call works out bar sizes from the panel's current size and then draws the
 * bar and an optional maximum marker. computeValue must run before the drawing because it
 * refreshes the insets, bar size and scale factor that paint reads. The bar turns to the end color
 * once the value passes the alert fraction of the scale.
 */
package ch.dunes.gui;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class VUMeter extends JPanel
{
  /**
   * Stroke set before the bar is filled.
   */
  protected static final BasicStroke s_stroke        = new BasicStroke(1.5f);

  protected static final int         s_borderX       = 7;

  protected static final int         s_borderY       = 0;

  protected static final int         s_roundRect     = 1;

  /**
   * Units mapped onto the full bar width; -1 makes computeValue scale by the maximum value
   * instead.
   */
  protected int                      m_maxScale      = 100;

  protected double m_currentValue;

  protected double                   m_averageValue;

  protected double                   m_maxValue;

  protected double                   m_scaleFactor;

  protected Insets                   m_insets;

  protected int                      m_barWidth;

  protected int                      m_barHeight;

  protected Color                    m_barStartColor;

  protected Color                    m_barEndColor;

  /**
   * Fraction of the scale above which the bar uses the end color; with a scale of 100, a value of
   * 81 gives 0.81 > 0.8.
   */
  protected double                   m_alertPercent  = .8;

  /**
   * The 1-pixel empty border plus the 1-pixel line border give insets of 2 on each side, which
   * computeValue subtracts from the panel size.
   */
  public VUMeter(Color startColor, Color endColor)
  {
    setOpaque(false);
    Border inBorder = new LineBorder(UIUtils.dunesGrayBorder, 1);
    Border outBorder = new EmptyBorder(1, 1, 1, 1);
    Border fullBorder = new CompoundBorder(outBorder, inBorder);
    setBorder(fullBorder);
    m_barStartColor = startColor;
    m_barEndColor = endColor;
  } //VUMeter

  public int getMaxScale()
  {
    return m_maxScale;
  }

  public void setMaxScale(int maxScale)
  {
    m_maxScale = maxScale;
  }

  public double getValue()
  {
    return m_currentValue;
  }

  public void setValue(double value)
  {
    m_currentValue = value;
  }
  
  public double getAverageValue()
  {
    return m_averageValue;
  }
  
  public void setAverageValue(double averageValue)
  {
    m_averageValue = averageValue;
  }

  public double getMaxValue()
  {
    return m_maxValue;
  }

  public void setMaxValue(double maxValue)
  {
    m_maxValue = maxValue;
  }

  /**
   * Example: a 300 by 50 panel with insets of 2 gives a 296 by 46 bar, and a scale of 100 gives
   * 2.96 pixels per unit.
   */
  protected void computeValue()
  {
    Dimension size = getSize();
    m_insets = getInsets();
    m_barWidth = (int) size.getWidth() - m_insets.left - m_insets.right;
    m_barHeight = (int) size.getHeight() - m_insets.top - m_insets.bottom;
    // With a scale of -1 and a maximum value of 0 the factor becomes infinite or NaN, which paint
    // checks before drawing the bar.
    if(m_maxScale !=-1)
    m_scaleFactor = (double) m_barWidth / m_maxScale;
    else
    m_scaleFactor = (double) m_barWidth / getMaxValue();
  } //computeValue

  public void paint(Graphics g)
  {
    Graphics2D g2 = (Graphics2D) g;
    // Antialiasing is switched on only when the system property is true, and reset after drawing.
    if (Boolean.getBoolean("ch.dunes.gui.antialiasing"))
    {
      ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_ON);
    }
    // The panel and its border are painted first so the bar is drawn on top of them.
    super.paint(g2);
    computeValue();
    if (isEnabled())
    {
      g2.setColor(new Color(220, 220, 220));
      g2.fillRect(m_insets.left, m_insets.top, m_barWidth, m_barHeight);
      g2.setStroke(s_stroke);
      if ((!Double.isNaN(m_scaleFactor)) && (!Double.isInfinite(m_scaleFactor)))
      {
        // Paint bar
        g2.setColor(m_barStartColor);
        // The ratio is computed in double; with a scale of -1 it is negative, so the start color
        // stays.
        if ((getValue()/getMaxScale())>m_alertPercent)
        g2.setColor(m_barEndColor);
        // Bar width is value times pixels per unit, e.g. 81 × 2.96 ≈ 240 pixels.
        g2.fill(new RoundRectangle2D.Double(m_insets.left, m_insets.top,
            getValue() * m_scaleFactor, m_barHeight, s_roundRect,
            s_roundRect));
        // Paint max value marker
        if (getMaxScale() != -1 && getMaxValue()>getValue())
        {
          // The marker is two adjacent one-pixel lines, drawn only while the maximum exceeds the
          // current value.
          g2.setColor(new Color(120,120,120));
          g2.drawLine(m_insets.left+(int)(getMaxValue() *  m_scaleFactor),m_insets.top,m_insets.left+(int)(getMaxValue() *  m_scaleFactor),m_insets.top+m_barHeight-1);
          g2.drawLine(m_insets.left+(int)(getMaxValue() *  m_scaleFactor)+1,m_insets.top,m_insets.left+(int)(getMaxValue() *  m_scaleFactor)+1,m_insets.top+m_barHeight-1);
        }
      }
    }
    else
    {
      // draw disabled
      g2.setColor(UIUtils.dunesDisabledBackground);
      g2.fillRect(m_insets.left, m_insets.top, m_barWidth, m_barHeight);
    }
    if (Boolean.getBoolean("ch.dunes.gui.antialiasing"))
    {
      ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_DEFAULT);
    }
  } //paint

  /**
   * Demo: a value of 81 on a scale of 100 passes the 0.8 alert level, so the bar shows the end
   * color.
   */
  public static void main(String[] args)
  {
    UIUtils.setDunesLookAndFeel();

    JFrame mainFrame = new JFrame();
    mainFrame.setBounds(100, 100, 300, 50);
    mainFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    mainFrame.getContentPane().setLayout(new BorderLayout());
    VUMeter vuMeter = new VUMeter(new Color(107, 107, 204), new Color(204, 75, 75));
    vuMeter.setValue(81.0);
    vuMeter.setAverageValue(70);
    
    vuMeter.setMaxValue(100.0);
    vuMeter.setMaxScale(100);
    vuMeter.repaint();
    mainFrame.getContentPane().add(vuMeter, BorderLayout.CENTER);
    mainFrame.show();
  } //main

public double getAlertPercent() {
    return m_alertPercent;
}

  public void setAlertPercent(double alertPercent) {
	  m_alertPercent=alertPercent;
  } //setAlertPercent


} //VUMeter
