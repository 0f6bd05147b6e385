/*
 * A color picker control. A button whose icon is a swatch of the current color opens a chooser
 * dialog, and a small clear button sets the color to null. setColor notifies registered
 * ColorFieldListeners only when the color actually changes, and it does so before storing the new
 * value, so a listener that calls getColor inside colorChanged still sees the old color. LocalIcon
 * reads the enclosing color and the color button's rollover state on every paint, so each repaint
 * shows the current value.
 */
package ch.dunes.gui;

import ch.dunes.gui.plaf.ActionButtonUI;
import ch.dunes.util.ObjectCompare;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.EventListenerList;

public class ColorField
  extends JPanel
{
  /**
   * A single LocalIcon instance is returned by all four icon getters and drawn on the color
   * button.
   */
  private Icon coloredIcon;

  private Color color;
  private JButton colorButton;
  private JButton clearButton;

  class LocalUI extends ActionButtonUI
  {
  }

  class LocalIcon
    implements Icon
  {
    private int width = 0;
    private int height = 0;

    public LocalIcon(int w, int h) {
      width = w;
      height = h;
    }

    /**
     * The outer rectangle is always drawn; on rollover an extra inner rectangle is also drawn in
     * the rollover color. For the 28x14 icon, the color fill covers a 23x9 rounded area inset by 2
     * pixels.
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
      if (colorButton.getModel().isRollover()) {
        g.setColor(UIUtils.dunesRolloverButtonColor);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
      } else {
        g.setColor(UIUtils.dunesGrayBorder);
      }
      g.drawRect(x, y, width - 1, height - 1);

      if (color != null) {
        // Antialiasing is used only when the system property "ch.dunes.gui.antialiasing" equals
        // "true", and the hint is reset to default afterwards so later painting with this Graphics
        // is unaffected.
        if (Boolean.getBoolean("ch.dunes.gui.antialiasing")) {
          ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        }
        g.setColor(color);
        g.fillRoundRect(x + 2, y + 2, width - 5, height - 5, 8, 8);
        // Outlines the swatch in a variant of the color from ColorHelper.colorAddingBrightness
        // with -0.1F.
        g.setColor(ColorHelper.colorAddingBrightness(color, -0.1F));
        g.drawRoundRect(x + 2, y + 2, width - 5, height - 5, 8, 8);
        if (Boolean.getBoolean("ch.dunes.gui.antialiasing")) {
          ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        }
      } else {
        // A null color is drawn as an empty box crossed by a diagonal line.
        g.setColor(UIUtils.dunesGrayBorder);
        g.drawLine(x + 3, y + 3, x + width - 4, y + height - 4);
        g.drawRect(x + 3, y + 3, width - 7, height - 7);
      }
    }

    public int getIconWidth() { return width; }
    public int getIconHeight() { return height; }
  }


  public ColorField(String text) {
    // Zero gaps make the color button and the clear button sit directly next to each other.
    FlowLayout layout = new FlowLayout(FlowLayout.LEFT, 0, 0);
    setLayout(layout);
    setOpaque(false);

    coloredIcon = new LocalIcon(28, 14);
    colorButton = new JButton(text);
    colorButton.setUI(new LocalUI());
    colorButton.setIcon(coloredIcon);
    colorButton.setRolloverEnabled(true);
    colorButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        chooseColor();
      }
    });
    colorButton.setBorderPainted(false);
    colorButton.setBorder(new EmptyBorder(0, 0, 0, 1));
    colorButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    colorButton.setHorizontalAlignment(SwingConstants.LEFT);
    colorButton.setMargin(new Insets(0, 0, 0, 0));
    colorButton.setFocusPainted(false);
    colorButton.setOpaque(false);

    clearButton = new JButton(UIUtils.getIconImage(this, "/ch/dunes/gui/resources/images/Clean_12.gif"));
    clearButton.setFocusPainted(false);
    clearButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    // Fixes the clear button at 14x14 pixels, matching the swatch's height.
    clearButton.setPreferredSize(new Dimension(14, 14));
    clearButton.setMaximumSize(new Dimension(14, 14));
    clearButton.setFocusable(false);
    clearButton.setBorder(UIUtils.getBevelButtonBorder());
    clearButton.setFocusable(false);
    clearButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        clearColor();
        // setColor does not repaint, so the swatch is refreshed here explicitly after clearing.
        colorButton.repaint();
      }
    });

    // Add components
    add(colorButton);
    add(clearButton);
  }

  public Color getColor() { return color; }

  /**
   * ObjectCompare.equals is used so that null on either side can be compared; setting the same
   * color again fires no event.
   */
  public void setColor(Color color) {
    if (!ObjectCompare.equals(color, this.color)) {
      fireColorChanged(this.color, color);
      this.color = color;
    }
  }

  public Icon getIcon() { return coloredIcon; }

  public Icon getSelectedIcon() { return coloredIcon; }

  public Icon getDisabledIcon() { return coloredIcon; }

  public Icon getDisabledSelectedIcon() { return coloredIcon; }

  /**
   * A null result from the dialog leaves the color unchanged; only the clear button can set the
   * color to null.
   */
  private void chooseColor() {
    Color newOne = DunesColorChooser.showDialog(this,
                                                "",
                                                color);
    if (newOne != null) {
      setColor(newOne);
    }
  }

  private void clearColor() {
    setColor(null);
  }


  // ==============================================================
  // =================== Listeners management =====================
  // ==============================================================

  protected EventListenerList listenerList = new EventListenerList();

  public void addColorFieldListener(ColorFieldListener l) {
    listenerList.add(ColorFieldListener.class, l);
  }

  public void removeColorFieldListener(ColorFieldListener l) {
    listenerList.remove(ColorFieldListener.class, l);
  }

  /**
   * EventListenerList stores class and listener pairs in one array; walking it from the end
   * notifies listeners in reverse order of registration.
   */
  public void fireColorChanged(Color old, Color n) {
    ColorFieldEvent event = new ColorFieldEvent(this, old, n);

    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length-2; i>=0; i-=2) {
      if (listeners[i]==ColorFieldListener.class) {
        ((ColorFieldListener)listeners[i+1]).colorChanged(event);
      }
    }
  }

  /**
   * Propagates the enabled state to both buttons, because disabling the panel alone does not
   * disable its children.
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    colorButton.setEnabled(enabled);
    clearButton.setEnabled(enabled);
  }

  // ==============================================================
  // ============================== Main ===========================
  // ==============================================================

  public static void main(String[] args) {
    UIUtils.setDunesLookAndFeel();

    // The property is set before any painting, so the demo draws the swatch with antialiasing.
    System.setProperty("ch.dunes.gui.antialiasing", "true");

    JFrame frame = new JFrame("");
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.getContentPane().setBackground(UIUtils.dunesControlBackground);
    frame.getContentPane().setLayout(new BorderLayout());
    ColorField cf = new ColorField(null);
    cf.setBorder(new LineBorder(Color.white));
    cf.addColorFieldListener(new ColorFieldListener() {
      public void colorChanged(ColorFieldEvent event) {
        System.out.println("Changed : "
                           + event.getOldColor()
                           + " -> "
                           + event.getNewColor());
      }
    });
    frame.getContentPane().add(cf, BorderLayout.NORTH);
    frame.setSize(100, 100);
    frame.setVisible(true);
  }
}
