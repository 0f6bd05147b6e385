/*
 * Draws an image stretched to the panel's current size. On every paint it makes a fast-scaled copy
 * of the image. It then waits on a MediaTracker until that copy is ready, draws it at the origin
 * and removes it from the tracker.
 */
package ch.dunes.gui;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.MediaTracker;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Un panel affichant une icone capable de s'adapter à la taille du panel
 *
 */
public class ScalableIcon extends JPanel {
	
	Image m_image;
	MediaTracker m_mediaTracker;
	public ScalableIcon(ImageIcon icon, LayoutManager layout) {
		if (icon != null)
			m_image = icon.getImage();
		setLayout(layout);
		m_mediaTracker = new MediaTracker(this);
	}

	public ScalableIcon(Image img, LayoutManager layout) {
		m_image = img;
		setLayout(layout);
		m_mediaTracker = new MediaTracker(this);
	}

	public void paintComponent(Graphics g) {
		Image resizedImage;
		int width, height;

		width = getSize().width;
		height = getSize().height;

		if (m_image != null)
		{
			resizedImage = m_image.getScaledInstance(width, height, Image.SCALE_FAST);
			// Uses tracker ID 1, and waitForAll blocks painting until the scaled copy has loaded.
			m_mediaTracker.addImage(resizedImage, 1);
			try {
				m_mediaTracker.waitForAll();
				g.drawImage(resizedImage, 0, 0, this);
			} catch (InterruptedException ex) {
			} finally {
				m_mediaTracker.removeImage(resizedImage, 1);
			}
		}
	}

	/**
	 * Only stores the image. It shows up on the next paint, since this method does not request one
	 * itself.
	 */
	public void setImage(Image img) {
		m_image = img;
	}
}
