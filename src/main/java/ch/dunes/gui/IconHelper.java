/*
 * Makes tinted, greyed, half-transparent or overlaid copies of an ImageIcon by drawing the source
 * image into a new BufferedImage. The colour path converts each pixel to HSB, shifts and clamps
 * hue, saturation and brightness, and writes it back with the source alpha. The selected, error
 * and ok variants go through the four-argument colour method, which hands off to createAlphaIcon.
 * One shared instance is the ImageObserver for every drawImage call, and every factory returns
 * null for a null icon.
 */
package ch.dunes.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class IconHelper implements ImageObserver {

	private static IconHelper _singleton = new IconHelper();

	public static ImageIcon createSelectedIcon(ImageIcon old) {
		return createColorizedIcon(old, (float) 0.47, (float) 0.2, 0);
	}

	public static ImageIcon createErrorIcon(ImageIcon old) {
		return createColorizedIcon(old, (float) 0.35, (float) 0.4, 0);
	}

	public static ImageIcon createOkIcon(ImageIcon old) {
		return createColorizedIcon(old, (float) 0.7, (float) 0.2, 0);
	}

	public static ImageIcon createDisableIcon(ImageIcon old) {
		// Saturation drops by 1 and is clamped at 0, giving grey; brightness drops by 0.4 but not
		// below 0.1, so a pixel at brightness 0.9 becomes 0.5 and one at 0.3 becomes 0.1.
		return createColorizedIcon(old, 0, -1, (float) -0.4, (float) 0.1);
	}

	public static ImageIcon createColorizedIcon(ImageIcon old, float h,
			float s, float br) {
		// Returns a 50%-opacity copy through createAlphaIcon, so the selected, error and ok icons
		// of the same source all come out alike.
		return createAlphaIcon(old, (float) 0.5);
	}

	public static ImageIcon createColorizedIcon(ImageIcon old, float h,
			float s, float br, float brCeil) {
		if (old == null) {
			return null;
		}
		Image img = old.getImage();
		int iw = old.getIconWidth();
		int ih = old.getIconHeight();
		// TYPE_INT_ARGB keeps the alpha channel, so transparent source pixels stay transparent in
		// the result.
		BufferedImage bi = new BufferedImage(iw, ih, BufferedImage.TYPE_INT_ARGB);
		Graphics2D big = bi.createGraphics();
		big.drawImage(img, 0, 0, _singleton);
		BufferedImage bimg = new BufferedImage(iw, ih, BufferedImage.TYPE_INT_ARGB);
		float[] hsb = new float[3];
		for (int x = 0; x < iw; x++) {
			for (int y = 0; y < ih; y++) {
				int rgb = bi.getRGB(x, y);

				int a = (rgb >> 24) & 0xFF;
				int r = (rgb >> 16) & 0xFF;
				int g = (rgb >> 8) & 0xFF;
				int b = (rgb >> 0) & 0xFF;

				Color.RGBtoHSB(r, g, b, hsb);

				// shift the hue, wrapping around
				hsb[0] += h;
				// Hue is a fraction of a full turn, so it wraps: 0.8 plus 0.3 gives 1.1, stored as
				// 0.1.
				if (hsb[0] > 1)
					hsb[0] = (float) (hsb[0] - 1.0);
				if (hsb[0] < 0)
					hsb[0] = (float) (hsb[0] + 1.0);

				hsb[1] += s;
				if (hsb[1] > 1)
					hsb[1] = 1;
				if (hsb[1] < 0)
					hsb[1] = 0;

				hsb[2] += br;
				if (hsb[2] > 1)
					hsb[2] = 1;
				// brCeil is the lower bound on brightness here; the upper bound is 1.
				if (hsb[2] < brCeil)
					hsb[2] = brCeil;

				// HSBtoRGB always sets the alpha byte to 0xFF, so it is masked off and the source
				// alpha is put back.
				rgb = (a << 24) | (Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]) & 0x00FFFFFF);
				bimg.setRGB(x, y, rgb);

			}

		}

		return new ImageIcon(bimg);
	}

	public static ImageIcon createAlphaIcon(ImageIcon old, float alpha) {
		if (old == null) {
			return null;
		}
		Image img = old.getImage();
		int iw = old.getIconWidth();
		int ih = old.getIconHeight();
		BufferedImage bi = new BufferedImage(iw, ih, BufferedImage.TYPE_INT_ARGB);
		Graphics2D big = bi.createGraphics();
		// SRC_OVER with an extra alpha scales each pixel's opacity; with 0.5 a fully opaque pixel
		// lands about half-opaque on the transparent ARGB canvas.
		big.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		big.drawImage(img, 0, 0, _singleton);

		return new ImageIcon(bi);
	}

	/**
	 * Returning true tells the image producer that this observer wants further updates; nothing is
	 * repainted here.
	 */
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		return true;
	}

	public static ImageIcon addColorizedFlag(ImageIcon old, IconDrawer drawer) {
		if (old == null) {
			return null;
		}
		Image img = old.getImage();
		int iw = old.getIconWidth();
		int ih = old.getIconHeight();
		// TYPE_INT_RGB has no alpha channel, so transparent source pixels come out as the image's
		// initial black.
		BufferedImage bi = new BufferedImage(iw, ih, BufferedImage.TYPE_INT_RGB);
		Graphics2D big = bi.createGraphics();
		big.drawImage(img, 0, 0, _singleton);

		if (drawer != null) {
			// The drawer paints after the icon, so its flag lies on top, anchored at the top-left
			// corner.
			drawer.drawIcon(big, 0, 0);
		}

		return new ImageIcon(bi);
	}

	public static void main(String[] args) {
		JFrame frame = new JFrame("test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setBounds(100, 100, 300, 300);
		frame.getContentPane().setLayout(new GridLayout(3, 1));
		ImageIcon icon1 = UIUtils.getIconImage(_singleton, "/ch/dunes/gui/resources/images/Error_64.gif");
		JLabel label1 = new JLabel(icon1);
		label1.setText("Original");
		frame.getContentPane().add(label1);

		ImageIcon icon2 = IconHelper.createSelectedIcon(icon1);
		JLabel label2 = new JLabel(icon2);
		label2.setText("Selection");
		frame.getContentPane().add(label2);
		frame.getContentPane().setBackground(UIUtils.dunesControlBackground);

		icon1 = UIUtils.getIconImage(_singleton, "/ch/dunes/gui/resources/images/Question_64.gif");
		JLabel label3 = new JLabel(icon1);
		label3.setText("icon-selection");
		frame.getContentPane().add(label3);
		frame.getContentPane().setBackground(UIUtils.dunesControlBackground);

		icon2 = IconHelper.createAlphaIcon(icon1, (float) 0.5);
		JLabel label4 = new JLabel(icon2);
		label4.setText("Selection");
		frame.getContentPane().add(label4);
		frame.getContentPane().setBackground(UIUtils.dunesControlBackground);
		frame.show();

	}
}
