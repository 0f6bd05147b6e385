/*
 * Checks that addColorizedFlag runs the given drawer on a copy of the icon whose image is a
 * BufferedImage. The 4x4 red square is expected at pixel (0,0), so the flag offset must start at
 * the origin of a 16x16 transparent icon.
 */
package ch.dunes.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

class IconHelperTest {

	@Test
	void theDrawerPaintsItsFlagOnTheIcon() {
		ImageIcon icon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
		ImageIcon flagged = IconHelper.addColorizedFlag(icon, (g, x, y) -> {
			g.setColor(Color.RED);
			g.fillRect(x, y, 4, 4);
		});
		assertEquals(Color.RED.getRGB(), ((BufferedImage) flagged.getImage()).getRGB(0, 0));
	}
}
