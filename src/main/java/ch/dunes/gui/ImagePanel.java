package ch.dunes.gui;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A JPanel drawing a background picture, aligned, optionally scaled and made transparent.
 */
public class ImagePanel extends JPanel
                               implements HierarchyListener {

  /**
   * backImage supplies the size and toDisplayImage is the image drawn; computeImageSize makes them
   * the same image.
   */
  private Image backImage = null;
  private Image toDisplayImage = null;
  /**
   * The alignments default to 0, which is SwingConstants.CENTER, so a new panel centres its image.
   */
  private int hAlign,vAlign,xOffset,yOffset;
  private float disolveFactor = 1;
  private float scale=1;
 
  public ImagePanel() {
	  super();
	  // Not opaque by default, so the parent shows through around the image.
	  setOpaque(false);
	    addHierarchyListener(this);
  }
  public ImagePanel(LayoutManager ly) {
    super(ly);
    setOpaque(false);
    addHierarchyListener(this);
  }
  
  
  public ImagePanel(LayoutManager ly,Image img) {
    this(ly);
    setBackImage(img);
  }
  
  /**
   * Sets the ImagePanel's image then resize the Panel so that the image is
   * displayed undistorted.
   * @param img the new image
   */
  public void setBackImage(Image img) {
    // The preferred and minimum size follow the unscaled image; a width or height that is not yet
    // known is -1.
    backImage = img;
    Dimension size = null;
    if (img != null)
    	size = new Dimension(img.getWidth(this),img.getHeight(this));
    else
    	size = new Dimension(0,0);
    setPreferredSize(size);
    setMinimumSize(size);
    computeImageSize();
   }
  
  /**
   * Selects the image to display and starts loading it without waiting.
   */
  private void computeImageSize() {
    if (backImage != null) {
      toDisplayImage = backImage;
      // The panel, as the image's observer, repaints once the image has loaded; an image that
      // never loads is not drawn.
      prepareImage(toDisplayImage, this);
    }
  }
  
  /**
   * Returns true if the image has finished loading.
   */
  public boolean isImageLoaded() {
    // Throws NullPointerException when no image has been set.
    return toDisplayImage.getHeight(this) != -1;
  }  

  /**
   * Override of super method, display the correct image.
   */
  public void paintComponent(Graphics g) {
	  if(isOpaque()) {
		 
	    	g.setColor(getBackground());     
	    	g.fillRect(0,0,getWidth(), getHeight());     
	    	
	    }
	 
        if (backImage != null) {
            // Scaled size; with scale 2 a 100x40 image is drawn as 200x80.
            int imageWidth=(int)(backImage.getWidth(this) * scale);
            int imageHeight=(int)(backImage.getHeight(this) * scale);
          Insets insets = getInsets();
          int x;
          if (hAlign == SwingConstants.LEFT) {
            x = 0 + insets.left + xOffset;
          } else if (hAlign == SwingConstants.RIGHT) {
            // The offsets move the image in from the edge it is aligned to, so on the right side a
            // positive xOffset moves it left.
            x = getWidth() - insets.right - (imageWidth) - xOffset;
          } else {
            // Centring ignores xOffset and yOffset.
            x = (getWidth() - (imageWidth)) / 2 - insets.right + insets.left;
          }
          int y;
          if (vAlign == SwingConstants.TOP) {
            y = 0 + insets.top + yOffset;
          } else if (vAlign == SwingConstants.BOTTOM) {
            y = getHeight() - insets.bottom - (imageHeight) - yOffset ;
          } else {
            y = (getHeight() - (imageHeight)) / 2 - insets.bottom + insets.top;
          }
          
          // The previous composite is put back after drawing so the dissolve does not affect later
          // painting with this Graphics.
          Composite oldComposite = ((Graphics2D)g).getComposite();
          Composite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, disolveFactor);
          ((Graphics2D)g).setComposite(composite);
          
          g.drawImage(toDisplayImage, x, y, imageWidth, imageHeight, this);
          
          ((Graphics2D)g).setComposite(oldComposite);

      }
  }

  /**
   * Override of super hierarchyChanged method
   */
  public void hierarchyChanged(HierarchyEvent e) {
    // Runs on every hierarchy change, such as being added or shown, and starts loading the image.
    computeImageSize();
  }

public void setVerticalAlignement(int alignement) {
	this.vAlign=alignement;
}
public void setHorizontalAlignement(int alignement) {
	this.hAlign=alignement;
}


/**
 * Returns the disolveFactor.
 * @return float :  0 means transparent, 1 means no transparency at all.
 */
public float getDisolveFactor() {
	return disolveFactor;
}

/**
 * Sets the disolveFactor.
 * @param disolveFactor The disolveFactor to set, 0 means transparent, 1 means no transparency at all.
 */
public void setDisolveFactor(float disolveFactor) {
	this.disolveFactor = disolveFactor;
}


public static void main(String[] args) {
	ImagePanel iPanel = new ImagePanel();
	
	ImageIcon ii= UIUtils.getIconImage(iPanel,"/ch/dunes/gui/resources/images/Dunes-logo-white.png");
	
	iPanel.setImageScale(2f);
		iPanel.setBackImage(ii.getImage());

		iPanel.setHorizontalAlignement(SwingConstants.RIGHT);
		iPanel.setVerticalAlignement(SwingConstants.TOP);

		iPanel.setDisolveFactor(0.5f);
		
		
		iPanel.setLayout(new BorderLayout());
		
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().setLayout(new GridLayout(1,1));
		frame.getContentPane().add(iPanel);
		frame.setBounds(100,100, 200,200);
		frame.setVisible(true);
	
}


public float getImageScale() {
	return scale;
}
public void setImageScale(float scale) {
	this.scale = scale;
}
public int getXOffset() {
	return xOffset;
}
public void setXOffset(int offset) {
	xOffset = offset;
}
public int getYOffset() {
	return yOffset;
}
public void setYOffset(int offset) {
	yOffset = offset;
}
}
