/*
 * Paints progress bars with a translucent highlight gradient. Determinate horizontal bars get a
 * sunken frame and a fill amountFull pixels long from the leading edge; vertical bars are drawn as
 * one thick stroked line, dashed when cells have spacing. Indeterminate horizontal bars fill the
 * whole bar and overlay a striped texture anchored at getAnimationIndex(), so the stripes move as
 * the base class advances that index. A non-Graphics2D context makes either method draw nothing.
 */
package ch.dunes.vso.plaf;

import ch.dunes.gui.UIUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicProgressBarUI;

/**
 * Vso progress bar that implement the animation of the bar.
 */
public class VSOProgressBarUI extends BasicProgressBarUI
{
    /**
     * Holds the last stripe paint; getTexturePaint rebuilds it on every call.
     */
    private TexturePaint texturePaint;

    public static ComponentUI createUI(final JComponent x)
    {
        return new VSOProgressBarUI();
    }

    protected void paintDeterminate(final Graphics g,
                                    final JComponent c)
    {

        if (!(g instanceof Graphics2D))
        {
            return;
        }

        Insets b = progressBar.getInsets(); // area for border
        int barRectWidth = progressBar.getWidth() - (b.right + b.left);
        // The height is one pixel less than the inner area. For a 200x20 bar with 2-pixel insets,
        // the width is 196 and the height 15.
        int barRectHeight = progressBar.getHeight() - (b.top + b.bottom) - 1;

        // amount of progress to draw
        int cellLength = getCellLength();
        int cellSpacing = getCellSpacing();

        // draw the cells
        int amountFull = getAmountFull(b, barRectWidth, barRectHeight);
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(progressBar.getForeground());
        if (progressBar.getOrientation() == SwingConstants.HORIZONTAL)
        {
            g2.setColor(c.getBackground());
            g2.draw3DRect(b.left, b.top, barRectWidth, barRectHeight, false);

            // At zero progress only the sunken frame is drawn.
            if (amountFull > 0)
            {
                g2.setColor(progressBar.getForeground());

                if (c.getComponentOrientation().isLeftToRight())
                {
                    g2.fillRect(b.left + 0, b.top + 0, amountFull - 0, barRectHeight - 0);

                    // The highlight runs top to bottom over the whole inner area, inset by one
                    // pixel, whatever the value of amountFull.
                    GradientPaint gp = new GradientPaint(b.left, b.top, new Color(255, 255, 255, 75), b.left, b.top + barRectHeight, new Color(0, 0, 0, 50));

                    g2.setPaint(gp);
                    g2.fillRect(b.left + 1, b.top + 1, barRectWidth - 3, barRectHeight - 3);
                }
                else
                {
                    // Right to left, the filled part grows from the right edge to amountFull
                    // pixels, but the highlight gradient covers the whole bar width.
                    g2.fillRect(b.left + barRectWidth - amountFull, b.top + 0, amountFull - 0, barRectHeight - 0);

                    GradientPaint gp = new GradientPaint(b.left, b.top, new Color(255, 255, 255, 50), b.left, b.top + barRectHeight, new Color(0, 0, 0, 50));

                    g2.setPaint(gp);
                    g2.fillRect(b.left + 1, b.top + 1, barRectWidth - 3, barRectHeight - 3);
                }
            }
        }
        else
        { // VERTICAL
            if ((cellSpacing == 0) && (amountFull > 0))
            {
                // draw one rectangle all in one go, no space between cells
                g2.setStroke(new BasicStroke((float) barRectWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
            }
            else
            {
                // needed for spaces between cells
                g2.setStroke(new BasicStroke((float) barRectWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[] {cellLength, cellSpacing}, 0));
            }
            // Centred horizontally and drawn upward from the bottom edge by amountFull, so the
            // stroke, which is as wide as the bar, fills it from the bottom.
            g2.drawLine(barRectWidth / 2 + b.left,
                        b.top + barRectHeight,
                        barRectWidth / 2 + b.left,
                        b.top + barRectHeight - amountFull);
        } // end if-else

        // Deal with possible text painting
        if (progressBar.isStringPainted())
        {
            // Text is painted last so it sits on top of the fill and the gradient.
            paintString(g, b.left, b.top,
                        barRectWidth, barRectHeight,
                        amountFull, b);
        } // end if
    }

    /**
     * Only horizontal bars are painted; a vertical indeterminate bar shows nothing. Unlike the
     * determinate case, the height here has no extra pixel removed.
     */
    protected void paintIndeterminate(final Graphics g,
                                      final JComponent c)
    {
        if (!(g instanceof Graphics2D))
        {
            return;
        }

        Insets b = progressBar.getInsets(); // area for border
        int barRectWidth = progressBar.getWidth() - (b.right + b.left);
        int barRectHeight = progressBar.getHeight() - (b.top + b.bottom);

        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(progressBar.getForeground());
        if (progressBar.getOrientation() == SwingConstants.HORIZONTAL)
        {
            g2.setColor(UIUtils.dunesGray50);
            g2.fill3DRect(b.left, b.top, barRectWidth, barRectHeight, false);

            g2.setColor(progressBar.getForeground());
            g2.fillRect(b.left + 1, b.top + 1, barRectWidth - 3, barRectHeight - 3);
            // getBox returns the whole component, so the stripe tile is sized by the full bar
            // height.
            g2.setPaint(getTexturePaint(getBox(boxRect)));
            g2.fillRect(0, 4, barRectWidth, barRectHeight - 3);

            GradientPaint gp = new GradientPaint(b.left, b.top, new Color(255, 255, 255, 75), b.left, b.top + barRectHeight, new Color(0, 0, 0, 50));

            g2.setPaint(gp);
            g2.fillRect(b.left + 1, b.top + 1, barRectWidth - 3, barRectHeight - 3);
        }
    }

    /**
     * Replaces the base class's moving box with the full component bounds; motion comes only from
     * the texture anchor.
     */
    protected Rectangle getBox(Rectangle r)
    {
        r = super.getBox(r);
        r.setBounds(0, 0, progressBar.getWidth(), progressBar.getHeight());
        return r;
    }

    protected TexturePaint getTexturePaint(final Rectangle bounds)
    {
        // Both arguments are the height, so size is the bar height.
        int size = (int) Math.min(bounds.getHeight(), bounds.getHeight());

        // Create an image
        BufferedImage img = new BufferedImage(size * 2,
                                              size,
                                              BufferedImage.TYPE_4BYTE_ABGR);

        Graphics2D g2 = img.createGraphics();

        // Draw diagonal white lines gradually decreasing in alpha value
        for (int i = 1; i < 10; i = i + 2)
        {
            g2.setColor(new Color(255, 255, 255, 120 - (i * 10)));
            g2.drawLine(size - 1 - i,
                        1,
                        1 - i,
                        size - 1);

            g2.setColor(new Color(255, 255, 255, 120 - (i * 10)));
            g2.drawLine(size - 1 + i,
                        1,
                        1 + i,
                        size - 1);
        }
        // Releases the image's graphics context once the stripes are drawn.
        g2.dispose();
        // The 2:1 image is scaled into a square tile starting at the animation index. For a
        // 20-pixel bar, a 40x20 image fills 20x20 tiles that repeat every 20 pixels and shift as
        // the index changes.
        texturePaint =
        new TexturePaint(img,
                         new Rectangle2D.Double(getAnimationIndex(),
                                                0,
                                                size,
                                                size));
        return texturePaint;
    }
}
