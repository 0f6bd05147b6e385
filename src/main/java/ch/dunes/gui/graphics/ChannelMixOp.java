package ch.dunes.gui.graphics;

import java.awt.image.BufferedImage;

/**
 * Image filter that scales the red, green and blue channels of each pixel and adds a base to
 * each (results clamped to 0..255; alpha kept).
 */
public class ChannelMixOp {
	private final float[] factors;
	private final int[] bases;

	/**
	 * @param factors the red, green and blue multipliers
	 * @param bases the red, green and blue values added after
	 */
	public ChannelMixOp(float[] factors, int[] bases) {
		// The arrays are kept, not copied, and each needs at least three entries: red, green,
		// blue.
		this.factors = factors;
		this.bases = bases;
	}

	/**
	 * @param destination the image to write to, null for a new ARGB image
	 */
	public BufferedImage filter(BufferedImage source, BufferedImage destination) {
		int width = source.getWidth();
		int height = source.getHeight();
		if (destination == null) {
			// A given destination must be at least as large as the source.
			destination = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		}
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int argb = source.getRGB(x, y);
				int r = mix((argb >> 16) & 0xFF, 0);
				int g = mix((argb >> 8) & 0xFF, 1);
				int b = mix(argb & 0xFF, 2);
				// Alpha is copied unchanged.
				destination.setRGB(x, y, (argb & 0xFF000000) | (r << 16) | (g << 8) | b);
			}
		}
		return destination;
	}

	private int mix(int value, int channel) {
		// Value 200 with factor 0.5 and base 20 gives 120. Value 255 with factor 1.2 gives 306,
		// clamped to 255.
		return Math.max(0, Math.min(255, Math.round(value * factors[channel]) + bases[channel]));
	}
}
