/*
 * Paints an image over a soft shadow made from a blurred, translucent copy of itself. The shadow
 * buffer is built once when the image is set, and each paint blurs it and draws it one pixel down
 * and right, beneath the sharp image.
 */
package ch.dunes.gui.viewer;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class ViewIconLabel extends JComponent
{

  private final int SAHDOW_SIZE = 7;
  private Image image;
  private BufferedImage shadowImage;

  public ViewIconLabel(Icon i)
  {
    // Other Icon kinds leave image null, so nothing is painted and the preferred size is only the
    // insets.
    if(i instanceof ImageIcon)
    {
      image = ((ImageIcon)i).getImage();
      setupImages();
    }
  }

  public ViewIconLabel(Image img)
  {
    image = img;
    setupImages();
  }

  protected void setupImages()
  {
    if(image != null)
    {
      // The buffer is 7 px larger each way, giving the blur room to spread past the image edges.
      shadowImage = new BufferedImage(image.getWidth(this) + SAHDOW_SIZE, image.getHeight(this) + SAHDOW_SIZE,
          BufferedImage.TYPE_INT_ARGB);
      Graphics g = shadowImage.getGraphics();
      g.drawImage(image, 0, 0, this);
    }
    else
      shadowImage = null;
  }

  protected void paintComponent(Graphics g)
  {
    if(isOpaque())
    {
      g.setColor(getBackground());
      ((Graphics2D)g).fill(getBounds());
    }

    if(image != null)
    {
      // The shadow is drawn at 0.7 alpha, then the composite returns to plain SrcOver for the
      // image.
      Insets insets = getInsets();
      int x = insets.left;
      int y = insets.top;

      ((Graphics2D)g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
      ((Graphics2D)g).drawImage(shadowImage, getBlurOp(SAHDOW_SIZE), x + 1, y + 1);
      ((Graphics2D)g).setComposite(AlphaComposite.SrcOver);
      ((Graphics2D)g).drawImage(image, x, y, this);
    }
  }

  private ConvolveOp getBlurOp(int size)
  {
    // Box blur: each of the 7 x 7 = 49 weights is 1/49, so every output pixel averages its
    // neighbourhood.
    float[] data = new float[size * size];
    float value = 1f / (size * size);

    for(int i = 0; i < data.length; i++)
    {
      data[i] = value;
    }

    return new ConvolveOp(new Kernel(size, size, data));
  }

  public Dimension getPreferredSize()
  {
    Insets insets = getInsets();
    int w = 0;
    int h = 0;

    if(image != null)
    {
      // Width includes the shadow margin; height is the image height alone.
      w = image.getWidth(this) + SAHDOW_SIZE;
      h = image.getHeight(this);
    }

    return new Dimension(w + insets.left + insets.right, h + insets.top + insets.bottom);
  }
}
