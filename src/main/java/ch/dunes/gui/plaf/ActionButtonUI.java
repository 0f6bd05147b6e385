/*
 * Paints button text in a colour chosen from the button state, and adds an underline while the
 * mouse is over an enabled button. The pressed background is suppressed, and focus painting is
 * replaced so that no focus outline is drawn. createUI hands the same lazily created instance to
 * every component, so a colour setter called on that instance changes every button that uses it.
 */
package ch.dunes.gui.plaf;

import ch.dunes.gui.ColorHelper;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

public class ActionButtonUI extends BasicButtonUI {

    static final float dash1[] = {1.5f};
    static final BasicStroke dashed =
        new BasicStroke(1.0f,
                        BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_MITER,
                        1.0f, dash1, 0.0f);

    private Color rolloverColor      = Color.white;
    private Color normalColor       = VCOColors.LEFTAREATEXT_UNSELECTED;
    private Color focusColor        = VCOColors.LEFTAREATEXT_FOCUSED;
    
    /**
     * Shared by all components that get their UI through createUI; it is created on first use with
     * the selection colour as the rollover colour.
     */
    private static ActionButtonUI buttonUI = null;

    /**
     * Keeps the default normal and focus colours and uses the focused-text colour for rollover.
     */
    public ActionButtonUI() {
        rolloverColor = VCOColors.LEFTAREATEXT_FOCUSED;
    }

    public ActionButtonUI(Color roColor) {
        rolloverColor = roColor;
    }

    public ActionButtonUI(Color roColor, Color nColor, Color fColor) {
        rolloverColor = roColor;
        normalColor = nColor;
        focusColor = fColor;
    }

    /**
     * The component argument is ignored, and every call after the first returns the same instance.
     */
    public static ComponentUI createUI(JComponent c) {
    	if (buttonUI == null) {
    		buttonUI = new ActionButtonUI(UIUtils.dunesSelectionColor);
    	}
    	return buttonUI;
    }

    public void setNormalColor(Color normalColor) {
        this.normalColor = normalColor;
    }

    public void setFocusColor(Color focusColor) {
        this.focusColor = focusColor;
    }

    public void setRolloverColor(Color rolloverColor) {
        this.rolloverColor = rolloverColor;
    }

    /**
     * Sets all three state colours to one value, so the text colour no longer depends on the
     * button state.
     */
    public void setForeground(Color color) {
        setNormalColor(color);
        setFocusColor(color);
        setRolloverColor(color);
    }

    protected void paintText(Graphics g, JComponent c, Rectangle textRect, String text) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        AbstractButton b = (AbstractButton) c;
        ButtonModel model = b.getModel();
        FontMetrics fm = g.getFontMetrics();

        Color oldColor = g.getColor();

        // Pressed, selected and rollover states all draw the text in rolloverColor; only the idle
        // state uses normalColor.
        if(model.isEnabled()) {
            if (model.isPressed()) {
                g.setColor(rolloverColor);
            } else if(model.isSelected()) {
                g.setColor(rolloverColor);
            } else if (model.isRollover()) {
                g.setColor(rolloverColor);
            } else {
                g.setColor(normalColor);
            }
            BasicGraphicsUtils.drawString(g, text, model.getMnemonic(),
                   textRect.x, textRect.y + fm.getAscent());

            // Here goes the underline caption colors
            if (model.isRollover()) {
                g.setColor(rolloverColor);
            }
            else if(b.hasFocus()) {
                g.setColor(focusColor);
            }
            else {
                g.setColor(normalColor);
            }
        } else {
            // Adding zero brightness leaves the grey border colour as it is.
            g.setColor(ColorHelper.colorAddingBrightness(UIUtils.dunesGrayBorder,(float) 0.0));
            BasicGraphicsUtils.drawString(g, text, model.getMnemonic(),
                   textRect.x, textRect.y + fm.getAscent());
        }

        // The underline sits one pixel above the bottom of the text rectangle and runs 3 pixels
        // past its right edge. For example, with y 10, height 14, x 5 and width 40, the line goes
        // from (5, 23) to (48, 23).
        int y = textRect.y + textRect.height - 2;
        if(model.isEnabled() && model.isRollover()) {
            g.drawLine(textRect.x, y + 1, textRect.x + textRect.width +3, y + 1);
        }
        // Restoring the previous colour keeps later painting with the same Graphics unaffected.
        g.setColor(oldColor);
    }

    /**
     * Replaces the basic focus rectangle painting: a rectangle is computed and the colour set, but
     * nothing is drawn.
     */
    protected void paintFocus(Graphics g, AbstractButton b,
                              Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {

        Rectangle focusRect = new Rectangle();
        String text = b.getText();
        boolean isIcon = b.getIcon() != null;
        Graphics2D g2 = (Graphics2D) g;

        // If there is text
        if (text != null && !text.equals("")) {
            if (!isIcon) {
                focusRect.setBounds(textRect);
            } else {
                focusRect.setBounds(textRect);
            }
        } else if (isIcon) {
            focusRect.setBounds(iconRect);
        }
        g.setColor(UIUtils.dunesGrayBorder);

    }

    /**
     * Left empty so that pressing the button fills no background.
     */
    protected void paintButtonPressed(Graphics g, AbstractButton b) {
    }
}
