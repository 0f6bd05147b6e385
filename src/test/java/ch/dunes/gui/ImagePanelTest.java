/*
 * Checks that ImagePanel paints the image it was built with, and that setBackImage returns even
 * for an image that never finishes loading.
 */
package ch.dunes.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class ImagePanelTest {

	@Test
	void theImageGivenToTheConstructorIsDrawn() {
		BufferedImage red = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
		Graphics g = red.getGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 10, 10);
		ImagePanel panel = new ImagePanel(new BorderLayout(), red);
		panel.setSize(10, 10);
		BufferedImage shot = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
		// The panel is painted into an off-screen image of the same size, so its centre pixel
		// (5,5) must come from the red image.
		panel.paint(shot.getGraphics());
		assertEquals(Color.RED.getRGB(), shot.getRGB(5, 5));
	}

	@Test
	void anImageThatNeverLoadsDoesNotHoldUpSettingIt() {
		// Three bytes that form no image, so the toolkit never completes loading it.
		// assertTimeoutPreemptively runs the call on another thread and fails after five seconds
		// if it has not returned.
		Image broken = Toolkit.getDefaultToolkit().createImage(new byte[] { 1, 2, 3 });
		ImagePanel panel = new ImagePanel();
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> panel.setBackImage(broken));
	}
}
