/*
 * Menu bar UI whose whole painting is one call to VCOGradient.defaultGradient with the bar
 * component; it draws nothing else itself.
 */
package ch.dunes.gui.plaf;

import ch.dunes.gui.graphics.VCOGradient;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.MenuBarUI;

public class VMOMenuBarUI extends MenuBarUI {

	@Override
	public void paint(final Graphics g, final JComponent c) {
		Graphics2D g2 = (Graphics2D) g;
		g2 = VCOGradient.defaultGradient(g2,c);
	}
}
