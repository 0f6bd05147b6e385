package ch.dunes.gui;

import java.awt.Graphics;

/**
 * Allows drawing of Icons
 */
public interface IconDrawer
{
    /**
     * Draws an Icon
     * @param g The graphics on which to draw
     * @param x the Horizontal location
     * @param y the Vertical location
     */
    void drawIcon(Graphics g, int x, int y);
}
