package ch.dunes.gui;

import ch.dunes.model.resource.ResourceElement;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Images held by resource elements (PNG, GIF, JPEG, BMP, Windows icons).
 */
public class ImageResouceHelper {
	private static final Logger log = LoggerFactory.getLogger(ImageResouceHelper.class);

	/**
	 * Loads the content of the resource if needed.
	 *
	 * @return its image, null when the content is no image
	 */
	public static Image getImage(ResourceElement resource) {
		try {
			// Once loaded, the content stays on the resource for later calls.
			if (!resource.isContentLoaded()) {
				resource.loadContent();
			}
			byte[] content = resource.getResourceElementContent().getContent();
			if (content == null) {
				return null;
			}
			// For example "image/x-icon". The platform's ImageIO has no reader for icons, so they
			// go to ImageHelper.
			if (resource.getMimeType() != null && resource.getMimeType().endsWith("x-icon")) {
				return ch.dunes.gui.graphics.ImageHelper.parseAsIcon(new ByteArrayInputStream(content));
			}
			// Returns null when no reader recognises the bytes.
			return ImageIO.read(new ByteArrayInputStream(content));
		} catch (Exception e) {
			log.warn("Cannot read the image of resource " + resource.getName(), e);
			return null;
		}
	}

	/**
	 * @return the image of the resource scaled to fit width x height (keeping its proportions),
	 *         null when there is none
	 */
	public static Image resizeImage(ResourceElement resource, int width, int height) {
		Image image = getImage(resource);
		if (image == null) {
			return null;
		}
		// A 200 x 100 image fitted in 64 x 64 gets scale min(0.32, 0.64) = 0.32, so 64 x 32.
		// Smaller images are scaled up.
		double scale = Math.min((double) width / image.getWidth(null), (double) height / image.getHeight(null));
		// At least 1 pixel, since BufferedImage rejects a zero size.
		int w = Math.max(1, (int) Math.round(image.getWidth(null) * scale));
		int h = Math.max(1, (int) Math.round(image.getHeight(null) * scale));
		BufferedImage resized = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = resized.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, w, h, null);
		g.dispose();
		return resized;
	}

	/**
	 * @return the image drawn on an ARGB buffered image (the image itself when it is one), null
	 *         for null
	 */
	public static BufferedImage createBufferedImage(Image image) {
		if (image == null || image instanceof BufferedImage) {
			// Returned as is, not copied, so drawing on the result changes the input.
			return (BufferedImage) image;
		}
		// ImageIcon waits until the image is loaded, so its width and height are known and not -1.
		ImageIcon loaded = new ImageIcon(image);
		BufferedImage buffered = new BufferedImage(loaded.getIconWidth(), loaded.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = buffered.createGraphics();
		g.drawImage(loaded.getImage(), 0, 0, null);
		g.dispose();
		return buffered;
	}

	/**
	 * @return the image of the resource fitted in width x height, null when there is none
	 */
	public static ImageIcon createThumbnail(ResourceElement resource, int width, int height) {
		Image image = resizeImage(resource, width, height);
		return image == null ? null : new ImageIcon(image);
	}
}
