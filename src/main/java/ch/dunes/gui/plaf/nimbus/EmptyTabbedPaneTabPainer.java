/*
 * Nimbus painter with an empty body, so the region it is installed for is left unpainted.
 */
package ch.dunes.gui.plaf.nimbus;

import javax.swing.Painter;

import java.awt.Graphics2D;

public class EmptyTabbedPaneTabPainer implements Painter {

    @Override
    public void paint(Graphics2D g, Object object, int width, int height) {
    }
}
